/*
 * Wraps a player listener or a video listener in one that passes each callback through onMain, so
 * the wrapped listener's methods run on the main thread. A call that is already on that thread is
 * run directly, and any other is posted to the main looper's queue. Each create overload builds
 * one kind of wrapper. Their parameters are final so that the Runnables can capture them. Give the
 * returned wrapper to the player in place of the screen's own listener.
 */
package com.lanlevan.main.ui.player;

import android.os.Handler;
import android.os.Looper;

import com.player.data.model.PanoData;
import com.player.panoplayer.PanoPlayerListener;
import com.player.panoplayer.PanoVideoListener;
import com.player.panorama.PanoPlayer;

/**
 * Hands the player's events to a screen's listener on the main thread, where the screen may touch
 * its views; events raised on the main thread are handed on at once.
 */
public class PlayerEventBridge {
    /**
     * One handler on the main looper is shared by every wrapper; Looper.getMainLooper works from
     * any thread, so creating it at class load is fine.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Only the static factories are used, so no instances are made.
     */
    private PlayerEventBridge() {
    }

    private static void onMain(Runnable event) {
        // Running inline keeps a main-thread event synchronous; posting it would delay it until
        // the current message is done.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            event.run();
        } else {
            MAIN.post(event);
        }
    }

    /**
     * Every event reaches the wrapped listener, so it must not be null, or the Runnable throws on
     * the main thread.
     */
    public static PanoPlayerListener create(final PanoPlayerListener listener) {
        return new PanoPlayerListener() {
            @Override
            public void onBufferStart() {
                onMain(new Runnable() {
                    public void run() {
                        listener.onBufferStart();
                    }
                });
            }

            @Override
            public void onPlayerIdle() {
                onMain(new Runnable() {
                    public void run() {
                        listener.onPlayerIdle();
                    }
                });
            }

            @Override
            public void onPanoramaLoaded(final PanoData pano) {
                onMain(new Runnable() {
                    public void run() {
                        listener.onPanoramaLoaded(pano);
                    }
                });
            }

            @Override
            public void onPanoramaUnloaded(final PanoData pano) {
                onMain(new Runnable() {
                    public void run() {
                        listener.onPanoramaUnloaded(pano);
                    }
                });
            }

            @Override
            public void onPanoError(final PanoPlayer.PlayError error) {
                onMain(new Runnable() {
                    public void run() {
                        listener.onPanoError(error);
                    }
                });
            }
        };
    }

    public static PanoVideoListener create(final PanoVideoListener listener) {
        return new PanoVideoListener() {
            @Override
            public void onPrepared() {
                onMain(new Runnable() {
                    public void run() {
                        listener.onPrepared();
                    }
                });
            }

            @Override
            public void onVideoReady() {
                onMain(new Runnable() {
                    public void run() {
                        listener.onVideoReady();
                    }
                });
            }

            @Override
            public void onStatusChanged(final PanoPlayer.VideoStatus status) {
                onMain(new Runnable() {
                    public void run() {
                        listener.onStatusChanged(status);
                    }
                });
            }

            // Each call's three values are captured together, so a posted update delivers them as
            // they were at that call, even if later updates are queued behind it.
            @Override
            public void updateProgress(final int current, final int buffered, final int max) {
                onMain(new Runnable() {
                    public void run() {
                        listener.updateProgress(current, buffered, max);
                    }
                });
            }

            // The error status and its message are captured as a pair and delivered together.
            @Override
            public void onPlayerError(final PanoPlayer.ErrorStatus error, final String message) {
                onMain(new Runnable() {
                    public void run() {
                        listener.onPlayerError(error, message);
                    }
                });
            }
        };
    }
}
