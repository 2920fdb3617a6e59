/*
 * Splits an import response into failed and successful entries. Each element of "errorList"
 * becomes an ErrorItem and each element of "successList" becomes a SuccessItem, in array order.
 */
package com.galvavia.model.salescat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImportResult {
    private List<ErrorItem> errorList = null;

    private List<SuccessItem> successList = null;

    /**
     * With a null object both lists stay null. With any other object both become non-null lists,
     * which are empty when their key is missing, so callers can tell "no response" apart from "no
     * entries".
     */
    public ImportResult(JSONObject obj) {
        if (obj != null) {
            errorList = new ArrayList<ErrorItem>();
            JSONArray errors = obj.optJSONArray("errorList");
            if (errors != null) {
                for (int i = 0; i < errors.length(); i++) {
                    JSONObject item = errors.optJSONObject(i);
                    ErrorItem errorItem = new ErrorItem(item);
                    errorList.add(errorItem);
                }
            }

            successList = new ArrayList<SuccessItem>();
            JSONArray successs = obj.optJSONArray("successList");
            if (successs != null) {
                for (int i = 0; i < successs.length(); i++) {
                    JSONObject item = successs.optJSONObject(i);
                    SuccessItem successItem = new SuccessItem(item);
                    successList.add(successItem);
                }
            }
        }
    }

    public List<ErrorItem> getErrorList() {
        return errorList;
    }

    public List<SuccessItem> getSuccessList() {
        return successList;
    }

}
