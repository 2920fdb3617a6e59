/*
 * Holds one lead record read from a JSON row. fromJson copies each key into its field, so absent
 * keys become empty strings or zeros. It returns early on a null row, so earlier values stay. The
 * JSON key "cid" fills cid, and only supplement, requirement, email, company name and remark have
 * getters.
 */
package com.galvavia.model.company;

import com.galvavia.http.json.BaseItem;

import org.json.JSONObject;

/**
 * 公海数据
 */
public class CompanyLead implements BaseItem {

	private String source;
	private String province;
	private String supplement;
	private String requirement;
	private String category;
	private String city;
	private long productId;

	private String contact;
	private int type;
	private int state;
	private long cid;
	private String job; // 职位
	private String scope;
	private long scheduleTime;
	private String department; // 部门
	private String email;
	private String phone;
	private String companyName;
	private int followState;
	private String productName;
	private String remark;

	@Override
	public void fromJson(JSONObject row) {

		if (row == null) {
			return;
		}
		source = row.optString("source");
		province = row.optString("province");
		supplement = row.optString("supplement");
		requirement = row.optString("requirement");
		category = row.optString("category");
		city = row.optString("city");
		productId = row.optLong("productId");

		contact = row.optString("contact");
		type = row.optInt("type");
		state = row.optInt("state");
		cid = row.optLong("cid");
		job = row.optString("job");
		scope = row.optString("scope");
		// Read as a raw long with no scaling, whereas CallRecord keeps scheduleTime as a string
		// and multiplies its contact time by 1000.
		scheduleTime = row.optLong("scheduleTime");

		department = row.optString("department");
		email = row.optString("email");
		phone = row.optString("phone");
		companyName = row.optString("companyName");
		followState = row.optInt("followState");
		productName = row.optString("productName");
		remark = row.optString("remark");
	}

	public String getSupplement() {
		return supplement;
	}

	public String getRequirement() {
		return requirement;
	}

	public String getEmail() {
		return email;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getRemark() {
		return remark;
	}
}
