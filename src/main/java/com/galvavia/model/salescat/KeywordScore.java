/*
 * Holds a keyword with its score. A null JSON object leaves score at 0.0 and word null, while a
 * missing "score" key yields NaN.
 */
package com.galvavia.model.salescat;

import org.json.JSONObject;

public class KeywordScore {
	/**
	 * 分数
	 * **/
	private double score;
	/**
	 * 内容
	 * **/
	private String word;

	public double getScore() {
		return score;
	}

	public String getWord() {
		return word;
	}

	public KeywordScore(JSONObject json) {
		if(json==null){
			return;
		}
		score=json.optDouble("score");
		word=json.optString("word");
	}
}
