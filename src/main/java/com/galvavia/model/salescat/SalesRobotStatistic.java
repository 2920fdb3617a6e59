/*
 * Keeps the device counts and call summary for a robot overview, parsed from a status JSON object
 * and exposed through the overview interface's getters. The JSONObject constructor and
 * updateFromJson apply the same rules. Most keys overwrite their field only when present, so an
 * update can carry just the changed counts. The "error" and "simError" keys are always rewritten
 * and fall back to 0 when absent.
 */
package com.galvavia.model.salescat;

import com.galvavia.display.IRobotOverviewDisplayable;

import org.json.JSONObject;

public class SalesRobotStatistic implements IRobotOverviewDisplayable {
	/**
	 * 拥有的话机数
	 * */
	private int phoneCount;
	/**
	 * 执行的任务数
	 * */
	private int runningTaskCount;
	private int addedCount;
	private int capacity;
	private int offlineCount;
	private int callingCount;
	private int idleCount;
    private int warnCount;
	private int errorCount;
	private int simErrorCount;
    private int disabledCount;
    /**
     * Replaced, not merged, whenever a "summary" key arrives, and stays null until one does.
     */
    private SummaryCall summary;


    public SummaryCall getSummary() {
        return summary;
    }

    /**
     * Taken from the "added" key, not from capacity or phoneCount.
     */
    @Override
	public int getTotal() {
		return addedCount;
	}

	/**
	 * Sums the calling, idle, error and simError counts; for example, 3 calling, 5 idle, 1 error
	 * and 0 simError give 9.
	 */
	@Override
	public int getOnline() {
		return callingCount + idleCount + errorCount+ simErrorCount;
	}

	@Override
	public int getBusy() {
		return callingCount;
	}

	@Override
	public int getIdle() {
		return idleCount;
	}

	@Override
	public int getOffline() {
		return errorCount;
	}

	@Override
	public int getTaskCount() {
		return simErrorCount;
	}
	@Override
	public int getErrorCount() {
		return disabledCount;
	}
	
	public SalesRobotStatistic() {
		super();
	}

	/**
	 * Requires a non-null object. Fields whose key is missing keep their default of 0 or null.
	 */
	public SalesRobotStatistic(JSONObject object) {
        if(object.has("warn")){
            warnCount=object.optInt("warn");
        }
		if(object.has("disabled")){
            disabledCount=object.optInt("disabled");
        }
		if(object.has("summary")){
            summary=new SummaryCall(object.optJSONObject("summary"));
        }
		if(object.has("phoneCount")){
            phoneCount=object.optInt("phoneCount");
        }
        if(object.has("runningTaskCount")){
            runningTaskCount=object.optInt("runningTaskCount");
        }
        if(object.has("added")){
            addedCount= object.optInt("added");
        }
        if(object.has("capacity")){
            capacity = object.optInt("capacity");
        }
        if(object.has("offline")){
            offlineCount = object.optInt("offline");
        }
        if(object.has("calling")){
            callingCount = object.optInt("calling");
        }
        if(object.has("idle")){
            idleCount = object.optInt("idle");
        }
		// Unlike the guarded keys above, these two are read unconditionally, so a missing key
		// resets them to 0.
		errorCount = object.optInt("error");
		simErrorCount = object.optInt("simError");
	}

	@Override
	public void updateFromJson(JSONObject object) {
        if(object.has("warn")){
            warnCount=object.optInt("warn");
        }
        if(object.has("disabled")){
            disabledCount=object.optInt("disabled");
        }
        if(object.has("summary")){
            summary=new SummaryCall(object.optJSONObject("summary"));
        }
        if(object.has("phoneCount")){
            phoneCount=object.optInt("phoneCount");
        }
        if(object.has("runningTaskCount")){

            runningTaskCount=object.optInt("runningTaskCount");
        }
        if(object.has("added")){
            addedCount= object.optInt("added");
        }
        if(object.has("capacity")){
            capacity = object.optInt("capacity");
        }
        if(object.has("offline")){
            offlineCount = object.optInt("offline");
        }
        if(object.has("calling")){
            callingCount = object.optInt("calling");
        }
        if(object.has("idle")){
            idleCount = object.optInt("idle");
        }
        // These two are reset to 0 by any update that lacks their keys, whereas the guarded counts
        // above keep their previous values. For example, an update of {"idle":4} sets idleCount to
        // 4 and sets errorCount and simErrorCount to 0.
        errorCount = object.optInt("error");
        simErrorCount = object.optInt("simError");
	}

	@Override
	public Object getKey() {
		return getDescription();
	}

	public String getDescription() {

		return "";
	}

}
