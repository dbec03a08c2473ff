/*
 * Same robot service bridge as MiboActivity, built on BasicAppCompatActivity instead of Activity.
 * It holds a shared ApiManager and ActionPlayer and tracks whether the robot service and its
 * window surface are ready. It turns service start, stop, crash and recovery callbacks into the
 * abstract onApi hooks. Each status goes through setApiStatus, which runs it on the UI thread and
 * calls onApiStart at most once per resume. Robot and voice callbacks are attached in onResume and
 * detached in onPause, and touches or speech are passed to onUserInteraction.
 */
package com.braririo.lib.action;

import android.os.Bundle;

import com.braririo.service.agent.RobotEventCallback;
import com.braririo.service.agent.VoiceEventCallback;
import com.braririo.service.agent.VoiceEventListener;
import com.braririo.utils.Debug;

public abstract class MiboAppCompatActivity extends BasicAppCompatActivity {

    private static final String TAG = MiboAppCompatActivity.class.getSimpleName();
    /**
     * Internal status codes that the service callbacks hand to setApiStatus; they are never
     * exposed to subclasses.
     */
    private static final int STATUS_START = 1;
    private static final int STATUS_STOP = 2;
    private static final int STATUS_CRASH = 3;
    private static final int STATUS_RECOVERY = 4;
    private ApiManager mApiManager;
    private ActionPlayer mActionPlayer;
    /**
     * Reset in onResume. It gates onApiStart so that the several paths that can send START in one
     * resume trigger it only once.
     */
    private boolean mIsFirstReadyDone = false;
    private boolean mIsServiceReady = false;
    /**
     * Raised only when a recovery must wait for the surface to appear, and cleared by
     * onWindowSurfaceReady once it has reported.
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

    /**
     * Same result as MiboActivity.isApiReady, spelled out. For example, with defaultShowWindow()
     * false and the service up, it returns true even if no surface exists.
     */
    protected boolean isApiReady() {
        boolean isReady;
        if (!defaultShowWindow()) {
            isReady = mIsServiceReady;
        } else {
            if (mIsServiceReady) {
                isReady = mApiManager.getSurfaceState();
            } else {
                isReady = false;
            }
        }
        return isReady;
    }

    protected abstract void onApiStart();
    protected abstract void onApiRecovery();

    /**
     * Stop and crash both halt the shared player by default; subclasses that override them take
     * over that step.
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
        // ApiManager is a shared instance initialised with this activity and clientId(), so
        // clientId() must already work during onCreate.
        mApiManager = ApiManager.getInstance().init(this, clientId());
        mActionPlayer = ActionPlayer.getInstance();
    }

    @Override
    protected void onResume() {
        Debug.logD(TAG, "onResume");
        super.onResume();

        // Lets onApiStart fire again after each return to the foreground. If the service is ready,
        // START is sent directly or, when the surface is still missing, after showWindow brings it
        // up.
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

        // Callbacks are attached only while resumed. reload() follows once they are in place, so
        // its resulting events can reach them.
        mApiManager.registerRobotCallback(mRobotEventCallback);
        mApiManager.registerVoiceCallback(mVoiceEventCallback);

        getApiManager().reload();
    }

    @Override
    protected void onPause() {
        Debug.logD(TAG, "onPause");
        // Playback stops and the window hides first, then both callbacks are detached, so a paused
        // activity receives no robot or voice events.
        mActionPlayer.stop();
        mApiManager.hideWindow(mWindowWithAnimation);
        mApiManager.unregisterRobotCallback(mRobotEventCallback);
        mApiManager.unregisterVoiceCallback(mVoiceEventCallback);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Debug.logD(TAG, "onDestroy");
        // Releases the shared ApiManager set up in onCreate.
        mApiManager.release();
        super.onDestroy();
    }

    protected void setAllowVoiceEventAsUserInteraction(boolean allow) {
        mAllowVoiceEventAsUserInteraction = allow;
    }

    /**
     * The switch runs on the UI thread through runOnUiThread. Only START is deduplicated; STOP,
     * CRASH and RECOVERY call their hooks every time they arrive.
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
     * Reports RECOVERY or START depending on whether a recovery was waiting for the surface, then
     * clears the flag.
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

        // Marks the service not ready, so isApiReady returns false until a start or recovery event
        // arrives.
        @Override
        public void onWikiServiceStop() {
            Debug.logD(TAG, "onWikiServiceStop");
            mIsServiceReady = false;
            setApiStatus(STATUS_STOP);
        }

        // With a default window and no surface yet, only showWindow is called, and START comes
        // later from onWindowSurfaceReady.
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

        // With the surface already up, or with no default window, RECOVERY is sent at once;
        // otherwise it is deferred through mIsRecovery.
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

        // Robot touch events are fed into onUserInteraction, the same hook that is used for screen
        // input.
        @Override
        public void onTouchEyes(int eyeLR, int type) {
            MiboAppCompatActivity.this.onUserInteraction();
        }

        @Override
        public void onTouchEvent(int type, int touch) {
            MiboAppCompatActivity.this.onUserInteraction();
        }
    };

    /**
     * Controlled by setAllowVoiceEventAsUserInteraction, so speech can be kept from counting as
     * interaction.
     */
    private VoiceEventCallback mVoiceEventCallback = new VoiceEventCallback() {
        @Override
        public void onSpeechState(VoiceEventListener.ListenType type, VoiceEventListener.SpeechState state) {
            if (mAllowVoiceEventAsUserInteraction) {
                MiboAppCompatActivity.this.onUserInteraction();
            }
        }
    };

}
