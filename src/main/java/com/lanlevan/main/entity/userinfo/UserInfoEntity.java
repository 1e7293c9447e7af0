package com.lanlevan.main.entity.userinfo;

import com.lanlevan.main.entity.BaseEntity;

/**
 * Reply of app_get_user_info: the user's profile and whether the asking user follows them.
 */
public class UserInfoEntity extends BaseEntity {
	private UserInfoData data;

	public UserInfoData getData() {
		return data;
	}

	/**
	 * A user's profile; is_follow is "1" or "0".
	 */
	public static class UserInfoData {
		private String nickname;
		private String headphoto;
		private String realname;
		private String domain;
		private String personalinfo;
		private String is_follow;

		public String getNickname() {
			return nickname;
		}

		public String getHeadphoto() {
			return headphoto;
		}

		public String getRealname() {
			return realname;
		}

		public String getDomain() {
			return domain;
		}

		public String getPersonalinfo() {
			return personalinfo;
		}

		public String getIs_follow() {
			return is_follow;
		}
	}
}
