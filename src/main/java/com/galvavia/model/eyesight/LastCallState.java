/*
 * Holds a user's most recent call state, as state, user and from strings, read from JSON and
 * carried across Parcels inside EyeSightUser. A null JSON object gives an instance with all three
 * fields null.
 */
package com.galvavia.model.eyesight;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class LastCallState implements Parcelable {
    private String state;
    private String user;
    private String from;

    public LastCallState() {
    }

    public LastCallState(JSONObject response) {
        // With a non-null object, optString turns absent keys into empty strings rather than null.
        if (response != null) {
            state = response.optString("state");
            user = response.optString("user");
            from = response.optString("from");
        }
    }

    /**
     * EyeSightUser.isIdle compares this value with "IDLE".
     */
    public String getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must stay the same as the reads in the Parcel constructor.
        dest.writeString(this.state);
        dest.writeString(this.user);
        dest.writeString(this.from);
    }

    protected LastCallState(Parcel in) {
        this.state = in.readString();
        this.user = in.readString();
        this.from = in.readString();
    }

    public static final Parcelable.Creator<LastCallState> CREATOR = new Parcelable.Creator<LastCallState>() {
        @Override
        public LastCallState createFromParcel(Parcel source) {
            return new LastCallState(source);
        }

        @Override
        public LastCallState[] newArray(int size) {
            return new LastCallState[size];
        }
    };
}
