/*
 * Holds the ids of one successfully imported entry. Its package-private constructor is used by
 * ImportResult and leaves all three fields null for a null object.
 */
package com.galvavia.model.salescat;

import org.json.JSONObject;

public class SuccessItem {

    private String recordId;
    private String customerId;
    private String uniqueKey;

    SuccessItem(JSONObject obj) {
        if (obj != null) {
            recordId = obj.optString("_id");
            uniqueKey = obj.optString("uniqueKey");
            customerId = obj.optString("customerId");
        }
    }

    public String getCustomerId() {
        return customerId;
    }
}
