/*
 * Flat record of one employee's, or the company's, call statistics plus account details, copied
 * field by field from a JSON object. Every numeric value is read with optInt, so absent keys
 * become 0 and fractional values are truncated. The key "id" is stored in uniqueId, which has no
 * getter.
 */
package com.galvavia.model.stats;

import org.json.JSONObject;

public class EmployeeInfo {

	private String phone;
	private int validNum; // 有效电话
	private long uniqueId;
	private int callNum;
	private int clients;
	private int customerNum;
	private int callRate; // 接通率
	private int saleTotal;
	private int averageDuration;
	/**
	 * Total duration, as opposed to averageDuration.
	 */
	private int duration; // 总的

	// 账号信息
	private String name; // 姓名
	private String headIcon; // 头像
	private String department; // 部门
	private String job; // 职位

	public int getClients() {
		return clients;
	}

	public int getCustomerNum() {
		return customerNum;
	}

	public int getSaleTotal() {
		return saleTotal;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public String getDepartment() {
		return department;
	}

	public String getJob() {
		return job;
	}

	public EmployeeInfo() {

	}

	/**
	 * The object must not be null; CompanyStats calls this only with non-null rows.
	 */
	public EmployeeInfo(JSONObject o) {
		phone = o.optString("phone");
		validNum = o.optInt("validNum");
		uniqueId = o.optLong("id");
		callNum = o.optInt("callNum");
		clients = o.optInt("clients");
		customerNum = o.optInt("customerNum");
		callRate = o.optInt("callRate");
		saleTotal = o.optInt("saleTotal");
		averageDuration = o.optInt("averageDuration");
		duration = o.optInt("duration");
		name = o.optString("name");
		headIcon = o.optString("headIcon");
		department = o.optString("department");
		job = o.optString("job");
	}

	public String getPhone() {
		return phone;
	}

	public int getValidNum() {
		return validNum;
	}

	public int getCallNum() {
		return callNum;
	}

	public int getCallRate() {
		return callRate;
	}

	public int getAverageDuration() {
		return averageDuration;
	}

	public int getDuration() {
		return duration;
	}

	public String getName() {
		return name;
	}

}
