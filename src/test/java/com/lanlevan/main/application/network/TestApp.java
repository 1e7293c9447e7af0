package com.lanlevan.main.application.network;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanlevan.main.application.App;
import com.lanlevan.main.ui.dialogs.LoginDialogFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * The app as the tests run it (robolectric.properties names it; it sits in NetBase's package for
 * its HTTP client). The HTTP client, the image loader and the login listener are static, so they
 * outlive a test: each test ends with its own HTTP answers delivered, and leaves no image load or
 * login listener to a later test, whose screens are not the ones those would reach. The client's
 * requests share one HttpContext, which the library does not guard: two at once can take each other's
 * connection ("Connection has been shut down"), so here it sends one at a time.
 */
public class TestApp extends App implements TestLifecycleApplication {
    private static final ThreadPoolExecutor http = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    @Override
    public void beforeTest(Method method) {
        NetBase.getAsyncHttpClient().setThreadPool(http);
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        long end = System.currentTimeMillis() + 5000;
        do {
            while (busy() && System.currentTimeMillis() < end) {
                LockSupport.parkNanos(5_000_000);
            }
            shadowOf(Looper.getMainLooper()).idle(); // the answers arrive on the main looper
        } while (busy() && System.currentTimeMillis() < end);
        ImageLoader.getInstance().stop(); // an image still loading is not shown
        LoginDialogFragment.setLoginListener(null);
    }

    private static boolean busy() {
        return http.getActiveCount() > 0 || !http.getQueue().isEmpty();
    }
}
