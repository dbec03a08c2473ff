/*
 * Drives one servo motor to a target angle as a timed step in an action chain. start sends the
 * first motor command at once and posts two runnables: mMoveRunnable re-sends the command every
 * mMoveDuring ms, and mDelayRunnable fires after mDelayDuring ms, the time the turn should take at
 * the set speed. When mDelayRunnable fires, onComplete cancels the repeat and passes control on.
 * pause removes both runnables and keeps the time left in mRemainDuring, and resume posts them
 * again with that remainder.
 */
package com.braririo.lib.action.act.robot;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.ApiManager;
import com.braririo.utils.Debug;

public class BodyAction extends RobotAction {

    private static final String TAG = "BodyAction";

    protected ApiManager mApiManager = ApiManager.getInstance();
    private int mMotorId;
    private float mTargetDegree;
    /**
     * Gap between repeated motor commands; the target is re-sent this often until the action ends.
     */
    private long mMoveDuring = 100; //ms
    private long mRemainDuring = 0;
    private long mDelayDuring; //ms
    private long mStartTime = 0;

    private int mDefaultZero = 0;
    private float mResumeBody = 0;

    private float mSpeedInDegreePerSec = 45;
    private int mSecondToMillisecond = 1000;

    public BodyAction(int motorId, int degree) {
        mMotorId = motorId;
        mTargetDegree = degree;
        setDuration();
    }

    public BodyAction(int motorId, int degree, int speed){
        mMotorId = motorId;
        mTargetDegree = degree;
        mSpeedInDegreePerSec = speed;
        setDuration();
    }

    /**
     * Gives the sweep time as a positive count. For example, 90 degrees at 45 per second gives 90
     * / 45 * 1000 = 2000 ms, and -90 also gives 2000 because of Math.abs.
     */
    private void setDuration(){
        mDelayDuring = Math.abs((long)(mTargetDegree / mSpeedInDegreePerSec * mSecondToMillisecond));
    }

    public BodyAction setTargetDegree(float targetDegree) {
        mTargetDegree = targetDegree;

        setDuration();
        return this;
    }

    public BodyAction setSpeedInDegreePerSec(float speedInDegreePerSec) {
        mSpeedInDegreePerSec = speedInDegreePerSec;

        setDuration();
        return this;
    }

    @Override
    public boolean start(Handler handler, Bundle bundle) {
        if (!super.start(handler, bundle))
            return false;

        // Motor id 0 means every motor: motors 1 through 10 are each sent mResumeBody as their
        // angle, and the action completes in this call without posting any runnable.
        if (mMotorId == 0) {
            for (int i = 1; i <= 10; i++) {
                mApiManager.ctlMotor(i, mDefaultZero, mResumeBody, mSpeedInDegreePerSec);
            }

            onComplete(null);
            return true;
        }

        // The timing starts here so that pause can subtract the elapsed time from the full
        // duration.
        mRemainDuring = mDelayDuring;
        mStartTime = System.currentTimeMillis();


        Debug.logD(TAG, "mRemainDuring:" + mRemainDuring);
        mHandler.post(mMoveRunnable);
        mHandler.postDelayed(mDelayRunnable, mRemainDuring);

        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop())
            return false;

        // Both runnables are removed, so no further motor command or completion is posted once the
        // action has stopped.
        mHandler.removeCallbacks(mMoveRunnable);
        mHandler.removeCallbacks(mDelayRunnable);
        mRemainDuring = 0;

        return true;
    }

    @Override
    public boolean pause() {
        if (!super.pause())
            return false;

        mHandler.removeCallbacks(mMoveRunnable);
        mHandler.removeCallbacks(mDelayRunnable);

        // For example, 2000 ms left and a pause 500 ms after the last start leave 1500 ms for
        // resume to post.
        long runDuring = System.currentTimeMillis() - mStartTime;
        mRemainDuring -= runDuring;

        Debug.logD(TAG, "start.mRemainDuring = " + mRemainDuring);

        return true;
    }

    @Override
    public boolean resume() {
        if (!super.resume())
            return false;

        Debug.logD(TAG, "resume.mRemainDuring = " + mRemainDuring);

        if (mRemainDuring > 0) {
            mStartTime = System.currentTimeMillis();
            mHandler.post(mMoveRunnable);
            mHandler.postDelayed(mDelayRunnable, mRemainDuring);
        }
        else {
            // When no time is left, the move was already due to end, so completion is posted right
            // away without moving again.
            mHandler.post(mDelayRunnable);
        }

        return true;
    }

    @Override
    protected void onComplete(Bundle bundle) {
        // Removing the repeat first keeps mMoveRunnable from re-posting itself after the action
        // has finished.
        mHandler.removeCallbacks(mMoveRunnable);
        super.onComplete(bundle);
    }

    private Runnable mDelayRunnable = new Runnable() {
        @Override
        public void run() {
            mRemainDuring = 0;
            onComplete(null);
        }
    };

    private Runnable mMoveRunnable = new Runnable() {
        @Override
        public void run() {
            mApiManager.ctlMotor(mMotorId, mDefaultZero, mTargetDegree, mSpeedInDegreePerSec);
            // Re-posts itself, so commands continue every mMoveDuring ms until onComplete, stop or
            // pause removes it.
            mHandler.postDelayed(mMoveRunnable, mMoveDuring);
        }
    };

    @Override
    public String actionToJson() {
        String actionId = String.valueOf(getId());
        String actionType = this.getClass().getSimpleName();
        String infoStr = "\"mMotorId\":\"" + mMotorId + "\",\"mTargetDegree\":\"" + mTargetDegree + "\",\"mSpeedInDegreePerSec\":\"" + mSpeedInDegreePerSec + "\",\"mDelayDuring\":\"" + mDelayDuring + "\"";
        String nexId = "";
        if (getNext() != null) {
            nexId = String.valueOf(getNext().getId());
        }
        return formatInfoToJson(actionId, actionType, infoStr, nexId);
    }
}
