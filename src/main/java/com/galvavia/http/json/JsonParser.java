package com.galvavia.http.json;

import org.json.JSONObject;

/**
 * <p>
 * JOSN解析类
 * <pre>
 *     {
 *      success : true, // 如果success为true, {@link SingleParser#parse(String)} 将从
 *                      // json数据中取出data数据 {@link SingleParser#parseData(JSONObject)}方法返回的结果
 *      error: "Login Fail",  // 如果success为false, 返回null
 *      data: {
 *          // 1.将Data数据解析为一个User Bean
 *      }
 *     }
 * </pre>
 * </p>
 * @param <T>
 */
public abstract class JsonParser<T> extends SingleParser<T> {

    /**
     * SingleParser calls getDataObject and parseData only when this returns true.
     */
    @Override
    protected boolean checkSuccess(JSONObject jsonObject) {
        // 该处检查success是否为true.
        return jsonObject.optBoolean("success");
    }

    @Override
    protected JSONObject getDataObject(JSONObject jsonObject) {
        return jsonObject.optJSONObject("data");
    }

    /**
     * 得到json数据对象，然后进行解析
     */
    @Override
    protected abstract T parseData(JSONObject dataObject);
}
