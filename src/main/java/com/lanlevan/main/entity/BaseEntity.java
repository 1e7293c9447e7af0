package com.lanlevan.main.entity;

/**
 * Common part of the old API's replies: code (1 = success), msg and statuscode.
 */
public class BaseEntity {
	private int code;
	private String msg;
	private String statuscode;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getStatuscode() {
		return statuscode;
	}

	public void setStatuscode(String statuscode) {
		this.statuscode = statuscode;
	}
}
