/*
 * Wraps the playback of one robot motion as an action in a chain. The constructors and the builder
 * setters set the motion name, an optional path, a start offset and the fade flags. start() halts
 * any running motion, plays this one and then seeks to the offset. Pause, resume and stop forward
 * to the robot manager inherited from RobotAction, each only after the base class accepts the
 * change. Playback callbacks decide the outcome: completion finishes the action, an error finishes
 * it with an error bundle, and a plain stop only logs.
 */
package com.braririo.lib.action.act.robot;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.utils.Debug;

public class PlayMotionAction extends RobotAction {
    private final static String TAG = "PlayMotionAction";

    private String mMotionString = null;
    /**
     * Offset in milliseconds. Both -1 and 0 mean play from the beginning, since start() seeks only
     * when the value is positive.
     */
    private long mStartTime = -1;
    private String mPath = null;
    private boolean mFadeIn = false;
    private boolean mFadeOut = false;

    public PlayMotionAction(String motion) {
        mMotionString = motion;
    }

    public PlayMotionAction(String motion, long startTime) {
        mMotionString = motion;
        mStartTime = startTime;
    }

    public PlayMotionAction(String motion, String path) {
        mMotionString = motion;
        mPath = path;
    }

    public PlayMotionAction(String motion, String path, long startTime) {
        mMotionString = motion;
        mPath = path;
        mStartTime = startTime;
    }

    public PlayMotionAction setMotion(String motion) {
        mMotionString = motion;
        return this;
    }

    public PlayMotionAction setStartTime(long startTime) {
        mStartTime = startTime;
        return this;
    }

    public PlayMotionAction setPath(String path) {
        mPath = path;
        return this;
    }

    /**
     * Converts milliseconds to the seconds the manager takes, e.g. 1500 becomes 1.5f. It acts on
     * the current playback at once, whether or not this action has started.
     */
    public PlayMotionAction seek(long msec) {
        mNuwaRobotManager.motionSeek(msec/1000.0f);
        return this;
    }

    /**
     * The manager reports seconds as a float, and multiplying by 1000 then casting truncates, so
     * 2.3456 s gives 2345 ms.
     */
    public long getCurrentTime() {
        return (long)(mNuwaRobotManager.motionCurrentPosition() * 1000);
    }

    public long getTotalDuration() {
        return (long)(mNuwaRobotManager.motionTotalDuration() * 1000);
    }

    public void setFadeIn(boolean fadeIn) {
        mFadeIn = fadeIn;
    }

    public void setFadeOut(boolean fadeOut) {
        mFadeOut = fadeOut;
    }

    @Override
    public boolean start(Handler nextHandler, Bundle cmdBundle) {
        if (!super.start(nextHandler, cmdBundle))
            return false;

        // A missing motion ends the action through the error path but still returns true, because
        // the start itself was accepted.
        if (mMotionString == null) {
            onError(null);
            return true;
        }

        // Halts whatever motion is already playing, without fade, so the new one does not overlap
        // it.
        mNuwaRobotManager.motionStop(false);

        if (mPath == null)
            mNuwaRobotManager.motionPlay(mMotionString, mFadeIn);
        else
            mNuwaRobotManager.motionPlay(mMotionString, mFadeIn, mPath);

        // The seek comes after play so the offset applies to this motion and not to the one just
        // stopped.
        if (mStartTime > 0)
            mNuwaRobotManager.motionSeek(mStartTime / 1000.0f);

        Debug.getInstance().showToast("play motion: " + mMotionString);
        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop())
            return false;
        mNuwaRobotManager.motionStop(mFadeOut);
        return true;
    }

    @Override
    public boolean pause() {
        if (!super.pause())
            return false;
        mNuwaRobotManager.motionPause();
        return true;
    }

    @Override
    public boolean resume() {
        if (!super.resume())
            return false;
        mNuwaRobotManager.motionResume();
        return true;
    }

    @Override
    public String actionToJson() {
        String idJson = String.valueOf(getId());
        String typeJson = this.getClass().getSimpleName();
        String inputJson = "\"string\":\"" + mMotionString + "\"";
        String nextJson = (getNext() != null) ? String.valueOf(getNext().getId()) : "";

        return formatInfoToJson(idJson, typeJson, inputJson, nextJson);
    }

    /**
     * Only logs, so a stopped motion neither completes nor fails the action.
     */
    @Override
    public void onStopOfMotionPlay(String content) {
        Debug.logD(TAG, "onStopOfMotionPlay");
    }

    @Override
    public void onCompleteOfMotionPlay(String content) {
        Debug.logD(TAG, "onCompleteOfMotionPlay");
        onComplete(null);
    }

    @Override
    public void onErrorOfMotionPlay(int errorCode) {
        Debug.logD(TAG, "onErrorOfMotionPlay : " + errorCode);

        // The error code reaches onError under the key errorcode.
        Bundle b = new Bundle();
        b.putInt("errorcode", errorCode);

        onError(b);
    }
}
