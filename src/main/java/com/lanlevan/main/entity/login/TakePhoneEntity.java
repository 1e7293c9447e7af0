/*
 * Extends BaseEntity with one TakePhoneData payload under data, which is null until setData is
 * called.
 */
package com.lanlevan.main.entity.login;

import com.lanlevan.main.entity.BaseEntity;

public class TakePhoneEntity extends BaseEntity{

	private TakePhoneData data;

	public TakePhoneData getData() {
		return data;
	}

	public void setData(TakePhoneData data) {
		this.data = data;
	}

	
}
