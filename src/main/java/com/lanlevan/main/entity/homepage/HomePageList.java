package com.lanlevan.main.entity.homepage;

/**
 * An entry of the home feed's list; its type ("actors" or a picture type) tells what its data is.
 */
public class HomePageList {
	private String type;

	public String getType() {
		return type;
	}
}
