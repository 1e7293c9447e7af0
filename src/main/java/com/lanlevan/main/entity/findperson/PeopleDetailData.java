/*
 * Holds one picture's detail as String fields with one getter and one setter each and no other
 * logic. It has the fields of NearbyPersonData except type, author and meters, and adds mobilexml.
 * Every value is text and null until its setter runs, and each setter stores its argument without
 * checks.
 */
package com.lanlevan.main.entity.findperson;

public class PeopleDetailData {
    /**
     * width and height are text, so callers convert them, and Integer.parseInt throws on an empty
     * or null value.
     */
    private String width;
    private String height;
    private String addressx;
    private String addressy;
    private String address;
    private String create_date;
    private String take_date;
    private String wap_path;
    private String mobile_preview;
    private String serverurl;
    private String picmode;
    private String picname;
    /**
     * id is text as well, so comparisons need equals rather than ==.
     */
    private String id;
    private String imagedes;
    /**
     * thumburl and thumb are kept apart; writing one leaves the other as it was.
     */
    private String thumburl;
    private String thumb;
    private String uploadtime;
    private String originaltime;
    private String syncstatus;
    private String ismobile;
    /**
     * like_count is text and is not changed when is_like is set, so a caller changing one must
     * update the other itself.
     */
    private String like_count;
    private String is_like;
    private String comment_count;
    /**
     * mobilexml is a plain String; any parsing of its contents happens outside this class.
     */
    private String mobilexml;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getImagedes() {
        return imagedes;
    }

    public void setImagedes(String imagedes) {
        this.imagedes = imagedes;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicname() {
        return picname;
    }

    public void setPicname(String picname) {
        this.picname = picname;
    }

    public String getPicmode() {
        return picmode;
    }

    public void setPicmode(String picmode) {
        this.picmode = picmode;
    }

    public String getServerurl() {
        return serverurl;
    }

    public void setServerurl(String serverurl) {
        this.serverurl = serverurl;
    }

    public String getMobile_preview() {
        return mobile_preview;
    }

    public void setMobile_preview(String mobile_preview) {
        this.mobile_preview = mobile_preview;
    }

    public String getWap_path() {
        return wap_path;
    }

    public void setWap_path(String wap_path) {
        this.wap_path = wap_path;
    }

    public String getCreate_date() {
        return create_date;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public String getTake_date() {
        return take_date;
    }

    public void setTake_date(String take_date) {
        this.take_date = take_date;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressx() {
        return addressx;
    }

    public void setAddressx(String addressx) {
        this.addressx = addressx;
    }

    public String getAddressy() {
        return addressy;
    }

    public void setAddressy(String addressy) {
        this.addressy = addressy;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getUploadtime() {
        return uploadtime;
    }

    public void setUploadtime(String uploadtime) {
        this.uploadtime = uploadtime;
    }

    public String getOriginaltime() {
        return originaltime;
    }

    public void setOriginaltime(String originaltime) {
        this.originaltime = originaltime;
    }

    public String getSyncstatus() {
        return syncstatus;
    }

    public void setSyncstatus(String syncstatus) {
        this.syncstatus = syncstatus;
    }

    public String getIsmobile() {
        return ismobile;
    }

    public void setIsmobile(String ismobile) {
        this.ismobile = ismobile;
    }

    public String getLike_count() {
        return like_count;
    }

    public void setLike_count(String like_count) {
        this.like_count = like_count;
    }

    public String getIs_like() {
        return is_like;
    }

    public void setIs_like(String is_like) {
        this.is_like = is_like;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    /**
     * Returns null until setMobilexml has been called.
     */
    public String getMobilexml() {
        return mobilexml;
    }

    public void setMobilexml(String mobilexml) {
        this.mobilexml = mobilexml;
    }
}
