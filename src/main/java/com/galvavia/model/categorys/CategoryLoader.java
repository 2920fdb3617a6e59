/*
 * Loads the two-level industry category tree once from a bundled raw JSON resource and caches it
 * in a static field. The resource text is read line by line into one string and parsed as an array
 * of parent objects. Each object becomes a ParentCategory, which builds its own children.
 */
package com.galvavia.model.categorys;

import com.galvavia.common.BaseApplication;
import com.galvavia.telcore.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 行业分类
 */
public class CategoryLoader {
	private static List<ParentCategory> categories;

	public static List<ParentCategory> loadCategories() {
		// The cache is also set when reading or parsing throws. Later calls then return whatever
		// parents were parsed before the error, without retrying the load.
		if (categories != null) {
			return categories;
		}

		List<ParentCategory> list = new ArrayList<ParentCategory>();

		InputStream in = null;

		try {
			in = BaseApplication.getInstance().getResources().openRawResource(R.raw.category);
			InputStreamReader inputStreamReader = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			inputStreamReader.close();

			JSONArray json = new JSONArray(sb.toString());

			for (int i = 0; i < json.length(); i++) {
				JSONObject object = json.optJSONObject(i);
				ParentCategory category = new ParentCategory(object);
				list.add(category);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		categories = Collections.unmodifiableList(list);
		return categories;
	}

}
