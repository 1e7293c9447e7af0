package com.lanlevan.main.application.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanlevan.main.application.App;
import com.lanlevan.main.ui.dialogs.LoginDialogFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.LockSupport;

/**
 * The app as the tests run it (robolectric.properties names it; it sits in NetBase's package for
 * its HTTP client). The HTTP client, the image loader and the login listener are static, so they
 * outlive a test: each test ends with its own HTTP answers delivered, and leaves no image load or
 * login listener to a later test, whose screens are not the ones those would reach.
 */
public class TestApp extends App implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        ThreadPoolExecutor http = (ThreadPoolExecutor) NetBase.getAsyncHttpClient().getThreadPool();
        long end = System.currentTimeMillis() + 5000;
        do {
            while (http.getActiveCount() > 0 && System.currentTimeMillis() < end) {
                LockSupport.parkNanos(5_000_000);
            }
            shadowOf(Looper.getMainLooper()).idle(); // the answers arrive on the main looper
        } while (http.getActiveCount() > 0 && System.currentTimeMillis() < end);
        ImageLoader.getInstance().stop(); // an image still loading is not shown
        LoginDialogFragment.setLoginListener(null);
    }
}
