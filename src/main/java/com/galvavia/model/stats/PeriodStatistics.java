package com.galvavia.model.stats;

import org.json.JSONObject;

/**
 * 统计周期内的平均值：日均通话分钟数、通话总数与达标数
 */
public class PeriodStatistics {
	private int averageMinutes;
	private int totalCalls;
	private int achieveNum;

	/**
	 * A null object keeps every value at zero.
	 */
	public PeriodStatistics(JSONObject o) {
		if (o != null) {
			averageMinutes = o.optInt("averageMinutes");
			totalCalls = o.optInt("totalCalls");
			achieveNum = o.optInt("achieveNum");
		}
	}

	public int getAverageMinutes() {
		return averageMinutes;
	}

	public int getTotalCalls() {
		return totalCalls;
	}

	public int getAchieveNum() {
		return achieveNum;
	}
}
