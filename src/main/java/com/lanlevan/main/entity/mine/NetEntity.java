/*
 * Extends BaseEntity with a list of NetData picture records under data. The list is returned as
 * stored and is null until set.
 */
package com.lanlevan.main.entity.mine;

import com.lanlevan.main.entity.BaseEntity;

import java.util.ArrayList;

public class NetEntity extends BaseEntity {

	private ArrayList<NetData> data;

	public ArrayList<NetData> getData() {
		return data;
	}

	public void setData(ArrayList<NetData> data) {
		this.data = data;
	}

}
