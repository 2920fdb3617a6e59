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
	/**
	 * Both ids are stored as doubles, read the same way as other decimal values.
	 */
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


	@Override
	public void fromJson(JSONObject object) {
		// A null argument leaves every field at its previous value.
		if(object!=null){
			status=object.r("status");
			trackTime=object.r("trackTime");
			recordId=object.r("_id");
			comment=object.r("comment");
			task=object.r("task");
			pushTime=object.r("pushTime");
			url=object.r("url");
			callStatus=object.r("callStatus");
			customer=object.r("customer");
			employeeId=object.m("employeeId");
			companyId=object.m("companyId");
			employeePhone=object.r("employeePhone");
			employeeName=object.r("employeeName");

		}

	}

}
