/*
 * Holds call totals for a summary: call count, billed minutes, connected calls, intent customer
 * count, average duration and per-intention counts. The JSONObject constructor and fromJson parse
 * the same keys, and the class can pass between Android components as a Parcelable.
 */
package com.galvavia.model.salescat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.galvavia.http.json.BaseItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryCall implements Parcelable, BaseItem {
	/**
	 * Starts empty and is replaced wholesale by the result of parseIntentions when a non-empty
	 * "intentions" string arrives.
	 */
	private Map<String, Integer> intentions = new HashMap<String, Integer>(); // 意向列表
	private int callTimes; // 呼叫次数
	private int feeMins; // 电话分钟数
	private int throughTimes; // 接通次数
	private int intentNum; // 意向客户数
	private int duration; // 平均通话时长




	/**
	* 通话次数
	**/
	public int getCallTimes() {
		return callTimes;
	}

	/**
	* 通话分钟数
	**/
	public int getFeeMins() {
		return feeMins;
	}

	/**
	* 接通次数
	* **/
	public int getThroughTimes() {
		return throughTimes;
	}

	/**
	 * 意向客户数
	 * */
	public int getIntentNum() {
		return intentNum;
	}

	/*
	* 平均通话时长
	* **/
	public int getDuration() {
		return duration;
	}

	public Map<String, Integer> getIntentions() {
		return intentions;
	}

	/**
	 * Parses a JSON object string into a key-to-Integer map and prints the map to standard output;
	 * for example, "{\"A\":3,\"B\":1}" gives {A=3, B=1}. Each value is cast to Integer, so a value
	 * such as 1.5 throws ClassCastException. Invalid JSON prints a stack trace and returns null,
	 * and the callers store that result as it is.
	 */
	public Map<String, Integer> parseIntentions(String intent) {
		try {
			JSONObject json=new JSONObject(intent);
			Map<String, Integer> jobji=new HashMap<>();
			Iterator iterator=json.keys();
			while(iterator.hasNext()){
				String key= (String) iterator.next();
				Integer  value= (Integer) json.get(key);
				jobji.put(key,value);
			}
			System.out.println(jobji);
			return jobji;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public SummaryCall() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the five ints in the same order that writeToParcel writes them, so changing one order
	 * without the other scrambles the values. Intentions are not part of the parcel and come back
	 * as an empty map.
	 */
	protected SummaryCall(Parcel in) {
		callTimes = in.readInt();
		feeMins = in.readInt();
		throughTimes = in.readInt();
		intentNum = in.readInt();
		duration = in.readInt();

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(callTimes);
		dest.writeInt(feeMins);
		dest.writeInt(throughTimes);
		dest.writeInt(intentNum);
		dest.writeInt(duration);

	}

	public static final Creator<SummaryCall> CREATOR = new Creator<SummaryCall>() {
		@Override
		public SummaryCall createFromParcel(Parcel in) {
			return new SummaryCall(in);
		}

		@Override
		public SummaryCall[] newArray(int size) {
			return new SummaryCall[size];
		}
	};

	public SummaryCall(JSONObject jsonObject){
		this.callTimes=jsonObject.optInt("callTimes");
		this.feeMins=jsonObject.optInt("feeMins");
		this.throughTimes=jsonObject.optInt("throughTimes");
		this.intentNum=jsonObject.optInt("intentNum");
		this.duration=jsonObject.optInt("duration");
        String s=jsonObject.optString("intentions");
        if(!TextUtils.isEmpty(s)){
            Map<String, Integer>intentionss=parseIntentions(s);
            this.intentions=intentionss;
        }


	}

	@Override
	public void fromJson(JSONObject json) {
		this.callTimes=json.optInt("callTimes");
		this.feeMins=json.optInt("feeMins");
		this.throughTimes=json.optInt("throughTimes");
		this.intentNum=json.optInt("intentNum");
		this.duration=json.optInt("duration");
		String s=json.optString("intentions");
		if(!TextUtils.isEmpty(s)){
			Map<String, Integer>intentionss=parseIntentions(s);
			this.intentions=intentionss;
		}

	}
}
