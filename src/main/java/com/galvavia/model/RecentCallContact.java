/*
 * Adapts a call record from CallRecord to the contact-record display interface. fromJson adds a
 * follow id, a phone and a deleted flag, which it reads after the parent has parsed its own
 * fields. The display getters substitute "--" or "未知" for a missing company name, contact name or
 * phone.
 */
package com.galvavia.model;

import android.text.TextUtils;

import com.galvavia.display.IContactRecordDisplayable;
import com.galvavia.model.company.CallRecord;
import com.galvavia.model.type.ContactState;

import org.json.JSONObject;

/**
 * <p>
 * 最近联系人
 */
public class RecentCallContact extends CallRecord implements IContactRecordDisplayable {

    private long followId; // 跟进ID
    private String phone; // 电话
    private boolean deleted; // 是否删除

    @Override
    public Object getKey() {
        return getFollowIdBoxed();
    }

    @Override
    public void fromJson(JSONObject jsonObj) {
        // The parent reads its fields first; the three subclass keys are then read from the same
        // object.
        super.fromJson(jsonObj);
        followId = jsonObj.optLong("followId");
        phone = jsonObj.optString("phone");
        // Any non-zero "isDel" counts as deleted; a missing key gives 0, which means not deleted.
        deleted = jsonObj.optInt("isDel") != 0;

    }

    @Override
    public long getFollowId() {
        return followId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public String getName() {
        if (!TextUtils.isEmpty(getCompanyName())) {
            return getCompanyName();
        } else {
            return "--";
        }
    }

    @Override
    public String getContactName() {
        // Only null is replaced here, so an empty contact name is returned as is. getName and
        // getPhoneNumber also replace empty strings.
        return getContact() != null ? getContact() : "--";
    }

    @Override
    public String getPhoneNumber() {
        return !TextUtils.isEmpty(phone) ? phone : "未知";
    }

    @Override
    public long getTime() {
        return getLastContactTime();
    }

    @Override
    public ContactState getState() {
        return getState2();
    }

    @Override
    public boolean isConnected() {
        return !deleted;
    }

    public Long getFollowIdBoxed() {
        return getCustomerId();
    }

}
