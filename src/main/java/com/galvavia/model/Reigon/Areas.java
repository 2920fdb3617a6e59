package com.galvavia.model.Reigon;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 客户筛选用的省份及其城市（"list"）
 */
public class Areas implements Parcelable {
	private final String id;
	private final String provinceName;
	private final ArrayList<Cites> cities = new ArrayList<>();

	public Areas(JSONObject json) {
		id = json.optString("id");
		provinceName = json.optString("name");
		JSONArray array = json.optJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					cities.add(new Cites(item, this));
				}
			}
		}
	}

	protected Areas(Parcel in) {
		id = in.readString();
		provinceName = in.readString();
		in.readTypedList(cities, Cites.CREATOR);
	}

	public String getId() {
		return id;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public ArrayList<Cites> getCities() {
		return cities;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(provinceName);
		dest.writeTypedList(cities);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Areas> CREATOR = new Parcelable.Creator<Areas>() {
		@Override
		public Areas createFromParcel(Parcel source) {
			return new Areas(source);
		}

		@Override
		public Areas[] newArray(int size) {
			return new Areas[size];
		}
	};
}
