/*
 * Interprets a parsed JSON envelope for a RequestListener. When "success" is true, the "data"
 * object goes to the onData hook and the listener gets onFinish; otherwise the listener gets
 * onError(-1, message). Transport failures are always reported as -1005 with a fixed text.
 */
package com.galvavia.http.json;

import android.text.TextUtils;

import com.galvavia.http.callback2.JsonResponseCallback;
import com.galvavia.http.callback.RequestListener;
import com.zzwx.log.Logger;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Json 结果集回调
 */

public class JsonResultCallback extends JsonResponseCallback {

    private RequestListener listener;

    public JsonResultCallback(final RequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(Object response) {
        // The cast holds because the inherited parseResponse returns a JSONObject.
        handleResponse((JSONObject) response);
    }

    public void handleResponse(JSONObject response) {
        Logger.e("\n response: " + response.toString());
        final boolean isSuccess = response.optBoolean("success");

        if (isSuccess) {
            onData(response.optJSONObject("data"));
            if (listener != null)
                listener.onFinish();
        } else {
            if (listener != null) {
                String errorMsg = response.optString("error");
                // optString gives an empty string for a missing key, so a missing or blank error
                // falls back to the default text.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "数据获取失败!";
                }
                listener.onError(-1,errorMsg);
            }
        }
    }

    protected void onData(JSONObject data){}

    @Override
    public void onFailure(Call call, Exception e) {
        if (listener != null) {
            listener.onError(-1005, "请求服务器时遇到一个错误");
        }
    }
}
