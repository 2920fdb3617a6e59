/*
 * Builds one customer's detail from JSON: the customer's call record plus a list of interactions.
 * The interactions are accepted either as an array or as a single object.
 */
package com.galvavia.model.salescat;

import com.galvavia.http.json.BaseItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomerDetail implements BaseItem {
    private CallRecord customer;
    private ArrayList<Interaction> interactions;

    public CustomerDetail() {

    }

    public CustomerDetail(JSONObject obj) {
        fromJson(obj);
    }

    public ArrayList<Interaction> getInteractions() {
        return interactions;
    }

    public CallRecord getCustomer() {
        return customer;
    }

    /**
     * A null object leaves both fields untouched. Otherwise the interaction list is rebuilt from
     * scratch on each call, and array entries that are not objects are skipped.
     */
    @Override
    public void fromJson(JSONObject obj) {
        if (obj == null) {
            return;
        }
        interactions = new ArrayList<>();
        JSONArray array = obj.optJSONArray("interactions");
        if (array != null) {
            int size = array.length();
            for (int i = 0; i < size; i++) {
                JSONObject element = array.optJSONObject(i);
                if (element != null) {
                    interactions.add(new Interaction(element));
                }
            }
        } else {
            // a single interaction may come as an object instead of an array
            JSONObject element = obj.optJSONObject("interactions");
            if (element != null) {
                interactions.add(new Interaction(element));
            }
        }

        // The "customer" value must be a JSON object, since CallRecord parses it without a null
        // check.
        customer = new CallRecord(obj.optJSONObject("customer"));

    }

}
