/*
 * One day's call count and total talk duration, read from the keys "calls" and "durations"; a null
 * object keeps both at zero.
 */
package com.galvavia.model.stats;

import org.json.JSONObject;

/**
 * 单日统计概况
 */

public class DailyCallStats {

	private int callCount = 0; // 电话总数
	private double durations = 0; // 通话总时长

	public DailyCallStats() {

	}

	public DailyCallStats(JSONObject o) {
		if (o != null) {
			callCount = o.optInt("calls");
			durations = o.optDouble("durations");
		}
	}

	public int getCallCount() {
		return callCount;
	}

	public double getDurations() {
		return durations;
	}

}
