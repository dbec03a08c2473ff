/*
 * Ties an action's run to robot event delivery. A successful start adds the action to the shared
 * manager's listener set, and stop, onComplete and onError remove it, so callbacks reach the
 * action only while it runs. A subclass reacts by overriding the callbacks it needs and ends its
 * run through onComplete or onError.
 */
package com.braririo.lib.action.act.robot;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.manager.NuwaRobotManager;
import com.braririo.service.agent.RobotEventListener;

/**
 * Base for robot actions. While running, it is registered as a listener on the shared robot
 * manager. Every callback has an empty default, so subclasses override only the ones they use.
 */
public abstract class RobotAction extends Action implements RobotEventListener {
    /**
     * Captured when the action is built. After release(), getInstance creates a new manager, but
     * this field still holds the one that existed at construction.
     */
    protected NuwaRobotManager mNuwaRobotManager = NuwaRobotManager.getInstance();

    @Override
    public boolean start(Handler handler, Bundle bundle) {
        if (super.start(handler, bundle)) {
            // Registered only after the base start succeeds, so a refused start does not try to
            // register again; the set would ignore a duplicate anyway.
            mNuwaRobotManager.registerListener(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean stop() {
        // Unregisters only when the base stop actually ended a running action.
        if (super.stop()) {
            mNuwaRobotManager.unregisterListener(this);
            return true;
        }
        return false;
    }

    @Override
    protected void onComplete(Bundle bundle) {
        // Removed before the base call, even when the base call returns early because the action
        // is no longer running; removing an absent listener from a HashSet only returns false.
        // Because removal comes first, no robot events reach this action once the listener has
        // moved on.
        mNuwaRobotManager.unregisterListener(this);
        super.onComplete(bundle);
    }

    @Override
    protected void onError(Bundle bundle) {
        // Same order as onComplete: stop receiving events, then report the error.
        mNuwaRobotManager.unregisterListener(this);
        super.onError(bundle);
    }

    /**
     * The remaining overrides are empty, so events a subclass does not override are ignored.
     */
    @Override
    public void onWikiServiceStart() {
    }

    @Override
    public void onWikiServiceStop() {
    }

    @Override
    public void onWikiServiceCrash() {
    }

    @Override
    public void onWikiServiceRecovery() {
    }

    @Override
    public void onStartOfMotionPlay(String motion) {
    }

    @Override
    public void onPauseOfMotionPlay(String motion) {
    }

    @Override
    public void onStopOfMotionPlay(String motion) {
    }

    @Override
    public void onCompleteOfMotionPlay(String motion) {
    }

    @Override
    public void onPlayBackOfMotionPlay(String motion) {
    }

    @Override
    public void onErrorOfMotionPlay(int errorCode) {
    }

    @Override
    public void onPrepareMotion(boolean isError, String motion, float duration) {
    }

    @Override
    public void onCameraOfMotionPlay(String motion) {
    }

    @Override
    public void onGetCameraPose(float r00, float r01, float r02, float r10, float r11, float r12, float r20, float r21, float r22, float t1, float t2, float t3) {
    }

    @Override
    public void onTouchEvent(int position, int touch) {
    }

    @Override
    public void onPIREvent(int type) {
    }

    @Override
    public void onTap(int position) {
    }

    @Override
    public void onLongPress(int position) {
    }

    @Override
    public void onWindowSurfaceReady() {
    }

    @Override
    public void onWindowSurfaceDestroy() {
    }

    @Override
    public void onTouchEyes(int id, int type) {
    }

    @Override
    public void onRawTouch(int type, int x, int y) {
    }

    @Override
    public void onFaceSpeaker(float direction) {
    }

    @Override
    public void onActionEvent(int action, int statuscode) {
    }

    @Override
    public void onDropSensorEvent(int value) {
    }

    @Override
    public void onMotorErrorEvent(int id, int code) {
    }
}
