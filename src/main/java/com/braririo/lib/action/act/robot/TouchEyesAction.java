/*
 * Waits for a touch on the left or right eye and branches the chain: a touch goes to the touch
 * action, and an expired timeout goes to the timeout action. start() and resume() raise
 * mIsDetecting and arm mTimeOutRunnable on mHandler with the full or remaining timeout. stop() and
 * pause() clear the flag and cancel the runnable. The eye callback and the runnable both require
 * mIsDetecting and clear it before calling setNext and onComplete, so only the first to fire
 * completes the action. Unlike the body-touch actions, this one makes no sensor requests of its
 * own.
 */
package com.braririo.lib.action.act.robot;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.act.Action;
import com.braririo.utils.Debug;

import java.util.ArrayList;

public class TouchEyesAction extends RobotAction {
    private final static String TAG = "TouchEyesAction";
    /**
     * Eye codes from the callback are matched as ordinal plus one, so RIGHT is 1 and LEFT is 2.
     */
    public static enum TouchEyes {RIGHT, LEFT};

    private TouchEyes mTouchEyes = TouchEyes.LEFT;
    /**
     * Timeout in milliseconds. A negative value arms no timer, so the action waits for a touch
     * indefinitely.
     */
    private long mTimeOutTime;
    private Action mTouchEyesAction;
    private Action mTimeOutAction;

    /**
     * Volatile because both the eye callback and the handler runnable read and clear it.
     */
    private volatile boolean mIsDetecting = false;
    private long mStartTime = 0;
    /**
     * Time left on the timeout, saved by pause and used by resume.
     */
    private volatile long mRemainDuring = 0;

    public TouchEyesAction(TouchEyes touchEye, long timeout, Action touchEyesAction, Action timeoutAction) {
        mTouchEyes = touchEye;
        mTimeOutTime = timeout;
        mTouchEyesAction = touchEyesAction;
        mTimeOutAction = timeoutAction;
    }

    public TouchEyesAction setTouchEyes(TouchEyes touchEyes) {
        mTouchEyes = touchEyes;
        return this;
    }

    public TouchEyesAction setTimeOutTime(long timeout) {
        mTimeOutTime = timeout;
        return this;
    }

    public TouchEyesAction setTouchAction(Action action) {
        mTouchEyesAction = action;
        return this;
    }

    public TouchEyesAction setTimeOutAction(Action action) {
        mTimeOutAction = action;
        return this;
    }

    public Action getTouchEyesAction() {
        return mTouchEyesAction;
    }

    @Override
    public boolean start(Handler nextHandler, Bundle cmdBundle) {
        if (!super.start(nextHandler, cmdBundle)) {
            return false;
        }

        mIsDetecting = true;
        // Drops a runnable left over from an earlier run before a fresh one is armed.
        mHandler.removeCallbacks(mTimeOutRunnable);

        if (mTimeOutTime >= 0) {
            mStartTime =System.currentTimeMillis();
            // start always resets the remainder to the full timeout, while resume keeps whatever
            // pause saved.
            mRemainDuring = mTimeOutTime;
            mHandler.postDelayed(mTimeOutRunnable, mRemainDuring);
        }

        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop())
            return false;

        mIsDetecting = false;
        mHandler.removeCallbacks(mTimeOutRunnable);
        return true;
    }

    @Override
    public boolean resume() {
        Debug.logD(TAG, "resume");
        if (!super.resume()) {
            return false;
        }

        mIsDetecting = true;
        mHandler.removeCallbacks(mTimeOutRunnable);

        if (mTimeOutTime >= 0) {
            mStartTime =System.currentTimeMillis();
            Debug.logD(TAG, "resume.mRemainDuring = " + mRemainDuring);
            // A remainder at or below zero posts the runnable without delay, so a timeout that
            // expired before the pause still fires.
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

        mHandler.removeCallbacks(mTimeOutRunnable);
        mIsDetecting = false;

        if (mTimeOutTime >= 0) {
            // For example, a 4000 ms timeout paused 1500 ms after start leaves 2500 ms. Resume
            // resets mStartTime, so later pauses subtract only the time since that resume.
            mRemainDuring = mRemainDuring - (System.currentTimeMillis() - mStartTime);
            Debug.logD(TAG, "pause.mRemainDuring = " + mRemainDuring);
        }
        return true;
    }

    @Override
    public void onTouchEyes(int touchEye, int touchType) {
        Debug.logD(TAG, "onTouchEyes.eyeLR = " + touchEye + ", type = " + touchType);
        if (!mIsDetecting) {
            return;
        }
        Debug.logD(TAG, "onTouchEyes.eyeLR = " + touchEye + ", type = " + touchType);

        // Only a touch down counts. Clearing the flag first stops the timeout from also completing.
        if (touchEye == (mTouchEyes.ordinal() + 1) && touchType == RAW_TOUCH_EVENT_DOWN) {
            mIsDetecting = false;
            mHandler.removeCallbacks(mTimeOutRunnable);
            setNext(mTouchEyesAction);
            onComplete(null);
        }
    }

    private Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Debug.logD(TAG, "mTimeOutRunnable.run()");
            // Skips when a touch, stop or pause has already cleared the flag, so a late run cannot
            // complete the action a second time.
            if (!mIsDetecting) {
                return;
            } else {
                mIsDetecting = false;
                setNext(mTimeOutAction);
                onComplete(null);
            }

        }
    };

    @Override
    public String actionToJson() {
        String idJson = String.valueOf(getId());
        String typeJson = this.getClass().getSimpleName();
        int touchEyesActionId = -1, timeOutActionId = -1;
        if (mTouchEyesAction != null)
            touchEyesActionId = mTouchEyesAction.getId();
        if (mTimeOutAction != null)
            timeOutActionId = mTimeOutAction.getId();
        // Branch ids are -1 when unset, and the eye is written by its enum name.
        String inputJson = "\"string\":\"" + mTouchEyes + "\",\"touchEyesActionId Id\":\"" + touchEyesActionId + "\",\"timeOutAction Id\":\"" + timeOutActionId + "\"";
        String nextJson = (getNext() != null) ? String.valueOf(getNext().getId()) : "";

        return formatInfoToJson(idJson, typeJson, inputJson, nextJson);
    }

    @Override
    public ArrayList<Action> getAllNextActions() {
        ArrayList<Action> actionList = new ArrayList<>();
        // The touch branch comes first, then the timeout branch. Unset branches appear as null.
        actionList.add(mTouchEyesAction);
        actionList.add(mTimeOutAction);
        return actionList;
    }
}
