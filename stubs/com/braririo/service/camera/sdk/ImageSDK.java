/*
 * Stand-in for the image upload client of the robot's camera service, which no registry serves.
 * It connects on the main looper and keeps each upload, key and data, for a run to read.
 */
package com.braririo.service.camera.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ImageSDK {
    private static final String TAG = "ImageSDK";
    private static final List<String[]> sUploads = new ArrayList<>();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    public ImageSDK(Context context) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                mConnected = true;
                onConnected();
            }
        });
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public void upLoadImage(String key, String data) {
        Log.d(TAG, "upLoadImage: " + key);
        synchronized (sUploads) {
            sUploads.add(new String[]{key, data});
        }
    }

    public void release() {
        mMain.removeCallbacksAndMessages(null);
        if (mConnected) {
            mConnected = false;
            onDisconnected();
        }
    }

    /** The uploads made so far, each {key, data}. */
    public static List<String[]> uploads() {
        synchronized (sUploads) {
            return new ArrayList<>(sUploads);
        }
    }
}
