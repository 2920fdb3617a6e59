package com.galvavia.model.area;

import org.json.JSONObject;

/**
 * 省市区域：省份或城市
 */
public abstract class Area {
	protected String id;
	protected String name;

	protected Area(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * A missing id stays null, as for the "全国" entry built from a name only.
	 */
	protected Area(JSONObject json) {
		this(json.has("id") ? json.optString("id") : null, json.optString("name"));
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
