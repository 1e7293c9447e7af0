package com.lanlevan.main.application.network.entity;

import java.io.Serializable;

/**
 * A user's page background: a panorama's thumbnail and its scene (app_config) address.
 */
public class Background implements Serializable {
    private static final long serialVersionUID = 1L;
    protected String thumb;
    protected String app_config;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getApp_config() {
        return app_config;
    }

    public void setApp_config(String app_config) {
        this.app_config = app_config;
    }
}
