package com.lanlevan.main.entity.homepage;

/**
 * A user of an "actors" entry of the home feed.
 */
public class HomePageActor {
	private String nickname;
	private String headphoto;
	private String domain;

	public String getNickname() {
		return nickname;
	}

	public String getHeadphoto() {
		return headphoto;
	}

	public String getDomain() {
		return domain;
	}
}
