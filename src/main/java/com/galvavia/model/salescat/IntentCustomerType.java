/*
 * Describes one intent customer type: an id and a name parsed from JSON, plus a count that only
 * setCount sets. Its name serves as the display string for StringProvider, and the object can be
 * serialized.
 */
package com.galvavia.model.salescat;

import com.galvavia.common.StringProvider;
import com.galvavia.http.json.BaseItem;

import org.json.JSONObject;

import java.io.Serializable;

public class IntentCustomerType implements StringProvider, BaseItem, Serializable {
    /**
     * Shared, mutable instance with id 0, name "--" and count 0. Changes made through its setters
     * are seen by every caller that reads it.
     */
    public static IntentCustomerType defaultInstance = new IntentCustomerType();
    private int id = 0;
    private String name = "--";
    private int count = 0;

    public IntentCustomerType(){}
    /**
     * A missing "name" replaces the "--" default with "". The count stays 0, because JSON never
     * sets it.
     */
    public IntentCustomerType(JSONObject json) {
        this.id = json.optInt("id");
        this.name = json.optString("name");
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getValue() {
        return getName();
    }

    @Override
    public void fromJson(JSONObject json) {
        this.id = json.optInt("id");
        this.name = json.optString("name");
    }

    @Override
    public String toString() {
        return "IntentCustomerType{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", count=" + count +
                '}';
    }
}
