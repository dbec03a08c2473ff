/*
 * Holds shared string constants: app and service package names, a fully qualified service class
 * name, broadcast and intent action strings, and the extra keys and values that go with the home
 * intent. There is no logic here; other code reads these values directly.
 */
package com.braririo.lib.action.util;

public class MiboConstants {
    public static final String CALL_PACKAGE = "com.braririo.app.videocall";
    /**
     * Resolves at compile time to CALL_PACKAGE followed by ".SignalingService".
     */
    public static final String CALL_CLASS = CALL_PACKAGE + ".SignalingService";

    public static final String THEATER_PACKAGE = "com.braririo.app.robottheater";
    public static final String QUIZ_PACKAGE = "com.braririo.game.quiz";

    public static final String CAMERA_SERVICE_PACKAGE = "com.braririo.service.camera";
    /**
     * Spelled out in full rather than built from CAMERA_SERVICE_PACKAGE the way CALL_CLASS is, so
     * changing that package leaves this value as it is.
     */
    public static final String CAMERA_SERVICE_CLASS = "com.braririo.service.camera.service.CameraService";

    public static final String SYSTEM_SLEEP_BROADCAST = "com.nuwa.globalaction_sleep";

    public static final String HELP_INTENT = "com.braririo.HELP";
    /**
     * Not final, unlike the constants around it, so any code can reassign this and
     * HELP_RESULT_KEY.
     */
    public static int HELP_REQUEST_CODE = 0x1105;
    public static String HELP_RESULT_KEY = "key";

    public static final String APPS_LIST_INTENT = "com.braririo.APPS_LIST";
    public static final String HOME_INTENT = "com.braririo.action.HOME";
    public static final String HOME_INTENT_BUNDLE_KEY = "KEY";
    public static final String HOME_INTENT_BUNDLE_VALUE = "VALUE";

    public static final String HOME_INTENT_BUNDLE_KEY_HELP_CMD = "HELP_CMD";
    public static final String HOME_INTENT_BUNDLE_KEY_CHANGE_VIEW = "CHANGE_VIEW";
    public static final String HOME_INTENT_BUNDLE_VALUE_CHANGE_VIEW_ACHI = "ACHI";
    public static final String HOME_INTENT_BUNDLE_VALUE_CHANGE_VIEW_DECO = "DECO";

    public static final String HOME_INTENT_BUNDLE_VALUE_CHANGE_VIEW_GOD = "GOD";
    public static final String HOME_INTENT_BUNDLE_VALUE_CHANG_ROLE_TO_ABBY = "ROLE_ABBY";
    public static final String HOME_INTENT_BUNDLE_VALUE_CHANG_ROLE_TO_BONGO = "ROLE_BONGO";
}
