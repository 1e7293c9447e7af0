package com.lanlevan.main.entity.findperson;

import com.lanlevan.main.entity.BaseEntity;

import java.util.ArrayList;

/**
 * A page of the list: count is the list's whole size as text.
 */
public class FindFansEntity extends BaseEntity {
	private String count;
	private ArrayList<FindFansData> data;

	public String getCount() {
		return count;
	}

	public ArrayList<FindFansData> getData() {
		return data;
	}
}
