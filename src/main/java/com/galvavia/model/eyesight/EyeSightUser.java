/*
 * Represents one user entry from a presence response: identity strings, a device type, a version
 * split into three parts, and an optional LastCallState. It is built from JSON, or rebuilt from a
 * Parcel through CREATOR. writeToParcel and the Parcel constructor must keep the same field order.
 * isIdle and isMobile work out status from the last call state and the type string.
 */
package com.galvavia.model.eyesight;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EyeSightUser implements Parcelable {
    private String sid;
    private String username;
    private String type;
    private String versionPart1;
    private String versionPart2;
    private String versionPart3;
    private LastCallState lastCallState;
    private String deviceId;

    public EyeSightUser() {
    }

    public EyeSightUser(JSONObject response) {
        sid = response.optString("sid");
        username = response.optString("username");
        type = response.optString("type");
        deviceId = response.optString("deviceId");
        // The "version" string is split on "/", and the first three parts are kept only when there
        // are at least three. For example, "a/b/c/d" gives a, b and c, while "a/b" leaves all
        // three parts null.
        String[] versionParts = response.optString("version").split("/");
        if (versionParts.length > 2) {
            versionPart1 = versionParts[0];
            versionPart2 = versionParts[1];
            versionPart3 = versionParts[2];
        }
        // lastCallState stays null when the key is missing or is not an object, and isIdle treats
        // that case as idle.
        if (response.optJSONObject("lastCallState") != null) {
            lastCallState = new LastCallState(response.optJSONObject("lastCallState"));
        }
    }

    public String getUsername() {
        return username;
    }

    public LastCallState getLastCallState() {
        return lastCallState;
    }

    public boolean isIdle() {
        // A user counts as idle when no last call state was given or its state is exactly "IDLE",
        // matched case-sensitively. Any other state value counts as not idle.
        return getLastCallState() == null || "IDLE".equals(getLastCallState().getState());
    }

    public boolean isMobile() {
        // Only the exact lowercase type "mobile" counts.
        return "mobile".equals(type);
    }

    @Override
    public String toString() {
        // Shows username under the label uid and type under the label platform; the other fields
        // are left out.
        return "EyeSightUser{" +
                "uid='" + username + '\'' +
                ", platform='" + type + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor. lastCallState goes
        // through writeParcelable, which also accepts null.
        dest.writeString(this.sid);
        dest.writeString(this.username);
        dest.writeString(this.type);
        dest.writeString(this.versionPart1);
        dest.writeString(this.versionPart2);
        dest.writeString(this.versionPart3);
        dest.writeParcelable(this.lastCallState, flags);
        dest.writeString(this.deviceId);
    }

    protected EyeSightUser(Parcel in) {
        this.sid = in.readString();
        this.username = in.readString();
        this.type = in.readString();
        this.versionPart1 = in.readString();
        this.versionPart2 = in.readString();
        this.versionPart3 = in.readString();
        // Passes LastCallState's class loader so the nested Parcelable class can be found when it
        // is read back.
        this.lastCallState = in.readParcelable(LastCallState.class.getClassLoader());
        this.deviceId = in.readString();
    }

    public static final Parcelable.Creator<EyeSightUser> CREATOR = new Parcelable.Creator<EyeSightUser>() {
        @Override
        public EyeSightUser createFromParcel(Parcel source) {
            return new EyeSightUser(source);
        }

        @Override
        public EyeSightUser[] newArray(int size) {
            return new EyeSightUser[size];
        }
    };
}
