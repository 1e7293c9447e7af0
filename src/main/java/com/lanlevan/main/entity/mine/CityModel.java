package com.lanlevan.main.entity.mine;

/**
 * A city of the city_data.xml asset.
 */
public class CityModel {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
