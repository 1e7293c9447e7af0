/*
 * Holds a list of HomePageActor items under a data field, with a plain getter and setter.
 */
package com.lanlevan.main.entity.homepage;

import java.util.ArrayList;

public class HomePageActorsData {

	private ArrayList<HomePageActor> data;

	public ArrayList<HomePageActor> getData() {
		return data;
	}

	public void setData(ArrayList<HomePageActor> data) {
		this.data = data;
	}
	
}
