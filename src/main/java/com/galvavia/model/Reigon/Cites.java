package com.galvavia.model.Reigon;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 客户筛选用的城市
 */
public class Cites implements Parcelable {
	private final String id;
	private final String name;
	private final String provinceName;

	public Cites(JSONObject json, Areas parent) {
		id = json.optString("id");
		name = json.optString("name");
		provinceName = parent.getProvinceName();
	}

	protected Cites(Parcel in) {
		id = in.readString();
		name = in.readString();
		provinceName = in.readString();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getProvinceName() {
		return provinceName;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(provinceName);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Cites> CREATOR = new Parcelable.Creator<Cites>() {
		@Override
		public Cites createFromParcel(Parcel source) {
			return new Cites(source);
		}

		@Override
		public Cites[] newArray(int size) {
			return new Cites[size];
		}
	};
}
