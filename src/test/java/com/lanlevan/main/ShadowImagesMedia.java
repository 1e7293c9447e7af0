package com.lanlevan.main;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileNotFoundException;

/**
 * The host's ImageDecoder reads no file source (its native side takes no file descriptor), so the gallery insert
 * of a saved file reads the file with BitmapFactory here, as a device's decoder would, and inserts the picture.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {

    @Implementation
    protected static String insertImage(ContentResolver cr, String imagePath, String name, String description)
            throws FileNotFoundException {
        Bitmap picture = BitmapFactory.decodeFile(imagePath);
        if (picture == null) {
            throw new FileNotFoundException(imagePath);
        }
        return MediaStore.Images.Media.insertImage(cr, picture, name, description);
    }
}
