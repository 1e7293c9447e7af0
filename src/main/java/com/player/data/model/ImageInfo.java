package com.player.data.model;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import com.player.data.info.parser.F4InfoParser;
import com.player.data.info.parser.InfoParser;
import com.player.data.info.parser.Insta360InfoParser;
import com.player.data.info.parser.SphereInfoParser;
import com.player.data.info.parser.TwinsInfoParser;
import com.player.render.CylindricalRenderer;
import com.player.render.FisheyeRenderer;
import com.player.render.MultiModeRenderer;
import com.player.render.PanoramaRenderer;
import com.player.render.StandardSphereRenderer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * The &lt;image&gt; element of a scene and the sphere configuration the renderers draw it with:
 * type (sphere, cube, video, wangle, wvideo) and url, the capturing device, its lens calibration
 * and the image and texture sizes. Angles are in degrees.
 */
public class ImageInfo {
    private static final String TAG = "ImageInfo";

    public String type;
    /**
     * Image or video url; for a cube the face template with "%s", for four-part images the parts
     * joined by "|".
     */
    public String url;
    /**
     * Device code of the camera. 0 means a plain panorama without lens calibration.
     */
    public int device;
    public String deviceName;
    /**
     * Calibration record of the device (the "biaoding" attribute), parsed into lenses.
     */
    public String calibrationData;
    public String rectData;
    public boolean isHardware;
    public boolean is3dCut;
    public int cutLine;
    public float sphereAngle;
    public float maskAngle;
    public float gamma;
    public float rotateX;
    public float rotateY;
    public float rotateZ;
    public float fov;
    public int width;
    public int height;
    public int originWidth;
    public int originHeight;
    public float imageWidth;
    public float imageHeight;
    public int textureWidth;
    public int textureHeight;
    /**
     * First field of the calibration record; it selects the record's layout.
     */
    public int calibrationType;
    public int cropX;
    public int cropY;
    public boolean stereoSpecified;
    public int stereoType;
    /**
     * Share of the texture the picture covers, 1 by 1 unless a decoder pads its frames.
     */
    public PointF texScale = new PointF(1.0f, 1.0f);
    public List<LensInfo> lenses = new ArrayList<>();
    public Bitmap bitmap;

    /**
     * Fills lenses and sizes from a calibration record. The record's prefix picks the parser; a
     * null or unknown record leaves the lenses as they are.
     */
    public void parseCalibration(String calibration) {
        InfoParser[] parsers = {new F4InfoParser(), new TwinsInfoParser(), new Insta360InfoParser(), new SphereInfoParser()};
        try {
            for (InfoParser parser : parsers) {
                if (parser.parse(this, calibration)) {
                    return;
                }
            }
        } catch (ParseException e) {
            Log.e(TAG, "calibration " + calibration + " is not valid", e);
        }
    }

    /**
     * Takes the calibration a video carries in its metadata.
     */
    public void setDescription(String description) {
        this.calibrationData = description;
        parseCalibration(description);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The renderer that unwraps this image: four lenses give the four-fisheye renderer, two the
     * two-lens renderer, one the single-circle unwrap, and no calibration the plain sphere.
     */
    public PanoramaRenderer createRenderer() {
        if (lenses.size() >= 4) {
            return new FisheyeRenderer();
        } else if (lenses.size() >= 2) {
            return new MultiModeRenderer();
        } else if (lenses.size() == 1) {
            return new CylindricalRenderer();
        }
        return new StandardSphereRenderer();
    }
}
