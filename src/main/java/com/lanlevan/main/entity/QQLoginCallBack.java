/*
 * Receives login results; QQLogin calls success with nickname, openid and token.
 */
package com.lanlevan.main.entity;

public interface QQLoginCallBack {
	void success(String nickname,String openId,String accessToken);
	void logout();
	void toLoginWithoutNothing(String string);
}
