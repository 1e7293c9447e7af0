/*
 * Extends BaseEntity with a list of HomePageList items; the getter returns the stored list itself,
 * which is null until setList is called.
 */
package com.lanlevan.main.entity.homepage;

import com.lanlevan.main.entity.BaseEntity;

import java.util.ArrayList;

public class HomePageEntity extends BaseEntity{
	private ArrayList<HomePageList> list;

	public ArrayList<HomePageList> getList() {
		return list;
	}

	public void setList(ArrayList<HomePageList> list) {
		this.list = list;
	}
	
}
