/*
 * A top-level category built from JSON. Its "childs" array becomes a read-only list of
 * ChildCategory objects, each pointing back to this parent.
 */
package com.galvavia.model.categorys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentCategory extends Category {
	private List<ChildCategory> children;

	public ParentCategory(JSONObject json) {
		super(json);

		List<ChildCategory> children = new ArrayList<ChildCategory>();

		JSONArray jsonArri = json.optJSONArray("childs");
		for (int i = 0; i < jsonArri.length(); i++) {
			JSONObject object = jsonArri.optJSONObject(i);
			// Passing this here gives each child its back-reference while the parent's constructor
			// is still running.
			ChildCategory category = new ChildCategory(object, this);
			children.add(category);
		}
		this.children = Collections.unmodifiableList(children);
	}

	public List<ChildCategory> getChildren() {
		return children;
	}
}
