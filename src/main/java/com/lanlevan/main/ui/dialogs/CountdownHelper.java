/*
 * Counts down on a background thread and hands each remaining value to the listener's onTick on
 * the main thread through a Handler. start writes the count and interval into shared volatile
 * fields. If a countdown thread is still alive, start only flags it cancelled, and that thread
 * launches its replacement itself, which then reads the new fields. The helper's monitor guards
 * every swap of countdownThread.
 */
package com.lanlevan.main.ui.dialogs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * A helper for countdown.
 */
public class CountdownHelper {
    private static final int MESSAGE_WHAT = 0;
    private Handler handler;
    private volatile int count;
    private volatile int intervalMillis;
    private Context context;
    private volatile CountdownThread countdownThread;

    public CountdownHelper(Context context, final CountdownListener listener) {
        this.context = context;
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_WHAT) {
                    int remainTime = msg.arg1;
                    if (listener != null) {
                        listener.onTick(remainTime);
                    }
                }
            }
        };
    }

    /**
     * Example: start(60, 1000) during a running countdown overwrites both fields, and the old
     * thread restarts from 60 at its next check.
     */
    public synchronized void start(int count, int intervalMillis) {
        this.count = count;
        this.intervalMillis = intervalMillis;
        if (null != countdownThread && countdownThread.isAlive()) {
            countdownThread.setCancelled(true);
        } else {
            startThread();
        }
    }

    /** Drops the pending ticks and counts down afresh from the current count and interval. */
    private void startThread() {
        // Removes ticks that the previous thread queued but the main thread has not yet delivered.
        handler.removeMessages(MESSAGE_WHAT);
        countdownThread = new CountdownThread();
        countdownThread.start();
    }

    /**
     * Later ticks are still sent, but they reach a Handler that never calls the listener.
     */
    public void resetHandler() {
        this.handler = new Handler(context.getMainLooper());
    }

    private class CountdownThread extends Thread {

        private volatile boolean cancelled;

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }

        @Override
        public void run() {
            // Counts down to zero inclusive: a count of 60 sends 61 ticks, from 60 down to 0, and
            // a negative count sends none.
            for (int remainTime = count; remainTime >= 0; remainTime--) {
                synchronized (CountdownHelper.this) {
                    if (cancelled) {
                        startThread();
                        return;
                    }
                }
                Message msg = Message.obtain();
                msg.what = MESSAGE_WHAT;
                msg.arg1 = remainTime;
                handler.sendMessage(msg);
                try {
                    Thread.sleep(intervalMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            synchronized (CountdownHelper.this) {
                if (cancelled) {
                    startThread();
                } else if (countdownThread == this) {
                    countdownThread = null;
                }
            }
        }
    }

    public interface CountdownListener {
        void onTick(int remainTime);
    }
}
