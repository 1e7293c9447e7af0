/*
 * Serializable holder for one picture record: ids and counts, image metadata, location, a
 * thumbnail, several original-image URLs, and nested Author, Picmark tags and Comments. Fields are
 * protected, so subclasses can fill or read them directly. From outside, most are read-only, and
 * only name and is_like have setters. Nested objects and arrays are returned as stored, so a
 * caller that edits an array returned by getPicmark or getComments changes this object's data too.
 */
package com.lanlevan.main.application.network.entity;

import java.io.Serializable;

/**
 * 用于存放集合图的数据
 */

public class Collection implements Serializable {
    private static final long serialVersionUID = 3811789534286281477L;



    protected String id;

    protected String name;

    /**
     * syncstatus, like_count and comment_count are ints, while viewcount below is a string, so
     * counts are not handled alike.
     */
    protected int syncstatus;
    protected int like_count;
    protected int comment_count;
    protected String picmode;
    protected String imagedes;
    /**
     * uploadtime is a long, and nothing here fixes its unit.
     */
    protected long uploadtime;
    protected String imagesize;
    protected String app_config;
    /**
     * width and height are strings, so they must be parsed before any size arithmetic.
     */
    protected String width;
    protected String height;
    protected String devicename;
    protected String viewcount;

    protected Coordinates coordinates;
    protected String address;
    protected String thumburl;

    protected Author author;
    protected boolean is_like;

    /**
     * picmark and comments stay null unless they are filled, so callers should check them before
     * iterating.
     */
    protected Picmark[] picmark;

    protected Comments[] comments;
    protected String cutsize;
    protected String html5_path;
    protected String html5_3dpreview;
    protected String original;
    protected String original_m;
    protected String original_l;
    protected String original_s;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Changes only this object's name, and nothing is sent to the server from here.
     */
    public void setName(String name) {
        this.name = name;
    }

    public int getSyncstatus() {
        return syncstatus;
    }

    public int getLike_count() {
        return like_count;
    }

    /**
     * Only flips the local flag, and like_count is not raised or lowered with it.
     */
    public void setIs_like(boolean is_like) {
        this.is_like = is_like;
    }

    public boolean isIs_like() {
        return is_like;
    }

    public int getComment_count() {
        return comment_count;
    }

    public Picmark[] getPicmark() {
        return picmark;
    }

    public Comments[] getComments() {
        return comments;
    }

    public String getCutsize() {
        return cutsize;
    }

    public String getPicmode() {
        return picmode;
    }

    public String getImagedes() {
        return imagedes;
    }

    public long getUploadtime() {
        return uploadtime;
    }

    public String getImagesize() {
        return imagesize;
    }

    public String getApp_config() {
        return app_config;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getDevicename() {
        return devicename;
    }

    public String getViewcount() {
        return viewcount;
    }

    public Coordinates getCoordinates() {
        return coordinates;
    }

    public String getAddress() {
        return address;
    }

    public String getThumburl() {
        return thumburl;
    }

    public Author getAuthor() {
        return author;
    }

    public String getHtml5_path() {
        return html5_path;
    }

    public String getHtml5_3dpreview() {
        return html5_3dpreview;
    }

    public String getOriginal() {
        return original;
    }

    public String getOriginal_m() {
        return original_m;
    }

    public String getOriginal_l() {
        return original_l;
    }

    public String getOriginal_s() {
        return original_s;
    }
}
