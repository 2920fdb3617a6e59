package com.galvavia.model.Reigon;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 客户筛选用的行业
 */
public class Category implements Parcelable {
	private final String id;
	private final String name;

	public Category(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
	}

	protected Category(Parcel in) {
		id = in.readString();
		name = in.readString();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Equal by id and name, so a category that came back through an Intent still matches its
	 * entry in the list.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Category)) return false;
		Category other = (Category) o;
		return String.valueOf(id).equals(String.valueOf(other.id)) && String.valueOf(name).equals(String.valueOf(other.name));
	}

	@Override
	public int hashCode() {
		return String.valueOf(id).hashCode() * 31 + String.valueOf(name).hashCode();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel source) {
			return new Category(source);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
