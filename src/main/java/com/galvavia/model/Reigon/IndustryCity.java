package com.galvavia.model.Reigon;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 客户筛选的行业（"industries"）与省市（"areas"）
 */
public class IndustryCity {
	private final ArrayList<Category> categories = new ArrayList<>();
	private final ArrayList<Areas> areas = new ArrayList<>();

	/**
	 * A null object leaves both lists empty.
	 */
	public IndustryCity(JSONObject json) {
		if (json == null) return;
		JSONArray industries = json.optJSONArray("industries");
		for (int i = 0; industries != null && i < industries.length(); i++) {
			JSONObject item = industries.optJSONObject(i);
			if (item != null) categories.add(new Category(item));
		}
		JSONArray provinces = json.optJSONArray("areas");
		for (int i = 0; provinces != null && i < provinces.length(); i++) {
			JSONObject item = provinces.optJSONObject(i);
			if (item != null) areas.add(new Areas(item));
		}
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public ArrayList<Areas> getAreas() {
		return areas;
	}
}
