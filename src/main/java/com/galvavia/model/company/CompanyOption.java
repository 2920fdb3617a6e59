package com.galvavia.model.company;

import org.json.JSONObject;

public class CompanyOption {

	private long optionId;
	private String value;
	private String name;
	private int type;

	public CompanyOption() {

	}

	/**
	 * The id key fills optionId; o must be non-null.
	 */
	public CompanyOption(JSONObject o) {
		optionId = o.q("id");
		value = o.r("value");
		name = o.r("name");
		type = o.n("type");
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
