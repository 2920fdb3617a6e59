/*
 * Base for OkHttp response handlers. A subclass turns the Response into T in parseResponse and
 * receives results in onSuccess, or receives onFailure with the call and exception. The success
 * flag starts true and turns false only through setErrorMessage; setErrorCode leaves it unchanged.
 */
package com.galvavia.http.callback2;

import okhttp3.Call;
import okhttp3.Response;

public abstract class ResponseCallback<T> {

    protected boolean success = true;
    protected String errorMessage = null;
    protected int errorCode = -1;

    public boolean isSuccess(){
        return success;
    }

    /**
     * A no-op handler whose parse yields null, for callers that need a callback but ignore the
     * result.
     */
    public static ResponseCallback EMPTY = new ResponseCallback() {
        @Override
        public Object parseResponse(Response response) throws Exception {
            return null;
        }

        @Override
        public void onSuccess(Object o) {

        }

        @Override
        public void onFailure(Call call, Exception exception) {

        }
    };

    protected void setErrorMessage(String errorMessage){
        success = false;
        this.errorMessage = errorMessage;
    }
    public String getErrorMessage(){
        return errorMessage;
    }
    protected void setErrorCode(int errorCode){
        this.errorCode = errorCode;
    }
    public int getErrorCode(){
        return  errorCode;
    }
    public abstract T parseResponse(Response response) throws Exception;

    public void onStart() {}

    /**
     * 解析成功后的回调
     * @param t 通过{@link #parseResponse(Response)}方法解析出来的结果
     */
    public abstract void onSuccess(T t);

    /**
     * when request is fail ,the method will be called
     */
    public abstract void onFailure(Call call, Exception e);
}
