/*
 * Builds and runs OkHttp requests from RequestParams and delivers asynchronous results to
 * ResponseCallback implementations. buildRequest always produces a POST: multipart when files are
 * present, a url-encoded form otherwise. buildGetRequest and execute send the params as a query
 * string instead. enqueue checks the url and the network before building, and CallbackDispatcher
 * turns HTTP errors, parse outcomes and transport failures into onSuccess or onFailure calls
 * posted to a looper. A shared tag labels built requests so cancel can find them, and a static
 * table of hex prefixes gives byte uploads an extension and mime type.
 */
package com.galvavia.http.request;

import android.accounts.NetworkErrorException;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.galvavia.http.exception.DMHttpException;
import com.galvavia.http.callback2.ResponseCallback;
import com.galvavia.http.util.BasicNameValuePair;
import com.galvavia.http.util.UrlEncodedUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ConnectionPool;

public class HttpClient {
    /**
     * Built once in the constructor; every request from this object shares its timeouts,
     * connection pool and dispatcher.
     */
    protected OkHttpClient client;
    /**
     * Main-thread handler, used by CallbackDispatcher when the enqueuing thread has no looper.
     */
    protected Handler handler;
    private NetworkChecker networkChecker;
    /**
     * One value for the whole client, so whichever setTag ran last before a build labels that
     * request.
     */
    private String tag;

    public interface NetworkChecker {
        boolean isNetworkAvailable();
    }

    public HttpClient(long timeout) {
        this(null, null, timeout);
    }

    /**
     * A null socket factory or pool leaves the OkHttp defaults; a timeout below 1 becomes 60
     * seconds, so 0 gives 60 while 30 stays 30.
     */
    public HttpClient(SSLSocketFactory sslSocketFactory, ConnectionPool pool, long timeout) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (sslSocketFactory != null) {
            builder.sslSocketFactory(sslSocketFactory);
        }
        if (pool != null) {
            builder.connectionPool(pool);
        }
        if (timeout < 1) {
            timeout = 60;
        }
        client = builder.connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .build();
        handler = new Handler(Looper.getMainLooper());
    }

    public HttpClient setNetworkChecker(NetworkChecker networkChecker) {
        this.networkChecker = networkChecker;
        return this;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Request buildRequest(String url, RequestParams params) {
        Request.Builder request = new Request.Builder();
        // Each header goes in with addHeader, so values already on the builder are kept rather
        // than replaced.
        if (params != null && params.getHeaders() != null && !params.getHeaders().isEmpty()) {
            for (Map.Entry<String, String> entry : params.getHeaders().entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }

        FormBody.Builder postFormBuilder = null;
        if (params != null && params.hasFiles()) {
            // Form fields are added first, then one part per file entry, all in one
            // multipart/form-data body.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params.hasParams()) {
                for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            for (Map.Entry<String, RequestFile> entry : params.getFiles().entrySet()) {
                RequestFile requestFile = entry.getValue();
                if (requestFile != null) {
                    MediaType MEDIA_TYPE = resolveMediaType(requestFile);
                    String filename = null;
                    // An explicit file name is trimmed and takes precedence over names taken from
                    // the file or generated.
                    if (!TextUtils.isEmpty(requestFile.getFilename()))
                        filename = requestFile.getFilename().trim();
                    // An existing file takes precedence over bytes; an entry with neither an
                    // existing file nor non-empty bytes is skipped without any error.
                    if ((requestFile.getFile() != null) && (requestFile.getFile().exists())) {
                        File file = requestFile.getFile();
                        if (TextUtils.isEmpty(filename)) {
                            filename = file.getName();
                        }
                        RequestBody fileBody = RequestBody.create(MEDIA_TYPE, file);
                        builder.addFormDataPart(entry.getKey(), filename, fileBody);
                    } else if ((requestFile.getBytes() != null) && (requestFile.getBytes().length > 0)) {
                        if (TextUtils.isEmpty(filename)) {
                            // Byte uploads without a name get a random UUID, plus the detected
                            // extension in lower case when the signature table matches.
                            String type = detectExtension(requestFile.getBytes());
                            filename = UUID.randomUUID().toString();
                            if (type != null)
                                filename += ("." + type.toLowerCase());
                        }
                        RequestBody fileBody = RequestBody.create(MEDIA_TYPE, requestFile.getBytes());
                        builder.addFormDataPart(entry.getKey(), filename, fileBody);
                    }
                }
            }
            request.method("POST", builder.build());
        } else {
            if (params != null && params.hasParams()) {
                postFormBuilder = new FormBody.Builder();
                for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                    postFormBuilder.add(entry.getKey(), entry.getValue());
                }
            }
            if (postFormBuilder != null) {
                request.method("POST", postFormBuilder.build());
            } else {
                // With no params and no files the request is still a POST, with an empty form
                // body.
                request.post(new FormBody.Builder().build());
            }
        }
        // A tag set through setTag is used as is. Without one, each request is tagged with its
        // own url.
        String requestTag = tag;
        if (requestTag == null) {
            requestTag = url;
        }
        return request.url(url)
                .tag(requestTag)
                .build();
    }

    /**
     * For an existing file, a given mime type is used, or a guess from the file name when none is
     * given or it fails to parse. For bytes, a given type is used, or else the detected extension
     * mapped through MimeTypeMap. Anything unresolved ends as application/octet-stream.
     */
    private MediaType resolveMediaType(RequestFile requestFile) {
        MediaType MEDIA_TYPE = null;
        if (requestFile != null) {
            File file = requestFile.getFile();
            if (file != null && file.exists()) {
                boolean specify = !TextUtils.isEmpty(requestFile.getMimeType());
                String type = specify ? requestFile.getMimeType() : guessMimeType(file);
                MEDIA_TYPE = MediaType.parse(type);
                if (specify && MEDIA_TYPE == null) {
                    MEDIA_TYPE = MediaType.parse(guessMimeType(file));
                }
            } else if (requestFile.getBytes() != null && requestFile.getBytes().length > 0) {
                boolean specify = !TextUtils.isEmpty(requestFile.getMimeType());
                String type = specify ? requestFile.getMimeType() : null;
                if (type == null) {
                    String extension = detectExtension(requestFile.getBytes());
                    if (extension != null) {
                        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    }
                    if (type == null) {
                        type = "application/octet-stream";
                    }
                }
                MEDIA_TYPE = MediaType.parse(type);
                if (specify && MEDIA_TYPE == null && file != null) {
                    MEDIA_TYPE = MediaType.parse(guessMimeType(file));
                }
            }
        }
        if (MEDIA_TYPE == null) {
            MEDIA_TYPE = MediaType.parse("application/octet-stream");
        }
        return MEDIA_TYPE;
    }


    /**
     * Leaves the method at the builder's default GET and puts params into the url; the tag field
     * goes in unchanged and may be null.
     */
    protected Request buildGetRequest(String url, RequestParams params) {
        Request.Builder request = new Request.Builder();
        if (params != null && params.getHeaders() != null && !params.getHeaders().isEmpty()) {
            for (Map.Entry<String, String> entry : params.getHeaders().entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return request.url(buildUrl(url, params))
                .tag(tag)
                .build();
    }

    /**
     * An IOException is printed and turned into a null return, so callers must handle null and
     * close any response they receive.
     */
    public Response execute(String url, RequestParams params)  {
        Request request = buildGetRequest(url, params);
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Rejects an empty url, then a reported lack of network, then a build error, each through
     * onFailure with a null call; only after all three does the call go to OkHttp.
     */
    protected <T> void enqueue(String url, RequestParams params, ResponseCallback<T> callback) {
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure(null, new RuntimeException("URL should not be null"));
            }
            return;
        }
        if (networkChecker != null && !networkChecker.isNetworkAvailable()) {
            if (callback != null) {
                // Fixed message text for the no-network case; the exception type lets callers tell
                // it apart.
                callback.onFailure(null, new NetworkErrorException("\u7f51\u7edc\u8fde\u63a5\u5f02\u5e38!"));
            }
            return;
        }
        Request request;
        try {
            request = buildRequest(url, params);
        } catch (IllegalStateException e) {
            if (callback != null) {
                callback.onFailure(null, e);
            }
            return;
        }
        // The dispatcher is created on the calling thread, which fixes the looper that later
        // receives the results.
        client.newCall(request).enqueue(new CallbackDispatcher(callback));
    }

    protected String buildUrl(String url, RequestParams params) {
        // For example, url "base" with a=1 becomes "base?a=1"; null or empty params leave the url
        // unchanged, and pair order follows the params map.
        if (params != null && params.getParams() != null && !params.getParams().isEmpty()) {
            ArrayList<BasicNameValuePair> paramList = new ArrayList<BasicNameValuePair>();
            for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                paramList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            return appendQuery(url, paramList);
        }
        return url;
    }

    /**
     * The tag must be non-null since it is the receiver of equals; both waiting and in-flight
     * calls whose request tag equals it are cancelled.
     */
    public void cancel(String tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * If this does not resolve or detect the mime type of the file, <br />
     * <b>application/octet-stream</b> is returned.
     *
     * @param file The File object to detect the mime type for.
     * @return A string representing the mime type.
     */
    private String guessMimeType(File file) {
        // The file name map is tried first, then MimeTypeMap by extension, then the octet-stream
        // fallback.
        String type = URLConnection.getFileNameMap().getContentTypeFor(file.getAbsolutePath());
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(file));
        }
        if (type == null) {
            type = "application/octet-stream";
        }
        return type;
    }

    /**
     * "a.tar.gz" gives "gz", while "noext" and ".hidden" give an empty string because a dot at
     * index 0 does not count.
     */
    private static String getFileExtension(File f) {
        String ext = "";
        String fileName = f.getName();
        int index = fileName.lastIndexOf(".");
        if (index != -1 && index != 0) {
            ext = fileName.substring(index + 1);
        }
        return ext;
    }

    /**
     * Each byte becomes two lowercase hex digits, so 0x0A gives "0a" and 0xFF gives "ff"; null or
     * empty input returns null.
     */
    private static String bytesToHex(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return null;
        }
        for (byte aSrc : src) {
            int v = aSrc & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    private static String detectExtension(byte[] bytes) {
        String strFileContent = String.valueOf(bytesToHex(bytes));
        for (Map.Entry<String, String> sig : MIME_SIGNATURES.entrySet()) {
            String magic = sig.getValue();
            // The hex is upper-cased because bytesToHex emits lowercase while the table keys are
            // uppercase; the first match in HashMap iteration order wins.
            if (strFileContent.toUpperCase().startsWith(magic)) {
                return sig.getKey();
            }
        }
        return null;
    }

    /**
     * Declared above the static block, so the map exists before initMimeSignatures fills it at
     * class load.
     */
    private static Map<String, String> MIME_SIGNATURES = new HashMap<String, String>();

    /*
           定义常见的MIME类型对应的开头的16进制数
         */
    static {
        initMimeSignatures();
    }

    private static void initMimeSignatures() {
        MIME_SIGNATURES.put("jpg", "FFD8FF");  //JPEG (jpg)
        MIME_SIGNATURES.put("png", "89504E47");  //PNG (png)
        MIME_SIGNATURES.put("gif", "47494638");  //GIF (gif)
        MIME_SIGNATURES.put("tif", "49492A00");  //TIFF (tif)
        MIME_SIGNATURES.put("bmp", "424D");  //Windows Bitmap (bmp)

        MIME_SIGNATURES.put("dwg", "41433130");  //CAD (dwg)
        MIME_SIGNATURES.put("html", "68746D6C3E");  //HTML (html)
        MIME_SIGNATURES.put("rtf", "7B5C727466");  //Rich Text Format (rtf)
        MIME_SIGNATURES.put("xml", "3C3F786D6C");
        MIME_SIGNATURES.put("zip", "504B0304");
        MIME_SIGNATURES.put("rar", "52617221");

        MIME_SIGNATURES.put("psd", "38425053");  //Photoshop (psd)

        MIME_SIGNATURES.put("eml", "44656C69766572792D646174653A");  //Email (eml)
        MIME_SIGNATURES.put("dbx", "CFAD12FEC5FD746F");  //Outlook Express (dbx)
        MIME_SIGNATURES.put("pst", "2142444E");  //Outlook (pst)

        MIME_SIGNATURES.put("xls", "D0CF11E0");  //MS Excel
        MIME_SIGNATURES.put("doc", "D0CF11E0");  //MS Word 注意：word 和 excel的文件头一样
        MIME_SIGNATURES.put("mdb", "5374616E64617264204A");  //MS Access (mdb)

        MIME_SIGNATURES.put("wpd", "FF575043");  //WordPerfect (wpd)

        MIME_SIGNATURES.put("eps", "252150532D41646F6265");
        MIME_SIGNATURES.put("ps", "252150532D41646F6265");
        MIME_SIGNATURES.put("pdf", "255044462D312E");  //Adobe Acrobat (pdf)

        MIME_SIGNATURES.put("qdf", "AC9EBD8F");  //Quicken (qdf)

        MIME_SIGNATURES.put("pwl", "E3828596");  //Windows Password (pwl)
        MIME_SIGNATURES.put("wav", "57415645");  //Wave (wav)
        MIME_SIGNATURES.put("avi", "41564920");
        MIME_SIGNATURES.put("ram", "2E7261FD");  //Real Audio (ram)
        MIME_SIGNATURES.put("rm", "2E524D46");  //Real Media (rm)
        MIME_SIGNATURES.put("mpg", "000001BA");
        MIME_SIGNATURES.put("mov", "6D6F6F76");  //Quicktime (mov)
        MIME_SIGNATURES.put("asf", "3026B2758E66CF11"); //Windows Media (asf)
        MIME_SIGNATURES.put("mid", "4D546864");
    }

    public static String buildQuery(List<BasicNameValuePair> queries) {
        // Delegates to UrlEncodedUtils with UTF-8 for joining and encoding the pairs.
        return UrlEncodedUtils.format(queries, "UTF-8");
    }

    public static String appendQuery(String url, List<BasicNameValuePair> queries) {
        // The "?" is always added, whatever the url already contains.
        return url + "?" + buildQuery(queries);
    }

    /**
     * A null array gives null; an empty array makes nextInt(0) throw IllegalArgumentException.
     */
    private <T> T pickRandom(T[] array) {
        if (array == null)
            return null;
        Random random = new Random();
        return array[random.nextInt(array.length)];
    }

    /**
     * Adapts OkHttp's Callback to a ResponseCallback and re-posts every outcome to the looper of
     * the thread that created it.
     */
    private class CallbackDispatcher<T> implements Callback {
        private final ResponseCallback<T> callback;
        private Looper looper;

        CallbackDispatcher(ResponseCallback<T> callback) {
            this.callback = callback;
            // Null when the creating thread has no looper; the dispatch methods then fall back to
            // the main-thread handler.
            looper = Looper.myLooper();
        }

        @Override
        public void onFailure(Call call, IOException e) {
            e.printStackTrace();
            // The IOException is replaced by a generic Exception with a fixed message, so the
            // callback never sees the original cause.
            dispatchFailure(call, new Exception("504\uff01\u8bf7\u6c42\u670d\u52a1\u5668\u65f6\u9047\u5230\u4e00\u4e2a\u9519\u8bef!"), callback);
        }

        @Override
        public void onResponse(Call call, Response response) {
            // For a code between 400 and 599, the body is not parsed. The failure message is that
            // number, "!" and a random entry from the list.
            if (response.code() >= 400 && response.code() <= 599) {
                String[] responseList = {"\u670d\u52a1\u5668\u53c8\u8c03\u76ae\u4e86!", "\u54fc! \u4e0d\u5f00\u68ee, \u670d\u52a1\u5668\u53c8\u53bb\u6ce1\u599e\u4e86", "\u6280\u672f\u6ce1\u599e\u53bb\u4e86, \u670d\u52a1\u5668\u6ca1\u4eba\u7ba1\u4e86", "\u4e0d\u597d, \u670d\u52a1\u5668\u53c8\u5f00\u6e9c\u4e86!", "\u670d\u52a1\u5668\u53bb\u65c5\u6e38\u5566, \u4f60\u4e5f\u6765\u5427", "\u4e0d\u597d! \u6211\u4eec\u8ff7\u8def\u4e86, \u627e\u4e0d\u5230\u670d\u52a1\u5668\u4e86", "\u670d\u52a1\u5668\u5728\u8ddf\u6211\u4eec\u73a9\u6349\u8ff7\u85cf!", "\u770b\u5230\u6211\u5c31\u77e5\u9053\u662f\u6280\u672f\u54e5\u54e5\u4eec\u4e0d\u8ba4\u771f\u5de5\u4f5c\u4e86\uff01", "\u6211\u4e5f\u662f\u6709\u8ffd\u6c42\u7684\uff0c\u5c31\u662f\u8ffd\u4e0d\u5230\u6700\u7231\u7684\u670d\u52a1\u5668", "\u521a\u521a\u505a\u68a6\u68a6\u5230\u8ff7\u8def\u4e86\uff0c\u627e\u4e0d\u5230\u670d\u52a1\u5668\u4e86"};
                response.close();
                dispatchFailure(call, new RuntimeException(response.code() + "!" + pickRandom(responseList)), callback);
                return;
            }
            try {
                // The callback both parses and records success state; isSuccess is read only after
                // parsing finishes.
                T obj = callback.parseResponse(response);
                if (callback.isSuccess()) {
                    dispatchSuccess(obj, callback);
                } else {
                    int errorCode = callback.getErrorCode();
                    // Failed parses carry the callback's error code and message inside a
                    // DMHttpException, so listeners can read the code, for example 5 for an
                    // expired token.
                    dispatchFailure(call, new DMHttpException(errorCode, callback.getErrorMessage()), callback);
                }
            } catch (Exception e) {
                // Any exception thrown while parsing, including JSON errors, becomes a failure on
                // the target looper.
                dispatchFailure(call, e, callback);
            }
        }

        /**
         * onSuccess runs before onStart in the same posted task; a null callback means nothing is
         * posted.
         */
        void dispatchSuccess(final T obj, final ResponseCallback<T> responseCallback) {
            if (responseCallback == null) return;
            Runnable task = new Runnable() {

                @Override
                public void run() {
                    responseCallback.onSuccess(obj);
                    responseCallback.onStart();
                }
            };
            if (looper != null) {
                new Handler(looper).post(task);
            } else {
                handler.post(task);
            }

        }

        /**
         * Mirrors dispatchSuccess: onFailure then onStart, posted to the captured looper or else
         * the main thread.
         */
        void dispatchFailure(final Call call, final Exception e, final ResponseCallback<T> responseCallback) {
            if (responseCallback == null) return;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    responseCallback.onFailure(call, e);
                    responseCallback.onStart();
                }

            };
            if (looper != null) {
                new Handler(looper).post(task);
            } else {
                handler.post(task);
            }

        }
    }

}
