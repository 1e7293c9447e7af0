package com.lanlevan.main.entity.login;

import com.lanlevan.main.entity.BaseEntity;

/**
 * Login data that the QQ and Weibo login pages hand to the app: the user code and the user.
 */
public class LoginEntity extends BaseEntity {
	private String usercode;
	private User user;

	public String getUsercode() {
		return usercode;
	}

	public User getUser() {
		return user;
	}

	/**
	 * The logged-in user.
	 */
	public static class User {
		private String nickname;
		private String headphoto;
		private String domainname;

		public String getNickname() {
			return nickname;
		}

		public String getHeadphoto() {
			return headphoto;
		}

		public String getDomainname() {
			return domainname;
		}
	}
}
