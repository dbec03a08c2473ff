/*
 * Uploads one key/data pair through the camera service's image SDK, bounded by a timeout that can
 * be paused. start checks that the service is installed, replaces any earlier SDK instance, and
 * uploads once the SDK reports a connection, then completes on the handler it was given. A timer
 * keeps its remaining time across pause and resume. If the timer runs out, the SDK is released and
 * the action completes with no data. stop releases the SDK and cancels the timer.
 */
package com.braririo.lib.action.act.visual;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.util.PackageChecker;
import com.braririo.service.camera.sdk.ImageSDK;
import com.braririo.utils.Debug;

public class ImageUploadAction extends Action {
    private static final String TAG = "ImageUploadAction";
    private final String CAMERA_SERVICE_PACKAGE_NAME = "com.braririo.service.camera";

    ImageSDK mImageSDK;

    // TimeOut
    private long mTimeOutTime = 2000;
    private long mStartTime = 0;
    /**
     * Milliseconds left before the timeout. pause subtracts the time elapsed since mStartTime, and
     * resume reposts what is left; for example, 2000 minus 1500 elapsed leaves 500.
     */
    private volatile long mRemainDuring = 0;

    Context mContext;

    String mKey = "";
    String mData = "";

    public ImageUploadAction(Context context, String key, String data){
        mContext = context;
        mKey = key;
        mData = data;
    }
    @Override
    public boolean start(Handler handler, Bundle bundle) {
        Debug.logD(TAG, "start");
        if (!super.start(handler, bundle)) return false;
        // A missing camera service is reported through onError, but start still returns true.
        if (!PackageChecker.isInstalled(mContext, CAMERA_SERVICE_PACKAGE_NAME)) {
            Debug.getInstance().showToast("CameraService is not installed");
            onError(null);
            return true;
        }
        // Releases any SDK left from an earlier start before a new one is created, so the action
        // holds at most one connection.
        releaseSdk();
        mImageSDK = new ImageSDK(mContext){
            @Override
            public void onConnected() {
                super.onConnected();
                Debug.logD(ImageUploadAction.TAG, "onConnected");
                // Uploads as soon as the connection is up, then posts onComplete onto the handler
                // passed to start.
                ImageUploadAction.this.mImageSDK.upLoadImage(ImageUploadAction.this.mKey, ImageUploadAction.this.mData);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Debug.logD(ImageUploadAction.TAG, "onComplete");
                        ImageUploadAction.this.onComplete(null);
                    }
                });
            }

            @Override
            public void onDisconnected() {
                super.onDisconnected();
            }
        };

        mHandler.removeCallbacks(mTimeOutRunnable);
        if (mTimeOutTime >= 0) {
            mStartTime = System.currentTimeMillis();
            mRemainDuring = mTimeOutTime;
            mHandler.postDelayed(mTimeOutRunnable, mRemainDuring);
        }
        return true;
    }

    @Override
    public boolean resume() {
        Debug.logD(TAG, "resume");
        if (!super.resume()) return false;
        mHandler.removeCallbacks(mTimeOutRunnable);
        if (mTimeOutTime >= 0) {
            mStartTime = System.currentTimeMillis();
            Debug.logD(TAG, "resume.mRemainDuring = " + mRemainDuring);
            // A remainder of zero or less fires the timeout at once instead of waiting. For
            // example, pausing again 600 ms into a 500 ms remainder leaves -100.
            if (mRemainDuring > 0) {
                mHandler.postDelayed(mTimeOutRunnable, mRemainDuring);
            } else {
                mHandler.post(mTimeOutRunnable);
            }
        }
        return true;
    }

    @Override
    public boolean pause() {
        Debug.logD(TAG, "pause");
        if (!super.pause()) return false;
        mHandler.removeCallbacks(mTimeOutRunnable);

        if (mTimeOutTime >= 0) {
            mRemainDuring -= (System.currentTimeMillis() - mStartTime);
            Debug.logD(TAG, "pause.mRemainDuring = " + mRemainDuring);
        }
        return true;
    }

    @Override
    public boolean stop() {
        Debug.logD(TAG, "stop");
        if (!super.stop()) return false;

        releaseSdk();
        mHandler.removeCallbacks(mTimeOutRunnable);
        return true;
    }

    private void releaseSdk(){
        if(mImageSDK != null){
            mImageSDK.release();
            mImageSDK = null;
        }
    }

    private Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Debug.logD(TAG, "mTimeOutRunnable.run()");
            // When the timeout is reached, the action ends through onComplete with no data, not
            // through onError.
            releaseSdk();
            onComplete(null);
        }
    };

}
