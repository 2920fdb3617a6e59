/*
 * Staff entry holding an id and the real name read from "realname". The JSON constructor delegates
 * to fromJson, which ignores null input and leaves the default values.
 */
package com.galvavia.model.manager;

import org.json.JSONObject;

import com.galvavia.http.json.BaseItem;

public class StaffMember implements BaseItem {
    private int id;
    private String realName;

    public StaffMember() {
    }

    public StaffMember(JSONObject response) {
        fromJson(response);
    }

    public int getId() {
        return id;
    }

    public String getRealName() {
        return realName;
    }

    @Override
    public void fromJson(JSONObject response) {
        if (response != null) {
            id = response.optInt("id");
            realName = response.optString("realname");
        }
    }
}
