/*
 * Models a pool by id, name and quantity, filled from the JSON keys "_id", "name" and "qty" or
 * from a parcel. SalesCatTask reports the pool's quantity as a task's total.
 */
package com.galvavia.model.salescat;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.io.Serializable;

public class Pool implements Parcelable, Serializable {
    public static final Creator<Pool> CREATOR = new Creator<Pool>() {
        @Override
        public Pool createFromParcel(Parcel source) {
            return new Pool(source);
        }

        @Override
        public Pool[] newArray(int size) {
            return new Pool[size];
        }
    };
    private String poolId;
    private String name;
    private int quantity;

    public Pool() {
    }
    /**
     * Missing keys give "" for the strings and 0 for the quantity.
     */
    public Pool(JSONObject json) {
        this.poolId = json.optString("_id");
        this.name = json.optString("name");
        this.quantity = json.optInt("qty");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads id, name and quantity in the same order writeToParcel writes them.
     */
    protected Pool(Parcel in) {
        this.poolId = in.readString();
        this.name = in.readString();
        this.quantity = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.poolId);
        dest.writeString(this.name);
        dest.writeInt(this.quantity);
    }

    public int getQuantity() {
        return quantity;
    }

}
