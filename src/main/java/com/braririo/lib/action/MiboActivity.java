/*
 * Activity base that ties the idle-timeout screen to a shared ApiManager and ActionPlayer and
 * turns robot service lifecycle events into the subclass hooks onApiStart, onApiStop, onApiCrash
 * and onApiRecovery. Service callbacks set mIsServiceReady. When defaultShowWindow() is true, they
 * also request the window and wait for onWindowSurfaceReady before starting. setApiStatus moves
 * every status onto the UI thread and lets onApiStart run once per resume. Callbacks are
 * registered in onResume and removed in onPause, and robot touches or speech count as user
 * interaction for the idle timeout.
 */
package com.braririo.lib.action;

import android.os.Bundle;

import com.braririo.service.agent.RobotEventCallback;
import com.braririo.service.agent.VoiceEventCallback;
import com.braririo.service.agent.VoiceEventListener;
import com.braririo.utils.Debug;

public abstract class MiboActivity extends BasicMiboActivity {
    private static final String TAG = "MiboActivity";

    /**
     * Private codes, passed only between the callbacks and setApiStatus.
     */
    private static final int STATUS_START = 1;
    private static final int STATUS_STOP = 2;
    private static final int STATUS_CRASH = 3;
    private static final int STATUS_RECOVERY = 4;
    private ApiManager mApiManager;
    private ActionPlayer mActionPlayer;
    /**
     * Cleared on each resume, so the first START after it calls onApiStart and later STARTs in the
     * same resume are dropped.
     */
    private boolean mIsFirstReadyDone = false;
    private boolean mIsServiceReady = false;
    /**
     * Set when a recovery has to wait for the window surface, so that onWindowSurfaceReady reports
     * RECOVERY instead of START.
     */
    private boolean mIsRecovery = false;
    private boolean mAllowVoiceEventAsUserInteraction = true;

    protected boolean mWindowWithAnimation = false;

    protected ApiManager getApiManager() {
        return mApiManager;
    }

    protected ActionPlayer getActionPlayer() {
        return mActionPlayer;
    }

    protected abstract String clientId();

    protected abstract boolean defaultShowWindow();

    protected boolean isApiReady() {
        // Without a default window, service readiness alone counts; with one, the surface must
        // also be up. For example, a ready service with the surface down gives false.
        return !defaultShowWindow() ? mIsServiceReady : (mIsServiceReady ? mApiManager.getSurfaceState() : false);
    }

    protected abstract void onApiStart();
    protected abstract void onApiRecovery();

    /**
     * By default, both stop and crash just halt playback through the shared player.
     */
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
        // clientId() is called here, so subclasses must be able to answer it during onCreate.
        mApiManager = ApiManager.getInstance().init(this, clientId());
        mActionPlayer = ActionPlayer.getInstance();
    }

    @Override
    protected void onResume() {
        Debug.logD(TAG, "onResume");
        super.onResume();

        // If the service is already ready, START can be sent right here; otherwise
        // onWikiServiceStart sends it later. When the window must be shown but its surface is
        // down, showWindow is called and START waits for onWindowSurfaceReady.
        mIsFirstReadyDone = false;
        if (defaultShowWindow()) {
            if (mIsServiceReady) {
                if (!mApiManager.getSurfaceState()) {
                    mApiManager.showWindow(mWindowWithAnimation);
                } else {
                    setApiStatus(STATUS_START);
                }
            }
        } else {
            if (mIsServiceReady) {
                mApiManager.hideWindow(mWindowWithAnimation);
                setApiStatus(STATUS_START);
            }
        }

        // Registered after the status checks, so events that arrive from here on are handled by
        // the callbacks below.
        mApiManager.registerRobotCallback(mRobotEventCallback);
        mApiManager.registerVoiceCallback(mVoiceEventCallback);

        getApiManager().reload();
    }

    @Override
    protected void onPause() {
        Debug.logD(TAG, "onPause");
        // Playback is stopped and the window hidden before unregistering, and no callback reaches
        // the activity while it is paused.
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

    protected void setAllowVoiceEventAsUserInteraction(boolean allow) {
        mAllowVoiceEventAsUserInteraction = allow;
    }

    /**
     * runOnUiThread runs the hooks on the UI thread whichever thread reports the event. STOP and
     * CRASH leave mIsFirstReadyDone set, so a service that comes back within the same resume
     * reports through RECOVERY, and a later START is dropped.
     */
    private void setApiStatus(int status) {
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
                }
            }
        });
    }

    /**
     * A ready surface ends a pending recovery; mIsRecovery is cleared after the status is sent, so
     * the next surface event reports START.
     */
    private RobotEventCallback mRobotEventCallback = new RobotEventCallback() {
        @Override
        public void onWindowSurfaceReady() {
            Debug.logD(TAG, "onWindowSurfaceReady()");
            if (mIsRecovery) {
                setApiStatus(STATUS_RECOVERY);
            } else {
                setApiStatus(STATUS_START);
            }
            mIsRecovery = false;
        }

        @Override
        public void onWikiServiceStop() {
            Debug.logD(TAG, "onWikiServiceStop");
            mIsServiceReady = false;
            setApiStatus(STATUS_STOP);
        }

        // Mirrors onResume. With a default window, START waits for the surface if it is not up
        // yet; without one, the window is hidden and START is sent at once.
        @Override
        public void onWikiServiceStart() {
            Debug.logD(TAG, "onWikiServiceStart");
            mIsServiceReady = true;
            if (defaultShowWindow()) {
                if (mApiManager.getSurfaceState()) {
                    setApiStatus(STATUS_START);
                } else {
                    mApiManager.showWindow(mWindowWithAnimation);
                }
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

        // Same branches as a start, but a missing surface sets mIsRecovery so that the later
        // surface event reports RECOVERY.
        @Override
        public void onWikiServiceRecovery() {
            Debug.logD(TAG, "onWikiServiceRecovery");
            mIsServiceReady = true;
            if (defaultShowWindow()) {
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

        // Eye and body touches go through onUserInteraction, which resets the idle timers in
        // BasicMiboActivity.
        @Override
        public void onTouchEyes(int eyeLR, int type) {
            MiboActivity.this.onUserInteraction();
        }

        @Override
        public void onTouchEvent(int type, int touch) {
            MiboActivity.this.onUserInteraction();
        }
    };

    /**
     * Speech states reset the idle timers only while setAllowVoiceEventAsUserInteraction has left
     * the flag true, which is the default.
     */
    private VoiceEventCallback mVoiceEventCallback = new VoiceEventCallback() {
        @Override
        public void onSpeechState(VoiceEventListener.ListenType type, VoiceEventListener.SpeechState state) {
            if (mAllowVoiceEventAsUserInteraction) {
                MiboActivity.this.onUserInteraction();
            }
        }
    };
}
