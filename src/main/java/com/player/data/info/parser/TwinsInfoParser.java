/*
 * Parses a two-lens calibration string whose first token is 2, 3, 4 or 6 into an ImageInfo,
 * replacing any lenses already there. The first 15 tokens share one layout across all types: the
 * type, then for each lens its center, radius and yaw/pitch/roll, then the texture size. The tail
 * from items[15] depends on the type and is read in the if/else chain. The switch then sets the
 * distortion for types 2 and 4, and both lenses are appended only after all parsing.
 */
package com.player.data.info.parser;

import android.util.Log;

import com.player.data.model.ImageInfo;
import com.player.data.model.LensInfo;
import com.player.util.ParseUtils;

import java.text.ParseException;

public class TwinsInfoParser implements InfoParser {

    @Override
    public boolean parse(ImageInfo imageInfo,String infodata) throws ParseException {
        if (infodata == null) {
            Log.e("DetuTwinsParse","detutwins infodata is null");
            return false;
        } else if(!(infodata.startsWith("2_") || infodata.startsWith("3_") || infodata.startsWith("4_") || infodata.startsWith("6_"))) {
            Log.e("DetuTwinsParse","detutwins infodata is error");
            return false;
        }
        else {
            String[] items = infodata.split("_");
            if (items.length < 18) {
                Log.i("DetuTwinsParse","detutwins infodata length smaller than 18");
                return false;
            }
            else {
                int matchType = (int) ParseUtils.parseFloat(items[0]);
                // Required token counts per type: 4 needs 18 (up to items[17]), 2 and 3 need 19
                // (up to items[18]), and 6 needs 27 (up to items[26]). For example, a type-6
                // string of 20 tokens passes the 18-token check but fails here and returns false
                // without logging.
                if (matchType >= 2 && (matchType != 6 || items.length >= 27) && (matchType == 4 || items.length >= 19)) {
                    // This clears earlier lenses so the list ends up holding only the two added
                    // below. It runs before parsing, so a throwing parse call leaves the list
                    // empty.
                    imageInfo.lenses.removeAll(imageInfo.lenses);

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

                    // Type 4 reads the image size from items[15..16], and its items[17] is read
                    // later, in the switch, as the shared distortionC.
                    if ((imageInfo.calibrationType == 4)) {
                        imageInfo.imageWidth = ParseUtils.parseFloat(items[15]);
                        imageInfo.imageHeight = ParseUtils.parseFloat(items[16]);
                    } else if ((imageInfo.calibrationType == 6)) {
                        // For type 6 the calibration terms are shared by both lenses, while
                        // distortion is per lens (lens 1 at items[19..21], lens 2 at
                        // items[22..24]) and the image size is at items[25..26].
                        info1.calibrationA = info2.calibrationA = ParseUtils.parseFloat(items[15]);
                        info1.calibrationB = info2.calibrationB = ParseUtils.parseFloat(items[16]);
                        info1.calibrationC = info2.calibrationC = ParseUtils.parseFloat(items[17]);
                        info1.calibrationD = info2.calibrationD = ParseUtils.parseFloat(items[18]);

                        info1.distortionA = ParseUtils.parseFloat(items[19]);
                        info1.distortionB = ParseUtils.parseFloat(items[20]);
                        info1.distortionC = ParseUtils.parseFloat(items[21]);

                        info2.distortionA = ParseUtils.parseFloat(items[22]);
                        info2.distortionB = ParseUtils.parseFloat(items[23]);
                        info2.distortionC = ParseUtils.parseFloat(items[24]);

                        imageInfo.imageWidth = ParseUtils.parseFloat(items[25]);
                        imageInfo.imageHeight = ParseUtils.parseFloat(items[26]);
                    } else {
                        // Types 2 and 3 read a crop offset from items[15..16] and the image size
                        // from items[17..18].
                        imageInfo.cropX = ParseUtils.parseInt(items[15]);
                        imageInfo.cropY = ParseUtils.parseInt(items[16]);
                        imageInfo.imageWidth = ParseUtils.parseFloat(items[17]);
                        imageInfo.imageHeight = ParseUtils.parseFloat(items[18]);
                    }

                    switch (imageInfo.calibrationType) {
                        case 2:
                            // Type 2 uses these constants for distortion. They match the Insta360
                            // parser's values except distortionB, which is -7.455 here against
                            // -5.955 there.
                            info1.distortionA = 1.014F;
                            info2.distortionA = 1.014F;

                            info1.distortionB = -7.455F;
                            info2.distortionB = -7.455F;

                            info1.distortionC = 8.474F;
                            info2.distortionC = 8.474F;

                            info1.distortionD = 0.0183F;
                            info2.distortionD = 0.0183F;

                            info1.distortionE = 0.0007F;
                            info2.distortionE = 0.0007F;
                            break;
                        case 4:
                            info1.distortionC = ParseUtils.parseFloat(items[17]);
                            info2.distortionC = info1.distortionC;
                            break;
                        // Types 3 and 6 keep their distortion as already set: type 6 from the
                        // string, type 3 whatever a new LensInfo holds.
                        default:
                            break;
                    }

                    imageInfo.lenses.add(info1);
                    imageInfo.lenses.add(info2);

                    Log.i("DetuTwinsParse","detutwins info_data parse success");
                    return true;
                }
                return false;
            }
        }
    }
}
