/*
 * Model that parsers fill in place from a JSON object.
 */
package com.galvavia.http.json;

import org.json.JSONObject;

public interface BaseItem{
    void fromJson(JSONObject jsonObject);
}
