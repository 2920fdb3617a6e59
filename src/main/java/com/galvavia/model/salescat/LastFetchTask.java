/*
 * Keeps a time both as the "time" text from JSON and as the millisecond value parsed from it. Both
 * travel in the parcel, so the receiver does not parse again. RobotDetail uses this type for both
 * its last fetch task and its last complete task.
 */
package com.galvavia.model.salescat;

import android.os.Parcel;
import android.os.Parcelable;

import com.galvavia.http.json.BaseItem;
import com.galvavia.support.TimeUtils;

import org.json.JSONObject;

public class LastFetchTask implements Parcelable,BaseItem {
    private String lastFetchTimeText;
    private long lastFetchTime;

    public LastFetchTask(){}

    public LastFetchTask(JSONObject json){
        fromJson(json);
    }
    public long getLastFetchTime() {
        return lastFetchTime;
    }

    @Override
    public void fromJson(JSONObject json) {
        // A null object leaves both fields as they were.
        if(json==null) return;
        lastFetchTimeText = json.optString("time");
        // The text is parsed with the pattern "yyyy-MM-dd HH:mm:ss", and getTime on the result
        // gives the millisecond value.
        lastFetchTime = TimeUtils.parseDate(lastFetchTimeText, "yyyy-MM-dd HH:mm:ss").getTime();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LastFetchTask> CREATOR = new Creator<LastFetchTask>() {
        @Override
        public LastFetchTask createFromParcel(Parcel source) {
            return new LastFetchTask(source);
        }

        @Override
        public LastFetchTask[] newArray(int size) {
            return new LastFetchTask[size];
        }
    };

    /**
     * Reads the text and then the long, mirroring writeToParcel; changing the order on only one
     * side would misread the parcel.
     */
    protected LastFetchTask(Parcel in) {
        this.lastFetchTimeText = in.readString();
        this.lastFetchTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.lastFetchTimeText);
        dest.writeLong(this.lastFetchTime);
    }
}
