/*
 * Carries one table_pic row between the database and the screens: cursor2Entity builds an instance
 * from the cursor's current row, and the accessors read or change single fields. The class is
 * Serializable, so an instance can be passed whole wherever Java serialization is used. Only the
 * twelve columns read by cursor2Entity come from the row; address, uploadid and mobile_preview
 * stay null until set.
 */
package com.lanlevan.main.entity.picinfo;

import android.database.Cursor;

import java.io.Serializable;

/**
 * One row of table_pic: a local panorama (a draft, or a picture of the old local list). createTime
 * is the key of the row. status 0 (STATUS_LOCAL) means the picture is not uploaded yet.
 */
public class TablePicEntity implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;

	public static final int STATUS_LOCAL = 0;

	private int pId;
	private long createTime;
	private String wapPath;
	/**
	 * Holds STATUS_LOCAL until the picture is uploaded; no other status value is named in this
	 * class.
	 */
	private int status;
	private String thumbnailRect;
	private String marks;
	private String picpath;
	private String thumburl;
	private String picName;
	private String tags;
	private int cameraMode;
	private String smallPicPath;
	private String address;
	private String uploadid;
	private String mobile_preview;

	/**
	 * Reads the columns of the old table_pic layout from the cursor's current row, as selected by
	 * DetuDBManager.selectPic and getPic.
	 */
	public static TablePicEntity cursor2Entity(Cursor cursor) {
		// The cursor must already be on a row, e.g. after moveToNext returned true; this method
		// does not move it.
		TablePicEntity entity = new TablePicEntity();
		// getColumnIndex gives -1 for a column missing from the query, so the query must select
		// each of these twelve columns.
		entity.setpId(cursor.getInt(cursor.getColumnIndex("pId")));
		// createTime is read as a long, matching the field that keys the row.
		entity.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
		entity.setWapPath(cursor.getString(cursor.getColumnIndex("wapPath")));
		entity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		entity.setThumbnailRect(cursor.getString(cursor.getColumnIndex("thumbnailRect")));
		entity.setMarks(cursor.getString(cursor.getColumnIndex("marks")));
		entity.setPicpath(cursor.getString(cursor.getColumnIndex("picpath")));
		entity.setThumburl(cursor.getString(cursor.getColumnIndex("thumburl")));
		entity.setPicName(cursor.getString(cursor.getColumnIndex("picName")));
		entity.setTags(cursor.getString(cursor.getColumnIndex("tags")));
		entity.setCameraMode(cursor.getInt(cursor.getColumnIndex("cameraMode")));
		// The column is spelled "smallpicpath" in lowercase, unlike the field smallPicPath, so a
		// rename must keep the column's own spelling here.
		entity.setSmallPicPath(cursor.getString(cursor.getColumnIndex("smallpicpath")));
		return entity;
	}

	public int getpId() {
		return pId;
	}

	public void setpId(int pId) {
		this.pId = pId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getWapPath() {
		return wapPath;
	}

	public void setWapPath(String wapPath) {
		this.wapPath = wapPath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getThumbnailRect() {
		return thumbnailRect;
	}

	public void setThumbnailRect(String thumbnailRect) {
		this.thumbnailRect = thumbnailRect;
	}

	public String getMarks() {
		return marks;
	}

	public void setMarks(String marks) {
		this.marks = marks;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getThumburl() {
		return thumburl;
	}

	public void setThumburl(String thumburl) {
		this.thumburl = thumburl;
	}

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getCameraMode() {
		return cameraMode;
	}

	public void setCameraMode(int cameraMode) {
		this.cameraMode = cameraMode;
	}

	public String getSmallPicPath() {
		return smallPicPath;
	}

	public void setSmallPicPath(String smallPicPath) {
		this.smallPicPath = smallPicPath;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUploadid() {
		return uploadid;
	}

	public void setUploadid(String uploadid) {
		this.uploadid = uploadid;
	}

	public void setMobile_preview(String mobile_preview) {
		this.mobile_preview = mobile_preview;
	}
}
