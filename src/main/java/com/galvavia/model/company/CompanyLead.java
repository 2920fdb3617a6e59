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

		// A null row returns early, leaving every field as it was.
		if (row == null) {
			return;
		}
		source = row.r("source");
		province = row.r("province");
		supplement = row.r("supplement");
		requirement = row.r("requirement");
		category = row.r("category");
		city = row.r("city");
		// Keys map one to one onto fields; the cid key keeps its own name here but becomes
		// customerId in CallRecord.
		productId = row.q("productId");

		contact = row.r("contact");
		type = row.n("type");
		state = row.n("state");
		cid = row.q("cid");
		job = row.r("job");
		scope = row.r("scope");
		// Read as a long here, whereas CallRecord keeps scheduleTime as a String.
		scheduleTime = row.q("scheduleTime");

		department = row.r("department");
		email = row.r("email");
		phone = row.r("phone");
		companyName = row.r("companyName");
		followState = row.n("followState");
		productName = row.r("productName");
		remark = row.r("remark");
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
