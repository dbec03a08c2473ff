/*
 * Waits for the voice service to come up, then listens for the wake-up and tells one listener when
 * it fires. The constructor initializes ApiManager and registers a robot callback;
 * onWikiServiceStart marks the service ready and calls start(), which begins wake-up listening and
 * registers a voice callback. A wake-up stops listening before the listener runs, so the caller
 * must call start() or restart() to listen again. Pausing the activity given to the constructor
 * stops listening, and resuming it starts again while the service is ready; release() undoes every
 * registration.
 */
package com.braririo.lib.action.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.braririo.lib.action.ApiManager;
import com.braririo.lib.action.manager.NuwaRobotManager;
import com.braririo.lib.action.manager.NuwaVoiceManager;
import com.braririo.service.agent.RobotEventCallback;
import com.braririo.service.agent.VoiceEventCallback;

public class VoiceWakeUpDetector {
    private Activity mActivity;
    private NuwaVoiceManager mNuwaVoiceManager;
    private NuwaRobotManager mNuwaRobotManager;

    private VoiceWakeUpListener mVoiceWakeUpListener = null;
    /**
     * Set and cleared only by the robot service callbacks and release(); start() refuses to run
     * while it is false.
     */
    private boolean mIsServiceReady = false;
    private boolean mIsLifecycleRegistered = false;

    public VoiceWakeUpDetector(Activity activity, String clientId) {
        mActivity = activity;
        ApiManager.getInstance().init(mActivity.getApplicationContext(), clientId);

        mNuwaVoiceManager = NuwaVoiceManager.getInstance();
        mNuwaRobotManager = NuwaRobotManager.getInstance();

        mNuwaRobotManager.registerListener(mKiwiServiceCallback);
    }

    /**
     * Unregisters both callbacks and the lifecycle hooks, then nulls the managers. After this,
     * stop() and restart() must not be called, while start() just returns false.
     */
    public void release() {
        mNuwaRobotManager.unregisterListener(mKiwiServiceCallback);
        mNuwaVoiceManager.unregisterListener(mVoiceEventCallback);
        if (mIsLifecycleRegistered) {
            mActivity.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            mIsLifecycleRegistered = false;
        }

        mActivity = null;
        mNuwaVoiceManager = null;
        mNuwaRobotManager = null;
        mIsServiceReady = false;
    }

    public interface VoiceWakeUpListener {
        void onWakeup();
    }

    public void setListener(VoiceWakeUpListener listener) {
        mVoiceWakeUpListener = listener;
    }

    /**
     * Reflects the latest service start or stop callback, not whether listening is active.
     */
    public boolean isServerReady() {
        return mIsServiceReady;
    }

    /**
     * Does nothing and returns false until the service reports ready. Each successful call
     * registers the voice listener again, so calls should alternate with stop(). The lifecycle
     * callbacks are registered by the first successful call and stay until release(), so that a
     * resume after a pause starts listening again.
     */
    public boolean start() {
        if (!mIsServiceReady) {
            return false;
        }

        mNuwaVoiceManager.startWakeUp(true);
        mNuwaVoiceManager.registerListener(mVoiceEventCallback);
        if (!mIsLifecycleRegistered) {
            mActivity.getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
            mIsLifecycleRegistered = true;
        }

        return true;
    }

    public void stop() {
        mNuwaVoiceManager.stopListen();
        mNuwaVoiceManager.unregisterListener(mVoiceEventCallback);
    }

    /**
     * stop() runs first so start() does not register the same voice listener twice.
     */
    public void restart() {
        stop();
        start();
    }

    private VoiceEventCallback mVoiceEventCallback = new VoiceEventCallback() {
        @Override
        public void onWakeup(boolean isError, String score, float direction) {
            if (isError) {
                return;
            }

            // Without a listener the wake-up is ignored and listening continues. With one,
            // listening stops first and stays stopped until start() or restart() is called again.
            if (mVoiceWakeUpListener != null) {
                stop();
                mVoiceWakeUpListener.onWakeup();
            }
        }
    };

    private RobotEventCallback mKiwiServiceCallback = new RobotEventCallback() {
        @Override
        public void onWikiServiceStop() {
            // Only clears the flag. Callbacks registered earlier stay until stop() or release().
            mIsServiceReady = false;
        }

        @Override
        public void onWikiServiceStart() {
            // The flag is set before start() because start() returns false while it is unset.
            mIsServiceReady = true;
            start();
        }
    };

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
            // do nothing
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Checks the activity identity because the callbacks are registered on the application
            // and see every activity of the app.
            if (isServerReady() && activity == mActivity) {
                start();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // There is no readiness check here, so stop() runs even while the service is down.
            if (activity == mActivity) {
                stop();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // do nothing
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // do nothing
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // do nothing
        }

    };
}
