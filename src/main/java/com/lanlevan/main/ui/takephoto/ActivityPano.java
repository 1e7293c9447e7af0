/*
 * Runs a panorama capture on the lightcycle library. onResume sets the stitch destination and
 * builds the camera preview, rendered GUI, aligner and LightCycleView, then starts the camera and
 * sensors; onPause stops and drops them. A view message with what == 1 calls finishCapture.
 * finishCapture stops capture, waits for the aligner to shut down, may stitch a mosaic and open
 * ActivityPhotoEdit, then finishes. The back key and the GUI cancel button both go through
 * initMenu, which asks before discarding taken photos. A three-page guide is shown only while an
 * AppPrefs flag says this is the first capture.
 */
package com.lanlevan.main.ui.takephoto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.camera.CameraManager;
import com.lanlevan.main.R;
import com.lanlevan.main.application.AppPrefs;
import com.lanlevan.main.application.DeviceCheck;
import com.lanlevan.main.application.PanoramaStitcher;
import com.lanlevan.main.application.annotations.FieldTag;
import com.lanlevan.main.libs.DTUtils;
import com.lanlevan.main.libs.FileUtil;
import com.lanlevan.main.libs.LogUtil;
import com.lanlevan.main.ui.ActivityBase;
import com.lanlevan.main.ui.find.FragmentTabAdapter;
import com.lanlevan.main.widget.ViewPager.MZJGuide;
import com.lanlevan.main.widget.dialog.DTChoiseDialog;
import com.google.android.apps.lightcycle.LightCycleApp;
import com.google.android.apps.lightcycle.camera.CameraApiProxy;
import com.google.android.apps.lightcycle.camera.CameraApiProxyAndroidImpl;
import com.google.android.apps.lightcycle.camera.CameraUtility;
import com.google.android.apps.lightcycle.camera.TextureCameraPreview;
import com.google.android.apps.lightcycle.panorama.IncrementalAligner;
import com.google.android.apps.lightcycle.panorama.LightCycleNative;
import com.google.android.apps.lightcycle.panorama.LightCycleRenderer;
import com.google.android.apps.lightcycle.panorama.LightCycleView;
import com.google.android.apps.lightcycle.panorama.MessageSender;
import com.google.android.apps.lightcycle.panorama.RenderedGui;
import com.google.android.apps.lightcycle.sensor.SensorReader;
import com.google.android.apps.lightcycle.storage.LocalSessionStorage;
import com.google.android.apps.lightcycle.util.AnalyticsHelper;
import com.google.android.apps.lightcycle.util.Callback;
import com.google.android.apps.lightcycle.util.LG;
import com.google.android.apps.lightcycle.util.LightCycleCaptureEventListener;
import com.google.android.apps.lightcycle.util.Size;
import com.google.android.apps.lightcycle.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The main PanoView activity. This is essentially a wrapper, giving activity lifetime to the
 * LightCycleView and all the stuff it uses.
 */


public class ActivityPano extends ActivityBase {
    static {
        // To the Android API implementation of the Camera App wrapper
        CameraApiProxy.setActiveProxy(new CameraApiProxyAndroidImpl());
        // Static initialiser: it runs once when the class loads, so the camera proxy and native
        // library are ready before any instance builds its views.
        LightCycleApp.initLightCycleNative();
    }

    /**
     * Where the capture was taken, for the geotag of the older photo editor; null when unknown.
     */
    public static Location location;

    /**
     * Container that receives the LightCycleView in onResume and loses it again in onPause.
     */
    @FieldTag(index = R.id.pano)
    RelativeLayout previewContainer;
    @FieldTag(index = R.id.mg)
    MZJGuide guide;
    /**
     * One reader per activity instance, started in each onResume and stopped in onPause and
     * injectViews.
     */
    private SensorReader sensorReader = new SensorReader();
    /**
     * Non-null only between a successful onResume setup and the next onPause.
     */
    private LightCycleView cycleView = null;
    /**
     * A new lock is created and acquired in every onResume and released in onPause.
     */
    private PowerManager.WakeLock wakeLock = null;

    private RenderedGui gui;
    private AnalyticsHelper analytics;
    private LightCycleCaptureEventListener captureListener;
    private IncrementalAligner aligner;
    /**
     * Uptime in milliseconds when capture setup finished; reportCaptureSession measures the
     * session from it.
     */
    private long captureStartTime;
    private LocalSessionStorage sessionStorage;
    int defaultMode = 1;
    /**
     * Capture mode handed to the GUI in onInitCallback; it is 1 unless the intent supplies
     * "takephotomodel".
     */
    private int photoModel = 1;
    /**
     * Hides the guide a while after it has been shown up to its last page.
     */
    Handler guideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the one posted 2000 ms after the guide first reaches its last page.
            if (msg.what == 1) {
                guide.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Applies stored preferences after the camera has started. The defaults are fast shutter off,
     * gyro filter on, live image off, fast motion off and location provider off. It needs
     * cycleView to be non-null.
     */
    private void initViews() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        boolean useFastShutter = prefs.getBoolean("useFastShutter", false);
        if (useFastShutter) {
            cycleView.getCameraPreview().setFastShutter(true);
        }
        boolean useGyro = prefs.getBoolean("useGyro", true);
        sensorReader.enableEkf(useGyro);
        boolean displayLiveImage = prefs.getBoolean("displayLiveImage", false);
        cycleView.setLiveImageDisplay(displayLiveImage);
        boolean allowFastMotion = prefs.getBoolean("allowFastMotion", false);
        LightCycleNative.AllowFastMotion(allowFastMotion);
        boolean setting_location = prefs.getBoolean("enableLocationProvider", false);
        cycleView.setLocationProviderEnabled(setting_location);
    }

    /**
     * The dialog can't be cancelled; its only button, Ok, finishes the activity.
     */
    private void showFatalDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityPano.this.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Reports the session, stops the camera and sensors, then blocks the calling thread for 100
     * ms. An interrupt cuts the wait short and is only printed.
     */
    private void injectViews() {
        reportCaptureSession();
        cycleView.stopCamera();
        sensorReader.stop();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void reportCaptureSession() {
        analytics.trackPage(AnalyticsHelper.Page.END_CAPTURE);
        analytics.trackEvent("Capture", "Session", "NumPhotos", cycleView.getTotalPhotos());
        // Example: a start at 10000 ms and an end at 75500 ms gives 65500 ms, which integer
        // division reports as 65 seconds.
        long captureTime = SystemClock.uptimeMillis() - captureStartTime;
        analytics.trackEvent("Capture", "Session", "CaptureTime", (int) (captureTime / 1000));
        int androidVersion = Build.VERSION.SDK_INT;
        analytics.trackEvent("Capture", "Session", "AndroidVersion", androidVersion);
    }

    /**
     * Ends the capture, stitches the preview and opens it in the photo editor.
     */
    public void finishCapture(final Callback<Void> callback) {
        // Runs synchronously, before the camera is stopped; the rest of the work happens in the
        // aligner's shutdown callback.
        cycleView.clearRendering();
        injectViews();//Stop preview and gyroscope
        aligner.shutdown(new Callback<Void>() {
            @Override
            public void onCallback(Void result) {
                // A mosaic is stitched and opened only when realtime alignment or feature
                // extraction was on; otherwise the activity just finishes.
                if (aligner.isRealtimeAlignmentEnabled() || aligner.isExtractFeaturesAndThumbnailEnabled()) {
                    String mosaicFilePath = sessionStorage.mosaicFilePath;
                    LogUtil.e("mosaicFilePath", mosaicFilePath);
                    LightCycleNative.PreviewStitch(mosaicFilePath);
                    // Registers the new JPEG with the media scanner; the null listener means no
                    // completion callback is received.
                    MediaScannerConnection.scanFile(ActivityPano.this,
                            new String[]{mosaicFilePath}, new String[]{"image/jpeg"}, null);
                    Intent intent = new Intent(ActivityPano.this, ActivityPhotoEdit.class);
                    intent.putExtra("picture_file", mosaicFilePath);
                    intent.putExtra("source", 0);
                    startActivity(intent);
                }
                // The caller's callback may be null, as it is for the view message path, and runs
                // before finish.
                if (callback != null) {
                    callback.onCallback(null);
                }
                ActivityPano.this.finish();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        setTitleBarVisible(false);
        setContentView(R.layout.activity_pano);
        // A device without a gyroscope gets a dialog whose left button finishes; setup still
        // continues and onResume still runs.
        if (!DeviceCheck.hasGyroscope()) {
            new DTChoiseDialog(this)
                    .setTitle(R.string.dialog_msg_hardware_unsopport)
                    .setLeft(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }).show();
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the bundle lacks the key, so any extras bundle overrides the
            // default of 1.
            photoModel = bundle.getInt("takephotomodel");//The mode selected by the page
        }
        // Needed by reportCaptureSession, which dereferences it.
        analytics = AnalyticsHelper.getInstance(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The view is removed here and rebuilt by the next onResume, so no capture state lives
        // across a pause.
        if (cycleView != null) {
            cycleView.stopCamera();
            previewContainer.removeView(cycleView);
        }
        cycleView = null;

        if (sensorReader != null) {
            sensorReader.stop();
        }
        // Interrupts the aligner only once; one that is already interrupted is left alone.
        if (aligner != null && !aligner.isInterrupted()) {
            aligner.interrupt();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Tells the rest of the app to resume, pairing with the PAUSE broadcast that onResume
        // sends once capture is set up.
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("com.google.android.apps.lightcycle.panorama.RESUME"));
    }

    @Override

    protected void onResume() {
        super.onResume();
        UiUtil.switchSystemUiToLightsOut(getWindow());
        sensorReader.start(this);
        String model = Build.MODEL + " (" + Build.MANUFACTURER + ")";
        LG.d("Model is: " + model);
        // Raises the UI thread's priority for the whole capture session.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

        // Keep the screen on while capturing.
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

        // A bright-screen lock with ON_AFTER_RELEASE keeps the display lit while capturing and
        // briefly after release.
        wakeLock = pm
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "LightCycle");
        wakeLock.acquire();


        try {
            // If the photo directory can't be resolved, a dialog offers to finish and the method
            // returns. No camera, view or aligner is created, and cycleView stays null.
            PanoramaStitcher.setDestination(FileUtil.getAbsPath("photo/", null));
        } catch (Exception e) {
            new DTChoiseDialog(this)
                    .setTitle(R.string.dialog_msg_not_detected_sdcard)
                    .setLeft(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityPano.this.finish();
                        }
                    }).show();
            return;
        }

        // Read only after setDestination has succeeded; finishCapture later takes mosaicFilePath
        // from this storage.
        sessionStorage = PanoramaStitcher.getLocalSessionStorage();

        CameraUtility cameraUtility = LightCycleApp.getCameraUtility();
        // Without a back camera only the fatal dialog is shown and nothing else is built.
        if (!cameraUtility.hasBackFacingCamera()) {
            // devices without back camera are not currently supported.
            showFatalDialog("Sorry, your device does not have a back facing camera");
        } else {
            /*
             * Tell the rest of the app to pause while capturing
             */
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.google.android.apps.lightcycle.panorama.PAUSE"));
            TextureCameraPreview preview = new TextureCameraPreview(cameraUtility);
            gui = new RenderedGui();
            // GUI events are forwarded to captureListener, which stays null unless
            // setCaptureListener was called, so each forward checks it.
            gui.setCallback(new RenderedGui.RenderCallback() {
                @Override
                public void onHelpBtnClicked() {
                    startActivity(new Intent(ActivityPano.this, ActivityTakePhotoHelp.class));
                    finish();
                }

                @Override
                public void onUndoBtnVisible(boolean showOk) {
                    if (captureListener != null) {
                        captureListener.onUndoButtonVisibilityChanged(showOk);
                    }
                }

                @Override
                public void onUndoBtnStatus(boolean enabled) {
                    if (captureListener != null) {
                        captureListener.onUndoButtonStatusChanged(enabled);
                    }
                }

                @Override
                public void onDoneBtnVisible(boolean showOk) {
                    if (captureListener != null) {
                        captureListener.onDoneButtonVisibilityChanged(showOk);
                    }
                }

                /*
                 * Asks before discarding the photos taken so far
                 */
                @Override
                public void onCancelBtnClicked(boolean showOk) {
                    // Cancel uses the same confirmation as the back key.
                    initMenu();
                }

                @Override
                public void onInitCallback() {
                    // Runs once the GUI is initialised and applies photoModel from the intent.
                    gui.setCamerMode( ActivityPano.this, photoModel);//set the capture mode
                }
            });
            /*
             * OpenGL  Rendered images
             */
            boolean useRealtime = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("useRealtimeAlignment", false);
            LightCycleRenderer renderer = null;
            try {
                // If the renderer fails it is logged and null is passed on to LightCycleView.
                renderer = new LightCycleRenderer(this, gui, useRealtime);
            } catch (Exception e) {
                LogUtil.e("LightCycle", "Error creating PanoRenderer.", e);
            }

            // The aligner and renderer share the same "useRealtimeAlignment" preference, which
            // finishCapture later checks through the aligner.
            aligner = new IncrementalAligner(useRealtime);

            cycleView = new LightCycleView(this, preview, sensorReader, sessionStorage,
                    aligner, renderer);
            previewContainer.addView(cycleView);
            // Each of the three pages gets a full-screen image. From API 19 it uses the full
            // screen height; below that the status bar height is subtracted.
            if (AppPrefs.isFirstTakePano()) {
                // The guide is shown only on the first capture
                guide.setVisibility(View.VISIBLE);
                List<ImageView> mImageViews = new ArrayList<ImageView>();
                for (int i = 0; i < 3; i++) {
                    ImageView mImageView = new ImageView(this);
                    mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mImageView.setMinimumWidth(getScreenWidth());
                    if (Build.VERSION.SDK_INT >= 19) {
                        mImageView.setMinimumHeight(getScreenHeight());
                    } else {
                        mImageView.setMinimumHeight(getScreenHeight() - DTUtils.getStatusHeight());
                    }

                    mImageViews.add(mImageView);
                }
                mImageViews.get(0).setImageResource(R.drawable.pano_help_bg1);
                mImageViews.get(1).setImageResource(R.drawable.pano_help_bg2);
                mImageViews.get(2).setImageResource(R.drawable.pano_help_bg3);

                List<Fragment> mFragments = new ArrayList<Fragment>();
                mFragments.add(new FragmentTakePhotoHelp1());
                mFragments.add(new FragmentTakePhotoHelp2());
                mFragments.add(new FragmentTakePhotoHelp3());

                guide.setDatas(new FragmentTabAdapter(getSupportFragmentManager(), mFragments),
                        mImageViews);
                // A one-element array lets the anonymous listener change the flag, so the hide
                // message is posted only once per guide display.
                final boolean[] isFirst = {true};
                guide.setOnChangeToLastListener(new MZJGuide.OnChangeToLastListener() {
                    @Override
                    public void OnChangeToLast(boolean isLast) {
                        if (isLast && isFirst[0]) {
                            isFirst[0] = false;
                            guideHandler.sendEmptyMessageDelayed(1, 2000);
                        }
                    }
                });

                // Clears the flag at once, so the guide appears on this capture only, even if it
                // is left early.
                AppPrefs.setFirstTakePano(false);
            }
            // Only message code 1 ends the capture; other codes are ignored.
            cycleView.registerMessageSink(new MessageSender.MessageSubscriber() {

                @Override
                public void message(int what, float value, String text) {
                    if (what == 1) {
                        finishCapture(null);
                    }

                }
            });
            // 320x240 is a request; the returned size is what the frames actually have, and
            // setFrameDimensions must get that size.
            Size previewSize = preview.initCamera(cycleView.getPreviewCallback(), 320, 240, true);
            int previewWidth = previewSize.width;//Note -> The preview size
            int previewHeight = previewSize.height;//Note -> The preview size
            cycleView.setFrameDimensions(previewWidth, previewHeight);
            gui.setTextureCameraPreview(preview);
            gui.setLightCycleView(cycleView);
            //Open camera
            cycleView.startCamera();
            android.hardware.Camera.Size longSize = preview.getPhotoSize();
            // The aligner is sized by the camera's still-photo size, not the preview size.
            aligner.start(new Size(longSize.width, longSize.height));
            initViews();
            // Set after the camera and aligner start, so the reported time excludes setup.
            captureStartTime = SystemClock.uptimeMillis();

            // Don't let the UI rotate after we start a capture
            UiUtil.lockCurrentScreenOrientation(this);
            cycleView.setOnPhotoTakenCallback(new Callback<Void>() {
                @Override
                public void onCallback(Void result) {
                    if (captureListener != null) {
                        captureListener.onPhotoTaken();
                    }
                }
            });
            // Shutter sound control exists from API 17; older devices keep their default.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                CameraManager.getCameraProxy().enableShutterSound(AppPrefs.isOnCheckedShutterSound());//Enable camera shutter sound
            }
        }
    }

    /**
     * Back with the guide showing only hides it, and the first back press otherwise goes to
     * initMenu; both return false. Repeated back events and other keys use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && guide.getVisibility() == View.VISIBLE) {
            guide.setVisibility(View.GONE);
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            initMenu();
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }


    /**
     * Zero photos finish at once. Otherwise a dialog asks whether to give up the current pictures,
     * and its left button finishes.
     */
    void initMenu() {
        if (cycleView.getTotalPhotos() > 0) {
            new DTChoiseDialog(this)
                    .setTitle(R.string.dialog_msg_giveup_current_pic)
                    .setLeft(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            }).show();
        } else {
            finish();
        }
    }

    /**
     * Receives photo-taken and undo/done button events; null is accepted because every use checks
     * for it.
     */
    public void setCaptureListener(LightCycleCaptureEventListener captureListener) {
        this.captureListener = captureListener;
    }
}
