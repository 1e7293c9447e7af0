/*
 * Fetches another user's profile by domain name using get_user_info and delivers it through the
 * listener as one OtherUserInfo record. The action and column constants are declared after the
 * method that uses them. This works because static final String constants are resolved at compile
 * time.
 */
package com.lanlevan.main.application.network;

import com.lanlevan.main.application.network.entity.Background;

import java.io.Serializable;

/**
 * 获取用户的所有信息
 * 
 */
public class NetUserInfo extends NetBase {


	public static void getOtherUserInfo(final String mHeaderData, final JsonToDataListener<OtherUserInfo> listener) {
		// mHeaderData is sent as the domainname value, so it must hold the target user's domain
		// name.
		NetParam param = new NetParam().action(ACTION_GET_USER_INFO).column(
				COLUMN_DOMAINNAME, mHeaderData);
		execute(Method.POST, param, listener, new PathInitialization());
	}

	private static final String ACTION_GET_USER_INFO = "get_user_info";

	private static final String COLUMN_DOMAINNAME = "domainname";
	

	/**
	 * 获取个人信息
	 *
	 */
	public static class OtherUserInfo implements Serializable {
		private static final long serialVersionUID = 480223183927560075L;
		/**
		 * Every count, credit, diamond and experience value is a String, not a number, so a caller
		 * that compares or sums them must parse them first.
		 */
		protected String domainname,headphoto,personalinfo,nickname,credit,diamond,mobile,email,address,experience,pano_count,like_count,video_count,jianji_count,fans_count,follow_count;
		/**
		 * Each flag is read through an isIs_-style getter that mirrors the field name; for
		 * example, is_follow is read through isIs_follow.
		 */
		protected boolean ismobilevalid, is_follow, is_qq_user, is_weibo_user,is_weixin_user;
		protected Background background;
		protected int sex;
		

		public String getNickname() {
			return nickname;
		}

		public String getDomainname() {
			return domainname;
		}

		public String getHeadphoto() {
			return headphoto;
		}

		public String getPersonalinfo() {
			return personalinfo;
		}

		public int getSex() {
			return sex;
		}

		public String getAddress() {
			return address;
		}

		public String getMobile() {
			return mobile;
		}

		public String getEmail() {
			return email;
		}

		public boolean isIsmobilevalid() {
			return ismobilevalid;
		}

		public boolean isIs_follow() {
			return is_follow;
		}

		public boolean isIs_weixin_user() {
			return is_weixin_user;
		}

		public boolean isIs_qq_user() {
			return is_qq_user;
		}

		public boolean isIs_weibo_user() {
			return is_weibo_user;
		}

		public String getPano_count() {
			return pano_count;
		}

		public String getVideo_count() {
			return video_count;
		}

		public String getJianji_count() {
			return jianji_count;
		}

		public String getLike_count() {
			return like_count;
		}

		public String getFollow_count() {
			return follow_count;
		}

		public String getFans_count() {
			return fans_count;
		}

		public String getCredit() {
			return credit;
		}

		public String getDiamond() {
			return diamond;
		}

		public String getExperience() {
			return experience;
		}

		public Background getBackground() {
			return background;
		}
	}
	

}
