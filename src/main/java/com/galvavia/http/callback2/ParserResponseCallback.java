/*
 * Connects a ResponseParser to a listener. The body is read as text and parsed; a null result
 * marks this callback failed and keeps the raw body as the error message. Success is forwarded to
 * the listener's onSuccess and failures to its onError, and either the parser or the listener may
 * be null.
 */
package com.galvavia.http.callback2;

import android.util.Log;

import com.galvavia.http.callback3.ResponseParser;

import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Response;

public class ParserResponseCallback<T> extends ResponseCallback<T> {

    protected com.galvavia.http.callback.ResponseCallback<T> listener;
    protected ResponseParser<T> parser;

    public ParserResponseCallback(ResponseParser<T> parser,com.galvavia.http.callback.ResponseCallback<T> listener) {
        this.parser = parser;
        setListener(listener);
    }

    public ParserResponseCallback setListener(com.galvavia.http.callback.ResponseCallback<T> listener){
        this.listener = listener;
        return this;
    }

    @Override
    public T parseResponse(Response response) throws Exception {
        // 解析响应数据, 解析失败时将原始响应保存为错误信息
        String data = response.body().string();
        Log.d("OnProcessParserCallback", "response: " + data);
        T receive = null;
        if(parser!=null){
            receive = parser.parse(data);
        }
        // A null parser and a failed parse both end here, so the whole raw body becomes the error
        // message and isSuccess turns false.
        if(receive==null){
            setErrorMessage(data);
        }
        return receive;
    }

    @Override
    public void onFailure(Call call, Exception e) {
        // 如果方法失败的回调,将调用带有错误消息的onError方法
        e.printStackTrace();
        if(listener!=null){
            int code = -1;
            // An unresolvable host maps to -1006 and every other exception to -1; errorCode itself
            // is not changed.
            if(e instanceof UnknownHostException){
                code = -1006;
            }
            listener.onError(code,e.getLocalizedMessage());
        }
    }

    @Override
    public void onSuccess(T response) {
        // 如果解析成功, 将调用onSuccess的回调方法
        if(listener!=null){
            listener.onSuccess(response);
        }
    }
}
