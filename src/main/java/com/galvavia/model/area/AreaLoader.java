package com.galvavia.model.area;

import com.galvavia.common.BaseApplication;
import com.galvavia.telcore.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

/**
 * 省市列表
 */
public class AreaLoader {
	/**
	 * Cached after the first load, including a partial or empty result after a failure.
	 */
	private static List<Province> provinces;

	/**
	 * Reads the raw area resource once; later calls return the cached list.
	 */
	public static List<Province> loadProvinces() {
		if (provinces != null) {
			return provinces;
		}
		List<Province> list = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				BaseApplication.getInstance().getResources().openRawResource(R.raw.area), "UTF-8"))) {
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			JSONArray json = new JSONArray(sb.toString());
			for (int i = 0; i < json.length(); i++) {
				list.add(new Province(json.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		provinces = Collections.unmodifiableList(list);
		return provinces;
	}
}
