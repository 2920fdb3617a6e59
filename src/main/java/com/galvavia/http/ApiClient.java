/*
 * Wraps HttpClient as a shared client with a 30-second timeout and a network check. It offers
 * asynchronous calls through enqueue and synchronous calls whose body text goes through a
 * callback3.ResponseParser. requestAsyncParsed first wraps the parser and callback in
 * ResponseParser, so the JSON success flag decides between success and error. requestString posts
 * a form built by buildRequest, while requestParsed sends a GET through execute. Every public
 * method except requestParsed sets the shared tag to the url before building, so that url tags
 * this request and later ones until the tag changes.
 */
package com.galvavia.http;

import com.galvavia.common.BaseApplication;
import com.galvavia.http.callback.ResponseCallback;
import com.galvavia.http.request.HttpClient;
import com.galvavia.http.request.RequestParams;
import com.zzwx.log.Logger;
import com.zzwx.utils.DateFormatUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public class ApiClient extends HttpClient {

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static ApiClient instance;

    /**
     * The instance is checked once without the lock and again inside it, so only the first callers
     * pay for synchronizing.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * The 30 is in seconds and becomes both the connect and read timeout; enqueue asks the checker
     * before each asynchronous request and fails fast when it reports no network.
     */
    public ApiClient() {
        super(30);
        setNetworkChecker(new NetworkChecker() {
            @Override
            public boolean isNetworkAvailable() {
                return DateFormatUtils.isNetworkConnected(BaseApplication.getInstance());
            }
        });
    }


    public <T> void requestAsync(String url, RequestParams params, com.galvavia.http.callback2.ResponseCallback<T> callback) {
        Logger.e("url: " + url);
        // params.toString goes through getParams, so for CommonParams this logging line already
        // stamps the time, hash, version and token into the map.
        Logger.e("params: " + params.toString());
        setTag(url);
        enqueue(url, params, callback);
    }


    public <T> void requestAsyncParsed(String url, RequestParams params, com.galvavia.http.callback3.ResponseParser<T> parser, ResponseCallback<T> callback) {
        Logger.e("url: " + url);
        Logger.e("params: " + params.toString());
        // The wrapper reads the JSON success flag before the parser sees the text, and
        // CallbackDispatcher then sees a failed flag as an error.
        com.galvavia.http.callback2.ResponseCallback<T> responseCallback = new ResponseParser<>(parser, callback);
        setTag(url);
        enqueue(url, params, responseCallback);

    }

    /**
     * Sends the POST built by buildRequest and blocks; an IOException from the network propagates
     * to the caller, unlike requestParsed.
     */
    private <T> T executeParsed(String url, RequestParams params, com.galvavia.http.callback3.ResponseParser<T> parser) throws IOException {
        setTag(url);
        Response response = executeRaw(url, params);
        return parseResponse(response, parser);
    }


    /**
     * Executes the request synchronously and returns the response body as text.
     */
    public String requestString(String url, RequestParams params) throws IOException {
        // Identity parser, so the result is the raw body text, or null when parseResponse skips
        // the body.
        com.galvavia.http.callback3.ResponseParser<String> parser = new com.galvavia.http.callback3.ResponseParser<String>() {
            @Override
            public String parse(String responseText) {
                return asString(responseText);
            }

            public String asString(String responseText) {
                return responseText;
            }
        };
        setTag(url);
        Logger.e("url: " + url);
        Logger.e("params: " + params.toString());
        return executeParsed(url, params, parser);
    }

    /**
     * Sends a GET with the params as a query string, with no tag set and no network check; a
     * network error is swallowed by execute, so the result is then null.
     */
    public <T> T requestParsed(String url, RequestParams params, com.galvavia.http.callback3.ResponseParser<T> parser) {
        Response response = execute(url, params);
        return parseResponse(response, parser);
    }

    /**
     * Returns null for a missing response or when its code is between 400 and 599. If reading the body
     * fails, the parser receives null text.
     */
    private <T> T parseResponse(Response response, com.galvavia.http.callback3.ResponseParser<T> parser) {
        T result = null;
        // Any code outside 400 to 599, for example 200 or 304, has its body read and parsed.
        if (response != null && !(response.code() >= 400 && response.code() <= 599)) {
            String responseText = null;
            try {
                // ResponseBody.string reads the whole body into memory and closes it, which also
                // frees the connection.
                responseText = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.info("==>response block url: " + response.request().url().toString());
            Logger.debug("==>response: " + responseText);
            if (parser != null) {
                result = parser.parse(responseText);
            }
        } else if (response != null) {
            // An error response is closed without reading, so its connection goes back to the
            // pool.
            response.close();
        }
        return result;
    }

    /**
     * Unlike enqueue, this path checks neither the url nor the network, so those failures surface
     * as exceptions from OkHttp.
     */
    private Response executeRaw(String url, RequestParams params) throws IOException {
        Request request = buildRequest(url, params);
        return client.newCall(request).execute();
    }
}
