package com.lanlevan.main.ui.mine.liguangcamera.view;

/**
 * One object of the Theta camera's list: its handle on the camera, name, capture date and
 * thumbnail. isPhoto tells a still picture from other objects; check is the user's pick for
 * import.
 */
public class ObjectRow {

	private int objectHandle;
	private String fileName;
	private String captureDate;
	private byte[] thumbnail;
	private boolean isPhoto;
	private boolean check;

	public int getObjectHandle() {
		return objectHandle;
	}

	public void setObjectHandle(int objectHandle) {
		this.objectHandle = objectHandle;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setCaptureDate(String captureDate) {
		this.captureDate = captureDate;
	}

	public byte[] getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(byte[] thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setIsPhoto(boolean isPhoto) {
		this.isPhoto = isPhoto;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
