/*
 * Runs one camera-based recognition pass as an Action, ending on the first output that parses to a
 * non-empty recognition list or on timeout. start registers a callback with the camera service and
 * arms an optional timeout on the action's handler. onOutput parses the output as JSON, picks the
 * highest-confidence entry and always completes, filling the bundle only when that confidence
 * beats the threshold, so a completed action may carry an empty bundle. The timeout completes with
 * a null bundle, and a lost connection or a missing camera service reports onError. pause and
 * resume unregister and re-register the callback and carry the unused timeout across.
 */
package com.braririo.lib.action.act.visual;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.util.PackageChecker;
import com.braririo.lib.visual.model.Recognition;
import com.braririo.lib.visual.model.Recognition2;
import com.braririo.service.camera.sdk.CameraSDK;
import com.braririo.service.camera.sdk.OutputData;
import com.braririo.utils.Debug;

import java.util.List;
import java.util.Map;

/**
 * <P>辨識物體</p>
 * <p>Recognize an object.</P>
 * <p>
 * <p>Completion: 1. Recognition output received, 2. Time out.</p>
 * <p>Output: title, confidence, frameId, source, eatable and the {@link Recognition2} string,
 * filled only if the confidence is satisfied.</p>
 */

public class ObjectRecognitionAction2 extends Action {

    private final String TAG = "ObjectRecognitionAction2";
    private final String CAMERA_SERVICE_PACKAGE_NAME = "com.braririo.service.camera";

    private CameraSDK mCameraSDK;
    private ObjectMapper mMapper = new ObjectMapper();
    /**
     * Timeout in milliseconds; the timer is armed only when this is zero or more, so negative
     * values disable it and zero fires on the next handler turn.
     */
    private long mTimeOutTime = -1;
    private Context mContext;
    /**
     * Threshold for filling the result bundle, compared with a strict greater-than; it does not
     * decide whether the action completes.
     */
    private float mConfidence = 0.5f;
    private long mStartTime = 0;
    /**
     * Timeout left to run: set to the full timeout by start and reduced by each pause, e.g. 5000
     * ms paused after 2000 ms leaves 3000 ms for resume to re-post.
     */
    private volatile long mRemainDuring = 0;
    private long mSkipOutputDuration = 0;
    /**
     * Time of the first output in this run; zero means none yet, reset by start but not by resume.
     */
    private long mSkipOutputStartTime = 0;
    private volatile long mSkipOutputRemainDuring = 0;

    public ObjectRecognitionAction2(Context context) {
        mContext = context;
        mCameraSDK = new CameraSDK(mContext);
        mTimeOutTime = -1;

    }

    /**
     * Setup object recognition.
     *
     * @param context current activity.
     */
    public ObjectRecognitionAction2(Context context, long timeout, float recoConfidence) {
        mContext = context;
        mCameraSDK = new CameraSDK(context);
        mTimeOutTime = timeout;
        mConfidence = recoConfidence;
    }

    /**
     * Setup object recognition.
     *
     * @param context        current activity.
     * @param timeout        Timeout value (millisecond). Negative value means no timeout.
     * @param skipOutput     Skip duration (millisecond).
     * @param recoConfidence Confidence level.
     */
    public ObjectRecognitionAction2(Context context, long timeout, long skipOutput, float recoConfidence) {
        mContext = context;
        mCameraSDK = new CameraSDK(context);
        mTimeOutTime = timeout;
        mConfidence = recoConfidence;
        mSkipOutputDuration = skipOutput;
    }

    /**
     * Set timeout value.
     *
     * @param timeoutTimeMs Timeout value (millisecond).
     * @return this ObjectRecognitionAction2 instance.
     */
    public ObjectRecognitionAction2 setTimeOut(long timeoutTimeMs) {
        mTimeOutTime = timeoutTimeMs;
        return this;
    }

    /**
     * Set recognition confidence.
     *
     * @param recoConfidence recognition object confidence level.
     * @return this ObjectRecognitionAction2 instance.
     */
    public ObjectRecognitionAction2 setConfidence(float recoConfidence) {
        mConfidence = recoConfidence;
        return this;
    }

    /**
     * Ignore output data for the given duration, counted from the first output received.
     *
     * @param duration Skipping time period in millisecond.
     * @return this ObjectRecognitionAction2 instance
     */
    public ObjectRecognitionAction2 setSkipDuration(long duration) {
        mSkipOutputDuration = duration;
        return this;
    }


    @Override
    public boolean start(Handler handler, Bundle extras) {
        Debug.logD(TAG, "start");
        // Stop before the camera or timer are touched when the base class refuses to start.
        if (!super.start(handler, extras)) return false;
        // A missing camera service still returns true because the base start already accepted the
        // action; the failure reaches the caller through onError.
        if (!PackageChecker.isInstalled(mContext, CAMERA_SERVICE_PACKAGE_NAME)) {
            Debug.getInstance().showToast("CameraService is not installed");
            onError(null);
            return true;
        }
        mSkipOutputStartTime = 0;
        // Registers for output key 32, the key onOutput looks up, under the package name that
        // every unregister call passes again.
        mCameraSDK.register(mCameraSDKCallback, 32, getClass().getPackage().getName());
        mCameraSDK.setPreviewWOCheck(true);
        // Clearing a pending timeout first keeps a restarted action from running two timers.
        mHandler.removeCallbacks(mTimeOutRunnable);
        if (mTimeOutTime >= 0) {
            mStartTime = System.currentTimeMillis();
            mRemainDuring = mTimeOutTime;
            mHandler.postDelayed(mTimeOutRunnable, mRemainDuring);
        }
        return true;
    }

    @Override
    public boolean stop() {
        Debug.logD(TAG, "stop");
        if (!super.stop()) return false;
        mHandler.removeCallbacks(mTimeOutRunnable);
        mCameraSDK.unregister(getClass().getPackage().getName());
        return true;
    }

    @Override
    public boolean resume() {
        Debug.logD(TAG, "resume");
        if (!super.resume()) return false;
        // pause unregistered the callback, so it has to be registered again before outputs flow.
        mCameraSDK.register(mCameraSDKCallback, 32, getClass().getPackage().getName());
        mHandler.removeCallbacks(mTimeOutRunnable);
        if (mTimeOutTime >= 0) {
            mStartTime = System.currentTimeMillis();
            Debug.logD(TAG, "resume.mRemainDuring = " + mRemainDuring);
            // A remainder of zero or less means the time was used up before the pause, so the
            // timeout is posted at once instead of never firing.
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
        mCameraSDK.unregister(getClass().getPackage().getName());
        if (mTimeOutTime >= 0) {
            // Subtracts only the time since the last start or resume, so paused time never counts
            // toward the timeout.
            mRemainDuring -= System.currentTimeMillis() - mStartTime;
            Debug.logD(TAG, "pause.mRemainDuring = " + mRemainDuring);
        }
        return true;
    }


    private CameraSDK.CameraSDKCallback mCameraSDKCallback = new CameraSDK.CameraSDKCallback() {
        @Override
        public void onConnected(boolean connected) {
            Debug.logD(TAG, "onConnected:" + connected);
            if (!connected) {
                // A lost connection ends the action with onError; the timer is dropped first so it
                // cannot complete the action afterwards.
                mHandler.removeCallbacks(mTimeOutRunnable);
                // getClass here is the anonymous callback class, which is in the same package, so
                // the name matches the registered one.
                mCameraSDK.unregister(getClass().getPackage().getName());
                onError(null);
            }
        }

        @Override
        public void onOutput(Map<Integer, OutputData> map) {
            Debug.logD(TAG, "onOutput:" + map);
            // Outputs while not processing or paused are dropped before they can open the skip
            // window.
            if (!isProcessing() || isPause()) return;
            // The skip check runs before the key lookup, so the first output under any key starts
            // the skip window.
            if (skipOutput()) {
                Debug.logD(TAG, "skip output");
                return;
            }
            if (!map.containsKey(32)) return;

            OutputData outputData = map.get(32);
            Debug.logD(TAG, "onOutput.outputData.data:" + outputData.data);
            List<Recognition2> list = null;
            // Any exception during parsing leaves list null, so the output is ignored and the
            // action keeps waiting rather than completing.
            try {
                list = mMapper.readValue(outputData.data, new TypeReference<List<Recognition2>>() {
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            Debug.logD(TAG, "onOutput.list = " + list);
            if (list == null || list.isEmpty()) return;

            String title = null;
            String source = null;
            double confidence = 0;
            String eatable = null;
            Recognition recognition = null;
            // Keeps the highest-confidence entry and its fields together, ties going to the
            // earlier one; an entry at 0 or below is never picked, so a list of only such entries
            // leaves recognition null and confidence 0.
            for (Recognition2 item : list) {
                Debug.logD(TAG, "onOutput:" + item.title + ", confidence = " + item.confidence);
                if (item.confidence > confidence) {
                    title = item.title;
                    confidence = item.confidence;
                    source = item.source;
                    recognition = item;
                    eatable = item.eatable;
                }
            }
            Bundle bundle = new Bundle();
            // Because confidence starts at 0, a list whose entries are all at 0 or below never
            // passes this check for a non-negative threshold, so the bundle stays empty.
            if (confidence > mConfidence) {
                bundle.putString("title", title);
                bundle.putDouble("confidence", confidence);
                bundle.putString("frameId", outputData.frameId);
                bundle.putString("source", source);
                bundle.putString("eatable", eatable);
                assert recognition != null;
                // The chosen entry's toString is stored under the Recognition2 class name as key,
                // next to the individual fields.
                bundle.putString(Recognition2.class.getName(), recognition.toString());
            }
            // Unlike the first variant, any non-empty parsed list ends the action here, so a
            // below-threshold best match completes with an empty bundle.
            mHandler.removeCallbacks(mTimeOutRunnable);
            mCameraSDK.unregister(getClass().getPackage().getName());
            // Timer and registration are dropped before onComplete so neither the timeout nor a
            // later output completes the action twice.
            onComplete(bundle);
        }

        @Override
        public void onPictureTaken(String s) {
            Debug.logD(TAG, "onPictureTaken:" + s);
        }
    };

    private Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Debug.logD(TAG, "mTimeOutRunnable.run()");
            mCameraSDK.unregister(getClass().getPackage().getName());
            // A timeout completes with a null bundle, which callers can tell apart from the
            // possibly empty bundle of a recognition result.
            onComplete(null);
        }
    };

    // Outputs are ignored until the skip duration has passed since the first output.
    private boolean skipOutput() {
        // A skip duration of zero or less disables skipping.
        if (mSkipOutputDuration <= 0) {
            return false;
        } else if (mSkipOutputStartTime == 0) {
            // The first output only records its time and is itself skipped; with 1000 ms and a
            // first output at T, outputs before T+1000 are skipped and one at exactly T+1000 is
            // processed.
            mSkipOutputStartTime = System.currentTimeMillis();
            return true;
        } else {
            return System.currentTimeMillis() < (mSkipOutputStartTime + mSkipOutputDuration);
        }
    }

}
