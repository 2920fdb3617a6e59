/*
 * Holds one turn of a conversation: its role, recording url, time, text and status, plus a keyword
 * score read from the nested "ai" object.
 */
package com.galvavia.model.salescat;

import com.galvavia.http.json.BaseItem;

import org.json.JSONObject;

public class Interaction implements BaseItem {
    private String role;
    private String url;
    private String time;
    private String text;
    private String status;
    private KeywordScore ai;

    public Interaction() {
    }

    /**
     * Requires a non-null object. Absent string keys become empty strings.
     */
    public Interaction(JSONObject object) {
        role = object.optString("role");
        url = object.optString("url");
        time = object.optString("time");
        text = object.optString("text");
        status = object.optString("status");
        // KeywordScore accepts a null argument, so a missing or non-object "ai" value still yields
        // a non-null score holder with default values.
        ai = new KeywordScore(object.optJSONObject("ai"));
    }

    public String getRole() {
        return role;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public KeywordScore getAi() {
        return ai;
    }

    public String getText() {
        return text;
    }

    @Override
    public void fromJson(JSONObject json) {
        role = json.optString("role");
        url = json.optString("url");
        time = json.optString("time");
        text = json.optString("text");
        status = json.optString("status");
    }
}
