/*
 * Describes one picture record: its id, name and mode, server and preview paths, dates, place and
 * coordinates, size, sync and mobile flags, like and comment state, type, author, thumbnails and
 * description. Every field is a plain property with a getter and setter and no checks. Counts,
 * sizes and flags are kept as strings, so callers must parse them before doing arithmetic.
 * HomepageModel and NetManager hold lists of these records and use the list size to work out the
 * next page to request.
 */
package com.lanlevan.main.entity.mine;

import com.lanlevan.main.entity.homepage.HomePageAuthor;

public class NetData {

	private String id;
	private String picname;
	private String picmode;
	private String serverurl;
	private String mobile_preview;
	private String wap_path;
	private String create_date;
	private String take_date;
	private String address;
	/**
	 * The coordinates are floats, unlike the other numeric fields. An unset value reads as 0.0,
	 * which can't be told apart from a real zero.
	 */
	private float addressx;
	private float addressy;
	/**
	 * Width and height are strings, so parse them before computing sizes or an aspect ratio.
	 */
	private String width;
	private String height;
	private String uploadtime;
	private String originaltime;
	private String syncstatus;
	private String ismobile;
	/**
	 * The like count, the is_like flag and the comment count are strings. Compare or parse them
	 * rather than treating them as numbers.
	 */
	private String like_count;
	private String is_like;
	private String comment_count;
	private String type;
	/**
	 * This is the only nested object and is null until set, so check it before reading author
	 * details.
	 */
	private HomePageAuthor author;
	/**
	 * thumb and thumburl are separate fields with their own accessors. Neither one is derived from
	 * serverurl or from the other.
	 */
	private String thumb;
	private String thumburl;
	private String imagedes;
	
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

	public float getAddressx() {
		return addressx;
	}

	public void setAddressx(float addressx) {
		this.addressx = addressx;
	}

	public float getAddressy() {
		return addressy;
	}

	public void setAddressy(float addressy) {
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public HomePageAuthor getAuthor() {
		return author;
	}

	public void setAuthor(HomePageAuthor author) {
		this.author = author;
	}

	
}
