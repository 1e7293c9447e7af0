/*
 * Parses an underscore-separated calibration string for a four-lens rig into an ImageInfo. On
 * success it appends four LensInfo entries to imageInfo.lenses in token order, sets the texture
 * size and returns true. Each failure path logs and returns false, and a null, prefix or
 * token-count failure leaves imageInfo untouched.
 */
package com.player.data.info.parser;

import android.util.Log;

import com.player.data.model.ImageInfo;
import com.player.data.model.LensInfo;
import com.player.util.ParseUtils;

import java.text.ParseException;

public class F4InfoParser implements InfoParser {

    @Override
    public boolean parse(ImageInfo imageInfo, String infodata) throws ParseException {
        if (infodata == null) {
            Log.e("DetuF4Parse", "detuF4 infodata is null");
            return false;
        } else if (!infodata.startsWith("f4_")) {
            Log.e("DetuF4Parse", "detuF4 infodata is error");
            return false;
        } else {
            // String.split drops trailing empty tokens, so "f4_1_2__" yields three items, not
            // five, and an empty trailing field counts against the length check below.
            String[] items = infodata.split("_");
            // 59 tokens are the prefix, four lenses of 14 values each (4 × 14 = 56,
            // items[1]..items[56]), and the texture width and height at items[57] and items[58].
            // Any extra tokens are ignored.
            if (items.length < 59) {
                Log.e("DetuF4Parse", "detuF4 infodata length smaller than 59");
                return false;
            }
            // Every lens block has the same 14-value layout: three ints (centerX, centerY,
            // radius), then floats for yaw, pitch, roll, fov, three distortion terms and four
            // calibration terms. Lens n starts at items[1 + 14 × (n − 1)], so lens 3 starts at
            // items[29].
            LensInfo info1 = new LensInfo();
            info1.centerX = ParseUtils.parseInt(items[1]);
            info1.centerY = ParseUtils.parseInt(items[2]);
            info1.radius = ParseUtils.parseInt(items[3]);

            info1.yaw = ParseUtils.parseFloat(items[4]);
            info1.pitch = ParseUtils.parseFloat(items[5]);
            info1.roll = ParseUtils.parseFloat(items[6]);
            info1.fov = ParseUtils.parseFloat(items[7]);
            info1.distortionA = ParseUtils.parseFloat(items[8]);

            info1.distortionB = ParseUtils.parseFloat(items[9]);
            info1.distortionC = ParseUtils.parseFloat(items[10]);
            info1.calibrationA = ParseUtils.parseFloat(items[11]);
            info1.calibrationB = ParseUtils.parseFloat(items[12]);
            info1.calibrationC = ParseUtils.parseFloat(items[13]);
            info1.calibrationD = ParseUtils.parseFloat(items[14]);

            LensInfo info2 = new LensInfo();
            info2.centerX = ParseUtils.parseInt(items[15]);
            info2.centerY = ParseUtils.parseInt(items[16]);
            info2.radius = ParseUtils.parseInt(items[17]);

            info2.yaw = ParseUtils.parseFloat(items[18]);
            info2.pitch = ParseUtils.parseFloat(items[19]);
            info2.roll = ParseUtils.parseFloat(items[20]);
            info2.fov = ParseUtils.parseFloat(items[21]);
            info2.distortionA = ParseUtils.parseFloat(items[22]);

            info2.distortionB = ParseUtils.parseFloat(items[23]);
            info2.distortionC = ParseUtils.parseFloat(items[24]);
            info2.calibrationA = ParseUtils.parseFloat(items[25]);
            info2.calibrationB = ParseUtils.parseFloat(items[26]);
            info2.calibrationC = ParseUtils.parseFloat(items[27]);
            info2.calibrationD = ParseUtils.parseFloat(items[28]);

            LensInfo info3 = new LensInfo();
            info3.centerX = ParseUtils.parseInt(items[29]);
            info3.centerY = ParseUtils.parseInt(items[30]);
            info3.radius = ParseUtils.parseInt(items[31]);

            info3.yaw = ParseUtils.parseFloat(items[32]);
            info3.pitch = ParseUtils.parseFloat(items[33]);
            info3.roll = ParseUtils.parseFloat(items[34]);
            info3.fov = ParseUtils.parseFloat(items[35]);
            info3.distortionA = ParseUtils.parseFloat(items[36]);

            info3.distortionB = ParseUtils.parseFloat(items[37]);
            info3.distortionC = ParseUtils.parseFloat(items[38]);
            info3.calibrationA = ParseUtils.parseFloat(items[39]);
            info3.calibrationB = ParseUtils.parseFloat(items[40]);
            info3.calibrationC = ParseUtils.parseFloat(items[41]);
            info3.calibrationD = ParseUtils.parseFloat(items[42]);

            LensInfo info4 = new LensInfo();
            info4.centerX = ParseUtils.parseInt(items[43]);
            info4.centerY = ParseUtils.parseInt(items[44]);
            info4.radius = ParseUtils.parseInt(items[45]);

            info4.yaw = ParseUtils.parseFloat(items[46]);
            info4.pitch = ParseUtils.parseFloat(items[47]);
            info4.roll = ParseUtils.parseFloat(items[48]);
            info4.fov = ParseUtils.parseFloat(items[49]);
            info4.distortionA = ParseUtils.parseFloat(items[50]);

            info4.distortionB = ParseUtils.parseFloat(items[51]);
            info4.distortionC = ParseUtils.parseFloat(items[52]);
            info4.calibrationA = ParseUtils.parseFloat(items[53]);
            info4.calibrationB = ParseUtils.parseFloat(items[54]);
            info4.calibrationC = ParseUtils.parseFloat(items[55]);
            info4.calibrationD = ParseUtils.parseFloat(items[56]);

            // The texture size is written before any lens is added. The lenses are appended only
            // after every parse call, so if any ParseUtils call throws, no lens has been added
            // yet.
            imageInfo.textureWidth = ParseUtils.parseInt(items[57]);
            imageInfo.textureHeight = ParseUtils.parseInt(items[58]);

            // Lenses are appended rather than replacing earlier entries, so calling parse twice on
            // one ImageInfo leaves eight lenses.
            imageInfo.lenses.add(info1);
            imageInfo.lenses.add(info2);
            imageInfo.lenses.add(info3);
            imageInfo.lenses.add(info4);

            Log.i("DetuF4Parse", "detuF4 info_data parse success");
        }
        return true;
    }
}
