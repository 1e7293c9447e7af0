/*
 * Builds a dynamic proxy of VideoEventListener that re-posts its calls to a Handler on the main
 * looper, so the listener runs on the main thread whichever thread calls the proxy. Methods
 * declared by Object run at once on the caller's thread. Every other call returns null
 * immediately, and the real call happens later.
 */
package com.player.util;

import android.content.Context;
import android.os.Handler;

import com.player.panorama.VideoEventListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps a VideoEventListener so that every callback runs on the main thread, whatever thread the
 * video player reports from.
 */
public class PlayerProxyFactory {

    /**
     * Returns null for a null listener.
     */
    public static VideoEventListener createHProxy(Context context, final VideoEventListener listener) {
        if (listener == null) {
            return null;
        }
        final Handler handler = new Handler(context.getMainLooper());
        return (VideoEventListener) Proxy.newProxyInstance(VideoEventListener.class.getClassLoader(),
                new Class[]{VideoEventListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {
                        // equals, hashCode and toString need a real answer now, so they go
                        // straight to the listener.
                        if (method.getDeclaringClass() == Object.class) {
                            return method.invoke(listener, args);
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    method.invoke(listener, args);
                                } catch (Exception e) {
                                    // Reflection wraps a listener's exception in
                                    // InvocationTargetException, and logging it here keeps one
                                    // failing callback from escaping into the main looper.
                                    AppLog.logException("PlayerProxyFactory", e);
                                }
                            }
                        });
                        return null;
                    }
                });
    }
}
