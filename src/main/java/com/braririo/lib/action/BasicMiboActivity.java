/*
 * Base activity for robot-facing screens that closes itself after a spell of idle time and shows a
 * warning shortly before. It also turns home presses, panel pulls, power, network and error
 * reports into toasts or finish(). Two delayed runnables on a main-looper Handler carry the idle
 * timeout. resetTimeoutTimer re-arms both on resume, on each user interaction and when timeout is
 * enabled, and onPause cancels them. HomeWatcher runs from onCreate to onDestroy, while
 * PanelWatcher only runs between onResume and onPause and forwards pulls to the abstract panel
 * hooks.
 */
package com.braririo.lib.action;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.braririo.lib.action.util.HomeWatcher;
import com.braririo.lib.action.util.PanelWatcher;
import com.braririo.service.sdk.R;
import com.braririo.utils.Debug;

public abstract class BasicMiboActivity extends Activity {
    private static final String TAG = "BasicMiboActivity";

    /**
     * Sixty seconds in milliseconds; the warning at 55 seconds leaves a five-second gap, which the
     * warning toast reports.
     */
    protected static final long DEFAULT_TIMEOUT_DURATION = 1000 * 60;
    protected static final long DEFAULT_TIMEOUT_WARNING_DURATION = 1000 * 55;

    /**
     * Both durations count from the last reset, not from each other, so the warning only comes
     * first while it is the shorter of the two.
     */
    protected long mTimeoutDuration = DEFAULT_TIMEOUT_DURATION;
    protected long mTimeoutWarningDuration = DEFAULT_TIMEOUT_WARNING_DURATION;

    protected Handler mMainHandler;
    protected HomeWatcher mHomeWatcher;
    protected PanelWatcher mPanelWatcher;

    /**
     * Read by resetTimeoutTimer; while it is false, no timer is armed, even on resume or user
     * interaction.
     */
    private boolean mIsEnableTimeout = true;

    protected void onHomePressed() {
        Debug.logD(TAG, "onHomePressed");
        finish();
    }

    protected abstract void onPanelPullDown();
    protected abstract void onPanelPullUp();

    /**
     * Uses mMainHandler, so call it only after onCreate has built it. Enabling re-arms both timers
     * from now; disabling cancels any pending ones.
     */
    protected void enableTimeout(boolean enable) {
        this.mIsEnableTimeout = enable;
        if (mIsEnableTimeout) {
            resetTimeoutTimer();
        } else {
            mMainHandler.removeCallbacks(mTimeoutRunnable);
            mMainHandler.removeCallbacks(mTimeoutWarningRunnable);
        }
    }

    /**
     * Zero or negative values are logged and ignored, and the last valid duration is kept. A new
     * value only takes effect at the next timer reset, not on a timer already posted.
     */
    protected void setTimeoutDuration(long duration) {
        if (duration > 0) {
            this.mTimeoutDuration = duration;
        } else {
            Debug.logE(TAG, "duration need to larger than 1");
        }
    }

    protected void setTimeoutWarningDuration(long duration) {
        if (duration > 0) {
            this.mTimeoutWarningDuration = duration;
        } else {
            Debug.logE(TAG, "duration need to larger than 1");
        }
    }

    /**
     * Posted to the UI thread because the Toast is shown there. The "%d" in the string becomes the
     * seconds left; with the defaults, (60000 - 55000) / 1000 gives 5.
     */
    protected void onTimeoutWarning() {
        Debug.logD(TAG, "onTimeoutWarning");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String finishText = getResources().getString(R.string.idle_time_out_text);
                finishText = finishText.replace("%d", "" + (mTimeoutDuration - mTimeoutWarningDuration) / 1000);
                Debug.logD(TAG, finishText);
                Toast.makeText(BasicMiboActivity.this, finishText, Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void onTimeout() {
        Debug.logD(TAG, "onTimeout");
        finish();
    }

    /**
     * Only LOW_POWER shows a toast; NORMAL matches no case and does nothing. The network handler
     * below follows the same pattern for DISCONNECTED.
     */
    protected void onPowerStatusChanged(MiboStatus.Power power) {
        switch (power) {
            case LOW_POWER:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errorText = getResources().getString(R.string.status_low_power);
                        Toast.makeText(BasicMiboActivity.this, errorText, Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
    }

    protected void onNetworkStatusChanged(MiboStatus.Network network) {
        switch (network) {
            case DISCONNECTED:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String errorText = getResources().getString(R.string.status_network_disconnected);
                        Toast.makeText(BasicMiboActivity.this, errorText, Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
    }

    /**
     * Codes at or below FATAL_ERROR_NONE are ignored. For a positive code, the toast is posted to
     * the UI thread and finish() is called straight after posting it.
     */
    protected void onSystemFatalError(int fatalErrorCode) {
        if (fatalErrorCode > MiboStatus.FATAL_ERROR_NONE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorText = getResources().getString(R.string.status_fatal_error);
                    Toast.makeText(BasicMiboActivity.this, errorText, Toast.LENGTH_LONG).show();
                }
            });
            finish();
        }
    }

    /**
     * Works like the fatal case but checks against ERROR_NONE, so both ERROR_FALL and ERROR_HANG
     * toast and finish.
     */
    protected void onSystemError(int errorCode) {
        if (errorCode > MiboStatus.ERROR_NONE) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorText = getResources().getString(R.string.status_error);
                    Toast.makeText(BasicMiboActivity.this, errorText, Toast.LENGTH_LONG).show();
                }
            });
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Debug.logD(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // Bound to the main looper, so the timeout runnables run on the UI thread whichever thread
        // schedules them.
        mMainHandler = new Handler(Looper.getMainLooper());

        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(mOnHomePressedListener);
        mPanelWatcher = new PanelWatcher(this);
        mPanelWatcher.setOnPanelListener(mOnPanelListener);

        // Home presses are watched for the whole life of the activity; the panel watcher is
        // started separately in onResume.
        mHomeWatcher.start();
    }

    @Override
    protected void onResume() {
        Debug.logD(TAG, "onResume");
        super.onResume();
        mPanelWatcher.start();
        resetTimeoutTimer();
    }

    @Override
    protected void onPause() {
        Debug.logD(TAG, "onPause");
        // Cancelling here keeps a paused activity from timing out; onResume re-arms both timers.
        mPanelWatcher.stop();
        mMainHandler.removeCallbacks(mTimeoutRunnable);
        mMainHandler.removeCallbacks(mTimeoutWarningRunnable);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Debug.logD(TAG, "onDestroy");
        mHomeWatcher.stop();
        super.onDestroy();
    }

    /**
     * Android calls this for key and touch input, and subclasses also call it for robot events, so
     * each of these pushes both deadlines back.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Debug.logD(TAG, "onUserInteraction");
        resetTimeoutTimer();
    }

    /**
     * Removing before posting keeps at most one pending copy of each runnable, so repeated resets
     * move the deadline instead of stacking timeouts. Synchronized, so two resets cannot
     * interleave their remove and post steps.
     */
    private synchronized void resetTimeoutTimer() {
        if (mIsEnableTimeout) {
            mMainHandler.removeCallbacks(mTimeoutRunnable);
            mMainHandler.removeCallbacks(mTimeoutWarningRunnable);
            mMainHandler.postDelayed(mTimeoutRunnable, mTimeoutDuration);
            mMainHandler.postDelayed(mTimeoutWarningRunnable, mTimeoutWarningDuration);
        }
    }

    /**
     * Long presses are ignored. A short press runs onHomePressed, which by default finishes the
     * activity.
     */
    private HomeWatcher.OnHomePressedListener mOnHomePressedListener = new HomeWatcher.OnHomePressedListener() {
        @Override
        public void onHomePressed() {
            BasicMiboActivity.this.onHomePressed();
        }

        @Override
        public void onHomeLongPressed() {

        }
    };

    /**
     * Forwards pulls to the abstract hooks; MiboActivity uses them to pause and resume playback.
     */
    private PanelWatcher.OnPanelListener mOnPanelListener = new PanelWatcher.OnPanelListener() {
        @Override
        public void onPullDown() {
            onPanelPullDown();
        }

        @Override
        public void onPullUp() {
            onPanelPullUp();
        }
    };

    /**
     * Kept as fields so that removeCallbacks can match the same instances that were posted.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onTimeout();
        }
    };

    private Runnable mTimeoutWarningRunnable = new Runnable() {
        @Override
        public void run() {
            onTimeoutWarning();
        }
    };
}
