/*
 * Waits for a touch on one body area and then branches: a touch sends the chain to the touch
 * action, and the timeout sends it to the timeout action. start() and resume() request the touch
 * sensor, raise mIsDetecting and arm mTimeOutRunnable on mHandler. stop() and pause() release the
 * sensor, cancel the runnable and clear the flag. The touch callback and the runnable both check
 * and clear mIsDetecting before calling setNext and onComplete, so whichever fires first wins and
 * the other does nothing. Pause saves the time left, so resume continues the countdown from there
 * rather than from the full timeout.
 */
package com.braririo.lib.action.act.robot;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.ApiManager;
import com.braririo.lib.action.act.Action;
import com.braririo.utils.Debug;

import java.util.ArrayList;

public class TouchAction extends RobotAction {
    private final static String TAG = "TouchAction";
    /**
     * Area codes from the touch callback are compared against ordinal plus one, so HEAD matches 1,
     * BELLY 2, RIGHT_ARM 3 and LEFT_ARM 4.
     */
    public static enum TouchArea {HEAD, BELLY, RIGHT_ARM, LEFT_ARM};
    protected ApiManager mApiManager = ApiManager.getInstance();

    protected TouchArea mTouchArea = TouchArea.HEAD;
    /**
     * Timeout in milliseconds. A negative value arms no timer, so the action waits for a touch
     * indefinitely.
     */
    protected long mTimeOutTime;
    protected Action mTouchAction;
    protected Action mTimeOutAction;

    /**
     * Volatile because both the touch callback and the handler runnable read it. It is the single
     * gate that lets only one of them complete the action.
     */
    protected volatile boolean mIsDetecting = false;
    private long mStartTime = 0;
    /**
     * Milliseconds still left on the timeout, reduced at each pause and used at the next resume.
     */
    private volatile long mRemainDuring = 0;

    public TouchAction(TouchArea touchArea, long timeout, Action touchAction, Action timeoutAction) {
        mTouchArea = touchArea;
        mTimeOutTime = timeout;
        mTouchAction = touchAction;
        mTimeOutAction = timeoutAction;
    }

    public TouchAction setTouchArea(TouchArea area) {
        mTouchArea = area;
        return this;
    }

    public TouchAction setTimeOut(long timeout) {
        mTimeOutTime = timeout;
        return this;
    }

    public TouchAction setTouchAction(Action action) {
        mTouchAction = action;
        return this;
    }

    public TouchAction setTimeOutAction(Action action) {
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

        mApiManager = ApiManager.getInstance();
        mApiManager.requestSensor(ApiManager.SensorType.TOUCH);
        mIsDetecting = true;

        // Clears any runnable still queued from an earlier run, so two timeouts cannot be pending
        // at once.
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
            // A remainder at or below zero means the timeout had already run out by the time of
            // the pause, so the runnable fires right away and takes the timeout branch.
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
            // Subtracts the time since the last start or resume. For example, a 5000 ms timeout
            // paused after 2000 ms leaves 3000 ms. Resume resets mStartTime, so a second pause
            // subtracts only the time since that resume.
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

        // Only touchType 1 on the configured area matches. Other events are ignored and detection
        // continues.
        if (touchArea == (mTouchArea.ordinal() + 1) && touchType == 1) {
            mIsDetecting = false;
            mHandler.removeCallbacks(mTimeOutRunnable);
            mApiManager.stopSensor(ApiManager.SensorType.TOUCH);
            // The branch is chosen by setting the next action just before completing.
            setNext(mTouchAction);
            onComplete(null);
        }
    }

    protected Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Debug.logD(TAG, "mTimeOutRunnable.run()");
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
        String inputJson = "\"string\":\"" + mTouchArea + "\",\"touchAction Id\":\"" + touchActionId + "\",\"timeOutAction Id\":\"" + timeOutActionId + "\"";
        String nextJson = (getNext() != null) ? String.valueOf(getNext().getId()) : "";

        return formatInfoToJson(idJson, typeJson, inputJson, nextJson);
    }

    @Override
    public ArrayList<Action> getAllNextActions() {
        ArrayList<Action> actionList = new ArrayList<>();
        // Either entry is null if that branch was never set. The touch branch always comes first.
        actionList.add(mTouchAction);
        actionList.add(mTimeOutAction);
        return actionList;
    }
}
