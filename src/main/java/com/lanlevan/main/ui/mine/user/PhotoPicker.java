package com.lanlevan.main.ui.mine.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Gets a new head picture: from the camera (request code 0) or the gallery (1), then cropped to a
 * square (2). The activity's onActivityResult passes the camera file or the gallery's URI to
 * cropPhoto and uploads the cropped file.
 */
public class PhotoPicker {

    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CROP = 2;

    private static final int CROP_SIZE = 300;

    private final Activity activity;
    private final File cameraFile;
    private final File croppedFile;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
        // The camera and the crop screen are other apps, so the files lie in shared storage when
        // there is some.
        File folder = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        cameraFile = new File(folder, "head_camera.jpg");
        croppedFile = new File(folder, "head_cropped.jpg");
    }

    /**
     * Opens the camera, which writes the picture to getCameraFile().
     */
    public void takePhoto() {
        cameraFile.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Opens the gallery; the chosen picture's URI comes back in the result's data.
     */
    public void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Opens the crop screen on uri; the square it cuts out is written to getCroppedFile().
     */
    public void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", CROP_SIZE);
        intent.putExtra("outputY", CROP_SIZE);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(croppedFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    public File getCameraFile() {
        return cameraFile;
    }

    public File getCroppedFile() {
        return croppedFile;
    }
}
