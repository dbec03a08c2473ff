/*
 * Turns the system's close-system-dialogs broadcast into Home callbacks. start registers a
 * receiver for that action, and each broadcast is matched on its reason extra to choose
 * onHomePressed or onHomeLongPressed. Broadcasts with any other reason, or ones that arrive while
 * no listener is set, are ignored.
 */
package com.braririo.lib.action.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Relays Home presses to a single listener. The system's close-system-dialogs broadcast tells a
 * press from a long press by its reason.
 */
public class HomeWatcher {
    private static final String TAG = "HomeWatcher";
    static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private Context mContext;
    private IntentFilter mFilter;
    private OnHomePressedListener mListener;

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    public HomeWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    /**
     * Calls must alternate with stop().
     */
    public void start() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, which is why stop must not come without a matching start.
        mContext.registerReceiver(mBroadcastReceiver, mFilter);
    }

    public void stop() {
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The listener is read on each broadcast, so setting or clearing it while registered
            // takes effect from the next broadcast.
            if (mListener == null) {
                return;
            }
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // The constant comes first in equals, so a broadcast without a reason extra (null)
            // falls through with no NullPointerException.
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                mListener.onHomePressed();
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                mListener.onHomeLongPressed();
            }
        }
    };
}
