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

    public Interaction(JSONObject object) {
        role = object.r("role");
        url = object.r("url");
        time = object.r("time");
        text = object.r("text");
        status = object.r("status");
        // ai is always created here, so getAi is non-null after this constructor. The no-argument
        // constructor leaves ai null.
        ai = new KeywordScore(object.p("ai"));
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
        // Only the text fields are read here; ai keeps whatever value it had.
        role = json.r("role");
        url = json.r("url");
        time = json.r("time");
        text = json.r("text");
        status = json.r("status");
    }
}
