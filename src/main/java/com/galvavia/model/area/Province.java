package com.galvavia.model.area;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份及其城市
 */
public class Province extends Area {
	private final List<City> cities = new ArrayList<>();

	/**
	 * A province without "cities" gets one city that stands for the whole province, so the city
	 * list always has an entry to choose.
	 */
	public Province(JSONObject json) {
		super(json);
		JSONArray array = json.optJSONArray("cities");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					cities.add(new City(item, this));
				}
			}
		}
		if (cities.isEmpty()) {
			cities.add(new City(id, name, this));
		}
	}

	public List<City> getCities() {
		return cities;
	}
}
