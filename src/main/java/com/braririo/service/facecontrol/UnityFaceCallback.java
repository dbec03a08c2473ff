/*
 * Implements every UnityListener method with an empty body, so a subclass or anonymous class
 * overrides only the events it needs. An instance used as is ignores all events.
 */
package com.braririo.service.facecontrol;

public class UnityFaceCallback implements UnityCallback.UnityListener {
    /**
     * Each default discards its arguments, including status and error codes, so a subclass must
     * override the matching method to see a load result.
     */
    @Override
    public void onSceneStart(String scene) {

    }

    @Override
    public void onLoadCharacter(int status) {

    }

    @Override
    public void onLoadSkinDone(String id) {

    }

    @Override
    public void onLoadSkinFail(String id, int error) {

    }

    @Override
    public void onLoadSoundDone(int status) {

    }

    @Override
    public void onLoadJsonDone(int statusCode) {

    }

    @Override
    public void onLoadMotionConfig(String id, int status) {

    }

    @Override
    public void onLoadOfSound(String sound, int statusCode) {

    }

    @Override
    public void onUnLoadAllSoundsDone(int statusCode) {

    }

    /**
     * The motion events are independent no-ops; a subclass that tracks a motion id must override
     * each event it depends on.
     */
    @Override
    public void onMotionStart(String id) {

    }

    @Override
    public void onMotionStop(String id) {

    }

    @Override
    public void onMotionComplete(String id) {

    }

    @Override
    public void onMotionRepeat(String id) {

    }

    @Override
    public void onMotionError(String id) {

    }

    @Override
    public void onDecoration(String whichDecorationName, String statusMsg, int statusCode) {

    }

    @Override
    public void onJointDecoration(String whichDecorationName, String statusMsg, int statusCode) {

    }

    /**
     * Overriding this does not cover the region-specific touch methods below, which stay separate
     * no-ops.
     */
    @Override
    public void onUserTouchScreen(String body, int type, int x, int y) {

    }

    /**
     * Each region method receives no coordinates, so a subclass that needs the touch position must
     * override onUserTouchScreen.
     */
    @Override
    public void on_touch_left_eye() {

    }

    @Override
    public void on_touch_right_eye() {

    }

    @Override
    public void on_touch_nose() {

    }

    @Override
    public void on_touch_mouth() {

    }

    @Override
    public void on_touch_head() {

    }

    @Override
    public void on_touch_left_edge() {

    }

    @Override
    public void on_touch_right_edge() {

    }

    @Override
    public void on_touch_bottom() {

    }
}
