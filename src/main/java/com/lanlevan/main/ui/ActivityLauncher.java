/*
 * Entry screen: it shows the welcome layout, makes sure the storage write permission is granted or
 * requested, then opens ActivityMain two seconds later and closes itself. A data URI whose path is
 * /opencamera also starts ActivityPano right away.
 */
package com.lanlevan.main.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.Toast;

import com.lanlevan.main.R;
import com.lanlevan.main.ui.main.ActivityMain;
import com.lanlevan.main.ui.takephoto.ActivityPano;

public class ActivityLauncher extends ActivityBase {
    private final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 0x0;
    /**
     * Guards startMainDelayed, which can be reached from onResume more than once as well as from
     * the permission result.
     */
    private boolean mMainStartPosted = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // When this activity is not the root of its task, it closes at once instead of showing the
        // welcome screen again.
        if (!isTaskRoot()) {
            finish();
        } else {
            setTitleBarVisible(false);
            /**
             * 从桌面相机入口启动
             */
            Uri uri = getIntent().getData();
            // do/while(false) works as a block that break can leave, skipping the camera start
            // when the URI is absent or has another path.
            do {
                if (uri == null || !uri.getPath().equals("/opencamera"))
                    break;
                Intent cameraIntent = new Intent(this, ActivityPano.class);
                startActivity(cameraIntent);
            } while (false);

            // Runs after the camera start, so the welcome layout is still set in the launcher
            // behind ActivityPano.
            setContentView(R.layout.activity_welcome);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onResume() {
        super.onResume();
        // The permission is requested only when it is missing and the rationale check is false; in
        // every other case, including a missing permission with rationale true, the main screen
        // start is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat
                .checkSelfPermission(ActivityLauncher.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else {
            startMainDelayed();
        }
    }

    private void startMainDelayed() {
        // Fires 2000 ms later on this thread's looper. Only the first call posts a start, and
        // nothing here cancels it.
        if (mMainStartPosted) {
            return;
        }
        mMainStartPosted = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                /**
                 * 启动首页
                 */

                Intent mainIntent = new Intent(ActivityLauncher.this, ActivityMain.class);
                startActivity(mainIntent);
                finish();
            }
        }, 2000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE:

                // An empty result, as when the request is cancelled, counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startMainDelayed();
                } else {
                    Toast.makeText(ActivityLauncher.this, R.string.nopermission,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }

                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called: the back key-down returns false, reporting it
        // unhandled, and every other key returns true, consuming it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }
        return true;
    }
}
