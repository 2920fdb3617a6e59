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

    /**
     * Unlike SuccessItem, the argument must not be null.
     */
    public ErrorItem(JSONObject obj) {
        error = obj.r("error");
        name = obj.r("name");
    }

    @Override
    public void fromJson(JSONObject obj) {
        name = obj.r("name");
        error = obj.r("error");
    }
}
