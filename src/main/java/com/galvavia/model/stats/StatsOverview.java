/*
 * Home-page statistics built from JSON: today's counts, the number of days used, a period average,
 * a call target and a list of app links. The nested objects are handed to DailyCallStats,
 * PeriodStatistics and CallSummary, each given a sub-object that may be null. The JSON constructor
 * and fromJson read links from different shapes. The constructor looks under "url" and then "app",
 * while fromJson treats "url" itself as the array or single object.
 */
package com.galvavia.model.stats;

import com.galvavia.http.json.BaseItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页统计的数据
 * 
 */
public class StatsOverview implements BaseItem {
	private DailyCallStats today;
	/**
	 * Starts at 1 only for the empty constructor; parsing overwrites it with 0 when "useDays" is
	 * absent.
	 */
	private int useDays = 1;
	private PeriodStatistics average;
	private CallSummary callTarget;
	private ArrayList<AppLink> urls;

	public StatsOverview() {

	}

	public StatsOverview(JSONObject o) {
		// DailyCallStats accepts a null sub-object, but o itself must be non-null.
		today = new DailyCallStats(o.optJSONObject("today"));
		useDays = o.optInt("useDays");
		average = new PeriodStatistics(o.optJSONObject("average"));
		callTarget = new CallSummary(o.optJSONObject("callTarget"));
		urls = new ArrayList<AppLink>();
		JSONObject appList = o.optJSONObject("url");
		if (appList != null) {
			JSONArray array = appList.optJSONArray("app");
			if (array != null) {
				int len = array.length();
				for (int i = 0; i < len; i++) {
					JSONObject itemRow = array.optJSONObject(i);

					if (itemRow != null) {
						AppLink t = new AppLink(itemRow);
						urls.add(t);
					}
				}
			} else {
				JSONObject itemRow = appList.optJSONObject("app");
				if (itemRow != null) {
					AppLink t = new AppLink(itemRow);
					urls.add(t);
				}
			}
		}
	}

	public DailyCallStats getToday() {
		return today;
	}

	public int getUseDays() {
		return useDays;
	}

	public PeriodStatistics getAverage() {
		return average;
	}

	public CallSummary getCallTarget() {
		return callTarget;
	}

	public ArrayList<AppLink> getUrls() {
		return urls;
	}

	@Override
	public void fromJson(JSONObject o) {
		today = new DailyCallStats(o.optJSONObject("today"));
		useDays = o.optInt("useDays");
		average = new PeriodStatistics(o.optJSONObject("average"));
		callTarget = new CallSummary(o.optJSONObject("callTarget"));
		urls = new ArrayList<AppLink>();
		JSONArray array = o.optJSONArray("url");
		if (array != null) {
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject itemRow = array.optJSONObject(i);

				if (itemRow != null) {
					AppLink t = new AppLink(itemRow);
					urls.add(t);
				}
			}
		} else {
			JSONObject itemRow = o.optJSONObject("url");
			if (itemRow != null) {
				AppLink t = new AppLink(itemRow);
				urls.add(t);
			}
		}

	}

}
