package com.lanlevan.main.entity.picinfo;

/**
 * The picture that the old upload (api/mobile/upload) made: its id and addresses.
 */
public class NativeData {
	private String id;
	private String thumburl;
	private String wap_path;

	public String getId() {
		return id;
	}

	public String getThumburl() {
		return thumburl;
	}

	public String getWap_path() {
		return wap_path;
	}
}
