/*
 * Declares the full set of robot callbacks that NuwaRobotManager's forwarder and RobotAction deal
 * with. An implementer must supply every one of them, which is why RobotEventCallback and
 * RobotAction provide empty defaults. The int constants name the id and type values passed to
 * onTouchEyes and onRawTouch.
 */
package com.braririo.service.agent;

/**
 * Robot events that NuwaRobotAPI reports: the service's life, motions, sensors and the window.
 */
public interface RobotEventListener {
    /** Eye ids of onTouchEyes. */
    int LEFT_EYES = 1;
    /**
     * Interface fields are implicitly public static final, and int constants like these are
     * inlined at compile time, so changing a value means recompiling the code that uses it.
     */
    int RIGHT_EYES = 2;

    /** Types of onTouchEyes and onRawTouch. */
    int RAW_TOUCH_EVENT_UP = 0;
    /**
     * Five distinct values, 0 to 4, so a type can be matched with a plain switch.
     */
    int RAW_TOUCH_EVENT_DOWN = 1;
    int RAW_TOUCH_EVENT_MOVE = 2;
    int RAW_TOUCH_EVENT_LONG_PRESS = 3;
    int RAW_TOUCH_EVENT_SWIPE = 4;

    void onWikiServiceStart();

    void onWikiServiceStop();

    void onWikiServiceCrash();

    void onWikiServiceRecovery();

    void onStartOfMotionPlay(String motion);

    void onPauseOfMotionPlay(String motion);

    void onStopOfMotionPlay(String motion);

    void onCompleteOfMotionPlay(String motion);

    void onPlayBackOfMotionPlay(String motion);

    void onErrorOfMotionPlay(int errorCode);

    void onPrepareMotion(boolean isError, String motion, float duration);

    void onCameraOfMotionPlay(String motion);

    /**
     * Nine r values followed by three t values; NuwaRobotManager forwards them in exactly this
     * order.
     */
    void onGetCameraPose(float r00, float r01, float r02, float r10, float r11, float r12,
                         float r20, float r21, float r22, float t1, float t2, float t3);

    void onTouchEvent(int position, int touch);

    void onPIREvent(int type);

    void onTap(int position);

    void onLongPress(int position);

    void onWindowSurfaceReady();

    void onWindowSurfaceDestroy();

    void onTouchEyes(int id, int type);

    void onRawTouch(int type, int x, int y);

    void onFaceSpeaker(float direction);

    void onActionEvent(int action, int statuscode);

    void onDropSensorEvent(int value);

    /**
     * Receives an id and a code together, unlike onErrorOfMotionPlay, which gets a code alone.
     */
    void onMotorErrorEvent(int id, int code);
}
