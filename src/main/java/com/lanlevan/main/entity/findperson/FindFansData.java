package com.lanlevan.main.entity.findperson;

/**
 * A fan in the find-people lists; is_follow is "1" or "0".
 */
public class FindFansData {
	private String domain;
	private String nickname;
	private String headphoto;
	private String is_follow;

	public String getDomain() {
		return domain;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadphoto() {
		return headphoto;
	}

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}
}
