/*
 * Carries four contact counters read from JSON with optLong, so each missing key becomes 0.
 */
package com.galvavia.model;

import com.galvavia.http.json.BaseItem;

import org.json.JSONObject;

public class ContactStats implements BaseItem {
    private long newToday;          //今日新增
    private long modifyTotal;       //总共修改过的,其实就是有修改记录的联系人的总量
    private long telCount;          //有电话的数量
    private long total;

    public ContactStats() {

    }

    /**
     * Reads lower-case keys; fromJson below reads a different set of key names for the same four
     * fields, so the entry point has to match the payload.
     */
    public ContactStats(JSONObject jsonObj) {
        this.newToday = jsonObj.optLong("newtoday");
        this.modifyTotal = jsonObj.optLong("modifytotal");
        this.telCount = jsonObj.optLong("telcount");
        this.total = jsonObj.optLong("total");
    }

    public long getNewToday() {
        return newToday;
    }

    public long getModifyTotal() {
        return modifyTotal;
    }

    public long getTelCount() {
        return telCount;
    }

    public long getTotal() {
        return total;
    }


    @Override
    public void fromJson(JSONObject jsonObj) {
        this.newToday = jsonObj.optLong("newTotal");
        this.modifyTotal = jsonObj.optLong("updateTotal");
        this.telCount = jsonObj.optLong("phone_total");
        this.total = jsonObj.optLong("total");
    }
}
