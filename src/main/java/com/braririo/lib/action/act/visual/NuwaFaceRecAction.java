/*
 * Waits for a face recognition result from the camera service and finishes with the recognized
 * name. start registers a callback with the camera SDK. Each output for the face recognition key
 * is parsed from JSON into FaceData, and the first non-null result cancels the timer, unregisters
 * and completes with a bundle holding "name". pause unregisters and resume registers again, so no
 * results arrive while the action is paused, and the optional timeout keeps its remaining time
 * across both. A lost connection ends in onError; a timeout ends in onComplete with no data.
 */
package com.braririo.lib.action.act.visual;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.gson.Gson;
import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.util.PackageChecker;
import com.braririo.lib.visual.model.FaceData;
import com.braririo.service.camera.sdk.CameraSDK;
import com.braririo.service.camera.sdk.OutputData;
import com.braririo.utils.Debug;

import java.util.Map;

public class NuwaFaceRecAction extends Action {
    private final String TAG = "NuwaFaceRecAction";
    private final String CAMERA_SERVICE_PACKAGE_NAME = "com.braririo.service.camera";

    private final static float SIMILARITY_THRESHOLD = 0.65f;
    private final static int ACTIVE_THRESHOLD = 1;

    private CameraSDK mCameraSDK;
    private Gson mGson;
    /**
     * A negative value, the default, turns the timeout off, because the timer is posted only when
     * this value is zero or more.
     */
    private long mTimeOutTime = -1;
    private Context mContext;

    private long mStartTime = 0;
    /**
     * Remaining milliseconds. With a 5000 ms timeout paused after 3000 ms, 2000 remain, and resume
     * posts the timer for 2000.
     */
    private volatile long mRemainDuring = 0;

    public NuwaFaceRecAction(Context context){
        mContext = context;
        mCameraSDK = new CameraSDK(mContext);
        mTimeOutTime = -1;
    }

    public NuwaFaceRecAction(Context context, long timeOutTime){
        mContext = context;
        mCameraSDK = new CameraSDK(context);
        mTimeOutTime = timeOutTime;
    }

    public NuwaFaceRecAction setTimeOut(long timeOutTime){
        mTimeOutTime = timeOutTime;
        return this;
    }

    @Override
    public boolean start(Handler handler, Bundle bundle) {
        if (!super.start(handler, bundle)) return false;
        if (!PackageChecker.isInstalled(mContext, CAMERA_SERVICE_PACKAGE_NAME)) {
            Debug.getInstance().showToast("CameraService is not installed");
            onError(null);
            return true;
        }
        mGson = new Gson();
        // 2 selects the face recognition command
        mCameraSDK.register(mCameraSDKCallback, 2, this.getClass().getPackage().getName());
        mHandler.removeCallbacks(mTimeOutRunnable);
        if(mTimeOutTime >= 0) {
            mStartTime = System.currentTimeMillis();
            mRemainDuring = mTimeOutTime;
            mHandler.postDelayed(mTimeOutRunnable, mRemainDuring);
        }
        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop()) return false;
        mHandler.removeCallbacks(mTimeOutRunnable);
        mCameraSDK.unregister(this.getClass().getPackage().getName());
        return true;
    }

    @Override
    public boolean resume() {
        Debug.logD(TAG, "resume");
        if (!super.resume()) return false;

        mCameraSDK.register(mCameraSDKCallback, 2, this.getClass().getPackage().getName());

        mHandler.removeCallbacks(mTimeOutRunnable);
        if(mTimeOutTime >= 0) {
            mStartTime = System.currentTimeMillis();
            Debug.logD(TAG, "resume.mRemainDuring = " + mRemainDuring);
            if (mRemainDuring > 0) {
                mHandler.postDelayed(mTimeOutRunnable, mRemainDuring);
            }else{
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
        mCameraSDK.unregister(this.getClass().getPackage().getName());

        if(mTimeOutTime >= 0) {
            mRemainDuring -= (System.currentTimeMillis() - mStartTime);
            Debug.logD(TAG, "pause.mRemainDuring = " + mRemainDuring);
        }
        return true;
    }

    private CameraSDK.CameraSDKCallback mCameraSDKCallback = new CameraSDK.CameraSDKCallback() {
        @Override
        public void onConnected(boolean b) {
            Debug.logD(TAG, "onConnected:" + b);
            // A failed connection stops the timer and unregisters, so neither can act after the
            // error is reported.
            if (!b) {
                mHandler.removeCallbacks(mTimeOutRunnable);
                // Inside the anonymous callback, this is the callback object. It sits in the same
                // package as the action, so the name passed here matches the one used to register.
                mCameraSDK.unregister(this.getClass().getPackage().getName());
                onError(null);
            }
        }

        @Override
        public void onOutput(Map<Integer, OutputData> map) {
            Debug.logD(TAG, "onOutput:" + map.toString());

            // Outputs that are still delivered after the action has ended are ignored.
            if (!isProcessing()) {
                Debug.logD(TAG, "Action is not processing, drop this output message.");
                return;
            }

            // Reads only the entry for command 2, the one requested at registration; outputs for
            // other commands are ignored.
            if (!map.containsKey(2)) {
                return;
            }
            OutputData outputData = map.get(2);
            Debug.logD(TAG, "onOutput.outputData" + outputData.toString());
            Debug.logD(TAG, "onOutput.outputData.data" + outputData.data);
            Debug.getInstance().showToast("" + outputData.processTime + ", " + outputData.data);

            // A missing result, or the literal text "null", is skipped, and the action keeps
            // waiting for the next output.
            if (outputData.data == null || "null".equals(outputData.data)) {
                return;
            }

            FaceData returnFace = mGson.fromJson(outputData.data, FaceData.class);
            if (returnFace != null) {
                Bundle data = new Bundle();
                data.putString("name", returnFace.name);
                mHandler.removeCallbacks(mTimeOutRunnable);
                mCameraSDK.unregister(this.getClass().getPackage().getName());
                onComplete(data);
            }
        }

        @Override
        public void onPictureTaken(String path) {
            Debug.logD(TAG, "onPictureTaken:" + path);
        }
    };


    private Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Debug.logD(TAG, "mTimeOutRunnable.run()");
            // Unregisters before completing, so the callback stops receiving output once the
            // timeout has ended the action.
            mCameraSDK.unregister(this.getClass().getPackage().getName());
            onComplete(null);
        }
    };
}
