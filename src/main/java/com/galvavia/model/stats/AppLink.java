/*
 * A named link path parsed from JSON; neither field has a getter.
 */
package com.galvavia.model.stats;

import org.json.JSONObject;

public class AppLink {
	private String name;
	private String path;

	public AppLink() {

	}

	public AppLink(JSONObject o) {
		name = o.optString("name");
		path = o.optString("path");
	}
}
