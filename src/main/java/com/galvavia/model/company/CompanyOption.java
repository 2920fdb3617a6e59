/*
 * One option parsed from a JSON object, exposing its value, name and type; the JSON key "id" is
 * kept in optionId but has no getter.
 */
package com.galvavia.model.company;

import org.json.JSONObject;

public class CompanyOption {

	private long optionId;
	private String value;
	private String name;
	private int type;

	public CompanyOption() {

	}

	public CompanyOption(JSONObject o) {
		optionId = o.optLong("id");
		value = o.optString("value");
		name = o.optString("name");
		type = o.optInt("type");
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

}
