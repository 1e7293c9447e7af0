/*
 * Extends BaseEntity with one NativeData payload plus two time strings, over_time and
 * receive_time. All three are plain properties with no parsing, so the times stay strings and any
 * conversion is up to callers.
 */
package com.lanlevan.main.entity.picinfo;

import com.lanlevan.main.entity.BaseEntity;

public class NativeEntity extends BaseEntity{

	private NativeData data;
	private String over_time;
	private String receive_time;
	
	public NativeData getData() {
		return data;
	}
	public void setData(NativeData data) {
		this.data = data;
	}
	public String getOver_time() {
		return over_time;
	}
	public void setOver_time(String over_time) {
		this.over_time = over_time;
	}
	public String getReceive_time() {
		return receive_time;
	}
	public void setReceive_time(String receive_time) {
		this.receive_time = receive_time;
	}
}
