/*
 * Lazily creates one shared instance on the first getInstance call; its context stays null until
 * init runs.
 */
package com.player.config;

import android.app.Application;
import android.content.Context;

/**
 * Process-wide state of the player SDK, set once from PanoPlayer.initialize.
 */
public class PlayerConfig {
    private static PlayerConfig instance;
    private Context context;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized PlayerConfig getInstance() {
        if (instance == null) {
            instance = new PlayerConfig();
        }
        return instance;
    }

    public void init(Application application) {
        this.context = application.getApplicationContext();
    }
}
