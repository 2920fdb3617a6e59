/*
 * Represents one follow-up call record parsed from a JSON row. Plain fields are copied using
 * org.json's opt defaults, while the follow state, contact state and intent type are resolved
 * against lookup tables. Follow and contact states are matched against enum codes. The intent type
 * is matched against the customer types held by TeleStorage, so those types need to be loaded
 * before parsing for getIntentTypeName and getIntentTypeId to return anything but their defaults.
 */
package com.galvavia.model.company;

import com.galvavia.common.TeleStorage;
import com.galvavia.http.json.BaseItem;
import com.galvavia.model.salescat.IntentCustomerType;
import com.galvavia.model.type.ContactState;
import com.galvavia.model.type.FollowState;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 回访记录
 */
public class CallRecord implements BaseItem {

	private String category;
	private String uniqueKey;
	private String contact;
	private String province;
	private String scope;
	// 意向分类
	private IntentCustomerType intentType;

	private long customerId;
	private long contactId;
	private String remark;
	private String city;
	private String companyName;
	private long lastContactTime;
	private String department; // 部门
	private String job; // 职位
	private String recordingUrl; // 录音地址
	private long importTime;
	private String scheduleTime; // 预约电话
	private int contactNum;
	private int duration;

	// 是否锁定
	private int isLock;
	private int isDel;

	// 回访记录状态（接通情况）
	private ContactState state = ContactState.ContactStateAnswered;

	public int getIsLock() {
		return isLock;
	}

	/**
	 * Left null when no FollowState code matches; an absent key is read as 0 and compared like any
	 * other code.
	 */
	private FollowState followState;

	public CallRecord() {

	}

	public CallRecord(JSONObject o) {
		fromJson(o);
	}

	public Long getImportTime() {
		return importTime;
	}

	public String getScheduleTime() {
		return scheduleTime;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	@Override
	public void fromJson(JSONObject row) {

		// A null row leaves every field at its initial value.
		if (row != null) {
			category = row.optString("category");
			uniqueKey = row.optString("uniqueKey");
			contact = row.optString("contact");
			province = row.optString("province");
			scope = row.optString("scope");
			customerId = row.optLong("cid");
			contactId = row.optLong("contactId");
			remark = row.optString("remark");
			city = row.optString("city");
			companyName = row.optString("companyName");
			// When lastContactTime is null, followLastTime is used instead; either value
			// is multiplied by 1000, e.g. 1700 becomes 1700000.
			if (row.isNull("lastContactTime")) {
				lastContactTime = row.optLong("followLastTime") * 1000;
			} else {
				lastContactTime = row.optLong("lastContactTime") * 1000;
			}

			department = row.optString("department"); // 部门
			job = row.optString("job"); // 职位
			recordingUrl = row.optString("recordingUrl");
			importTime = row.optLong("importTime");
			contactNum = row.optInt("contactNum");

			duration = row.optInt("duration");

			isLock = row.optInt("isLock");
			isDel = row.optInt("isDel");

			// Keeps its previous value (null on a fresh record) when the key is absent or JSON
			// null.
			if (!row.isNull("scheduleTime")) {
				scheduleTime = row.optString("scheduleTime");
			}

			int followStateRow = row.optInt("followState");
			FollowState[] types = FollowState.values();
			for (FollowState item : types) {
				if (followStateRow == item.getCode()) {
					followState = item;
					break;
				}
			}

			// String codes are compared with equals, so case and whitespace must match exactly.
			String stateRow = row.optString("state");
			ContactState[] states = ContactState.values();
			for (ContactState item : states) {
				if (item.getCode().equals(stateRow)) {
					state = item;
					break;
				}
			}

			// The intent type is looked up by the row's "type" id. If the stored list is null or
			// has no match, intentType is left as it was.
			int customerType = row.optInt("type");
			ArrayList<IntentCustomerType> intentList = TeleStorage.getInstance().getCustomerTypes();
			if (intentList != null) {

				for (IntentCustomerType item : intentList) {
					if (customerType == item.getId()) {
						intentType = item;
						break;
					}
				}
			}

		}
	}

	public int getDuration2() {
		return duration;
	}

	public String getCategory() {
		return category;
	}

	public String getContact() {
		return contact;
	}

	public String getProvince() {
		return province;
	}

	public String getScope() {
		return scope;
	}

	/**
	 * Return an empty name and id 0 when no intent type was matched.
	 */
	public String getIntentTypeName() {
		return intentType == null ? "" : intentType.getName();
	}

	public int getIntentTypeId() {
		return intentType == null ? 0 : intentType.getId();
	}
	public long getCustomerId() {
		return customerId;
	}

	public String getRemark2() {
		return remark;
	}

	public String getCity() {
		return city;
	}

	public String getCompanyName() {
		return companyName;
	}

	public long getLastContactTime() {
		return lastContactTime;
	}

	public int getContactNum() {
		return contactNum;
	}

	public FollowState getFollowState() {
		return followState;
	}

	public ContactState getState2() {
		return state;
	}

	public String getRecordingUrl() {
		return recordingUrl;
	}
}
