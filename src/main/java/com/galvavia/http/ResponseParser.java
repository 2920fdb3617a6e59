/*
 * Turns a raw response into a result for requestAsyncParsed. It reads the body as JSON, decides
 * success from the success field and hands the full text to the wrapped parser on success. On
 * failure it records an error code and message, which CallbackDispatcher reads when it reports the
 * failure. The token error codes also log the user out.
 */
package com.galvavia.http;

import android.text.TextUtils;

import com.galvavia.http.callback.ResponseCallback;
import com.galvavia.http.callback2.ParserResponseCallback;
import com.galvavia.model.User;
import com.zzwx.log.Logger;

import okhttp3.Response;

import org.json.JSONObject;

public class ResponseParser<T> extends ParserResponseCallback<T> {

    public ResponseParser(com.galvavia.http.callback3.ResponseParser<T> parser, ResponseCallback<T> callback) {
        super(parser, callback);
    }

    @Override
    public T parseResponse(Response response) throws Exception {
        String responseText = response.body().string();
        Logger.e("url: " + response.request().url().toString());
        Logger.e("\n response: "+responseText);
        // A body that is not a JSON object throws here, and CallbackDispatcher reports that
        // exception as a failure.
        JSONObject jo = new JSONObject(responseText);
        boolean success;
        // A boolean field is used as is; otherwise the number 0 means success, so {"success":1}
        // fails, and a missing field counts as success because optInt returns 0.
        if (jo.opt("success") instanceof Boolean) {
            success = jo.optBoolean("success");
        } else {
            success = jo.optInt("success") == 0;
        }
        T result = null;
        if (success) {
            if (parser != null) {
                result = parser.parse(responseText);
            }
        } else {
            // The message is the error field when it is non-empty, otherwise the whole body text.
            String errorMessage = jo.optString("error");
            if (!TextUtils.isEmpty(errorMessage)) {
                responseText = errorMessage;
            }
            String errorCode = jo.optString("code");
            // TOKEN_EXPIRED maps to 5 and TOKEN_LOGOUT to 6; any other code gives -1, and only 5
            // and 6 log the user out.
            int code = -1;
            if ("TOKEN_EXPIRED".equals(errorCode)) {
                code = 5;
            } else if ("TOKEN_LOGOUT".equals(errorCode)) {
                code = 6;
            }
            setErrorCode(code);
            if (code == 5 || code == 6) {
                User.getInstance().logout();
            }
            setErrorMessage(responseText);
        }

        return result;
    }

}
