package com.lanlevan.main.entity.mine;

import java.util.List;

/**
 * A province of the city_data.xml asset with its cities, in document order.
 */
public class ProvinceModel {

	private String name;
	private List<CityModel> cityList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityModel> cityList) {
		this.cityList = cityList;
	}
}
