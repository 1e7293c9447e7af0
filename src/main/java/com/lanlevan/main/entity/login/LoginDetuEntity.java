package com.lanlevan.main.entity.login;

import com.lanlevan.main.entity.BaseEntity;

/**
 * Reply of the account login (ajax_login): the user code and the user.
 */
public class LoginDetuEntity extends BaseEntity {
	private String usercode;
	private LoginEntity.User userinfo;

	public String getUsercode() {
		return usercode;
	}

	public LoginEntity.User getUserinfo() {
		return userinfo;
	}
}
