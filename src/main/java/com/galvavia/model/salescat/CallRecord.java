/*
 * Maps one call-record JSON object onto flat fields: phone number, category, call status,
 * recording links, intent data, timing and ownership. The JSONObject constructor and fromJson
 * share the same parsing, so a later fromJson call overwrites every field. Only some of the fields
 * have getters; the rest are kept but not exposed.
 */
package com.galvavia.model.salescat;

import com.galvavia.http.json.BaseItem;

import org.json.JSONObject;

public class CallRecord implements BaseItem {
	/**
	 * 电话号码
	 */
	private String tel;
	/**
	 * 客户分类
	 */
	private String category;
	/**
	 * 通话状态
	 */
	private int status;

	/**
	 * 录音url
	 */
	private String url;
	/**
	 * 录音id
	 */
	private String recordId;
	/**
	 * 客户备注
	 */
	private String intentComment;
	/**
	 * 客户名称,意向
	 */
	private String intentName;
	/**
	 * 通话时长
	 */
	private int duration;
	/**
	 * 推送状态
	 */
	private int pushState;
	private String ssurl;
	/**
	 * 通话开始时间
	 */
	private String startTime;

	private String contact;
	private long scene;
	private String prev;
	private int times;
	private String secondaryTel;
	private String next;
	private long owner;
	private long receiver;
	/**
	 * 领取状态, 0 未领取
	 */
	private int claimState;
	private String task;
	private String entname;
	
	
	

	public int getPushState() {
		return pushState;
	}

	public int getDuration() {
		return duration;
	}

	public String getIntentComment() {
		return intentComment;
	}

	public CallRecord() {}

	/**
	 * Requires a non-null object, because fromJson calls its opt methods without a null check.
	 */
	public CallRecord(JSONObject object) {
		fromJson(object);
	}

	public String getRecordId() {
		return recordId;
	}

	public String getTel() {
		return tel;
	}

	public String getUrl() {
		return url;
	}

	public int getStatus() {
		return status;
	}

	public String getSsurl() {
		return ssurl;
	}

	public String getCategory() {
		return category;
	}

	public String getNext() {
		return next;
	}

	public String getEntname() {
		return entname;
	}

	public long getOwner() {
		return owner;
	}

	public long getReceiver() {
		return receiver;
	}
	public int getClaimState() {
		return claimState;
	}

	/**
	 * Every key is read with an opt method, so an absent key gives an empty string for text fields
	 * and 0 for numbers instead of throwing. The record id comes from the "_id" key and the
	 * category from "cate".
	 */
	@Override
	public void fromJson(JSONObject object) {

		intentComment = object.optString("intentComment");
		tel = object.optString("tel");
		url = object.optString("url");
		recordId = object.optString("_id");
		intentName= object.optString("intentName");
		category= object.optString("cate");
		duration=object.optInt("duration");
		pushState=object.optInt("pushState");
		status=object.optInt("status");
		ssurl=object.optString("ssurl");
		startTime=object.optString("startTime");
		task=object.optString("task");
		contact=object.optString("contact");
		scene=object.optLong("scene");
		prev=object.optString("prev");
		times=object.optInt("times");
		secondaryTel=object.optString("tel");
		next=object.optString("next");
		entname=object.optString("entname");
		owner=object.optLong("owner");
		receiver=object.optLong("receiver");
		claimState=object.optInt("claimState");

	}

}
