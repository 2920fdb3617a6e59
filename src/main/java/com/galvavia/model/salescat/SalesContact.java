/*
 * Holds one pending contact parsed from JSON, either by the constructor or by fromJson with the
 * same keys, and shows it through ITaskPendingDisplayable. The interface slots carry contact data:
 * the name is the company name, the description the contact field, the owner the phone, the
 * deadline the province and the priority the city. Records are keyed by "cid".
 */
package com.galvavia.model.salescat;

import com.galvavia.display.ITaskPendingDisplayable;

import org.json.JSONObject;

public class SalesContact implements ITaskPendingDisplayable {
    private String entName;
    private String carrier;
    private String cid;
    private String city;
    private String contact;
    private String tel;
    private String province;

    public SalesContact(){

    }
    /**
     * Missing keys give "" rather than null, because optString falls back to the empty string.
     */
    public SalesContact(JSONObject json) {
        cid = json.optString("cid");
        entName = json.optString("entname");
        city = json.optString("city");
        contact = json.optString("contact");
        carrier = json.optString("carrier");
        tel = json.optString("tel");
        province = json.optString("province");
    }

    @Override
    public void fromJson(JSONObject json) {
        cid = json.optString("cid");
        entName = json.optString("entname");
        city = json.optString("city");
        contact = json.optString("contact");
        carrier = json.optString("carrier");
        tel = json.optString("tel");
        province = json.optString("province");
    }

    @Override
    public String getName() {
        return entName;
    }

    @Override
    public String getDescription() {
        return contact;
    }

    @Override
    public String getOwner() {
        return tel;
    }

    @Override
    public String getDeadline() {
        return province;
    }

    @Override
    public String getPriority() {
        return city;
    }

    @Override
    public Object getKey() {
        // The key is "cid", not an "_id" value as in the other models.
        return getCid();
    }

    public String getCid() {
        return cid;
    }
}
