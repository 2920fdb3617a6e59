/*
 * Holds an industry category's id and name, read from a JSON object and passed between Android
 * components through Parcel. writeToParcel writes id then name, and the Parcel constructor reads
 * them back in the same order.
 */
package com.galvavia.model.categorys;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Category implements Parcelable {

	@Override
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	private String id;
	private String name;

	private Category() {

	}

	public Category(JSONObject json) {
		this.id = json.optString("id");
		this.name = json.optString("name");
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Always builds a plain Category, even when called on a subclass, so a child's parent link or
	 * a parent's children are not carried into the copy.
	 */
	public Category copy() {
		Category category = new Category();
		category.name = this.name;
		category.id = this.id;
		return category;
	}

	protected Category(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.name);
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
