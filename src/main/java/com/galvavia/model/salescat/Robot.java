/*
 * Holds a robot's id and name from the JSON keys "_id" and "name", and can travel as a parcel or
 * be serialized. RobotDetail uses it as its task and SaleTaskCallDetail as the call's robot; only
 * the name has a getter.
 */
package com.galvavia.model.salescat;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvavia.http.json.BaseItem;

import org.json.JSONObject;

import java.io.Serializable;

public class Robot implements Parcelable, BaseItem, Serializable {


    public static final Creator<Robot> CREATOR = new Creator<Robot>() {
        @Override
        public Robot createFromParcel(Parcel source) {
            return new Robot(source);
        }

        @Override
        public Robot[] newArray(int size) {
            return new Robot[size];
        }
    };
    private String robotId;
    private String robotName;

    public Robot() {
    }

    /**
     * A null object is accepted and leaves both fields null, so callers can pass an optJSONObject
     * result straight in.
     */
    public Robot(JSONObject json) {
        super();
        if (json != null) {
            robotId = json.optString("_id");
            robotName = json.optString("name");
        }
    }

    public String getRobotName() {
        return robotName;
    }

    /**
     * Unlike the JSON constructor, this method has no null check, so the object must be non-null.
     */
    @Override
    public void fromJson(JSONObject json) {
        robotId = json.optString("_id");
        robotName = json.optString("name");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.robotId);
        dest.writeString(this.robotName);
    }

    /**
     * Reads id then name, the order writeToParcel uses.
     */
    protected Robot(Parcel in) {
        this.robotId = in.readString();
        this.robotName = in.readString();
    }

}
