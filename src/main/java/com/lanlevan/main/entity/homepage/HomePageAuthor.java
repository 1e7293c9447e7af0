/*
 * Read-only holder of five text fields of an author; with no setters, the accessors return only
 * values put there by other means, and null otherwise.
 */
package com.lanlevan.main.entity.homepage;

/**
 * Author of a picture of the home feed.
 */
public class HomePageAuthor {
	private String nickname;
	private String headphoto;
	private String domain;
	private String personalinfo;
	private String realname;

	public String getNickname() {
		return nickname;
	}

	public String getHeadphoto() {
		return headphoto;
	}

	public String getDomain() {
		return domain;
	}

	public String getPersonalinfo() {
		return personalinfo;
	}

	public String getRealname() {
		return realname;
	}
}
