package com.galvavia.model.area;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 城市
 */
public class City extends Area implements Parcelable {
	private final String provinceId;
	/**
	 * Not written to the Parcel, so a city rebuilt from a Parcel has a null province; its id is
	 * kept in provinceId.
	 */
	private Province province;

	public City(JSONObject json, Province province) {
		super(json);
		this.province = province;
		this.provinceId = province.getId();
	}

	City(String id, String name, Province province) {
		super(id, name);
		this.province = province;
		this.provinceId = province.getId();
	}

	protected City(Parcel in) {
		super(in.readString(), in.readString());
		provinceId = in.readString();
	}

	public Province getProvince() {
		return province;
	}

	public String getProvinceId() {
		return provinceId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(provinceId);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		@Override
		public City createFromParcel(Parcel source) {
			return new City(source);
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
