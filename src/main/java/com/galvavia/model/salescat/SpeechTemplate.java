/*
 * Describes a speech template parsed from JSON and offers its name as the display string through
 * StringProvider. A static DEFAULT instance, built by the private constructor, has id -1 and a
 * fixed name.
 */
package com.galvavia.model.salescat;

import com.galvavia.common.StringProvider;
import com.galvavia.http.json.BaseItem;

import java.io.Serializable;

import org.json.JSONObject;

public class SpeechTemplate implements StringProvider, BaseItem, Serializable {
	private int id;
	private int enabled;
	private long productId;
	private String description;
	private int type;
	private long addTime;
	private double supply;
	private int num;
	private String name;

	public SpeechTemplate() {
	}

	public int getId() {
		return id;
	}

	@Override
	public String getValue() {
		return name;
	}

	public String getName() {
		return name;
	}

	private SpeechTemplate(String name) {
		super();
		this.name = name;
		this.id=-1;
	}

	/**
	 * A null json leaves every field unchanged. The enabled flag comes from the "enable" key, and
	 * a missing "supply" yields NaN.
	 */
	@Override
	public void fromJson(JSONObject json) {
		if(json!=null) {
			id = json.optInt("id");
			enabled = json.optInt("enable");
			productId = json.optLong("productId");
			description = json.optString("description");
			type = json.optInt("type");
			addTime = json.optLong("addTime");
			supply = json.optDouble("supply");
			num = json.optInt("num");
			name = json.optString("name");
		}
	}

	public SpeechTemplate(JSONObject json) {
		super();
		if(json!=null) {
			fromJson(json);
		}
	}

	/**
	 * Its id of -1 sets it apart from parsed templates, which get 0 when "id" is absent.
	 */
	public static SpeechTemplate DEFAULT = new SpeechTemplate("全部");

}
