/*
 * Fetches paged record lists over HTTP one request at a time, falling back to a local cache.
 * request() queues ContentParam objects, and process() takes the oldest one whenever nothing is in
 * flight. An unexpired cache entry is answered at once; otherwise a GetAsyncTask fetches pages in
 * the background, chaining one task per offset, and then calls the param's callback and moves on.
 * The callback owner calls parseList or parseMap, which map each record's fields with Gson and, on
 * success, write the raw pages to the ContentSaver. init() must run before any request, since it
 * creates the queue and Gson.
 */
package com.braririo.lib.action.util.content;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.braririo.utils.Debug;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ContentSyncManager {
    private final static String TAG = "ContentSyncManager";
    private final String TEST_DOMAIN_NAME = "airtable.com";
    /** System property that names another host for the reachability check. */
    public static final String TEST_HOST_PROPERTY = "com.braririo.content.testHost";
    private final String HEADER_NAME = "Authorization";
    private final String HEADER_VALUE = "Bearer ";
    /**
     * Eagerly created singleton; getInstance() returns it even before init(), so callers must call
     * init() themselves.
     */
    private static final ContentSyncManager ourInstance = new ContentSyncManager();

    private Context mContext;
    private ContentSaver mContentSaver;
    private Vector<ContentParam> mParamVector;
    private Gson mGson;

    public static ContentSyncManager getInstance() {
        return ourInstance;
    }

    /**
     * True from when process() takes a param until its last callback has run. It is written by
     * onPostExecute on the main thread and read by process() on whatever thread calls request(),
     * hence volatile.
     */
    private volatile boolean mIsProcessing = false;

    private ContentSyncManager() {
    }

    public ContentSyncManager init(Context context, ContentSaver contentSaver) {
        mContext = context;
        mContentSaver = contentSaver;
        mParamVector = new Vector<>();
        mGson = new Gson();

        return this;
    }

    /**
     * Queues the param and starts processing if idle; if a request is already in flight, the param
     * just waits in the queue.
     */
    public synchronized void request(ContentParam param) {
        Debug.logD(TAG, "request.param.name = " + param.name);
        mParamVector.add(param);
        process();
    }

    public synchronized void request(Collection<ContentParam> params) {
        for (ContentParam param : params) {
            Debug.logD(TAG, "request.param.name = " + param.name);
            mParamVector.add(param);
        }
        process();
    }

    /**
     * Returns whatever count the saver's deleteAll reports; queued or running requests are not
     * affected.
     */
    public int deleteAllCatch() {
        return mContentSaver.deleteAll();
    }

    /**
     * Runs at most one param at a time. Example: with A (cached, unexpired) and B (expired)
     * queued, A's callback runs here at once, process() recurses for B, and B's fetch starts while
     * mIsProcessing stays true until B's last page is handled.
     */
    private void process() {
        if (mParamVector.isEmpty()) {
            Debug.logD(TAG, "process.mParamVector.isEmpty()");
            return;
        }

        if (mIsProcessing) {
            Debug.logD(TAG, "process.mIsProcessing: return");
            return;
        }

        mIsProcessing = true;

        ContentParam param = mParamVector.remove(0);
        // isForceSync short-circuits, so the saver is not asked about expiry for a forced request.
        boolean isExpired = param.isForceSync || mContentSaver.isExpired(param.name);
        if ( isExpired == false ) {
            Debug.logD(TAG, "process" + param.name + ": Get from local");
            String json = mContentSaver.load(param.name);
            if ( json != null ) {
                // The cache holds a JSON array of raw page strings, as written by saveContent, so
                // it decodes back to one string per page.
                Type type = new TypeToken<ArrayList<String>>(){}.getType();
                param.jsonList = new Gson().fromJson(json, type);
            }

            if ( param.contentSyncCallback != null ) {
                Debug.logD(TAG, "onPostExecute.onSync: " + param.jsonList);
                // The first argument is true when no page is available, because nothing was cached
                // or the cached array was empty; a null cache leaves jsonList as it was.
                param.contentSyncCallback.onSync(param.jsonList == null || param.jsonList.isEmpty(), param, param.jsonList);
            }
            // Cleared before recursing so the nested process() call does not stop at the
            // mIsProcessing check.
            mIsProcessing = false;
            process();
        } else {
            Debug.logD(TAG, "process " + param.name + ": Get from internet");
            GetAsyncTask asyncTask = new GetAsyncTask(param);
            asyncTask.execute();
        }
    }

    /**
     * Fetches one page for mParam. doInBackground runs off the main thread and only records the
     * outcome in its fields; onPostExecute, on the main thread, then chains a task for the next
     * page or finishes the param.
     */
    private class GetAsyncTask extends AsyncTask {
        private ContentParam mParam;
        private boolean mIsError = false;
        /**
         * Set when the response carries an offset; onPostExecute clears it on error, so only a
         * successful page with an offset continues.
         */
        private boolean mIsContinue = false;
        private String  mJsonString = null;

        public GetAsyncTask(ContentParam param) {
            mParam = param;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            Debug.logD(TAG, "doInBackground: " + mParam.name);
            // A missing url, key or context, or a failed connectivity check, ends the task as an
            // error without sending a request, so onPostExecute falls back to the cache.
            if (   mParam.url == null
                || mParam.apiKey == null
                || mContext == null
                || !isNetworkConnected(mContext)
                || !isInternetAvailable()) {

                Debug.logD(TAG, "doInBackground.error: network");
                mIsError = true;
                return null;
            }

            HttpParams httpParameters = new BasicHttpParams();
            // Connect timeout of 3 seconds and read timeout of 5 seconds, both in milliseconds; a
            // timeout surfaces as an IOException below.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
            HttpConnectionParams.setSoTimeout(httpParameters, 5000);
            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            HttpGet httpget;
            // For a url U and offset abc the request goes to U?offset=abc; offset is null for the
            // first page, so the plain url is used.
            if ( mParam.offset != null ) {
                String url = mParam.url + "?offset=" + mParam.offset;
                httpget = new HttpGet(url);
            } else {
                httpget = new HttpGet(mParam.url);
            }

            switch ( mParam.source ) {
                case AIRTABLE:
                default:
                    httpget.setHeader(HEADER_NAME, HEADER_VALUE + mParam.apiKey);

                    HttpResponse response = null;
                    try {
                        response = httpclient.execute(httpget);
                        HttpEntity resEntity = response.getEntity();

                        try {
                            mJsonString = EntityUtils.toString(resEntity);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            mIsError = true;
                            Debug.logD(TAG, "doInBackground.error: IOException");
                        }
                    } catch (IOException error) {
                        error.printStackTrace();
                        mIsError = true;
                        Debug.logD(TAG, "doInBackground.error: IOException");
                    }

                    if (mJsonString == null) {
                        mIsError = true;
                        Debug.logD(TAG, "doInBackground.error: mJsonString = null");
                        break;
                    }

                    JsonParser parser = new JsonParser();
                    // A body that is not a JSON object, such as an HTML error page, is an error.
                    JsonObject mainObj = null;
                    try {
                        mainObj = parser.parse(mJsonString).getAsJsonObject();
                    } catch (JsonParseException | IllegalStateException e) {
                        Debug.logD(TAG, "doInBackground.error: " + e);
                    }
                    if (mainObj == null || mainObj.has("error")) {
                        mIsError = true;
                        Debug.logD(TAG, "doInBackground.error: json return error");
                    }

                    // A returned offset means there are more pages to fetch
                    if (  mainObj != null
                       && mainObj.has("offset") == true ) {
                        mIsContinue = true;
                        // Stored on the shared param so the chained task built in onPostExecute
                        // picks it up for its URL.
                        mParam.offset = mainObj.get("offset").getAsString();
                        Debug.logD(TAG, "mParam.offset = " + mParam.offset);
                    } else {
                        mParam.offset = null;
                    }
                    break;
            }

            return null;
        }

        protected void onPostExecute(Object result) {
            Debug.logD(TAG, "onPostExecute.mParam.name = " + mParam.name);
            super.onPostExecute(result);

            if ( mIsError == false ) {
                // Pages are appended in fetch order, so a two-page result leaves jsonList holding
                // page one, then page two.
                mParam.jsonList.add(mJsonString);
            } else {
                // On any error, the pages fetched so far and the offset are discarded. The request
                // ends with the cached copy, or with an empty list if nothing is cached.
                mIsContinue = false;
                mParam.offset = null;
                mParam.jsonList.clear();

                String json = mContentSaver.load(mParam.name);
                if ( json != null ) {
                    Type type = new TypeToken<ArrayList<String>>(){}.getType();
                    // The cached list replaces the emptied list object, so anyone holding the old
                    // jsonList reference sees it empty.
                    mParam.jsonList = new Gson().fromJson(json, type);
                }
            }

            if ( mIsContinue == false ) {
                if (mParam.contentSyncCallback != null) {
                    Debug.logD(TAG, "onPostExecute.onSync: " + mParam.jsonList);
                    // The empty flag is true when neither the fetch nor the cache yielded any
                    // page.
                    mParam.contentSyncCallback.onSync(mParam.jsonList == null || mParam.jsonList.isEmpty(), mParam, mParam.jsonList);
                }

                mIsProcessing = false;
                process();
            } else {
                // The chained task keeps mIsProcessing set, so queued params wait until every page
                // of this one is in.
                GetAsyncTask asyncTask = new GetAsyncTask(mParam);
                asyncTask.execute();
            }
        }
    }

    /**
     * Returns null if any argument is null or any record cannot be mapped to classOfT; only a
     * complete mapping writes jsonList to the cache under param.name. Example: two pages with 3
     * and 2 records give a list of 5 in page order.
     */
    public <T> List<T> parseList(ContentParam param, List<String> jsonList, Class<T> classOfT) {
        if ( param == null || jsonList == null || classOfT == null ) {
            Debug.logD(TAG, "parseList.null, return null");
            return null;
        }

        List<T> list = new ArrayList<>();
        boolean isWell = true;
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();

        for ( String json : jsonList ) {
            // A page that is not a JSON object with a records array throws from here to the
            // caller, since only the per-record mapping is caught.
            JsonObject mainObj = parser.parse(json).getAsJsonObject();
            JsonArray records = mainObj.getAsJsonArray("records");

            for (JsonElement je : records) {
                try {
                    JsonObject jo = je.getAsJsonObject();
                    JsonObject fields = jo.getAsJsonObject("fields");
                    T t = gson.fromJson(fields, classOfT);
                    list.add(t);
                } catch (Exception e) {
                    Debug.logD(TAG, "parseList.Exception = " + e.toString());
                    isWell = false;
                }

                // Returns on the first failing record, so a partial list is never returned or
                // cached.
                if (isWell == false) {
                    return null;
                }
            }
        }

        if ( isWell == true ) {
            saveContent(param.name, jsonList);
        }

        return list;
    }

    /**
     * Works like parseList but keys each mapped record by its id field; a duplicate id keeps the
     * later record, because HashMap.put overwrites.
     */
    public <T> Map<String, T> parseMap(ContentParam param, List<String> jsonList, Class<T> classOfT) {
        if ( param == null || jsonList == null || classOfT == null ) {
            Debug.logD(TAG, "parseMap.null, return null");
            return null;
        }

        Map<String, T> map = new HashMap<>();
        boolean isWell = true;
        Gson gson = new Gson();
        JsonParser parser = new JsonParser();

        for ( String json : jsonList ) {
            JsonObject mainObj = parser.parse(json).getAsJsonObject();
            JsonArray records = mainObj.getAsJsonArray("records");

            for (JsonElement je : records) {
                try {
                    JsonObject jo = je.getAsJsonObject();
                    String id = jo.get("id").getAsString();
                    JsonObject fields = jo.getAsJsonObject("fields");
                    T t = gson.fromJson(fields, classOfT);
                    map.put(id, t);
                } catch (Exception e) {
                    Debug.logD(TAG, "parseMap.Exception = " + e.toString());
                    isWell = false;
                }

                if (isWell == false) {
                    return null;
                }
            }
        }

        if ( isWell == true ) {
            saveContent(param.name, jsonList);
        }

        return map;
    }

    /**
     * Stores the pages as one JSON array of strings, the form that process() and onPostExecute
     * decode with a TypeToken of ArrayList<String>.
     */
    private void saveContent(String name, List<String> jsonList) {
        Debug.logD(TAG, "saveContent");
        mContentSaver.save(name, mGson.toJson(jsonList));
    }

    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that an active network exists; the DNS lookup in isInternetAvailable follows
        // it in doInBackground's condition.
        boolean isOk = cm.getActiveNetworkInfo() != null;
        Debug.logD(TAG, "isNetworkConnected: " + isOk);
        return isOk;
    }

    /**
     * Resolves the test host (TEST_HOST_PROPERTY, by default TEST_DOMAIN_NAME) as a reachability check, and any exception counts as offline. This is
     * blocking network I/O and is called only from doInBackground.
     */
    private boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = InetAddress.getByName(System.getProperty(TEST_HOST_PROPERTY, TEST_DOMAIN_NAME));
            boolean isOk = !ipAddr.equals("");
            Debug.logD(TAG, "isInternetAvailable: " + isOk);
            return isOk;
        } catch (Exception e) {
            Debug.logD(TAG, "isInternetAvailable: false");
            return false;
        }
    }
}
