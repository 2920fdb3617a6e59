/*
 * A second-level category that keeps a reference to the ParentCategory that created it. Parceling
 * goes through Category's id and name only; the parent reference is set only by the JSON
 * constructor.
 */
package com.galvavia.model.categorys;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ChildCategory extends Category implements Parcelable {
	private ParentCategory parent;

	public ChildCategory(JSONObject json, ParentCategory parent) {
		super(json);
		this.parent = parent;
	}

	protected ChildCategory(Parcel in) {
		super(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<ChildCategory> CREATOR = new Parcelable.Creator<ChildCategory>() {
		@Override
		public ChildCategory createFromParcel(Parcel source) {
			return new ChildCategory(source);
		}

		@Override
		public ChildCategory[] newArray(int size) {
			return new ChildCategory[size];
		}
	};

	public ParentCategory getParent() {
		return parent;
	}
}
