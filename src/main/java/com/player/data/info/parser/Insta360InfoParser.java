/*
 * Parses a two-lens calibration string that starts with the character 2 into an ImageInfo. The
 * string supplies the calibration type, each lens's center, radius and yaw/pitch/roll, and the
 * texture size. The image size and five distortion terms are then set to fixed constants that both
 * lenses share. Both lenses are appended and rotateZ is set to -90.
 */
package com.player.data.info.parser;

import android.util.Log;

import com.player.data.model.ImageInfo;
import com.player.data.model.LensInfo;
import com.player.util.ParseUtils;

import java.text.ParseException;

public class Insta360InfoParser implements InfoParser {
    @Override
    public boolean parse(ImageInfo imageInfo, String infodata) throws ParseException {
        if (infodata == null) {
            return false;
        } else if (infodata.startsWith("2")) {
            String[] items = null;
            // Without an underscore, items stays null and the check below rejects the string.
            if (infodata.contains("_")) {
                items = infodata.split("_");
            }

            // 15 tokens are the type, six values for each of two lenses (items[1]..items[12]), and
            // the texture width and height at items[13] and items[14].
            if (items == null || items.length < 15) {
                return false;
            } else {
                Log.i("Insta360Parse","Insta360 infodata length smaller than 14");
                LensInfo info1 = new LensInfo();
                LensInfo info2 = new LensInfo();
                imageInfo.calibrationType = ParseUtils.parseInt(items[0]);
                info1.centerX = ParseUtils.parseInt(items[1]);
                info1.centerY = ParseUtils.parseInt(items[2]);
                info1.radius = ParseUtils.parseInt(items[3]);

                info1.yaw = ParseUtils.parseFloat(items[4]);
                info1.pitch = ParseUtils.parseFloat(items[5]);
                info1.roll = ParseUtils.parseFloat(items[6]);

                info2.centerX = ParseUtils.parseInt(items[7]);
                info2.centerY = ParseUtils.parseInt(items[8]);
                info2.radius = ParseUtils.parseInt(items[9]);

                info2.yaw = ParseUtils.parseFloat(items[10]);
                info2.pitch = ParseUtils.parseFloat(items[11]);
                info2.roll = ParseUtils.parseFloat(items[12]);

                imageInfo.textureWidth = ParseUtils.parseInt(items[13]);
                imageInfo.textureHeight = ParseUtils.parseInt(items[14]);

                // The image size and distortion values below do not come from the string, and both
                // lenses get identical values.
                imageInfo.imageWidth = 236.0F;
                imageInfo.imageHeight = 192.0F;

                info1.distortionA = 1.014F;
                info2.distortionA = 1.014F;

                info1.distortionB = -5.955F;
                info2.distortionB = -5.955F;

                info1.distortionC = 8.474F;
                info2.distortionC = 8.474F;

                info1.distortionD = 0.0183F;
                info2.distortionD = 0.0183F;

                info1.distortionE = 0.0007F;
                info2.distortionE = 0.0007F;

                imageInfo.lenses.add(info1);
                imageInfo.lenses.add(info2);

                // In fisheye mode with sphereAngle 360, a rotateZ of -90 puts the touch listener
                // on its unclamped 0.0015 yaw rate and on controller zoom.
                imageInfo.rotateZ = -90F;
                return true;
            }
        }

        return false;
    }

}
