/*
 * Sends the app's account requests: login by password or by a third-party account, the SMS code
 * steps of registration and password reset, profile changes and feedback. Each public method
 * builds a NetParam from one ACTION_ name and the COLUMN_ fields it needs. It then passes the
 * NetParam, with Method.POST, the caller's listener and a new PathInitialization, to execute
 * inherited from NetBase. The methods share no state and can be called in any order. Only
 * thirdPartyLogin adds a sign field, made by sign from the login type and openid. DataUserInfo is
 * the type of the login, registration, reset and profile listeners.
 */
package com.lanlevan.main.application.network;

import com.lanlevan.main.application.network.entity.Background;

import java.io.File;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 账号相关的接口: 登录, 第三方登录, 短信验证码, 注册, 找回密码, 修改资料, 反馈
 *
 */
public class NetIdentity extends NetBase {

	/**
	 * Each ACTION_ value is passed to NetParam.action and names the operation the request asks
	 * for, so it must match the name the server expects.
	 */
	private static final String ACTION_LOGIN = "login";

	private static final String ACTION_THIRD_PARTY_LOGIN = "third_party_login";

	private static final String ACTION_SEND_IDENTIFY_SMS = "send_identify_sms";

	private static final String ACTION_CHECK_IDENTIFY_SMS = "check_identify_sms";

	private static final String ACTION_REGISTER_BY_NUMBER = "register_by_number";

	private static final String ACTION_GET_IDENTIFY_SMS = "get_identify_sms";

	private static final String ACTION_RESET_PASSWORD = "reset_password";

	private static final String ACTION_SET_USER_INFO = "set_user_info";

	private static final String ACTION_SET_FEEDBACK = "set_feedback";

	/**
	 * The COLUMN_ values are the field names under which each argument is put into the request.
	 */
	private static final String COLUMN_ACCOUNT = "account";
	private static final String COLUMN_PASSWORD = "password";
	private static final String COLUMN_MOBILE = "mobile";
	private static final String COLUMN_CODE = "code";
	private static final String COLUMN_TYPE = "type";
	private static final String COLUMN_OPENID = "openid";
	private static final String COLUMN_UNIONID = "unionid";
	private static final String COLUMN_HEADPHOTO = "headphoto";
	private static final String COLUMN_NICKNAME = "nickname";
	private static final String COLUMN_SEX = "sex";
	private static final String COLUMN_USERCONTENT = "usercontent";
	private static final String COLUMN_SIGN = "sign";
	private static final String COLUMN_ADDRESS = "address";
	private static final String COLUMN_EMAIL = "email";
	private static final String COLUMN_PERSONALINFO = "personalinfo";
	private static final String COLUMN_CONTENT = "content";
	private static final String COLUMN_CONTACT = "contact";

	/**
	 * 账号登录
	 * @param account 手机号
	 * @param password 密码
	 * @param listener 加载数据监听器, 返回登录的用户
	 */
	public static void login(String account, String password, final JsonToDataListener<DataUserInfo> listener) {
		NetParam param = new NetParam().action(ACTION_LOGIN)
				.column(COLUMN_ACCOUNT, account)
				.column(COLUMN_PASSWORD, password);
		// Every method here dispatches the same way: POST, the caller's listener, and a
		// PathInitialization made new for this call.
		execute(Method.POST, param, listener, new PathInitialization());
	}

	/**
	 * 第三方登录(qq, weixin, weibo), 首次登录时建立账号
	 * @param loginType qq, weixin 或 weibo
	 * @param openid 第三方平台的用户id
	 * @param unionid 第三方平台的unionid
	 * @param headerImage 头像地址
	 * @param nick 昵称
	 * @param sex 1 男, 0 其它
	 * @param userContent 简介
	 * @param listener 加载数据监听器, 返回登录的用户
	 * @throws NoSuchAlgorithmException 没有MD5时不发请求
	 */
	public static void thirdPartyLogin(String loginType, String openid, String unionid, String headerImage, String nick, int sex,
			String userContent, final JsonToDataListener<DataUserInfo> listener) throws NoSuchAlgorithmException {
		NetParam param = new NetParam().action(ACTION_THIRD_PARTY_LOGIN)
				.column(COLUMN_TYPE, loginType)
				.column(COLUMN_OPENID, openid)
				.column(COLUMN_UNIONID, unionid)
				.column(COLUMN_HEADPHOTO, headerImage)
				.column(COLUMN_NICKNAME, nick)
				.column(COLUMN_SEX, sex)
				.column(COLUMN_USERCONTENT, userContent)
				.column(COLUMN_SIGN, sign(loginType + openid));
		execute(Method.POST, param, listener, new PathInitialization());
	}

	/**
	 * 注册时发送短信验证码
	 * @param mobile 手机号
	 * @param listener 加载数据监听器
	 */
	public static void sendIdentifySms(String mobile, final JsonToDataListener<Void> listener) {
		NetParam param = new NetParam().action(ACTION_SEND_IDENTIFY_SMS)
				.column(COLUMN_MOBILE, mobile);
		execute(Method.POST, param, listener, new PathInitialization());
	}

	/**
	 * 校验注册的短信验证码
	 * @param mobile 手机号
	 * @param code 验证码
	 * @param listener 加载数据监听器
	 */
	public static void check_sendIdentifySms(String mobile, String code, final JsonToDataListener<Void> listener) {
		NetParam param = new NetParam().action(ACTION_CHECK_IDENTIFY_SMS)
				.column(COLUMN_MOBILE, mobile)
				.column(COLUMN_CODE, code);
		execute(Method.POST, param, listener, new PathInitialization());
	}

	/**
	 * 手机号注册
	 * @param mobile 手机号
	 * @param code 验证码
	 * @param password 密码
	 * @param listener 加载数据监听器, 返回注册的用户
	 */
	public static void registerByNumber(String mobile, String code, String password, final JsonToDataListener<DataUserInfo> listener) {
		NetParam param = new NetParam().action(ACTION_REGISTER_BY_NUMBER)
				.column(COLUMN_MOBILE, mobile)
				.column(COLUMN_CODE, code)
				.column(COLUMN_PASSWORD, password);
		execute(Method.POST, param, listener, new PathInitialization());
	}

	/**
	 * 找回密码时发送短信验证码
	 * @param account 已注册的手机号
	 * @param listener 加载数据监听器
	 */
	public static void getIdentifySms(String account, final JsonToDataListener<DataUserInfo> listener) {
		// The number goes under COLUMN_ACCOUNT here, not under COLUMN_MOBILE as in
		// sendIdentifySms.
		NetParam param = new NetParam().action(ACTION_GET_IDENTIFY_SMS)
				.column(COLUMN_ACCOUNT, account);
		execute(Method.POST, param, listener, new PathInitialization());
	}

	/**
	 * 重设密码
	 * @param account 手机号
	 * @param password 新密码
	 * @param code 验证码
	 * @param listener 加载数据监听器
	 */
	public static void resetPassword(String account, String password, String code, final JsonToDataListener<DataUserInfo> listener) {
		// The parameter order is account, password, code, while registerByNumber takes mobile,
		// code, password, so each caller must keep its method's order.
		NetParam param = new NetParam().action(ACTION_RESET_PASSWORD)
				.column(COLUMN_ACCOUNT, account)
				.column(COLUMN_PASSWORD, password)
				.column(COLUMN_CODE, code);
		execute(Method.POST, param, listener, new PathInitialization());
	}

	/**
	 * 修改当前用户的资料, 为null的项不修改(性别总是提交)
	 * @param nickname 昵称
	 * @param sex 性别
	 * @param address 地区
	 * @param email 邮箱
	 * @param personalinfo 简介
	 * @param headphoto 新头像文件
	 * @param listener 加载数据监听器, 返回修改后的用户
	 */
	public static void setUserInfo(String nickname, int sex, String address, String email, String personalinfo, File headphoto,
			final JsonToDataListener<DataUserInfo> listener) {
		NetParam param = new NetParam().action(ACTION_SET_USER_INFO)
				.column(COLUMN_NICKNAME, nickname)
				.column(COLUMN_SEX, sex)
				.column(COLUMN_ADDRESS, address)
				.column(COLUMN_EMAIL, email)
				.column(COLUMN_PERSONALINFO, personalinfo);
		// The File overload of column is called only when a new photo is given; without one no
		// headphoto field is added.
		if (headphoto != null) {
			param.column(COLUMN_HEADPHOTO, headphoto);
		}
		execute(Method.POST, param, listener, new PathInitialization());
	}

	/**
	 * 意见反馈
	 * @param content 反馈内容
	 * @param contact 联系方式
	 * @param listener 加载数据监听器
	 */
	public static void setFeedBackData(String content, String contact, final JsonToDataListener<Void> listener) {
		NetParam param = new NetParam().action(ACTION_SET_FEEDBACK)
				.column(COLUMN_CONTENT, content)
				.column(COLUMN_CONTACT, contact);
		execute(Method.POST, param, listener, new PathInitialization());
	}

	/**
	 * 第三方登录的签名: MD5(值 + RequestUrl.MD5KEY) 的十六进制小写
	 */
	private static String sign(String value) throws NoSuchAlgorithmException {
		// getInstance throws NoSuchAlgorithmException when the platform has no MD5 provider, and
		// it is passed on to the caller.
		MessageDigest digest = MessageDigest.getInstance("MD5");
		byte[] bytes;
		try {
			// The key is appended after the value before hashing, and the text is encoded as UTF-8
			// so non-ASCII values give the same bytes on every device.
			bytes = digest.digest((value + RequestUrl.MD5KEY).getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only turns the checked exception
			// into an unchecked one.
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff turns each signed byte into 0 to 255, and %02x pads it to two
			// digits, e.g. -1 gives "ff" and 10 gives "0a"; the 16-byte digest thus yields 32
			// lowercase hex characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 用户信息
	 *
	 */
	public static class DataUserInfo implements Serializable {
		/**
		 * A fixed id keeps instances written by Java serialization readable after compatible
		 * changes to the class.
		 */
		private static final long serialVersionUID = 1L;
		/**
		 * nickname and headphoto are public while the other fields are protected, so they can be
		 * read and set directly as well as through the accessors.
		 */
		public String nickname;
		public String headphoto;
		protected String usercode, domainname, personalinfo, address, mobile, email, credit, experience, diamond;
		/**
		 * Counts and sex are ints and the flags are booleans, so a user built without them reads 0
		 * or false, never null.
		 */
		protected int sex, pano_count, like_count, follow_count, fans_count;
		protected boolean ismobilevalid, is_follow, is_weixin_user, is_qq_user, is_weibo_user;
		/**
		 * Background is Serializable too; without that, serializing a user whose background is set
		 * would fail with NotSerializableException.
		 */
		protected Background background;

		public String getUsercode() {
			return usercode;
		}

		public void setUsercode(String usercode) {
			this.usercode = usercode;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getDomainname() {
			return domainname;
		}

		public void setDomainname(String domainname) {
			this.domainname = domainname;
		}

		public String getHeadphoto() {
			return headphoto;
		}

		public void setHeadphoto(String headphoto) {
			this.headphoto = headphoto;
		}

		public String getPersonalinfo() {
			return personalinfo;
		}

		public void setPersonalinfo(String personalinfo) {
			this.personalinfo = personalinfo;
		}

		public int getSex() {
			return sex;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		/**
		 * Boolean accessors are named "is" plus the field name, e.g. isIs_follow for is_follow,
		 * the pattern bean-style tools use to find a boolean property.
		 */
		public boolean isIsmobilevalid() {
			return ismobilevalid;
		}

		public void setIsmobilevalid(boolean ismobilevalid) {
			this.ismobilevalid = ismobilevalid;
		}

		public boolean isIs_follow() {
			return is_follow;
		}

		public void setIs_follow(boolean is_follow) {
			this.is_follow = is_follow;
		}

		public boolean isIs_weixin_user() {
			return is_weixin_user;
		}

		public void setIs_weixin_user(boolean is_weixin_user) {
			this.is_weixin_user = is_weixin_user;
		}

		public boolean isIs_qq_user() {
			return is_qq_user;
		}

		public void setIs_qq_user(boolean is_qq_user) {
			this.is_qq_user = is_qq_user;
		}

		public boolean isIs_weibo_user() {
			return is_weibo_user;
		}

		public void setIs_weibo_user(boolean is_weibo_user) {
			this.is_weibo_user = is_weibo_user;
		}

		public int getPano_count() {
			return pano_count;
		}

		public void setPano_count(int pano_count) {
			this.pano_count = pano_count;
		}

		public int getLike_count() {
			return like_count;
		}

		public void setLike_count(int like_count) {
			this.like_count = like_count;
		}

		public int getFollow_count() {
			return follow_count;
		}

		public void setFollow_count(int follow_count) {
			this.follow_count = follow_count;
		}

		public int getFans_count() {
			return fans_count;
		}

		public void setFans_count(int fans_count) {
			this.fans_count = fans_count;
		}

		public String getCredit() {
			return credit;
		}

		public void setCredit(String credit) {
			this.credit = credit;
		}

		public String getExperience() {
			return experience;
		}

		public void setExperience(String experience) {
			this.experience = experience;
		}

		public String getDiamond() {
			return diamond;
		}

		public void setDiamond(String diamond) {
			this.diamond = diamond;
		}

		public Background getBackground() {
			return background;
		}

		public void setBackground(Background background) {
			this.background = background;
		}
	}
}
