/*
 * Holds one province name with the list of its city names, as a plain bean with a getter and a
 * setter for each.
 */
package com.selrezo.app.bean;

import java.util.List;

/**
 * 省份及其城市
 */
public class CityInfo {

	private String name;
	private List<String> cities;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getCities() {
		return cities;
	}

	public void setCities(List<String> cities) {
		this.cities = cities;
	}
}
