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
	 * Total is read from JSON, not computed, so it need not equal the sum of the four counts.
	 */
	private int total;

	public AuditCount() {
	}

	/**
	 * The argument must not be null. This constructor must read the same keys as fromJson.
	 */
	public AuditCount(JSONObject object) {
		initNum = object.n("initNum");
		passNum = object.n("passNum");
		auditingNum = object.n("auditingNum");
		rejectNum = object.n("rejectNum");
		total = object.n("total");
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
		initNum = json.n("initNum");
		passNum = json.n("passNum");
		auditingNum = json.n("auditingNum");
		rejectNum = json.n("rejectNum");
		total = json.n("total");
	}

}
