/*
 * Single no-argument callback that is invoked to signal readiness.
 */
package com.player.callback;

public interface ReadyListener {

    void onReady();
}
