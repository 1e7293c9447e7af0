/*
 * Parses a single-lens calibration string with the prefix 5_ into an ImageInfo. It appends one
 * LensInfo and sets the texture size and image width, leaving imageHeight untouched.
 */
package com.player.data.info.parser;

import android.util.Log;

import com.player.data.model.ImageInfo;
import com.player.data.model.LensInfo;
import com.player.util.ParseUtils;

import java.text.ParseException;

public class SphereInfoParser implements InfoParser {

    @Override
    public boolean parse(ImageInfo imageInfo, String infodata) throws ParseException {
        // The LensInfo is created before validation but is added to imageInfo only on the success
        // path.
        LensInfo info = new LensInfo();
        if (infodata == null) {
            Log.e("DetuSpheresParse", "Sphere800s infodata is null");
            return false;
        } else if (infodata.startsWith("5_")) {
            String[] items = infodata.split("_");
            // 10 tokens are the prefix, center X/Y and radius (items[1..3]), texture width and
            // height (items[4..5]), image width (items[6]) and three distortion terms
            // (items[7..9]).
            if (items.length < 10) {
                Log.i("DetuSpheresParse", "Sphere800s infodata length smaller than 10");
                return false;
            }
            info.centerX = ParseUtils.parseInt(items[1]);
            info.centerY = ParseUtils.parseInt(items[2]);
            info.radius = ParseUtils.parseInt(items[3]);

            // The texture size and imageWidth go on imageInfo itself, not on the lens.
            imageInfo.textureWidth = ParseUtils.parseInt(items[4]);
            imageInfo.textureHeight = ParseUtils.parseInt(items[5]);
            imageInfo.imageWidth = ParseUtils.parseFloat(items[6]);

            info.distortionA = ParseUtils.parseFloat(items[7]);
            info.distortionB = ParseUtils.parseFloat(items[8]);
            info.distortionC = ParseUtils.parseFloat(items[9]);

            imageInfo.lenses.add(info);

            Log.i("DetuSpheresParse", "Sphere800 info_data parse success,LenParam: " + info.toString());

            return true;
        } else {
            Log.e("DetuSpheresParse", "Sphere800s infodata is error");
            return false;
        }

    }

}
