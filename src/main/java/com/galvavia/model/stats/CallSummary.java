package com.galvavia.model.stats;

import org.json.JSONObject;

/**
 * 通话目标：每日、每周的通话数与通话分钟数
 */
public class CallSummary {
	private int callsPerDay;
	private int minutesPerDay;
	private int callsPerWeek;
	private int minutesPerWeek;

	/**
	 * A null object keeps every target at zero.
	 */
	public CallSummary(JSONObject o) {
		if (o != null) {
			callsPerDay = o.optInt("callsPerDay");
			minutesPerDay = o.optInt("minutesPerDay");
			callsPerWeek = o.optInt("callsPerWeek");
			minutesPerWeek = o.optInt("minutesPerWeek");
		}
	}

	public int getCallsPerDay() {
		return callsPerDay;
	}

	public int getMinutesPerDay() {
		return minutesPerDay;
	}

	public int getCallsPerWeek() {
		return callsPerWeek;
	}

	public int getMinutesPerWeek() {
		return minutesPerWeek;
	}
}
