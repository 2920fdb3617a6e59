/*
 * Holds display settings for one column parsed from a JSON row. The JSON key "id" lands in
 * columnId and "default" lands in defaultFlag, and only show and name are exposed through getters.
 */
package com.galvavia.model.company;

import com.galvavia.http.json.BaseItem;

import org.json.JSONObject;

/**
 * 公海动态列
 */

public class CompanyColumn implements BaseItem {

	private String alias;
	private int sort;
	private int columnId;
	private int show;
	private int type;
	private String description;
	private String name;
	private int defaultFlag;

	public int getShow() {
		return show;
	}

	public String getName() {
		return name;
	}

	@Override
	public void fromJson(JSONObject row) {

		alias = row.optString("alias");
		sort = row.optInt("sort");
		columnId = row.optInt("id");
		show = row.optInt("show");
		type = row.optInt("type");
		description = row.optString("description");
		name = row.optString("name");
		defaultFlag = row.optInt("default");

	}

}
