/*
 * Lets a class receive robot events by overriding only the ones it needs. Every RobotEventListener
 * method has an empty body here, so a subclass ignores all events it does not override. The class
 * is abstract though it declares no abstract methods, so it can only be used through a subclass.
 * RobotAction repeats these defaults itself because it already extends Action, and Java allows
 * only one superclass.
 */
package com.braririo.service.agent;

/**
 * No-op defaults, so a subclass overrides only the events it needs.
 */
public abstract class RobotEventCallback implements RobotEventListener {
    /**
     * An override does not need to call super, since every default here does nothing.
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

    /**
     * Only an error code arrives here; there is no motion name to tell which motion failed.
     */
    @Override
    public void onErrorOfMotionPlay(int errorCode) {
    }

    @Override
    public void onPrepareMotion(boolean isError, String motion, float duration) {
    }

    @Override
    public void onCameraOfMotionPlay(String motion) {
    }

    /**
     * Nine r values and then t1 to t3, in the same order as the interface.
     */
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

    /**
     * Left empty like the rest, so motor errors are ignored unless a subclass overrides this.
     */
    @Override
    public void onMotorErrorEvent(int id, int code) {
    }
}
