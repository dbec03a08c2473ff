package com.braririo.service.facecontrol.utils;

/**
 * Shared names for the com.braririo.app.facepresenter package. The component and action
 * strings must match that app character for character, or Intents will not resolve.
 */
public class CommonDefines {
    // Service
    public static final String FACE_RECEIVER_SERVICE_PACKAGE_NAME = "com.braririo.app.facepresenter"; // face package name
    public static final String FACE_RECEIVER_SERVICE_CLASS_NAME = "com.braririo.app.facepresenter.service.FaceReceiverSDKService";
    public static final String FACE_SELECT_PACKAGE_NAME = "com.braririo.app.facepresenter";
    public static final String FACE_SELECT_CLASS_NAME = "com.braririo.app.facepresenter.SelectActivity";

    // Intent
    public static final String ACTION_CHANGE_ROLE = "com.braririo.app.facepresenter.changeRole";
    public static final String ACTION_CHANGE_DECO = "com.braririo.app.facepresenter.changeDeco";
    public static final String ACTION_FACEPRESENTER_OK = "com.braririo.app.facepresenter.FacePresenter_OK";
    public static final String ACTION_FACEPRESENTER_NOT_OK = "com.braririo.app.facepresenter.FacePresenter_NOT_OK";

    // Meta data
    public static final String META_DATA_CHANGE_PAGE = "com.braririo.app.facepresenter.changePage";

    // Type of Motion
    public enum MotionType{
        // skill原始功能 (ROM)
        NONE(0),
        // 指定Motion Select function
        SPECIFIC(1),
        // 從motion json list隨機取一組動作播放
        RANDOM(2),
        // 指定Motion json name
        JSON_MOTION_NAME(3);

        /**
         * The ids are explicit numbers, not ordinal(). Reordering or inserting constants leaves
         * each existing id unchanged, but editing a number changes the value seen by anything that
         * stores or sends it.
         */
        private Integer id;
        public  Integer getId() {return id; }
        MotionType(Integer id) {this.id=id;}
    }

    // Type of Face
    public enum FaceType{
        // skill原始功能(ROM)
        NONE(0),
        // 指定Face Select function
        SPECIFIC(1),
        // 從Face json list隨機取一組animation播放
        RAMDON(2),
        // 播放emotion中的動畫
        EMOTION(3),
        // 指定Face json name
        JSON_ANIM_NAME(4);

        /**
         * Same rule as MotionType: the id is fixed per constant, so EMOTION stays 3 wherever it is
         * declared.
         */
        private Integer id;
        public  Integer getId() {
            return id;
        }
        FaceType(Integer id) {
            this.id = id;
        }
    }

    // Type of Callbck process face detector
    public static final String CALLBACK_PROCESS_SKILL_FACE_INPUT = "skill_face_input";

    // Motion play types
    public static final String MOTION_TPYE_ORIGINAL = "play_motion";
    public static final String MOTION_TPYE_VIDEO = "play_video";

    // Type of Voice listening Status
    public enum VoiceListenStatus {
        // 啟動/喚醒 狀態
        WAKE_UP(0),
        // 聆聽
        LISTENING(1),
        // 思考
        THINKING(2);

        /**
         * WAKE_UP, LISTENING and THINKING map to 0, 1 and 2 through these fixed ids, whatever
         * order the constants are in.
         */
        private Integer id;
        public  Integer getId() {return id; }
        VoiceListenStatus(Integer id) {this.id=id;}
    }
}
