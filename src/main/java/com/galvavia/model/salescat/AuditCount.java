/*
 * Holds the four per-status audit counts and a total for one audit summary. The JSONObject
 * constructor and fromJson read the same five keys, and any key that is missing or not numeric
 * leaves its count at 0.
 */
package com.galvavia.model.salescat;

import com.galvavia.http.json.BaseItem;

import org.json.JSONObject;

public class AuditCount implements BaseItem {
	/**
	 * 初次通话状态数
	 */
	private int initNum;
	/**
	 * 通过状态数
	 */
	private int passNum;
	/**
	 * 审核中数目
	 */
	private int auditingNum;
	/**
	 * 不通过状态数
	 */
	private int rejectNum;

	/**
	 * Read from its own "total" key rather than summed from the four counts above, so it can
	 * differ from their sum.
	 */
	private int total;

	public AuditCount() {
	}

	public AuditCount(JSONObject object) {
		initNum = object.optInt("initNum");
		passNum = object.optInt("passNum");
		auditingNum = object.optInt("auditingNum");
		rejectNum = object.optInt("rejectNum");
		total = object.optInt("total");
	}

	public int getInitNum() {
		return initNum;
	}

	public int getPassNum() {
		return passNum;
	}

	public int getAuditingNum() {
		return auditingNum;
	}

	public int getRejectNum() {
		return rejectNum;
	}

	public int getTotal() {
		return total;
	}

	@Override
	public void fromJson(JSONObject json) {
		initNum = json.optInt("initNum");
		passNum = json.optInt("passNum");
		auditingNum = json.optInt("auditingNum");
		rejectNum = json.optInt("rejectNum");
		total = json.optInt("total");
	}

}
