/*
 * Declares listener interfaces for load, motion, decoration, touch and scene events. Each small
 * interface carries one method for one event. UnityListener gathers those events, plus character
 * loading, motion config loading and fixed touch-region callbacks, into a single interface.
 */
package com.braririo.service.facecontrol;

public class UnityCallback {

    /**
     * This method name differs from UnityListener's onLoadSkinDone, so a class implementing both
     * needs two separate methods. The skin-failure pair differs the same way.
     */
    public interface onLondSkinDone{
        void onLondSkinDone(String id);
    }

    public interface onLondSkinFail{
        void onLondSkinFail(String id,int error);
    }

    public interface onLoadSoundDone{
        void onLoadSoundDone(int status);
    }

    public interface onLoadOfSound{
        void onLoadOfSound(String sound,int statusCode);
    }

    public interface onUnLoadAllSoundsDone{
        void onUnLoadAllSoundsDone(int statusCode);
    }

    /**
     * No same-named method exists in UnityListener; the nearest signature there is
     * onLoadMotionConfig(String, int).
     */
    public interface onLoadOneJson {
        void onLoadOneJson(String id, int statusCode);
    }

    public interface onLoadJsonDone{
        void onLoadJsonDone(int statusCode);
    }

    public interface onMotionStart{
        void onMotionStart(String id);
    }
    public interface onMotionStop{
        void onMotionStop(String id);
    }
    public interface onMotionComplete{
        void onMotionComplete(String id);
    }
    public interface onMotionRepeat{
        void onMotionRepeat(String id);
    }

    public interface onMotionError{
        void onMotionError(String id);
    }


    public interface onDecoration{
        void onDecoration(String whichDecorationName, String statusMsg, int statusCode);
    }


    public interface onJointDecoration{
        void onJointDecoration(String whichDecorationName, String statusMsg, int statusCode);
    }

    public interface onUserTouchScreen {
        void onUserTouchScreen(String body, int type, int x, int y);
    }

    /**
     * Same signature as UnityListener.onSceneStart, so a class implementing both satisfies them
     * with one method. The sound, JSON-done, motion, decoration and touch interfaces match
     * UnityListener in the same way.
     */
    public interface onSceneStart {
        void onSceneStart(String scene);
    }
    /**
     * An implementer must supply every method; UnityFaceCallback provides empty bodies for all of
     * them.
     */
    public interface UnityListener {
        void onSceneStart(String scene);

        void onLoadCharacter(int status);

        void onLoadSkinDone(String id);

        void onLoadSkinFail(String id, int error);

        void onLoadSoundDone(int status);

        void onLoadJsonDone(int statusCode);

        void onLoadMotionConfig(String id, int status);

        void onLoadOfSound(String sound,int statusCode);

        void onUnLoadAllSoundsDone(int statusCode);

        void onMotionStart(String id);

        void onMotionStop(String id);

        void onMotionComplete(String id);

        void onMotionRepeat(String id);

        void onMotionError(String id);


        void onDecoration(String whichDecorationName, String statusMsg, int statusCode);

        void onJointDecoration(String whichDecorationName, String statusMsg, int statusCode);


        void onUserTouchScreen(String body, int type, int x, int y);


        /**
         * The region callbacks take no arguments, unlike onUserTouchScreen, which reports body,
         * type and x, y coordinates.
         */
        void on_touch_left_eye();

        void on_touch_right_eye();

        void on_touch_nose();

        void on_touch_mouth();

        void on_touch_head();

        void on_touch_left_edge();

        void on_touch_right_edge();

        void on_touch_bottom();
    }
}
