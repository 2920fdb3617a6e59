/*
 * Holds one tracking entry for a task: its status, times, comment, recording url, call status,
 * customer and the employee involved. The entry is parsed from JSON by fromJson, which the
 * JSONObject constructor calls.
 */
package com.galvavia.model.salescat;

import com.galvavia.http.json.BaseItem;

import org.json.JSONObject;

public class TaskTrack implements BaseItem{

	private String status;
	private String trackTime;
	private String recordId;
	private String comment;
	private String task;
	private String pushTime;
	private String url;
	private String callStatus;
	private String customer;
	private double employeeId;
	private double companyId;
	private String employeePhone;
	private String employeeName;

	public TaskTrack(){
	}

	public TaskTrack(JSONObject object){
		fromJson(object);
	}

	public String getStatus() {
		return status;
	}

	public String getTrackTime() {
		return trackTime;
	}

	public String getComment() {
		return comment;
	}

	public String getPushTime() {
		return pushTime;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public String getEmployeePhone() {
		return employeePhone;
	}


	/**
	 * A null object leaves every field at its default. Otherwise missing strings become empty, the
	 * record id comes from "_id", and the numeric employeeId and companyId become NaN when absent
	 * because they are read with optDouble.
	 */
	@Override
	public void fromJson(JSONObject object) {
		if(object!=null){
			status=object.optString("status");
			trackTime=object.optString("trackTime");
			recordId=object.optString("_id");
			comment=object.optString("comment");
			task=object.optString("task");
			pushTime=object.optString("pushTime");
			url=object.optString("url");
			callStatus=object.optString("callStatus");
			customer=object.optString("customer");
			employeeId=object.optDouble("employeeId");
			companyId=object.optDouble("companyId");
			employeePhone=object.optString("employeePhone");
			employeeName=object.optString("employeeName");

		}

	}

}
