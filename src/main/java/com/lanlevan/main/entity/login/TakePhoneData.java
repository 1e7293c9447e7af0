/*
 * Holds a single head photo string, read and written through plain accessors.
 */
package com.lanlevan.main.entity.login;

public class TakePhoneData {
	private String headphoto;

	public String getHeadphoto() {
		return headphoto;
	}

	public void setHeadphoto(String headphoto) {
		this.headphoto = headphoto;
	}
}
