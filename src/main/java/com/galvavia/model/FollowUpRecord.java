/*
 * Holds one follow-up record parsed from JSON and exposes a read-only getter for each field. The
 * JSON constructor and fromJson read the same twenty keys into the same fields, so either path
 * gives equal field values for equal input. A null object leaves every field at its default of 0
 * or null. Numeric keys use optLong or optInt, which give 0 when the key is absent or not numeric;
 * string keys use optString, which gives an empty string when the key is absent.
 */
package com.galvavia.model;

import com.galvavia.http.json.BaseItem;

import org.json.JSONObject;

public class FollowUpRecord implements BaseItem {

    private long productId; //产品ID
    private long contactId;
    private String requirement; //跟进记录
    private int followState; //标签ID
    private String phone; //号码
    /**
     * Read from "state" as a long; this class does not interpret its values.
     */
    private long state;
    /**
     * callTime, duration, endTime and scheduleTime are stored exactly as the JSON longs, with no
     * unit conversion here.
     */
    private long callTime;
    private long duration;
    /**
     * Numeric here and read with optLong, whereas BigDataBean keeps its cid as a string.
     */
    private long cid;
    private long endTime;
    private String contact; // 姓名
    private String supplement; // 补充备注
    private String productName; // 产品名
    /**
     * Read with optInt, so it is 0 when the key is absent.
     */
    private int type;
    private long scheduleTime;
    private String remark; // 备注
    private String department; // 部门
    private String email; // 邮箱
    private String job; // 职务
    private String recordingUrl; // 录音

    public long getCid() {
        return cid;
    }

    public long getCallTime() {
        return callTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Leaves every field at its default until fromJson is called.
     */
    public FollowUpRecord() {

    }

    public long getContactId() {
        return contactId;
    }

    /**
     * Duplicates the parsing in fromJson, so a key added in one must be added in the other to keep
     * both paths in step.
     */
    public FollowUpRecord(JSONObject jsonObj) {
        if (jsonObj == null)
            return;
        productId = jsonObj.optLong("productId");
        contactId = jsonObj.optLong("contactId");
        requirement = jsonObj.optString("requirement");
        followState = jsonObj.optInt("followState");
        phone = jsonObj.optString("phone");
        state = jsonObj.optLong("state");
        callTime = jsonObj.optLong("callTime");
        duration = jsonObj.optLong("duration");
        cid = jsonObj.optLong("cid");
        endTime = jsonObj.optLong("endTime");
        contact = jsonObj.optString("contact");
        supplement = jsonObj.optString("supplement");
        productName = jsonObj.optString("productName");
        type = jsonObj.optInt("type");
        scheduleTime = jsonObj.optLong("scheduleTime");
        remark = jsonObj.optString("remark");
        department = jsonObj.optString("department");
        email = jsonObj.optString("email");
        job = jsonObj.optString("job");
        recordingUrl = jsonObj.optString("recordingUrl");
    }

    public long getProductId() {
        return productId;
    }

    public String getRequirement() {
        return requirement;
    }

    public int getFollowState() {
        return followState;
    }

    public String getPhone() {
        return phone;
    }

    public long getState() {
        return state;
    }

    public String getContact() {
        return contact;
    }

    public String getSupplement() {
        return supplement;
    }

    public String getProductName() {
        return productName;
    }

    public int getType() {
        return type;
    }

    public long getScheduleTime() {
        return scheduleTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getDepartment() {
        return department;
    }

    public String getEmail() {
        return email;
    }

    public String getJob() {
        return job;
    }

    public String getRecordingUrl() {
        return recordingUrl;
    }

    @Override
    public void fromJson(JSONObject jsonObj) {
        // Calling this again overwrites every field, so absent keys reset to 0 or an empty string
        // instead of keeping earlier values.
        if (jsonObj == null) {
            return;
        }
        contactId = jsonObj.optLong("contactId");
        productId = jsonObj.optLong("productId");
        requirement = jsonObj.optString("requirement");
        followState = jsonObj.optInt("followState");
        phone = jsonObj.optString("phone");
        state = jsonObj.optLong("state");
        callTime = jsonObj.optLong("callTime");
        duration = jsonObj.optLong("duration");
        cid = jsonObj.optLong("cid");
        endTime = jsonObj.optLong("endTime");
        contact = jsonObj.optString("contact");
        supplement = jsonObj.optString("supplement");
        productName = jsonObj.optString("productName");
        type = jsonObj.optInt("type");
        scheduleTime = jsonObj.optLong("scheduleTime");
        remark = jsonObj.optString("remark");
        department = jsonObj.optString("department");
        email = jsonObj.optString("email");
        job = jsonObj.optString("job");
        recordingUrl = jsonObj.optString("recordingUrl");
    }
}
