/*
 * The static log methods pass straight to android.util.Log. The singleton's showToast posts the
 * toast to the main looper through a Handler, so it may be called from any thread.
 */
package com.braririo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.braririo.service.agent.NuwaRobotAPI;

/**
 * Logging helpers, and a toast shown with the context of the running NuwaRobotAPI.
 */
public class Debug {
    private static final String TAG = "Debug";
    private static final Debug sInstance = new Debug();
    /**
     * Bound to the main looper when sInstance is built during class initialisation.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static Debug getInstance() {
        return sInstance;
    }

    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logW(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logE(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    /**
     * Only logs when no NuwaRobotAPI is running.
     */
    public void showToast(final String text) {
        NuwaRobotAPI api = NuwaRobotAPI.getInst();
        if (api == null) {
            Log.d(TAG, "showToast: " + text);
            return;
        }
        // Read on the calling thread and captured, so the posted toast uses the context of the API
        // that was current at call time.
        final Context context = api.getContext();
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
