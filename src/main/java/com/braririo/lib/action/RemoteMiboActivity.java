/*
 * Base activity that connects to a remote service through the shared ApiManager and turns the
 * service's lifecycle callbacks into the onApiStart, onApiStop, onApiCrash and onApiRecovery hooks
 * for subclasses. Readiness depends on two things: mIsServiceReady, which the service callbacks
 * set, and the window surface state, which matters only when defaultShowWindow() is true. In that
 * case a start or recovery is reported only once the surface exists, so showWindow is called first
 * and onWindowSurfaceReady reports the status later. Callbacks are registered in onResume and
 * unregistered in onPause, so the hooks only fire between those two calls.
 */
package com.braririo.lib.action;

import android.os.Bundle;

import com.braririo.lib.net.Connection;
import com.braririo.lib.net.ConnectionManager;
import com.braririo.service.agent.RobotEventCallback;
import com.braririo.service.agent.VoiceEventCallback;
import com.braririo.service.agent.VoiceEventListener;
import com.braririo.utils.Debug;

public abstract class RemoteMiboActivity extends BasicMiboActivity {
    private ApiManager mApiManager;
    private ActionPlayer mActionPlayer;
    private static final String TAG = "MiboActivity";
    // Report Status
    private static final int STATUS_START = 1;
    private static final int STATUS_STOP = 2;
    private static final int STATUS_CRASH = 3;
    private static final int STATUS_RECOVERY = 4;
    /**
     * Cleared on every resume so that onApiStart runs at most once per resume, even when both
     * onResume and onWindowSurfaceReady report STATUS_START.
     */
    private boolean mIsFirstReadyDone = false;
    /**
     * Set true by the start and recovery callbacks and false by the stop and crash callbacks;
     * onPause leaves it unchanged, so the next resume acts on the last known service state.
     */
    private boolean mIsServiceReady = false;
    /**
     * Marks a recovery that had to wait for the window surface, so that the next
     * onWindowSurfaceReady reports recovery instead of start.
     */
    private boolean mIsRecovery = false;

    /**
     * Passed to every showWindow and hideWindow call made by this class.
     */
    protected boolean mWindowWithAnimation = false; // Default is false

    protected abstract String clientId();

    protected abstract boolean defaultShowWindow();

    protected abstract ConnectionManager getConnectionManager();

    protected abstract Connection getConnection();

    protected ApiManager getApiManager() {
        return mApiManager;
    }

    protected ActionPlayer getActionPlayer() {
        return mActionPlayer;
    }

    /**
     * With a window required, readiness needs both the service and the surface; the surface state
     * is only queried once the service is ready.
     */
    protected boolean isApiReady() {
        if (!defaultShowWindow()) {
            return mIsServiceReady;
        } else {
            if (mIsServiceReady) {
                return mApiManager.getSurfaceState();
            } else {
                return false;
            }
        }
    }

    protected abstract void onApiStart();

    protected abstract void onApiRecovery();

    protected void onApiStop() {
        mActionPlayer.stop();
    }

    protected void onApiCrash() {
        mActionPlayer.stop();
    }

    @Override
    protected void onPanelPullDown() {
        Debug.logD(TAG, "onPanelPullDown");
        mActionPlayer.pause();
    }

    @Override
    protected void onPanelPullUp() {
        Debug.logD(TAG, "onPanelPullUp");
        mActionPlayer.resume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Debug.logD(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The abstract getters are called here, so any subclass state they read must be ready
        // before super.onCreate is called.
        mApiManager = ApiManager.getInstance().init(this, clientId(), getConnectionManager(), getConnection(), 1);
        mActionPlayer = ActionPlayer.getInstance();
    }

    @Override
    protected void onResume() {
        Debug.logD(TAG, "onResume");
        super.onResume();
        mIsFirstReadyDone = false;
        if (defaultShowWindow()) {
            // If the service is not ready yet, nothing is reported here and onWikiServiceStart
            // takes over. If the surface is missing, showing the window leads to
            // onWindowSurfaceReady, which then reports the start.
            if (mIsServiceReady) {
                if (!mApiManager.getSurfaceState())
                    mApiManager.showWindow(mWindowWithAnimation);
                else setApiStatus(STATUS_START);
            }
        } else {
            if (mIsServiceReady) {
                mApiManager.hideWindow(mWindowWithAnimation);
                setApiStatus(STATUS_START);
            }
        }
        // Callbacks are registered again on every resume because onPause removes them.
        mApiManager.registerRobotCallback(mRobotEventCallback);
        mApiManager.registerVoiceCallback(mVoiceEventCallback);
        getApiManager().reload();
    }

    @Override
    protected void onPause() {
        Debug.logD(TAG, "onPause");
        // Stopping the player, hiding the window and unregistering the callbacks all happen before
        // super.onPause, so no hook fires while the activity is paused.
        mActionPlayer.stop();
        mApiManager.hideWindow(mWindowWithAnimation);
        mApiManager.unregisterRobotCallback(mRobotEventCallback);
        mApiManager.unregisterVoiceCallback(mVoiceEventCallback);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Debug.logD(TAG, "onDestroy");
        mApiManager.release();
        super.onDestroy();
    }

    /**
     * Hooks run on the UI thread whatever thread reports the status. Only STATUS_START is gated:
     * two starts in one resume call onApiStart once, while stop, crash and recovery call their
     * hook every time.
     */
    private void setApiStatus(final int status) {
        Debug.logD(TAG, "setApiStatus: " + status);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (status) {
                    case STATUS_START:
                        if (!mIsFirstReadyDone) {
                            mIsFirstReadyDone = true;
                            onApiStart();
                        }
                        break;
                    case STATUS_STOP:
                        onApiStop();
                        break;
                    case STATUS_CRASH:
                        onApiCrash();
                        break;
                    case STATUS_RECOVERY:
                        onApiRecovery();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private RobotEventCallback mRobotEventCallback = new RobotEventCallback() {
        @Override
        public void onWindowSurfaceReady() {
            Debug.logD(TAG, "onWindowSurfaceReady()");
            // If recovery was deferred while the window was shown, the surface becoming ready
            // completes that recovery instead of reporting a fresh start.
            if (mIsRecovery)
                setApiStatus(STATUS_RECOVERY);
            else
                setApiStatus(STATUS_START);
            // Cleared after every surface-ready so that a later surface-ready is reported as a
            // normal start.
            mIsRecovery = false;
        }

        @Override
        public void onWikiServiceStop() {
            Debug.logD(TAG, "onWikiServiceStop");
            mIsServiceReady = false;
            setApiStatus(STATUS_STOP);
        }

        @Override
        public void onWikiServiceStart() {
            Debug.logD(TAG, "onWikiServiceStart");
            mIsServiceReady = true;
            // Without a window the start is reported at once after hiding it. With a window it
            // waits for the surface unless the surface already exists.
            if (defaultShowWindow()) {
                if (mApiManager.getSurfaceState())
                    setApiStatus(STATUS_START);
                else
                    mApiManager.showWindow(mWindowWithAnimation);
            } else {
                mApiManager.hideWindow(mWindowWithAnimation);
                setApiStatus(STATUS_START);
            }
        }

        @Override
        public void onWikiServiceCrash() {
            Debug.logD(TAG, "onWikiServiceCrash");
            mIsServiceReady = false;
            setApiStatus(STATUS_CRASH);
        }

        @Override
        public void onWikiServiceRecovery() {
            Debug.logD(TAG, "onWikiServiceRecovery");
            mIsServiceReady = true;
            if (defaultShowWindow()) {
                // Mirrors the start case, but sets mIsRecovery before showing the window so that
                // onWindowSurfaceReady reports recovery.
                if (mApiManager.getSurfaceState()) {
                    setApiStatus(STATUS_RECOVERY);
                } else {
                    mIsRecovery = true;
                    mApiManager.showWindow(mWindowWithAnimation);
                }
            } else {
                mApiManager.hideWindow(mWindowWithAnimation);
                setApiStatus(STATUS_RECOVERY);
            }
        }

        @Override
        public void onTouchEyes(int eyeLR, int type) {
            // Eye and body touches count as user interaction for the activity, and so does speech
            // below; the touch details are ignored.
            onUserInteraction();
        }

        @Override
        public void onTouchEvent(int type, int touch) {
            onUserInteraction();
        }
    };

    private VoiceEventCallback mVoiceEventCallback = new VoiceEventCallback() {
        @Override
        public void onSpeechState(VoiceEventListener.ListenType type, VoiceEventListener.SpeechState state) {
            onUserInteraction();
        }
    };

}
