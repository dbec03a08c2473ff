/*
 * Turns panel bar broadcasts into listener calls. The constructor builds a filter for three
 * actions, start() and stop() register and unregister one receiver with the given context, and the
 * receiver forwards to the current OnPanelListener. The listener is read on each broadcast, so it
 * can be set or replaced before or after start().
 */
package com.braririo.lib.action.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class PanelWatcher  {
    private static final String TAG = "HomeWatcher";
    public static final String ACTION_ON_OPEN = "PANEL_BAR.ACTION_ON_OPEN";
    public static final String ACTION_ON_OPENING = "PANEL_BAR.ACTION_ON_OPENING";
    public static final String ACTION_ON_CLOSED = "PANEL_BAR.ACTION_ON_CLOSED";

    private Context mContext;
    private IntentFilter mFilter;
    private OnPanelListener mListener;

    public interface OnPanelListener {
        void onPullDown();
        void onPullUp();
    }

    public PanelWatcher(Context context) {
        mContext = context;
        mFilter = new IntentFilter();
        mFilter.addAction(ACTION_ON_CLOSED);
        mFilter.addAction(ACTION_ON_OPENING);
        mFilter.addAction(ACTION_ON_OPEN);
    }

    public void setOnPanelListener(OnPanelListener listener) {
        mListener = listener;
    }

    public void start() {
        mContext.registerReceiver(mBroadcastReceiver, mFilter);
    }

    /**
     * Must follow a start(), since Android throws IllegalArgumentException when unregistering a
     * receiver that is not registered.
     */
    public void stop() {
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // With no listener, every broadcast is dropped, not queued.
            if (mListener == null) {
                return;
            }

            // ACTION_ON_OPENING passes the filter but matches neither check below, so it triggers
            // no callback.
            String action = intent.getAction();
            if (action.equals(ACTION_ON_OPEN) ) {
                mListener.onPullDown();
            }

            if (action.equals(ACTION_ON_CLOSED) ) {
                mListener.onPullUp();
            }
        }
    };
}
