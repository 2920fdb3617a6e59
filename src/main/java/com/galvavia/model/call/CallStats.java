/*
 * Holds call statistics from a JSON response: four integer totals plus a CallSummary breakdown of
 * the nested "call" object. The JSON constructor and fromJson read the same keys, so an instance
 * made with the no-arg constructor can be filled later through fromJson.
 */
package com.galvavia.model.call;

import org.json.JSONObject;

import com.galvavia.http.json.BaseItem;

public class CallStats implements BaseItem {
    private CallSummary callStateList;
    private int validNum;
    private int callNum;
    private int averageDuration;
    private int callDuration;

    public CallStats() {

    }

    public CallStats(JSONObject responseObject) {
        // CallSummary calls optInt on its argument directly, so the response must carry a "call"
        // object here and in fromJson.
        callStateList = new CallSummary(responseObject.optJSONObject("call"));
        // Missing or non-numeric totals come back as 0.
        validNum = responseObject.optInt("validNum");
        callNum = responseObject.optInt("callNum");
        averageDuration = responseObject.optInt("averageDuration");
        callDuration = responseObject.optInt("callDuration");
    }

    public CallSummary getCallStateList() {
        return callStateList;
    }

    public int getValidNum() {
        return validNum;
    }

    public int getCallNum() {
        return callNum;
    }

    public int getAverageDuration() {
        return averageDuration;
    }

    public int getCallDuration() {
        return callDuration;
    }

    @Override
    public void fromJson(JSONObject responseObject) {
        // Replaces every field, including a fresh CallSummary, so a repeated call leaves no
        // earlier values behind.
        callStateList = new CallSummary(responseObject.optJSONObject("call"));
        validNum = responseObject.optInt("validNum");
        callNum = responseObject.optInt("callNum");
        averageDuration = responseObject.optInt("averageDuration");
        callDuration = responseObject.optInt("callDuration");

    }
}
