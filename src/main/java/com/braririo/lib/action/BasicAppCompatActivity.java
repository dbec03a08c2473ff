/*
 * Serves as an abstract activity base that finishes itself after a period without user interaction
 * and forwards home-key and panel-pull events to overridable hooks. onCreate creates a main-looper
 * handler and the watchers. onResume starts the panel watcher and arms two delayed runnables, a
 * warning and a timeout. Each user interaction cancels and re-posts them, and onPause cancels
 * them. Subclasses must implement the panel hooks. The default error hooks show a toast and finish
 * for positive codes.
 */
package com.braririo.lib.action;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.braririo.lib.action.util.HomeWatcher;
import com.braririo.lib.action.util.PanelWatcher;
import com.braririo.service.sdk.R;
import com.braririo.utils.Debug;

public abstract class BasicAppCompatActivity extends AppCompatActivity {
    private static final String TAG = BasicAppCompatActivity.class.getSimpleName();
    /**
     * By default the activity finishes after 60 s idle, and the warning fires 5 s before that.
     */
    protected static final long DEFAULT_TIMEOUT_DURATION = 60 * 1000; // 60 seconds
    protected static final long DEFAULT_TIMEOUT_WARNING_DURATION = 55 * 1000; // 55 seconds

    protected Handler mMainHandler;
    protected HomeWatcher mHomeWatcher;
    protected PanelWatcher mPanelWatcher;

    /**
     * Both delays are measured from the same reset, not from each other, so the warning only comes
     * first while it is shorter than the timeout.
     */
    protected long mTimeoutDuration = DEFAULT_TIMEOUT_DURATION;
    protected long mTimeoutWarningDuration = DEFAULT_TIMEOUT_WARNING_DURATION;
    private boolean mIsEnableTimeout = true;

    protected void onHomePressed() {
        Debug.logD(TAG, "onHomePressed");
        finish();
    }

    protected abstract void onPanelPullDown();

    protected abstract void onPanelPullUp();

    /**
     * Must be called after onCreate, because it uses mMainHandler. Enabling re-arms both runnables
     * from now; disabling cancels whatever is pending.
     */
    protected void enableTimeout(boolean enable) {
        mIsEnableTimeout = enable;
        if (mIsEnableTimeout) {
            resetTimeoutTimer();
        } else {
            mMainHandler.removeCallbacks(mTimeoutRunnable);
            mMainHandler.removeCallbacks(mTimeoutWarningRunnable);
        }
    }

    /**
     * Zero or negative values are logged and ignored. A new value only takes effect at the next
     * reset, on interaction or resume; runnables already posted keep their old delay.
     */
    protected void setTimeoutDuration(long duration) {
        if (duration > 0) {
            mTimeoutDuration = duration;
        } else {
            Debug.logE(TAG, "duration need to larger than 1");
        }
    }

    protected void setTimeoutWarningDuration(long duration) {
        if (duration > 0) {
            mTimeoutWarningDuration = duration;
        } else {
            Debug.logE(TAG, "duration need to larger than 1");
        }
    }

    /**
     * Fills "%d" with the seconds left: (60000 - 55000) / 1000 = 5 with the defaults. The text is
     * only logged, not shown.
     */
    protected void onTimeoutWarning() {
        Debug.logD(TAG, "onTimeoutWarning");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String s = getResources().getString(R.string.idle_time_out_text);
                s = s.replace("%d", "" + (mTimeoutDuration - mTimeoutWarningDuration) / 1000); // replaced text with timer
                Debug.logD(TAG, s);
            }
        });
    }

    protected void onTimeout() {
        Debug.logD(TAG, "onTimeout");
        finish();
    }

    /**
     * Only LOW_POWER produces a toast; other power states are ignored.
     */
    protected void onPowerStatusChanged(MiboStatus.Power power) {
        switch (power) {
            case LOW_POWER:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String s = getResources().getString(R.string.status_low_power);
                        Toast.makeText(BasicAppCompatActivity.this, s, Toast.LENGTH_LONG).show();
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
                        String s = getResources().getString(R.string.status_network_disconnected);
                        Toast.makeText(BasicAppCompatActivity.this, s, Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
    }

    /**
     * Codes of zero or below are ignored. For positive codes the toast is posted to the UI thread
     * and finish is called at once, without waiting for it.
     */
    protected void onSystemFatalError(int fatalErrorCode) {
        if (fatalErrorCode > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String s = getResources().getString(R.string.status_fatal_error);
                    Toast.makeText(BasicAppCompatActivity.this, s, Toast.LENGTH_LONG).show();
                }
            });
            finish();
        }
    }

    protected void onSystemError(int errorCode) {
        if (errorCode > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String s = getResources().getString(R.string.status_error);
                    Toast.makeText(BasicAppCompatActivity.this, s, Toast.LENGTH_LONG).show();
                }
            });
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Debug.logD(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Binding the handler to the main looper makes the timeout and warning hooks run on the UI
        // thread.
        mMainHandler = new Handler(Looper.getMainLooper());

        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(mOnHomePressedListener);

        mPanelWatcher = new PanelWatcher(this);
        mPanelWatcher.setOnPanelListener(mOnPanelListener);

        // The home watcher runs from create to destroy, while the panel watcher runs only between
        // resume and pause.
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
        mPanelWatcher.stop();
        // Cancelling both runnables keeps a paused activity from warning or finishing while it is
        // in the background.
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

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        Debug.logD(TAG, "onUserInteraction");
        resetTimeoutTimer();
    }

    /**
     * Removing before posting leaves at most one pending warning and one pending timeout after
     * each reset. Does nothing while timeouts are disabled.
     */
    private synchronized void resetTimeoutTimer() {
        if (mIsEnableTimeout) {
            mMainHandler.removeCallbacks(mTimeoutRunnable);
            mMainHandler.removeCallbacks(mTimeoutWarningRunnable);
            mMainHandler.postDelayed(mTimeoutRunnable, mTimeoutDuration);
            mMainHandler.postDelayed(mTimeoutWarningRunnable, mTimeoutWarningDuration);
        }
    }

    private HomeWatcher.OnHomePressedListener mOnHomePressedListener = new HomeWatcher.OnHomePressedListener() {
        @Override
        public void onHomePressed() {
            BasicAppCompatActivity.this.onHomePressed();
        }

        // A long press of home is deliberately ignored.
        @Override
        public void onHomeLongPressed() {

        }
    };

    private PanelWatcher.OnPanelListener mOnPanelListener = new PanelWatcher.OnPanelListener() {
        @Override
        public void onPullDown() {
            BasicAppCompatActivity.this.onPanelPullDown();
        }

        @Override
        public void onPullUp() {
            BasicAppCompatActivity.this.onPanelPullUp();
        }
    };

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
