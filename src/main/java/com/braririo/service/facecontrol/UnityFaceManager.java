/*
 * Gives the whole process one shared entry point to a face-display service. init first checks
 * whether any installed activity answers the V2 face-control action, and only then builds a
 * FaceControlManager and registers the Stub listener with it under the given process name. Nearly
 * every public method forwards to that manager and does nothing, returns false or returns null
 * while it is absent: before init, after release, or on a device without V2 support. Events that
 * come back through the listener are sent to every UnityFaceCallback in a synchronized set, using
 * a snapshot copy. The expected order of calls is init, then the forwarding methods, then release.
 */
package com.braririo.service.facecontrol;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;
import android.util.Log;

import com.braririo.service.facecontrol.achievement.Achievement;
import com.braririo.service.facecontrol.utils.ServiceConnectListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Eagerly created singleton: ourInstance is built when the class is initialized and the
 * constructor is private, so every caller shares the same manager field, callback set and device
 * version.
 */
public class UnityFaceManager {
    private static final String TAG = "Skill_UnityFaceManager";
    private static final UnityFaceManager ourInstance = new UnityFaceManager();

    /**
     * Stays FACE_CONTROL_VERSION_NONE until init runs, so release and the version-checked methods
     * below treat a manager that was never initialized the same as an unsupported device, and
     * return early.
     */
    private int mDeviceSupportVersion = FACE_CONTROL_VERSION_NONE;

    public static UnityFaceManager getInstance() {
        return ourInstance;
    }

    /**
     * Non-null only between a supported init and release. The null checks in the forwarding
     * methods turn every call into a no-op outside that window.
     */
    private FaceControlManager mFaceControlManager;
    /**
     * Guarded by synchronizing on the set itself, because registration happens on the caller's
     * thread while listener events may arrive on another thread. Being a HashSet, it does not add
     * a callback that is already present, so each event reaches a given callback once.
     */
    private Set<UnityFaceCallback> mCallbackSet = new HashSet<>();
    /**
     * Written by setVisibility before its null check, so the last requested value is kept even
     * when the call is not forwarded.
     */
    private boolean mVisibility = true;
    /**
     * Name under which init registers the listener and release unregisters it, so both must see
     * the same value.
     */
    private String mProcName;

    private UnityFaceManager() {
    }

    /**
     * Returns this so that calls can be chained. Example: if getDeviceSupport finds at least one
     * matching activity, it returns V2, the manager is built and the listener is registered. If it
     * returns NONE, the method logs and returns with mFaceControlManager still null, so the
     * process name is stored but nothing is connected.
     */
    public UnityFaceManager init(Context context, String processName, ServiceConnectListener connectListener) {
        mProcName = processName;

        mDeviceSupportVersion = getDeviceSupport(context);
        if (!isSupportVersion(mDeviceSupportVersion)) {
            Log.e(TAG, "::FaceControl:: init : Platform NOT Support FACE CONTROL V2");
            return this;
        }

        // The connect listener goes to FaceControlManager.init and not to this class, so
        // connection state is reported by the manager. isServiceConnected only asks the manager.
        mFaceControlManager = FaceControlManager.init(context, processName, connectListener);

        // A failure while registering is only logged. The manager stays assigned, and the
        // forwarding methods keep using it.
        try {
            mFaceControlManager.registerFaceControlService(mProcName, mUnityListener);
        } catch (Exception e) {
            Log.d(TAG, "init error : " + e.toString());
        }

        return this;
    }

    public void release() {

        // On an unsupported device, init never created a manager or registered anything, so there
        // is nothing to undo. Callbacks added with registerCallback are also left in the set in
        // this case.
        if (!isSupportVersion(mDeviceSupportVersion)) {
            Log.e(TAG, "::FaceControl:: release : Platform NOT Support FACE CONTROL V2 ignore release");
            return;
        }

        // The callbacks are cleared before unregistering. Any event the service still delivers
        // during unregistration therefore finds an empty snapshot and reaches nobody.
        synchronized (mCallbackSet) {
            mCallbackSet.clear();
        }

        if (mFaceControlManager != null) {
            mFaceControlManager.unRegisterFaceControlService(mProcName);
            // Nulling the field turns every forwarding method back into a no-op. init must run
            // again to reconnect.
            mFaceControlManager = null;
        }
    }

    /**
     * Returns false when the same callback is already registered, as Set.add does. HashSet accepts
     * null, and a null entry would throw NullPointerException when an event is dispatched to it.
     */
    public boolean registerCallback(UnityFaceCallback callback) {
        boolean isOk;
        synchronized (mCallbackSet) {
            isOk = mCallbackSet.add(callback);
        }
        return isOk;
    }

    /**
     * Returns false when the callback was not in the set. The removal takes effect for the next
     * event; a dispatch already under way still uses its earlier snapshot.
     */
    public boolean unregisterCallback(UnityFaceCallback callback) {
        boolean isOk;
        synchronized (mCallbackSet) {
            isOk = mCallbackSet.remove(callback);
        }
        return isOk;
    }

    /**
     * Reports false whenever the manager is absent, without asking the service.
     */
    public boolean isServiceConnected() {
        Log.d(TAG, "isServiceConnected");
        if (mFaceControlManager != null) {
            return mFaceControlManager.isServiceConnected();
        }
        return false;
    }

    public void setVisibility(boolean isShow) {
        mVisibility = isShow;
        if (mFaceControlManager != null) {
            mFaceControlManager.setVisibility(isShow);
        }
    }

    /**
     * mVisibility is not updated here, so it keeps the last value passed to setVisibility.
     */
    public void setVisibilityToDefault() {
        if (mFaceControlManager != null) {
            mFaceControlManager.setVisibilityToDefault();
        }
    }

    public void hideUnity() {
        Log.d(TAG, "hideUnity");
        if (mFaceControlManager != null) {
            mFaceControlManager.hideFace();
        }
    }


    /**
     * Passes true as isCheckUnityAlive.
     */
    public void showUnity() {
        showUnity(true);
    }

    public void showUnity(boolean isCheckUnityAlive) {
        Log.d(TAG, "showUnity");
        if (mFaceControlManager != null) {
            mFaceControlManager.showFace(isCheckUnityAlive);
        }
    }

    /**
     * Forwards to the same manager method as hideUnity, so the two names behave identically.
     */
    public void hideFace() {
        Log.d(TAG, "hideUnity");
        if (mFaceControlManager != null) {
            mFaceControlManager.hideFace();
        }
    }


    /**
     * Passes true as isCheckUnityAlive, matching showUnity().
     */
    public void showFace() {
        showFace(true);
    }

    /**
     * Forwards to the same manager call as showUnity(boolean), so the two names behave
     * identically.
     */
    public void showFace(boolean isCheckUnityAlive) {
        Log.d(TAG, "showUnity");
        if (mFaceControlManager != null) {
            mFaceControlManager.showFace(isCheckUnityAlive);
        }
    }

    /**
     * The listener is handed to the manager unchanged. Without a manager the call is dropped and
     * the listener is never invoked, so a caller that waits for completion would wait forever.
     */
    public void showIdentityResult(String imgPath, String chtString, String engString, long showDuring,
                                   String speakString, IonCompleteListener listener) {
        if (mFaceControlManager != null) {
            mFaceControlManager.showIdentityResult(imgPath, chtString, engString, showDuring, speakString, listener);
        }
    }

    /**
     * Same dropping rule as showIdentityResult: without a manager, the listener never fires.
     */
    public void showMedia(String type, String uri, String speak, String speaktiming, IonCompleteListener listener) {
        if (mFaceControlManager != null) {
            mFaceControlManager.showMedia(type, uri, speak, speaktiming, listener);
        }
    }


    /**
     * Takes the achievement image as a file path, where showAchievementRes takes a resource id.
     * The remaining arguments pass through in the same order.
     */
    public void showAchievementFile(int gifResId, long showDuring, String imgFilePath, long achvShowDuring,
                                    Achievement achievement, String speakString) {
        if (mFaceControlManager != null) {
            mFaceControlManager.showAchievementFile(gifResId, showDuring, imgFilePath, achvShowDuring,
                    achievement, speakString);
        }
    }


    public void showAchievementRes(int gifResId, long showDuring, int achvId, long achvShowDuring,
                                   Achievement achievement, String speakString) {
        if (mFaceControlManager != null) {
            mFaceControlManager.showAchievementRes(gifResId, showDuring, achvId, achvShowDuring, achievement, speakString);
        }
    }


    /**
     * True means only that the request was handed to the manager, not that the motion played; the
     * outcome comes later through the listener or the motion callbacks. False means there is no
     * manager, and the listener will not be called.
     */
    public boolean playMotion(String json, IonCompleteListener listener) {
        if (mFaceControlManager != null) {
            mFaceControlManager.playMotion(json, listener);
            return true;
        }
        return false;
    }


    /**
     * Same return rule as playMotion: true when forwarded, false without a manager.
     */
    public boolean playVideoMotion(String videoMotion, IonCompleteListener listener) {

        if (mFaceControlManager != null) {
            mFaceControlManager.playVideoMotion(videoMotion, listener);
            return true;
        }
        return false;
    }


    /**
     * True when the stop request was forwarded. The matching onMotionStop event, if the service
     * sends one, arrives through the listener below.
     */
    public boolean stopMotion() {
        if (mFaceControlManager != null) {
            mFaceControlManager.stopMotion();
            return true;
        }
        return false;
    }

    public boolean pauseMotion() {
        if (mFaceControlManager != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns true once the call is forwarded, whatever state the motion is in.
     */
    public boolean resumeMotion() {
        if (mFaceControlManager != null) {
            mFaceControlManager.resumeMotion();
            return true;
        }
        return false;
    }

    /**
     * The speed value passes through unchanged. Unlike mouthEmotionOn, this method checks only
     * that the manager is present, not the device version.
     */
    public void mouthOn(long speed) {
        if (mFaceControlManager != null) {
            mFaceControlManager.mouthOn(speed);
        }
    }

    public void mouthOff() {
        if (mFaceControlManager != null) {
            mFaceControlManager.mouthOff();
        }
    }


    /**
     * Logs all four values before the null check, so a request shows up in the log even when it is
     * dropped.
     */
    public void changeWindowSizeAndPosition(int x, int y, int w, int h) {
        Log.d(TAG, "changeWindowSizeAndPosition: "+x+", "+y+", "+w+", "+h);
        if (mFaceControlManager != null) {
            mFaceControlManager.changeWindowSizeAndPosition(x, y, w, h);
        }
    }


    /**
     * Paired with closeEffect, which takes no id. getCurrectEffectId asks the manager which effect
     * is active.
     */
    public void openEffect(String id) {
        if (mFaceControlManager != null) {
            mFaceControlManager.openEffect(id);
        }
    }


    public void closeEffect() {
        if (mFaceControlManager != null) {
            mFaceControlManager.closeEffect();
        }
    }

    public boolean addDecoration(String name) {

        if (mFaceControlManager != null) {
            return true;
        }
        return false;
    }


    /**
     * Clears every decoration at once. removeDecoration removes a single one by name.
     */
    public void removeAllDecorations() {
        if (mFaceControlManager != null) {
            mFaceControlManager.removeAllDecorations();
        }
    }


    public void removeDecoration(String name) {
        if (mFaceControlManager != null) {
            mFaceControlManager.removeDecoration(name);
        }
    }

    /**
     * Passes the flag straight through; no local state records it.
     */
    public void setAutoIdleAnimState(boolean stopIdle) {

        if (mFaceControlManager != null) {
            mFaceControlManager.setAutoIdleAnimState(stopIdle);
        }
    }

    /**
     * Returns null, not an empty list, when there is no manager, so callers must check for null
     * before iterating.
     */
    public List<String> getAddDecorationList() {
        if (mFaceControlManager != null) {
            return mFaceControlManager.getAddDecorationList();
        }
        return null;
    }

    /**
     * Copies the set under its lock and returns null, not an empty array, when nothing is
     * registered; that is why each dispatcher below checks for null. Callbacks then run on the
     * copy outside the lock. A callback can therefore register or unregister itself without a
     * ConcurrentModificationException, and the lock is not held while callback code runs.
     */
    private UnityFaceCallback[] collectCallback() {
        UnityFaceCallback[] listeners = null;
        synchronized (mCallbackSet) {
            if (mCallbackSet.size() > 0) {
                listeners = mCallbackSet.toArray(new UnityFaceCallback[0]);
            }
        }
        return listeners;
    }


    /**
     * Null when there is no manager. Otherwise it returns whatever id the manager reports.
     */
    public String getCurrectEffectId(){
        if (mFaceControlManager != null) {
            return mFaceControlManager.getCurrectEffectId();
        }
        return null;
    }

    //==========================================================================================
    private IFaceControlCallBack.Stub mUnityListener = new IFaceControlCallBack.Stub() {
        // Every listener method below follows the same pattern: log the event, take a snapshot
        // through collectCallback, then call the matching UnityFaceCallback method on each entry.
        // HashSet iteration order is unspecified, so callbacks are not called in registration
        // order. No loop has a try/catch, so an exception thrown by one callback stops delivery to
        // the callbacks after it and propagates out of the Stub method.
        @Override
        public void onSceneStart(String scene) throws RemoteException {
            Log.d(TAG, "onSceneStart = " + scene);
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++)
                    callbacks[i].onSceneStart(scene);
            }
        }

        @Override
        public void onLoadCharacter(int status) throws RemoteException {
            Log.d(TAG, "onLoadCharacter = " + status);
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++)
                    callbacks[i].onLoadCharacter(status);
            }
        }

        @Override
        public void onLoadSkinDone(String id) throws RemoteException {
            Log.d(TAG, "onLondSkinDone = " + id);
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++)
                    callbacks[i].onLoadSkinDone(id);
            }
        }

        // The skin id and the error code are both passed on unchanged; nothing is retried here.
        @Override
        public void onLoadSkinFail(String id, int error) throws RemoteException {
            Log.d(TAG, "onLoadSkinFail = " + id + "," + error);
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++)
                    callbacks[i].onLoadSkinFail(id, error);
            }
        }

        @Override
        public void onLoadSoundDone(int status) throws RemoteException {
            Log.d(TAG, "onLoadSoundDone = " + status);
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++)
                    callbacks[i].onLoadSoundDone(status);
            }
        }

        // The status code is passed through as received; it is not interpreted here.
        @Override
        public void onLoadJsonDone(int statusCode) throws RemoteException {
            Log.d(TAG, "onLoadJsonDone = " + statusCode);
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onLoadJsonDone(statusCode);
                }
            }
        }

        @Override
        public void onLoadMotionConfig(String id, int status) throws RemoteException {
            Log.d(TAG, "onLoadMotionConfig = " + id + ", " + status);
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++)
                    callbacks[i].onLoadMotionConfig(id, status);
            }
        }

        @Override
        public void onLoadOfSound(String sound, int statusCode) throws RemoteException {
            Log.d(TAG, "onLoadOfSound = " + sound + ", " + statusCode);
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++)
                    callbacks[i].onLoadOfSound(sound, statusCode);
            }
        }

        @Override
        public void onUnLoadAllSoundsDone(int statusCode) throws RemoteException {
            Log.d(TAG, "onUnLoadAllSoundsDone = " + statusCode);
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++)
                    callbacks[i].onUnLoadAllSoundsDone(statusCode);
            }
        }

        // onMotionStart, onMotionStop, onMotionComplete, onMotionRepeat and onMotionError each
        // carry only the motion id. Callbacks must match that id to the request they made.
        @Override
        public void onMotionStart(String id) throws RemoteException {
            Log.d(TAG, "onMotionStart = " + id);
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onMotionStart(id);
                }
            }
        }

        @Override
        public void onMotionStop(String id) throws RemoteException {
            Log.d(TAG, "onMotionStop = " + id);
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onMotionStop(id);
                }
            }
        }

        @Override
        public void onMotionComplete(String id) throws RemoteException {
            Log.d(TAG, "onMotionComplete = " + id);
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onMotionComplete(id);
                }
            }
        }

        @Override
        public void onMotionRepeat(String id) throws RemoteException {
            Log.d(TAG, "onMotionRepeat = " + id);
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onMotionRepeat(id);
                }
            }
        }

        @Override
        public void onMotionError(String id) throws RemoteException {
            Log.d(TAG, "onMotionError = " + id);
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onMotionError(id);
                }
            }
        }

        // onDecoration and onJointDecoration carry the same three values and are dispatched the
        // same way, each to its own callback method.
        @Override
        public void onDecoration(String whichDecorationName, String statusMsg, int statusCode) throws RemoteException {
            Log.d(TAG, "onDecoration = " + whichDecorationName + ", " + statusMsg + ", " + statusCode);
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onDecoration(whichDecorationName, statusMsg, statusCode);
                }
            }
        }

        @Override
        public void onJointDecoration(String whichDecorationName, String statusMsg, int statusCode) throws RemoteException {
            Log.d(TAG, "onJointDecoration = " + whichDecorationName + ", " + statusMsg + ", " + statusCode);
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onJointDecoration(whichDecorationName, statusMsg, statusCode);
                }
            }
        }

        // The body, type and coordinates are passed through as received. No adjustment for the
        // window set by changeWindowSizeAndPosition is applied here.
        @Override
        public void onUserTouchScreen(String body, int type, int x, int y) throws RemoteException {
            Log.d(TAG, "onUserTouchScreen = " + body + ", " + type + ", " + x + ", " + y);
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].onUserTouchScreen(body, type, x, y);
                }
            }
        }

        // The region-touch events from here to the end take no arguments, so each callback learns
        // only which region was touched.
        @Override
        public void on_touch_left_eye() throws RemoteException {
            Log.d(TAG, "on_touch_left_eye");
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].on_touch_left_eye();
                }
            }
        }

        @Override
        public void on_touch_right_eye() throws RemoteException {
            Log.d(TAG, "on_touch_right_eye");
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].on_touch_right_eye();
                }
            }
        }

        @Override
        public void on_touch_nose() throws RemoteException {
            Log.d(TAG, "on_touch_nose");
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].on_touch_nose();
                }
            }
        }

        @Override
        public void on_touch_mouth() throws RemoteException {
            Log.d(TAG, "on_touch_mouth");
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].on_touch_mouth();
                }
            }
        }

        @Override
        public void on_touch_head() throws RemoteException {
            Log.d(TAG, "on_touch_head");
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].on_touch_head();
                }
            }
        }

        @Override
        public void on_touch_left_edge() throws RemoteException {
            Log.d(TAG, "on_touch_left_edge");
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].on_touch_left_edge();
                }
            }
        }

        @Override
        public void on_touch_right_edge() throws RemoteException {
            Log.d(TAG, "on_touch_right_edge");
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].on_touch_right_edge();
                }
            }
        }

        @Override
        public void on_touch_bottom() throws RemoteException {
            Log.d(TAG, "on_touch_bottom");
            UnityFaceCallback[] callbacks = collectCallback();
            if (callbacks != null) {
                for (int i = 0; i < callbacks.length; i++) {
                    callbacks[i].on_touch_bottom();
                }
            }
        }
    };


    //////////////////////////// const /////////////////////////////////////////


    public static final String FACE_CONTROL_ACTION_V1 = "com.braririo.app.facepresenter.support.facecontrol.v1";
    /**
     * Action string that getDeviceSupport resolves against installed activities.
     */
    public static final String FACE_CONTROL_ACTION_V2 = "com.braririo.app.facepresenter.support.facecontrol.v2";

    /**
     * Version levels stored in mDeviceSupportVersion. Only NONE and V2 can come from
     * getDeviceSupport.
     */
    public static final int FACE_CONTROL_VERSION_NONE = 0;
    public static final int FACE_CONTROL_VERSION_V1 = 1;
    public static final int FACE_CONTROL_VERSION_V2 = 2;


    /**
     * Rejects exactly NONE and V1 and accepts every other value. V2, or any higher number, counts
     * as supported.
     */
    private boolean isSupportVersion(int version) {

        if (version == UnityFaceManager.FACE_CONTROL_VERSION_NONE
                || version == UnityFaceManager.FACE_CONTROL_VERSION_V1) {
            return false;
        }
        return true;
    }

    /**
     * This method and the others below check the device version, which is written only in init,
     * and then whether mFaceControlManager is still set, since release() clears it.
     */
    public void mouthEmotionOn(long moveSpeed, int emotionType) {

        if (!isSupportVersion(mDeviceSupportVersion)) {
            Log.e(TAG, "::FaceControl:: mouthEmotionOn : Platform NOT Support FACE CONTROL V2");
            return;
        }
        if (mFaceControlManager != null) {
            mFaceControlManager.mouthEmotionOn(moveSpeed, emotionType);
        }
    }

    public void playFaceAnimation(String animationName) {

        if (!isSupportVersion(mDeviceSupportVersion)) {
            Log.e(TAG, "::FaceControl:: playUnityFace : Platform NOT Support FACE CONTROL V2");
            return;
        }
        if (mFaceControlManager != null) {
            mFaceControlManager.playFaceAnimation(animationName);
        }

    }

    public void playFaceAnimationDefault() {

        if (!isSupportVersion(mDeviceSupportVersion)) {
            Log.e(TAG, "::FaceControl:: playUnityFace : Platform NOT Support FACE CONTROL V2");
            return;
        }
        if (mFaceControlManager != null) {
            mFaceControlManager.playFaceAnimationDefault();
        }
    }


    /**
     * Two overloads, one taking a name and one an int id. Both apply the same version and manager
     * checks before forwarding.
     */
    public void playUnityFace(String animationName) {

        if (!isSupportVersion(mDeviceSupportVersion)) {
            Log.e(TAG, "::FaceControl:: playUnityFace : Platform NOT Support FACE CONTROL V2");
            return;
        }
        if (mFaceControlManager != null) {
            mFaceControlManager.playUnityFace(animationName);
        }
    }

    public void playUnityFace(int id) {

        if (!isSupportVersion(mDeviceSupportVersion)) {
            Log.e(TAG, "::FaceControl:: playUnityFace : Platform NOT Support FACE CONTROL V2");
            return;
        }
        if (mFaceControlManager != null) {
            mFaceControlManager.playUnityFace(id);
        }
    }

    /**
     * All seven arguments pass through in order. On an unsupported device the listener is never
     * invoked, because the method returns before reaching the manager.
     */
    public void playTTSmotion(String speakString, String fstName, String animName,
                              int emotionType, int motionMode, int faceMode, IonCompleteListener ionCompleteListener) {

        if (!isSupportVersion(mDeviceSupportVersion)) {
            Log.e(TAG, "::FaceControl:: playTTSmotion : Platform NOT Support FACE CONTROL V2");
            return;
        }
        if (mFaceControlManager != null) {
            mFaceControlManager.playTTSmotion(speakString, fstName, animName, emotionType, motionMode, faceMode, ionCompleteListener);
        }
    }

    /**
     * Unlike playTTSmotion, pause and resume skip the version check. They rely on the manager
     * being null on unsupported devices, which init ensures.
     */
    public void pauseTTSmotion() {
        if (mFaceControlManager != null) {
            mFaceControlManager.pauseTTSmotion();
        }
    }

    public void resumeTTSmotion() {
        if (mFaceControlManager != null) {
            mFaceControlManager.resumeTTSmotion();
        }
    }

    /**
     * The integer is forwarded as it is; this class gives it no meaning.
     */
    public void setVoiceListenUnityStatus(int voiceListenStatus) {

        if (!isSupportVersion(mDeviceSupportVersion)) {
            Log.e(TAG, "::FaceControl:: setVoiceListenUnityStatus : Platform NOT Support FACE CONTROL V2");
            return;
        }
        if (mFaceControlManager != null) {
            mFaceControlManager.setVoiceListenUnityStatus(voiceListenStatus);
        }
    }


    /**
     * Static, so it can be called without init. Example: if one activity declares the V2 action,
     * resolveInfo has size 1 and V2 is returned; with no match it returns NONE. It never returns
     * V1.
     */
    public static int getDeviceSupport(Context context) {
        // check v2 action

        Intent faceControlIntent = new Intent(UnityFaceManager.FACE_CONTROL_ACTION_V2);
        PackageManager manager = context.getPackageManager();
        // Flags 0 leaves out MATCH_DEFAULT_ONLY, so matching activities count even without the
        // default category. Only activities are queried; a service declaring the action would not
        // count.
        List<ResolveInfo> resolveInfo = manager.queryIntentActivities(faceControlIntent, 0);


        if (resolveInfo.size() > 0) {
            return UnityFaceManager.FACE_CONTROL_VERSION_V2;
        }
        return FACE_CONTROL_VERSION_NONE;

    }


}
