/*
 * Parses a paged JSON response into a typed list: fromJson reads the "total" and "count" counters,
 * then turns the "data" member into items, whether it is an array of objects or a single object.
 * Each item is created by reflection in newItem. newItem gets the element class from the
 * subclass's generic superclass through itemClass, so item creation depends on a concrete subclass
 * that names its type argument. The item class also needs a public no-argument constructor.
 */
package com.galvavia.model.base;

import com.galvavia.http.json.BaseItem;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base Model class with a list
 * 
 * @param <T> type of the list items
 */
public abstract class BaseListModel<T extends BaseItem> implements BaseItem {

	private int total;
	private int count;

	private ArrayList<T> items;

	@Override
	public void fromJson(JSONObject row) {
		// The list is replaced on every call. A null row therefore leaves an empty list rather
		// than null, and items from any earlier parse are dropped.
		items = new ArrayList<T>();
		if (row != null) {
			total = row.optInt("total");
			count = row.optInt("count");

			JSONArray array = row.optJSONArray("data");
			if (array != null) {
				int len = array.length();
				for (int i = 0; i < len; i++) {
					JSONObject itemRow = array.optJSONObject(i);

					if (itemRow != null) {
						T t = newItem();
						t.fromJson(itemRow);
						items.add(t);
					}
				}
			} else {
				JSONObject itemRow = row.optJSONObject("data");
				if (itemRow != null) {
					T t = newItem();
					t.fromJson(itemRow);
					items.add(t);
				}
			}
		}
	}

	private T newItem() {
		Class<T> clz = itemClass();
		if (clz != null) {
			try {
				return clz.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	private Class<T> itemClass() {
		// Resolves only when the runtime class's direct superclass carries type arguments. For
		// example, class X extends BaseListModel<Foo> yields Foo, while a raw subclass yields
		// null.
		if (!(getClass().getGenericSuperclass() instanceof ParameterizedType)) {
			return null;
		}
		Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];

		return ((Class<T>) type);
	}

	public ArrayList<T> getItems() {
		return items;
	}

	public int getTotal() {
		return total;
	}
}
