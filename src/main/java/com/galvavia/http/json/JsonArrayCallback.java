package com.galvavia.http.json;

import org.json.JSONArray;

/**
 * json array format item
 */
public interface JsonArrayCallback extends BaseItem {
    /**
     * TypedResponseParser calls this instead of fromJson when its getData returns null.
     */
    void onArray(JSONArray jsonArray);
}
