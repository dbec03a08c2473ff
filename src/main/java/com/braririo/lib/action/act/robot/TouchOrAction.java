/*
 * Waits for a touch on either of two body areas and branches the chain: a touch on either goes to
 * the touch action, and the timeout goes to the timeout action. start() and resume() request the
 * touch sensor, set mIsDetecting and arm mTimeOutRunnable on mHandler. stop() and pause() release
 * the sensor, cancel the runnable and clear the flag. The touch callback and the runnable each
 * test and clear mIsDetecting before setNext and onComplete, so the first event decides the
 * branch, and both paths release the sensor. Areas use TouchAction.TouchArea with its
 * ordinal-plus-one code mapping.
 */
package com.braririo.lib.action.act.robot;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.ApiManager;
import com.braririo.lib.action.act.Action;
import com.braririo.utils.Debug;

import java.util.ArrayList;

public class TouchOrAction extends RobotAction {
    private final static String TAG = "TouchOrAction";
    protected ApiManager mApiManager = ApiManager.getInstance();

    /**
     * The default pair is both arms, which the constructor overwrites.
     */
    protected TouchAction.TouchArea mTouchArea1 = TouchAction.TouchArea.LEFT_ARM;
    protected TouchAction.TouchArea mTouchArea2 = TouchAction.TouchArea.RIGHT_ARM;
    /**
     * Milliseconds. A negative value means no timer, so only a touch can complete the action.
     */
    protected long mTimeOutTime;
    protected Action mTouchAction;
    protected Action mTimeOutAction;

    /**
     * Volatile because the touch callback and the handler runnable share it. It ensures that only
     * one of them completes the action.
     */
    protected volatile boolean mIsDetecting = false;
    private long mStartTime = 0;
    /**
     * Remaining timeout carried across pause and resume.
     */
    private volatile long mRemainDuring = 0;

    public TouchOrAction(TouchAction.TouchArea touchArea1, TouchAction.TouchArea touchArea2,
                         long timeout,
                         Action touchAction, Action timeoutAction) {
        mTouchArea1 = touchArea1;
        mTouchArea2 = touchArea2;
        mTimeOutTime = timeout;
        mTouchAction = touchAction;
        mTimeOutAction = timeoutAction;
    }

    public TouchOrAction setTouchArea(TouchAction.TouchArea area1, TouchAction.TouchArea area2) {
        mTouchArea1 = area1;
        mTouchArea2 = area2;
        return this;
    }

    public TouchOrAction setTimeOut(long timeout) {
        mTimeOutTime = timeout;
        return this;
    }

    public TouchOrAction setTouchAction(Action action) {
        mTouchAction = action;
        return this;
    }

    public TouchOrAction setTimeOutAction(Action action) {
        mTimeOutAction = action;
        return this;
    }

    public Action getTouchAction() {
        return mTouchAction;
    }

    @Override
    public boolean start(Handler nextHandler, Bundle cmdBundle) {
        Debug.logD(TAG, "start");
        if (!super.start(nextHandler, cmdBundle)) {
            return false;
        }

        // Re-reads the singleton before requesting the touch sensor. The sensor stays requested
        // until a touch, timeout, stop or pause releases it.
        mApiManager = ApiManager.getInstance();
        mApiManager.requestSensor(ApiManager.SensorType.TOUCH);
        mIsDetecting = true;

        // Cancels a runnable still queued from an earlier start, so only one timeout is pending.
        mHandler.removeCallbacks(mTimeOutRunnable);

        if (mTimeOutTime >= 0) {
            mStartTime =System.currentTimeMillis();
            mRemainDuring = mTimeOutTime;
            mHandler.postDelayed(mTimeOutRunnable, mRemainDuring);
        }

        return true;
    }

    @Override
    public boolean stop() {
        Debug.logD(TAG, "stop");
        if (!super.stop())
            return false;

        mApiManager.stopSensor(ApiManager.SensorType.TOUCH);
        mHandler.removeCallbacks(mTimeOutRunnable);
        mIsDetecting = false;
        return true;
    }

    @Override
    public boolean resume() {
        Debug.logD(TAG, "resume");
        if (!super.resume())
            return false;

        mApiManager = ApiManager.getInstance();
        mApiManager.requestSensor(ApiManager.SensorType.TOUCH);
        mIsDetecting = true;

        mHandler.removeCallbacks(mTimeOutRunnable);

        if (mTimeOutTime >= 0) {
            mStartTime =System.currentTimeMillis();
            Debug.logD(TAG, "resume.mRemainDuring = " + mRemainDuring);
            // If the remainder ran out before the pause, the runnable is posted at once and takes
            // the timeout branch.
            if (mRemainDuring > 0)
                mHandler.postDelayed(mTimeOutRunnable, mRemainDuring);
            else
                mHandler.post(mTimeOutRunnable);
        }

        return true;
    }

    @Override
    public boolean pause() {
        Debug.logD(TAG, "pause");
        if (!super.pause())
            return false;

        mApiManager.stopSensor(ApiManager.SensorType.TOUCH);
        mHandler.removeCallbacks(mTimeOutRunnable);
        mIsDetecting = false;

        if (mTimeOutTime >= 0) {
            // For example, a 10000 ms timeout paused 6000 ms after start leaves 4000 ms. Resume
            // resets mStartTime, so each pause subtracts only the time since the last start or
            // resume.
            mRemainDuring = mRemainDuring - (System.currentTimeMillis() - mStartTime);
            Debug.logD(TAG, "pause.mRemainDuring = " + mRemainDuring);
        }
        return true;
    }

    @Override
    public void onTouchEvent(int touchArea, int touchType) {
        Debug.logD(TAG, "onTouchEvent.type = " + touchArea + ", touch = " + touchType);
        if (!mIsDetecting) {
            return;
        }

        // Either area matches, so LEFT_ARM and RIGHT_ARM accept codes 4 and 3. touchType must be
        // 1; other types are ignored and detection goes on.
        if ((touchArea == (mTouchArea1.ordinal() + 1) || touchArea == (mTouchArea2.ordinal() + 1))
                && touchType == 1) {
            mIsDetecting = false;
            mHandler.removeCallbacks(mTimeOutRunnable);
            // Releases the sensor before completing, as the timeout path also does.
            mApiManager.stopSensor(ApiManager.SensorType.TOUCH);
            setNext(mTouchAction);
            onComplete(null);
        }
    }

    protected Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Debug.logD(TAG, "mTimeOutRunnable.run()");
            // Returns without effect when a touch, stop or pause got there first.
            if (!mIsDetecting) {
                return;
            } else {
                mIsDetecting = false;
                mApiManager.stopSensor(ApiManager.SensorType.TOUCH);
                setNext(mTimeOutAction);
                onComplete(null);
            }

        }
    };

    @Override
    public String actionToJson() {
        String idJson = String.valueOf(getId());
        String typeJson = this.getClass().getSimpleName();
        int touchActionId = -1, timeOutActionId = -1;
        if (mTouchAction != null)
            touchActionId = mTouchAction.getId();
        if (mTimeOutAction != null)
            timeOutActionId = mTimeOutAction.getId();
        // Branch ids default to -1 when a branch is unset.
        String inputJson = "\"string\":\"" + mTouchArea1 + "\",\"touchAction Id\":\"" + touchActionId + "\",\"timeOutAction Id\":\"" + timeOutActionId + "\"";
        String nextJson = (getNext() != null) ? String.valueOf(getNext().getId()) : "";

        return formatInfoToJson(idJson, typeJson, inputJson, nextJson);
    }

    @Override
    public ArrayList<Action> getAllNextActions() {
        ArrayList<Action> actionList = new ArrayList<>();
        // The touch branch comes first, then the timeout branch. Unset branches are kept as null.
        actionList.add(mTouchAction);
        actionList.add(mTimeOutAction);
        return actionList;
    }
}
