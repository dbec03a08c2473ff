/*
 * Sends HTTP requests through one shared OkHttp client with 15-second connect, write and read
 * timeouts, and signs text with HMAC-SHA1. getInst creates the singleton and its client on first
 * use and counts callers; deinit lowers the count and drops the singleton, client and context when
 * it reaches zero. The request methods copy headers and query parameters into TreeMaps, append the
 * query built by ConvertMap2HttpParams to the URL, and report any non-2xx response to the caller's
 * onFailure. http_post also runs synchronously when no callback is given.
 */
package com.braririo.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpHelper {
    final static String TAG = "xxx_HttpHelper";
    static HttpHelper gHttp = null;
    /**
     * Replaced by the context of the most recent getInst call and cleared when the reference count
     * drops to zero.
     */
    static Context gCx = null;

    public static class HttpResult {
        public int code = -1;
        /**
         * Defaults mark a result that was never filled in: code -1 and a placeholder body.
         */
        public String body = "_no_error_body!";
    }

    /**
     * Returns null if building the client throws, and init then stores that null.
     */
    private static OkHttpClient getOkHttpClient() {
        try {
            return new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The client all requests share. init creates it once, and deinit clears it when the last
     * reference is released.
     */
    static OkHttpClient gOkHttp = null;

    private HttpHelper() {
    }

    /**
     * Synchronized with a null check so only one client is built while the singleton lives.
     */
    private synchronized void init() {
        if (gOkHttp == null)
            gOkHttp = getOkHttpClient();
    }

    public static synchronized HttpHelper getInst(Context cx) {
        // Counted on every call, even when the instance already exists, so each getInst needs a
        // matching deinit. For example, two getInst calls and then one deinit leave mRef at 1, and
        // the client stays alive.
        mRef++;
        gCx = cx;
        if (gHttp == null) {
            gHttp = new HttpHelper();
            gHttp.init();
        }
        return gHttp;
    }

    public static synchronized void deinit() {
        mRef--;
        // Only the release that brings the count to exactly zero clears the shared state; the next
        // getInst then builds a fresh client.
        if (mRef == 0) {
            gHttp = null;
            gOkHttp = null;
            gCx = null;
        }
    }

    static int mRef = 0;

    /**
     * Empty default hooks for progress, completion and error; a subclass overrides only those it
     * needs.
     */
    public static class HttpAsyncResult {
        public void onPercentage(double pert) {
        }

        public void onComplete(HttpResult res) {
        }

        public void onError(Throwable t) {
        }
    }

    /**
     * header must not be null, since putAll is called on it directly. keyval entries become plain
     * text parts. Each keyfile value is a file path, sent as an octet-stream part whose filename
     * is that same path.
     */
    public void http_PostMultipartBody(String url, Map<String, String> header, Map<String, String> params, Map<String, String> keyval, Map<String, String> keyfile, final Callback callback) {
        Map<String, String> mtree = new TreeMap<String, String>();
        mtree.putAll(header);
        Headers headerbuild = Headers.of(mtree);

        if (params != null) {
            Map<String, String> map = new TreeMap<String, String>();
            map.putAll(params);
            url = url + "?" + ConvertMap2HttpParams(map);
        }
        Log.d(TAG, "http_PostMultipartBody: " + url);

        MultipartBody.Builder builder = new MultipartBody.Builder()
            .setType(MultipartBody.FORM);

        if (keyval != null) {
            for ( Map.Entry<String,String> entry : keyval.entrySet())
                builder.addFormDataPart(entry.getKey(), entry.getValue());
        }

        if (keyfile != null) {
            for ( Map.Entry<String,String> entry : keyfile.entrySet() ) {
                String file = entry.getValue();
                // OkHttp reads the file when it writes the request body, so the path must still
                // exist when the queued call runs.
                builder.addFormDataPart(entry.getKey(), file,
                    RequestBody.create(MediaType.parse("application/octet-stream"), new File(file)));
            }
        }

        RequestBody requestBody =builder.build();

        Request request = new Request.Builder()
            .url(url)
            .headers(headerbuild)
            .post(requestBody)
            .build();

        gOkHttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                // Marks the failed call as cancelled before the caller's callback runs.
                call.cancel();
                Log.d(TAG, "error!" + ex.getMessage());
                if (callback != null)
                    callback.onFailure(call, ex);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful())
                {
                    if (callback != null) {
                        ResponseBody rb = response.body();
                        if (rb != null)
                            callback.onFailure(call, new IOException(rb.string()));
                        else
                            callback.onFailure(call, new IOException("Unexpected code " + response));
                    }
                }
                else
                {
                    // A successful Response reaches the callback unread and unclosed, so the
                    // callback owns closing it.
                    if (callback != null)
                        callback.onResponse(call, response);
                }
            }
        });
    }

    /**
     * With a callback, the call is queued and the method returns null at once. Without one, it
     * blocks the calling thread and returns the Response, which the caller must close, or null if
     * anything throws. postJson must not be null.
     */
    public Response http_post(String url, Map<String, String> header, Map<String, String> params, String postJson, final Callback callback) {

        Response result = null;
        Map<String, String> mtree = new TreeMap<String, String>();
        if (header != null)
            mtree.putAll(header);

        if (params != null) {
            Map<String, String> map = new TreeMap<String, String>();
            map.putAll(params);
            url = url + "?" + ConvertMap2HttpParams(map);
        }
        Log.d(TAG, "http_post: " + url);
        Headers headerbuild = Headers.of(mtree);

        // A null media type gives the body no content type of its own, so the Content-Type header
        // added below is what the server sees.
        RequestBody formBody = RequestBody.create(null, postJson.getBytes());
        Request.Builder builder = new Request.Builder();
        builder.url(url)
            .headers(headerbuild)
            .addHeader("Content-Type", "application/json") // add request headers
            .post(formBody);
        Request request = builder.build();

        if (callback != null) {
            gOkHttp.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException ex) {
                    call.cancel();
                    Log.d(TAG, "error!" + ex.getMessage());
                    if (callback != null)
                        callback.onFailure(call, ex);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        // Closes the unread body before failing, so only the status line carried
                        // in the Response text reaches the callback.
                        response.close();
                        if (callback != null)
                            callback.onFailure(call, new IOException("Unexpected code " + response));
                    } else {
                        if (callback != null)
                            callback.onResponse(call, response);
                    }
                }
            });
        } else {
            try {
                Call call = gOkHttp.newCall(request);
                // execute blocks until the response arrives or the 15-second timeouts expire.
                // Android does not allow this call on the main thread.
                result = call.execute();
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "error!" + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Always asynchronous. header must not be null, and postJson is optional.
     */
    public void http_Delete2(String url, Map<String, String> header, Map<String, String> params, String postJson, final Callback callback) {

        Map<String, String> mtree = new TreeMap<String, String>();
        mtree.putAll(header);
        if (params != null) {
            Map<String, String> map = new TreeMap<String, String>();
            map.putAll(params);
            url = url + "?" + ConvertMap2HttpParams(map);
        }
        Log.d(TAG, "http_Delete2: " + url);

        Headers headerbuild = Headers.of(mtree);

        Request.Builder builder = new Request.Builder();
        builder.url(url)
            .headers(headerbuild)
            .addHeader("Content-Type", "application/json"); // add request headers

        // A null postJson sends a DELETE without a body; otherwise the JSON bytes go as the body.
        if (postJson != null) {
            RequestBody formBody = RequestBody.create(null, postJson.getBytes());
            builder.delete(formBody);
        } else
            builder.delete();

        Request request = builder.build();

        gOkHttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                call.cancel();
                Log.d(TAG, "error!" + ex.getMessage());
                if (callback != null)
                    callback.onFailure(call, ex);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    if (callback != null)
                        callback.onFailure(call, new IOException("Unexpected code " + response));
                } else {
                    if (callback != null)
                        callback.onResponse(call, response);
                }
            }
        });
    }

    /**
     * Sorts entries by key, skips entries with null values, and URL-encodes values but not keys.
     * For example, {b:"x y", a:"1", c:null} gives "a=1&b=x+y", and an empty map gives "".
     */
    public static String ConvertMap2HttpParams(Map<String, String> map) {
        StringBuilder buffer = new StringBuilder();
        Map<String, String> map2 = new TreeMap<String, String>();
        map2.putAll(map);
        for (Map.Entry<String, String> entry : map2.entrySet()) {
            String value = entry.getValue();
            if (value != null) {
                try {
                    buffer.append(entry.getKey())
                        .append("=")
                        .append(URLEncoder.encode(value, "UTF-8"))
                        .append("&");
                } catch (Exception e) {
                    // An entry whose encoding throws is left out, and the rest of the query is
                    // still built.
                    e.printStackTrace();
                }
            }
        }
        // drop the trailing '&'
        if (buffer.length() > 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }

        return buffer.toString();
    }

    /**
     * Returns the raw 20-byte HMAC-SHA1 of the UTF-8 text keyed with the UTF-8 key, or null if any
     * step throws, for example when either argument is null.
     */
    public static byte[] HmacSHA1Encrypt(String encryptText, String encryptKey) {
        final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
        byte[] rawHmac = null;
        try {
            SecretKeySpec signingKey = new SecretKeySpec(encryptKey.getBytes("UTF-8"), HMAC_SHA1_ALGORITHM);
            Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            mac.init(signingKey);
            rawHmac = mac.doFinal(encryptText.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
        }
        return rawHmac;
    }

}
