/*
 * Waits for a PIR sensor event or a timeout, then continues the chain down one of two branches.
 * start requests the sensor and, when mTimeOutTime is 0 or more, posts mTimeOutRunnable. A reading
 * of 1 in onPIREvent sets mPIREventAction as the next action, while the timeout sets
 * mTimeOutAction, and either path then calls onComplete. mIsDetecting is the shared flag that lets
 * only the first of the two paths act and causes events outside detection to be ignored.
 */
package com.braririo.lib.action.act.robot;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.ApiManager;
import com.braririo.lib.action.act.Action;
import com.braririo.utils.Debug;

import java.util.ArrayList;

public class PIRAction extends RobotAction {

    private static final String TAG = "PIRAction";

    protected ApiManager mApiManager = ApiManager.getInstance();

    /**
     * A negative value disables the timeout, so the action waits for a sensor event with no time
     * limit.
     */
    private long mTimeOutTime; // ms
    private Action mPIREventAction;
    private Action mTimeOutAction;

    /**
     * Volatile, so a write on one thread is seen by the next read on another. Whichever path ends
     * the action clears it first, so the other path returns early.
     */
    private volatile boolean mIsDetecting = false;
    private long mStartTime = 0;
    private volatile long mRemainDuring = 0;

    public PIRAction(long timeOutTime, Action pireventAction, Action timeOutAction) {
        mTimeOutTime = timeOutTime;
        mPIREventAction = pireventAction;
        mTimeOutAction = timeOutAction;
    }

    public void setTimeOutTime(long timeOutTime) {
        mTimeOutTime = timeOutTime;
    }

    public Action getPIREventAction() {
        return mPIREventAction;
    }

    public void setPIREventAction(Action action) {
        mPIREventAction = action;
    }

    public Action getTimeOutAction() {
        return mTimeOutAction;
    }

    public void setTimeOutAction(Action action) {
        mTimeOutAction = action;
    }

    @Override
    public boolean start(Handler handler, Bundle bundle) {
        if (!super.start(handler, bundle))
            return false;

        Debug.logD(TAG, "PIRAction");

        // The manager is fetched again here, replacing the one assigned at construction.
        mApiManager = ApiManager.getInstance();
        mApiManager.requestSensor(ApiManager.SensorType.PIR);

        mIsDetecting = true;
        // Any timeout left from an earlier run is removed before a new one is posted, so only one
        // can be pending.
        mHandler.removeCallbacks(mTimeOutRunnable);
        if (mTimeOutTime >= 0) {
            mStartTime = System.currentTimeMillis();
            mRemainDuring = mTimeOutTime;
            mHandler.postDelayed(mTimeOutRunnable, mRemainDuring);
        }

        return true;
    }

    @Override
    public boolean resume() {
        if (!super.resume())
            return false;

        mApiManager.requestSensor(ApiManager.SensorType.PIR);
        mIsDetecting = true;
        mHandler.removeCallbacks(mTimeOutRunnable);
        if (mTimeOutTime >= 0) {
            mStartTime = System.currentTimeMillis();
            // Time left of 0 or less means the timeout ran out before the pause, so it fires at
            // once.
            if (mRemainDuring > 0)
                mHandler.postDelayed(mTimeOutRunnable, mRemainDuring);
            else
                mHandler.post(mTimeOutRunnable);
        }
        return true;
    }

    /**
     * The timeout and the sensor wait while paused; resume posts the time that was left.
     */
    @Override
    public boolean pause() {
        if (!super.pause())
            return false;

        mApiManager.stopSensor(ApiManager.SensorType.PIR);
        mHandler.removeCallbacks(mTimeOutRunnable);
        mIsDetecting = false;
        if (mTimeOutTime >= 0) {
            // For example, a 5000 ms timeout paused 2000 ms after start leaves 3000 ms. A later
            // pause subtracts from that remainder, because resume resets mStartTime.
            mRemainDuring = mRemainDuring - (System.currentTimeMillis() - mStartTime);
        }
        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop())
            return false;

        mApiManager.stopSensor(ApiManager.SensorType.PIR);

        mHandler.removeCallbacks(mTimeOutRunnable);
        mIsDetecting = false;
        return true;
    }

    @Override
    public void onPIREvent(int val) {
        Debug.logD(TAG, "onPIREvent val = " + val);

        if (!mIsDetecting) {
            return;
        }

        // Only a reading of 1 ends the wait; other values leave detection and the timer running.
        if (val == 1) {
            mIsDetecting = false;
            mHandler.removeCallbacks(mTimeOutRunnable);
            mApiManager.stopSensor(ApiManager.SensorType.PIR);

            // The next action is chosen before onComplete, so the chain continues down the event
            // branch.
            setNext(mPIREventAction);
            onComplete(null);
        }
    }

    private Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Debug.logD(TAG, "mTimeOutRunnable.run()");
            if (!mIsDetecting) {
                return;
            }

            mIsDetecting = false;
            mApiManager.stopSensor(ApiManager.SensorType.PIR);

            // The timeout path picks the other branch. The mIsDetecting check above keeps it from
            // acting after an event has already completed the action.
            setNext(mTimeOutAction);
            onComplete(null);
        }
    };

    @Override
    public String actionToJson() {
        String actionId = String.valueOf(getId());
        String actionType = this.getClass().getSimpleName();
        int mPIREventActionId = -1, mTimeOutActionId = -1;
        if (mPIREventAction != null) {
            mPIREventActionId = mPIREventAction.getId();
        }
        if (mTimeOutAction != null) {
            mTimeOutActionId = mTimeOutAction.getId();
        }
        // -1 stands for a branch that was never set.
        String infoStr = "\"mPIREventAction\":\"" + mPIREventActionId + "\",\"mTimeOutAction\":\"" + mTimeOutActionId + "\"";
        String nexId = "";
        if (getNext() != null) {
            nexId = String.valueOf(getNext().getId());
        }
        return formatInfoToJson(actionId, actionType, infoStr, nexId);
    }

    @Override
    public ArrayList<Action> getAllNextActions() {
        ArrayList<Action> nextActions = new ArrayList<>();
        // Both branches are listed, the event branch first and then the timeout branch, exactly as
        // held, including null for a branch that was never set.
        nextActions.add(mPIREventAction);
        nextActions.add(mTimeOutAction);
        return nextActions;
    }
}
