/*
 * Singleton that takes the NuwaRobotAPI held by ApiManager and relays its voice-evaluation events
 * to any number of registered VoiceEvaluateListeners. init returns null until ApiManager is
 * initialised, then registers one internal listener with the API on the first successful call.
 * setEvaluateParam, startEvaluator and stopEvaluator pass straight through to the API and need
 * init first. Each internal callback takes a snapshot of the listener set and calls the same
 * method on every entry.
 */
package com.braririo.lib.action.manager;

import android.content.Context;

import com.braririo.lib.action.ApiManager;
import com.braririo.service.agent.NuwaRobotAPI;
import com.braririo.service.agent.VoiceEvaluateListener;
import com.braririo.utils.Debug;

import java.util.HashSet;

public class NuwaVoiceEvaluateManager {

    private static final String TAG = "NuwaVoiceEvaluateManager";

    private static volatile NuwaVoiceEvaluateManager sInstance = null;
    private NuwaRobotAPI mNuwaRobotAPI;
    private boolean mIsInit = false;
    /**
     * Guarded by locking on the set itself; the relay callbacks read it only through
     * collectListener.
     */
    private HashSet<VoiceEvaluateListener> mListenerSet = new HashSet<>();


    public static NuwaVoiceEvaluateManager getInstance() {
        if (sInstance == null) {
            synchronized (NuwaVoiceEvaluateManager.class) {
                if (sInstance == null) {
                    sInstance = new NuwaVoiceEvaluateManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null rather than this when ApiManager is not ready, so a caller chaining on the
     * result must check it; the Throwable puts a stack trace in the log.
     */
    public NuwaVoiceEvaluateManager init(Context context) {
        if (!ApiManager.getInstance().isInit()) {
            Debug.logE(TAG, "You need to init ApiManager first.", new Throwable());
            return null;
        }

        if (!mIsInit) {
            mNuwaRobotAPI = ApiManager.getInstance().getNuwaRobotAPI();
            // Registered once, because mIsInit blocks repeat registration on later init calls.
            mNuwaRobotAPI.registerVoiceEvaluateListener(mVoiceEvaluateListener);
            mIsInit = true;
        }

        return this;
    }

    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Drops all registered listeners along with the API reference; the next getInstance builds a
     * new, uninitialised manager.
     */
    public void release() {
        synchronized (NuwaVoiceEvaluateManager.class) {
            mListenerSet.clear();
            mIsInit = false;
            mNuwaRobotAPI = null;
            sInstance = null;
        }
    }

    /**
     * Returns null for an empty set; the array copy lets a listener unregister itself while a
     * callback is being relayed.
     */
    private Object[] collectListener() {
        Object[] listeners = null;
        synchronized (mListenerSet) {
            if (mListenerSet.size() > 0) {
                listeners = mListenerSet.toArray();
            }
        }
        return listeners;
    }

    public void setEvaluateParam(String language, String category) {
        mNuwaRobotAPI.setEvaluateParam(language, category);
    }

    /**
     * The callback is handed to the API as given, apart from the listeners reached through
     * mVoiceEvaluateListener.
     */
    public void startEvaluator(String evaText, VoiceEvaluateListener callback) {
        mNuwaRobotAPI.startEvaluator(evaText, callback);
    }

    public void stopEvaluator() {
        mNuwaRobotAPI.stopEvaluator();
    }

    /**
     * Returns false for a listener that is already registered.
     */
    public boolean registerListener(VoiceEvaluateListener listener) {
        boolean isOk = false;
        synchronized (mListenerSet) {
            isOk = mListenerSet.add(listener);
        }
        return isOk;
    }

    public boolean unregisterListener(VoiceEvaluateListener listener) {
        boolean isOk = false;
        synchronized (mListenerSet) {
            isOk = mListenerSet.remove(listener);
        }
        return isOk;
    }

    /**
     * Built with the manager, so it already exists when init registers it with the API.
     */
    private VoiceEvaluateListener mVoiceEvaluateListener = new VoiceEvaluateListener() {
        @Override
        public void onRecordStart() {
            Debug.logD(TAG, "onRecordStart");
            Object[] list = collectListener();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    ((VoiceEvaluateListener) list[i]).onRecordStart();
                }
            }
        }

        @Override
        public void onRecordEnd() {
            Debug.logD(TAG, "onRecordEnd");
            Object[] list = collectListener();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    ((VoiceEvaluateListener) list[i]).onRecordEnd();
                }
            }
        }

        @Override
        public void onResult(float score) {
            Debug.logD(TAG, "onResult");
            Object[] list = collectListener();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    ((VoiceEvaluateListener) list[i]).onResult(score);
                }
            }
        }

        @Override
        public void onError(String str) {
            Debug.logD(TAG, "onError");
            Object[] list = collectListener();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    ((VoiceEvaluateListener) list[i]).onError(str);
                }
            }
        }

    };

}
