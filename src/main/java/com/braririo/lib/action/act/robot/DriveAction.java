/*
 * Turns or drives the robot base at a fixed rate for a computed time as one step of an action
 * chain. start sets the base moving according to mType and posts mDelayRunnable after mDelayDuring
 * ms. When that fires, onComplete zeroes the axis that was moving and passes control on. pause
 * zeroes both turn and move and keeps the time left. resume re-issues the same motion and posts
 * the remainder.
 */
package com.braririo.lib.action.act.robot;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.ApiManager;
import com.braririo.utils.Debug;

public class DriveAction extends RobotAction {

    private static final String TAG = "DriveAction";

    protected ApiManager mApiManager = ApiManager.getInstance();
    /**
     * 0 turns at +speed, 1 turns at -speed, 2 moves forward and 3 moves backward. Any other value
     * sends no motion command but still runs the timer.
     */
    private int mType; //Turn or Move
    private int mVal;

    private long mRemainDuring = 0;
    private long mDelayDuring; //ms
    private long mStartTime = 0;

    private float mStopDrive = 0;
    private float mSpeedInDegreePerSec = 10;
    private float mSpeedInDistancePerSec = .1f;

    private int mSecondToMillisecond = 1000;

    public DriveAction(int type, int val) {
        mType = type;
        mVal = val;
        setDuration();
    }

    public DriveAction(int type, int val, float speed){
        mType = type;
        mVal = val;
        mSpeedInDegreePerSec = speed;
        // The distance speed is the given speed divided by 100, so 20 gives 0.2 for the move
        // types, while turns use 20 directly.
        mSpeedInDistancePerSec = speed/100;
        setDuration();
    }

    private void setDuration(){
        // The duration always divides by mSpeedInDegreePerSec, for the move types too. For
        // example, mVal 30 at 10 gives 30 / 10 * 1000 = 3000 ms. The sign of mVal carries into the
        // result.
        mDelayDuring = (long)(mVal / mSpeedInDegreePerSec * mSecondToMillisecond);
    }

    public DriveAction setVal(int val) {
        mVal = val;

        setDuration();
        return this;
    }

    public DriveAction setSpeedInDegreePerSec(float speedInDegreePerSec) {
        mSpeedInDegreePerSec = speedInDegreePerSec;

        setDuration();
        return this;
    }

    public DriveAction setSpeedInDistancePerSec(float speedInDistancePerSec) {
        // Sets both speeds from one value, using the same split as the three-argument constructor,
        // so the duration is recomputed from the given value.
        mSpeedInDistancePerSec = speedInDistancePerSec/100;
        mSpeedInDegreePerSec = speedInDistancePerSec;

        setDuration();
        return this;
    }

    @Override
    public boolean start(Handler handler, Bundle bundle) {
        if (!super.start(handler, bundle))
            return false;

        switch (mType) {
            case 0:
                mApiManager.turn(mSpeedInDegreePerSec);
                break;

            case 1:
                mApiManager.turn(mSpeedInDegreePerSec * -1);
                break;

            case 2:
                mApiManager.move(mSpeedInDistancePerSec);
                break;

            case 3:
                mApiManager.move(mSpeedInDistancePerSec * -1);
                break;

            default:
                break;
        }

        // The time left starts at the full duration; pause later subtracts the time run since
        // mStartTime.
        mRemainDuring = mDelayDuring;
        mStartTime = System.currentTimeMillis();

        mHandler.postDelayed(mDelayRunnable, mRemainDuring);

        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop())
            return false;

        // Both axes are zeroed because the stop path does not branch on mType.
        mApiManager.turn(mStopDrive);
        mApiManager.move(mStopDrive);
        mHandler.removeCallbacks(mDelayRunnable);
        mRemainDuring = 0;

        return true;
    }

    @Override
    public boolean pause() {
        if (!super.pause())
            return false;

        mApiManager.turn(mStopDrive);
        mApiManager.move(mStopDrive);
        mHandler.removeCallbacks(mDelayRunnable);

        long runDuring = System.currentTimeMillis() - mStartTime;
        // For example, 3000 ms left and a pause 1200 ms after start leave 1800 ms for resume.
        mRemainDuring -= runDuring;

        Debug.logD(TAG, "start.mRemainDuring = " + mRemainDuring);

        return true;
    }

    @Override
    public boolean resume() {
        if (!super.resume())
            return false;

        Debug.logD(TAG, "resume.mRemainDuring = " + mRemainDuring);

        // The motion is re-issued because pause zeroed it; this switch mirrors the one in start.
        switch (mType) {
            case 0:
                mApiManager.turn(mSpeedInDegreePerSec);
                break;

            case 1:
                mApiManager.turn(mSpeedInDegreePerSec * -1);
                break;

            case 2:
                mApiManager.move(mSpeedInDistancePerSec);
                break;

            case 3:
                mApiManager.move(mSpeedInDistancePerSec * -1);
                break;

            default:
                break;
        }

        if (mRemainDuring > 0) {
            mStartTime = System.currentTimeMillis();
            mHandler.postDelayed(mDelayRunnable, mRemainDuring);
        }
        else {
            // With no time left, the step ends at once after the motion command above, and
            // onComplete then zeroes that motion.
            mHandler.post(mDelayRunnable);
        }

        return true;
    }

    @Override
    protected void onComplete(Bundle bundle) {
        // Only the axis set by mType is zeroed: turn types send turn 0, move types send move 0,
        // and other types send nothing.
        switch (mType) {
            case 0:
            case 1:
                mApiManager.turn(mStopDrive);
                break;

            case 2:
            case 3:
                mApiManager.move(mStopDrive);
                break;

            default:
                break;
        }

        super.onComplete(bundle);
    }

    private Runnable mDelayRunnable = new Runnable() {
        @Override
        public void run() {
            mRemainDuring = 0;
            onComplete(null);
        }
    };

    @Override
    public String actionToJson() {
        String actionId = String.valueOf(getId());
        String actionType = this.getClass().getSimpleName();
        String infoStr = "\"mType\":\"" + mType + "\",\"mVal\":\"" + mVal + "\",\"mSpeedInDegreePerSec\":\"" + mSpeedInDegreePerSec + "\",\"mSpeedInDistancePerSec\":\"" + mSpeedInDistancePerSec + "\",\"mDelayDuring\":\"" + mDelayDuring + "\"";
        String nexId = "";
        if (getNext() != null) {
            nexId = String.valueOf(getNext().getId());
        }
        return formatInfoToJson(actionId, actionType, infoStr, nexId);
    }
}
