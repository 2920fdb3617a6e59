/*
 * Holds two version strings read from the JSON keys "phonebox" and "main", and carries them across
 * Android parcels. The JSON constructor or fromJson fills the fields. The parcel constructor
 * rebuilds them from what writeToParcel wrote, so both sides must keep the same field order.
 */
package com.galvavia.model.salescat;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.galvavia.http.json.BaseItem;

import org.json.JSONObject;

public class ClientVersion implements Parcelable, BaseItem{
    /**
     * readParcelable uses this creator to rebuild the nested client version in RobotDetail.
     */
    public static final Parcelable.Creator<ClientVersion> CREATOR = new Parcelable.Creator<ClientVersion>() {
        @Override
        public ClientVersion createFromParcel(Parcel source) {
            return new ClientVersion(source);
        }

        @Override
        public ClientVersion[] newArray(int size) {
            return new ClientVersion[size];
        }
    };
    private String phoneBox;
    private String mainVersion;

    public ClientVersion(){
    }
    /**
     * A missing key leaves its field as the empty string, since optString falls back to "".
     */
    public ClientVersion(JSONObject json) {
        phoneBox = json.optString("phonebox");
        mainVersion = json.optString("main");
        Log.e("Domino","ClientVersion: " + json.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void fromJson(JSONObject json) {
        phoneBox = json.optString("phonebox");
        mainVersion = json.optString("main");
    }

    /**
     * Reads in the order writeToParcel writes: phone box first, then main version.
     */
    protected ClientVersion(Parcel in) {
        this.phoneBox = in.readString();
        this.mainVersion = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phoneBox);
        dest.writeString(this.mainVersion);
    }
}
