/*
 * Read-only holder of an author's nickname and headphoto; nothing here sets them.
 */
package com.lanlevan.main.entity.findperson;

/**
 * Author of a nearby picture.
 */
public class NearbyPersonItem {
	private String nickname;
	private String headphoto;

	public String getNickname() {
		return nickname;
	}

	public String getHeadphoto() {
		return headphoto;
	}
}
