/*
 * Fans robot events out from one source to many listeners. After init, a single private
 * RobotEventListener is registered with the robot API, and each of its callbacks logs the event
 * and forwards it to every listener in the set at that moment. Listeners are added and removed
 * under the set's lock, and each dispatch loops over a copied array, so a listener may unregister
 * itself during a callback, as RobotAction does when it completes. The manager is a lazily built
 * singleton: init must follow ApiManager's init, and release drops the instance so the next
 * getInstance builds a new one.
 */
package com.braririo.lib.action.manager;

import android.content.Context;

import com.braririo.lib.action.ApiManager;
import com.braririo.service.agent.NuwaRobotAPI;
import com.braririo.service.agent.RobotEventListener;
import com.braririo.utils.Debug;

import java.util.HashSet;

/**
 * The robot counterpart of NuwaVoiceManager: one RobotEventListener registered with ApiManager's
 * NuwaRobotAPI passes every robot event on to the listeners registered here.
 */
public class NuwaRobotManager {
    private static final String TAG = "NuwaRobotManager";
    /**
     * Volatile so that the double-checked getInstance never hands another thread a reference to an
     * object that is not fully built.
     */
    private static volatile NuwaRobotManager sInstance = null;
    private NuwaRobotAPI mNuwaRobotAPI;
    /**
     * A HashSet, so registering the same listener twice stores it once and it gets each event
     * once. The set itself is the lock for every access.
     */
    private final HashSet<RobotEventListener> mListenerSet = new HashSet<RobotEventListener>();
    /**
     * Keeps the forwarding listener from being registered with the API more than once when init is
     * called repeatedly.
     */
    private boolean mIsInit = false;

    public static NuwaRobotManager getInstance() {
        // The first check runs without the lock so the common path avoids synchronizing. The
        // second check inside the lock stops two threads that both saw null from creating two
        // instances.
        if (sInstance == null) {
            synchronized (NuwaRobotManager.class) {
                if (sInstance == null) {
                    sInstance = new NuwaRobotManager();
                }
            }
        }
        return sInstance;
    }

    private NuwaRobotManager() {
    }

    /**
     * Returns null when ApiManager is not initialised.
     */
    public NuwaRobotManager init(Context context) {
        // Nothing is changed on this path, so a later init, once ApiManager is ready, still
        // registers normally.
        if (!ApiManager.getInstance().isInit()) {
            Debug.logE(TAG, "You need to init ApiManager first.", new Throwable());
            return null;
        }
        // A repeated init returns this without touching the API, so the forwarding listener is
        // registered once per manager instance.
        if (!mIsInit) {
            mNuwaRobotAPI = ApiManager.getInstance().getNuwaRobotAPI();
            mNuwaRobotAPI.registerRobotEventListener(mRobotEventListener);
            mIsInit = true;
        }
        return this;
    }

    public void release() {
        // Takes the class lock, the same one getInstance uses, so a release cannot interleave with
        // creating the instance. A caller that still holds this object afterwards gets no API, so
        // its motion calls do nothing and the position queries return 0.
        synchronized (NuwaRobotManager.class) {
            // With the set emptied, listeners registered before release receive nothing more
            // through this manager.
            mListenerSet.clear();
            mNuwaRobotAPI = null;
            sInstance = null;
            mIsInit = false;
        }
    }

    /**
     * Returns false when the listener was already registered.
     */
    public boolean registerListener(RobotEventListener listener) {
        synchronized (mListenerSet) {
            return mListenerSet.add(listener);
        }
    }

    /**
     * Returns false when the listener was not registered.
     */
    public boolean unregisterListener(RobotEventListener listener) {
        synchronized (mListenerSet) {
            return mListenerSet.remove(listener);
        }
    }

    private Object[] collectListener() {
        synchronized (mListenerSet) {
            // The copy is taken under the lock so dispatch can run callbacks without holding it. A
            // listener added or removed during a dispatch affects only later events.
            return mListenerSet.toArray();
        }
    }

    /**
     * These do nothing before init() or after release().
     */
    public void motionPlay(String motion, boolean fadeIn) {
        if (mNuwaRobotAPI != null) mNuwaRobotAPI.motionPlay(motion, fadeIn);
    }

    public void motionPlay(String motion, boolean fadeIn, String path) {
        if (mNuwaRobotAPI != null) mNuwaRobotAPI.motionPlay(motion, fadeIn, path);
    }

    public void motionStop(boolean fadeOut) {
        if (mNuwaRobotAPI != null) mNuwaRobotAPI.motionStop(fadeOut);
    }

    public void motionSeek(float sec) {
        if (mNuwaRobotAPI != null) mNuwaRobotAPI.motionSeek(sec);
    }

    public void motionPause() {
        if (mNuwaRobotAPI != null) mNuwaRobotAPI.motionPause();
    }

    public void motionResume() {
        if (mNuwaRobotAPI != null) mNuwaRobotAPI.motionResume();
    }

    public float motionCurrentPosition() {
        // Returns 0 when no API is attached, so a 0 here cannot tell an empty motion from an
        // uninitialised manager.
        return mNuwaRobotAPI != null ? mNuwaRobotAPI.motionCurrentPosition() : 0;
    }

    public float motionTotalDuration() {
        // Same fallback as motionCurrentPosition: 0 before init or after release.
        return mNuwaRobotAPI != null ? mNuwaRobotAPI.motionTotalDuration() : 0;
    }

    /**
     * The only listener handed to the API. Each method below logs its own name and calls the same
     * method with the same arguments on every registered listener, in the copied array's order,
     * which a HashSet does not fix.
     */
    private final RobotEventListener mRobotEventListener = new RobotEventListener() {
        @Override
        public void onWikiServiceStart() {
            Debug.logD(TAG, "onWikiServiceStart");
            // A listener removed by an earlier listener in this loop is still called for this
            // event, because the array was copied before the loop began.
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onWikiServiceStart();
            }
        }

        @Override
        public void onWikiServiceStop() {
            Debug.logD(TAG, "onWikiServiceStop");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onWikiServiceStop();
            }
        }

        @Override
        public void onWikiServiceCrash() {
            Debug.logD(TAG, "onWikiServiceCrash");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onWikiServiceCrash();
            }
        }

        @Override
        public void onWikiServiceRecovery() {
            Debug.logD(TAG, "onWikiServiceRecovery");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onWikiServiceRecovery();
            }
        }

        @Override
        public void onStartOfMotionPlay(String motion) {
            Debug.logD(TAG, "onStartOfMotionPlay");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onStartOfMotionPlay(motion);
            }
        }

        @Override
        public void onPauseOfMotionPlay(String motion) {
            Debug.logD(TAG, "onPauseOfMotionPlay");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onPauseOfMotionPlay(motion);
            }
        }

        @Override
        public void onStopOfMotionPlay(String motion) {
            Debug.logD(TAG, "onStopOfMotionPlay");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onStopOfMotionPlay(motion);
            }
        }

        @Override
        public void onCompleteOfMotionPlay(String motion) {
            Debug.logD(TAG, "onCompleteOfMotionPlay");
            // A RobotAction that calls onComplete from this callback unregisters during the loop;
            // the copied array keeps the loop valid, and later listeners are still called.
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onCompleteOfMotionPlay(motion);
            }
        }

        @Override
        public void onPlayBackOfMotionPlay(String motion) {
            Debug.logD(TAG, "onPlayBackOfMotionPlay");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onPlayBackOfMotionPlay(motion);
            }
        }

        @Override
        public void onErrorOfMotionPlay(int errorCode) {
            Debug.logD(TAG, "onErrorOfMotionPlay");
            // Only the error code is forwarded; unlike the other motion events, no motion name is
            // passed.
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onErrorOfMotionPlay(errorCode);
            }
        }

        @Override
        public void onPrepareMotion(boolean isError, String motion, float duration) {
            Debug.logD(TAG, "onPrepareMotion");
            // isError, motion and duration are passed through unchanged and in the same order.
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onPrepareMotion(isError, motion, duration);
            }
        }

        @Override
        public void onCameraOfMotionPlay(String motion) {
            Debug.logD(TAG, "onCameraOfMotionPlay");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onCameraOfMotionPlay(motion);
            }
        }

        @Override
        public void onGetCameraPose(float r00, float r01, float r02, float r10, float r11, float r12, float r20, float r21, float r22, float t1, float t2, float t3) {
            Debug.logD(TAG, "onGetCameraPose");
            // All twelve values are passed through unchanged and in the same order, nine r values
            // and then t1 to t3.
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onGetCameraPose(r00, r01, r02, r10, r11, r12, r20, r21, r22, t1, t2, t3);
            }
        }

        @Override
        public void onTouchEvent(int position, int touch) {
            Debug.logD(TAG, "onTouchEvent");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onTouchEvent(position, touch);
            }
        }

        @Override
        public void onPIREvent(int type) {
            Debug.logD(TAG, "onPIREvent");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onPIREvent(type);
            }
        }

        @Override
        public void onTap(int position) {
            Debug.logD(TAG, "onTap");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onTap(position);
            }
        }

        @Override
        public void onLongPress(int position) {
            Debug.logD(TAG, "onLongPress");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onLongPress(position);
            }
        }

        @Override
        public void onWindowSurfaceReady() {
            Debug.logD(TAG, "onWindowSurfaceReady");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onWindowSurfaceReady();
            }
        }

        @Override
        public void onWindowSurfaceDestroy() {
            Debug.logD(TAG, "onWindowSurfaceDestroy");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onWindowSurfaceDestroy();
            }
        }

        @Override
        public void onTouchEyes(int id, int type) {
            Debug.logD(TAG, "onTouchEyes");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onTouchEyes(id, type);
            }
        }

        @Override
        public void onRawTouch(int type, int x, int y) {
            Debug.logD(TAG, "onRawTouch");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onRawTouch(type, x, y);
            }
        }

        @Override
        public void onFaceSpeaker(float direction) {
            Debug.logD(TAG, "onFaceSpeaker");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onFaceSpeaker(direction);
            }
        }

        @Override
        public void onActionEvent(int action, int statuscode) {
            Debug.logD(TAG, "onActionEvent");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onActionEvent(action, statuscode);
            }
        }

        @Override
        public void onDropSensorEvent(int value) {
            Debug.logD(TAG, "onDropSensorEvent");
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onDropSensorEvent(value);
            }
        }

        @Override
        public void onMotorErrorEvent(int id, int code) {
            Debug.logD(TAG, "onMotorErrorEvent");
            // Like every callback here, the loop has no try block, so a listener that throws stops
            // the loop, and the listeners after it in the array miss this event.
            for (Object listener : collectListener()) {
                ((RobotEventListener) listener).onMotorErrorEvent(id, code);
            }
        }
    };
}
