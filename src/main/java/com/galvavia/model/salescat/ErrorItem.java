/*
 * Carries one failed entry of an import result. Both the JSONObject constructor and fromJson read
 * the "error" and "name" strings, and only the error has a getter.
 */
package com.galvavia.model.salescat;

import com.galvavia.http.json.BaseItem;

import org.json.JSONObject;

public class ErrorItem implements BaseItem {

    private String error;

    public String getError() {
        return error;
    }

    private String name;

    public ErrorItem() {
    }

    public ErrorItem(JSONObject obj) {
        error = obj.optString("error");
        name = obj.optString("name");
    }

    @Override
    public void fromJson(JSONObject obj) {
        name = obj.optString("name");
        error = obj.optString("error");
    }
}
