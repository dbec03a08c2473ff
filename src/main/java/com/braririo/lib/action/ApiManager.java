/*
 * Acts as a process-wide entry point. It builds one NuwaRobotAPI for a client id, initializes a
 * fixed set of singleton sub-managers and forwards robot commands (window, LEDs, motion, sensors)
 * to that API. Nothing here works until init has run: each forwarding method returns early, or
 * returns false, while the API is null, which is the case before init and after release. release
 * clears the singleton and tears down the sub-managers and the API, so the next getInstance yields
 * a new object that needs init again. A private robot-event callback calls reload when the wiki
 * service starts or recovers.
 */
package com.braririo.lib.action;

import android.content.Context;

import com.braririo.lib.action.manager.BtnCmdManager;
import com.braririo.lib.action.manager.MediaPlayerManager;
import com.braririo.lib.action.manager.MusicMediaPlayerManager;
import com.braririo.lib.action.manager.NuwaRobotManager;
import com.braririo.lib.action.manager.NuwaVoiceEvaluateManager;
import com.braririo.lib.action.manager.NuwaVoiceManager;
import com.braririo.lib.action.manager.SoundEffectPlayer;
import com.braririo.lib.action.manager.UnivCmdManager;
import com.braririo.lib.action.manager.VoiceSDKManager;
import com.braririo.lib.action.util.PackageChecker;
import com.braririo.lib.net.Connection;
import com.braririo.lib.net.ConnectionManager;
import com.braririo.lib.voice.mi.MiJsonParser;
import com.braririo.service.IClientId;
import com.braririo.service.agent.NuwaRobotAPI;
import com.braririo.service.agent.RobotEventCallback;
import com.braririo.service.agent.VoiceEvaluateCallback;
import com.braririo.service.agent.VoiceEventCallback;
import com.braririo.utils.Debug;

public class ApiManager {
    private static final String TAG = "ApiManager";

    /**
     * The ordinal of each constant indexes mSensorStatus, so the array size follows the constant
     * count. A constant without a case in requestSensor and stopSensor would be counted but never
     * forwarded to the API.
     */
    public enum SensorType {
        TOUCH,
        PIR,
        DROP,
        RAW_TOUCH,
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile ApiManager sInstance = null;
    private NuwaRobotAPI mNuwaRobotAPI;
    private String mClientId = null;
    /**
     * True from the first init until release. While it is set, later init calls return this
     * without rebuilding the API or changing the client id.
     */
    private boolean mIsInit = false;

    /**
     * Holds one counter per SensorType, indexed by ordinal, counting requestSensor calls not yet
     * matched by stopSensor.
     */
    private int[] mSensorStatus = new int[SensorType.values().length];

    /**
     * Guards mSensorStatus together with the enable and disable calls, so two threads cannot both
     * see a count reach 1 or 0.
     */
    private Object mSensorLock = new Object();

    /**
     * The first null check avoids locking once an instance exists. The second check, inside the
     * lock, stops two racing threads from each creating one. After release nulls sInstance, the
     * next call creates a fresh, uninitialized instance.
     */
    public static ApiManager getInstance() {
        if(sInstance == null) {
            synchronized (ApiManager.class) {
                if(sInstance == null) {
                    sInstance = new ApiManager();
                }
            }
        }
        return sInstance;
    }

    private ApiManager() {

    }

    /**
     * Runs only on the first call. For example, init(ctx, "a") followed by init(ctx, "b") leaves
     * getClientId returning "a". Unlike the five-argument overload, this one does not initialize
     * NuwaVoiceEvaluateManager.
     */
    public ApiManager init(Context context, String clientId) {
        if (!mIsInit) {
            mClientId = clientId;
            // The API and the sub-managers receive the application context rather than the
            // caller's context, so they do not keep an Activity alive.
            Context appContext = context.getApplicationContext();
            IClientId clientService = new IClientId(this.mClientId);
            mNuwaRobotAPI = new NuwaRobotAPI(appContext, clientService);

            mIsInit = true;

            // init all singleton sub manager
            ActionPlayer.getInstance().init();
            NuwaRobotManager.getInstance().init(appContext);
            NuwaVoiceManager.getInstance().init(appContext);
            MediaPlayerManager.getInstance().init(appContext);
            MusicMediaPlayerManager.getInstance().init(appContext);
            SoundEffectPlayer.getInstance().init(appContext);
            UnivCmdManager.getInstance().init(appContext);
            VoiceSDKManager.getInstance().init(appContext);
            // BtnCmdManager is only created here; it gets no init call.
            BtnCmdManager.getInstance();

            // The listener is registered after the sub-managers are initialized, so a reload fired
            // by the callback reaches UnivCmdManager and NuwaVoiceManager already set up above.
            NuwaRobotManager.getInstance().registerListener(mRobotEventCallback);

        }

        return this;
    }

    /**
     * Same sequence as the two-argument init, except that the connection manager, connection and
     * sdk type are passed into NuwaRobotAPI, and NuwaVoiceEvaluateManager is initialized as well.
     */
    public ApiManager init(Context context, String clientId, ConnectionManager connectionManager, Connection connection, int sdkType) {
        if (!mIsInit) {
            mClientId = clientId;
            Context appContext = context.getApplicationContext();
            IClientId clientService = new IClientId(this.mClientId);
            mNuwaRobotAPI = new NuwaRobotAPI(appContext, clientService, connectionManager, connection, sdkType);

            mIsInit = true;

            // init all singleton sub manager
            ActionPlayer.getInstance().init();
            NuwaRobotManager.getInstance().init(appContext);
            NuwaVoiceManager.getInstance().init(appContext);
            MediaPlayerManager.getInstance().init(appContext);
            MusicMediaPlayerManager.getInstance().init(appContext);
            SoundEffectPlayer.getInstance().init(appContext);
            UnivCmdManager.getInstance().init(appContext);
            VoiceSDKManager.getInstance().init(appContext);
            BtnCmdManager.getInstance();
            NuwaVoiceEvaluateManager.getInstance().init(appContext);

            NuwaRobotManager.getInstance().registerListener(mRobotEventCallback);

        }

        return this;
    }

    public boolean isInit() {
        return mIsInit;
    }

    /**
     * Holds the same class lock that getInstance uses for creation. The robot listener is
     * unregistered first so that no reload runs while the sub-managers are torn down.
     * NuwaVoiceEvaluateManager is released whichever init overload was used. Afterwards this
     * object's forwarding methods all return early.
     */
    public void release() {
        synchronized (ApiManager.class) {
            sInstance = null;
            mIsInit = false;

            NuwaRobotManager.getInstance().unregisterListener(mRobotEventCallback);

            // release all singleton sub manager
            ActionPlayer.getInstance().release();
            SoundEffectPlayer.getInstance().release();
            NuwaVoiceManager.getInstance().release();
            NuwaRobotManager.getInstance().release();
            MediaPlayerManager.getInstance().release();
            MusicMediaPlayerManager.getInstance().release();
            BtnCmdManager.getInstance().release();
            VoiceSDKManager.getInstance().release();
            MiJsonParser.release();
            NuwaVoiceEvaluateManager.getInstance().release();

            // release may be called without a prior init, when the API was never built.
            if (mNuwaRobotAPI != null) {
                mNuwaRobotAPI.release();
            }
            mNuwaRobotAPI = null;
        }
    }

    /**
     * Called from the robot callback. The audio reset is skipped when no API exists, but the
     * command and voice managers are still reloaded and PackageChecker is reset. Returns this for
     * chaining.
     */
    public ApiManager reload() {
        Debug.logD(TAG, "reload");
        if(getNuwaRobotAPI() != null) {
            getNuwaRobotAPI().resetAudioParameter();
        }
        UnivCmdManager.getInstance().reload();
        NuwaVoiceManager.getInstance().reload();
        PackageChecker.reset();
        return this;
    }

    public NuwaRobotAPI getNuwaRobotAPI() {
        return this.mNuwaRobotAPI;
    }

    public String getClientId() {
        // Returns a new String with the same content, or null before the first init.
        return this.mClientId != null ? new String(this.mClientId) : null;
    }

    public NuwaRobotManager getNuwaRobotManager() {
        return NuwaRobotManager.getInstance();
    }

    public NuwaVoiceManager getNuwaVoiceManager() {
        return NuwaVoiceManager.getInstance();
    }

    public NuwaVoiceEvaluateManager getNuwaVoiceEvaluateManager() {
        return NuwaVoiceEvaluateManager.getInstance();
    }

    /**
     * These register and unregister methods go straight to the sub-manager singletons without
     * checking mIsInit.
     */
    public boolean registerRobotCallback(RobotEventCallback callback) {
        return NuwaRobotManager.getInstance().registerListener(callback);
    }

    public boolean unregisterRobotCallback(RobotEventCallback callback) {
        return NuwaRobotManager.getInstance().unregisterListener(callback);
    }

    public boolean registerVoiceCallback(VoiceEventCallback callback) {
        return NuwaVoiceManager.getInstance().registerListener(callback);
    }

    public boolean unregisterVoiceCallback(VoiceEventCallback callback) {
        return NuwaVoiceManager.getInstance().unregisterListener(callback);
    }

    public boolean registerVoiceEvaluateCallback(VoiceEvaluateCallback callback) {
        return NuwaVoiceEvaluateManager.getInstance().registerListener(callback);
    }

    public boolean unregisterVoiceEvaluateCallback(VoiceEvaluateCallback callback) {
        return NuwaVoiceEvaluateManager.getInstance().unregisterListener(callback);
    }

    //== NuwaRobotAPI
    public boolean getSurfaceState() {
        // Every NuwaRobotAPI wrapper below is a no-op, or returns false, while mNuwaRobotAPI is
        // null.
        if(mNuwaRobotAPI == null) return false;
        return mNuwaRobotAPI.getSurfaceState();
    }

    public void showWindow(boolean anim) {
        if(mNuwaRobotAPI == null) return;
        mNuwaRobotAPI.showWindow(anim);
    }

    public void hideWindow(boolean anim) {
        if(mNuwaRobotAPI == null) return;
        mNuwaRobotAPI.hideWindow(anim);
    }

    public void faceSpeaker() {
        if(mNuwaRobotAPI == null) return;
        mNuwaRobotAPI.faceSpeaker();
    }

    // Sensor requests are reference-counted per type; the sensor is only
    // enabled on the first request and disabled when the last one stops.
    public void requestSensor(SensorType type) {
        // A request made while the API is null is not counted, so a later stopSensor for it finds
        // nothing to undo.
        if(mNuwaRobotAPI == null) return;
        synchronized (mSensorLock) {
            int index = type.ordinal();
            // Example: two TOUCH requests take the count from 0 to 1, which calls
            // requestSensor(SENSOR_TOUCH), then from 1 to 2, which only logs. One stopSensor
            // brings the count back to 1 and the sensor stays on.
            mSensorStatus[index]++;
            if (mSensorStatus[index] == 1) {
                switch (type) {
                    case TOUCH:
                        mNuwaRobotAPI.requestSensor(NuwaRobotAPI.SENSOR_TOUCH);
                        break;
                    case PIR:
                        mNuwaRobotAPI.requestSensor(NuwaRobotAPI.SENSOR_PIR);
                        break;
                    case DROP:
                        mNuwaRobotAPI.requestSensor(NuwaRobotAPI.SENSOR_DROP);
                        break;
                    case RAW_TOUCH:
                        mNuwaRobotAPI.requestSensor(NuwaRobotAPI.SENSOR_RAW_TOUCH);
                        break;

                }
            }
            Debug.logD(TAG, "requestSensor.type = " + type + ", status = " + mSensorStatus[index]);
        }
    }

    public void stopSensor(SensorType type) {
        if(mNuwaRobotAPI == null) return;
        synchronized (mSensorLock) {
            int index = type.ordinal();
            // A stop with no outstanding request is ignored, so the counter never goes negative
            // and the API is not told to stop a sensor twice.
            if (mSensorStatus[index] == 0) {
                Debug.logD(TAG, "stopSensor.type = " + type + ", status = " + mSensorStatus[index]);
                return;
            }

            mSensorStatus[index]--;
            if (mSensorStatus[index] <= 0) {
                switch (type) {
                    case TOUCH:
                        mNuwaRobotAPI.stopSensor(NuwaRobotAPI.SENSOR_TOUCH);
                        break;
                    case PIR:
                        mNuwaRobotAPI.stopSensor(NuwaRobotAPI.SENSOR_PIR);
                        break;
                    case DROP:
                        mNuwaRobotAPI.stopSensor(NuwaRobotAPI.SENSOR_DROP);
                        break;
                    case RAW_TOUCH:
                        mNuwaRobotAPI.stopSensor(NuwaRobotAPI.SENSOR_RAW_TOUCH);
                        break;
                }
            }
            Debug.logD(TAG, "stopSensor.type = " + type + ", status = " + mSensorStatus[index]);
        }
    }

    public void enableLed(int led, int onOff) {
        if(mNuwaRobotAPI == null) return;
        mNuwaRobotAPI.enableLed(led,onOff);
    }

    public void setLedColor(int led, int white, int red, int green, int blue) {
        if(mNuwaRobotAPI == null) return;
        mNuwaRobotAPI.setLedColor(led, white, red, green, blue);
    }

    public void enableLedBreath(int led, int interval, int breathRatio) {
        if(mNuwaRobotAPI == null) return;
        mNuwaRobotAPI.enableLedBreath(led, interval, breathRatio);
    }

    public void move(float percentageSpeed){
        if(mNuwaRobotAPI == null) return;
        mNuwaRobotAPI.move(percentageSpeed);
    }

    public void turn(float percentageSpeed){
        if(mNuwaRobotAPI == null) return;
        mNuwaRobotAPI.turn(percentageSpeed);
    }

    public void ctlMotor(int motorid, int speed, float set_position_deg, float set_speed_deg_p_sec){
        if(mNuwaRobotAPI == null) return;
        mNuwaRobotAPI.ctlMotor(motorid, speed, set_position_deg, set_speed_deg_p_sec);
    }

    public void motionReset(){
        if(mNuwaRobotAPI == null) return;
        mNuwaRobotAPI.motionReset();
    }

    //== NuwaRobotCallback
    private RobotEventCallback mRobotEventCallback = new RobotEventCallback() {

        // Both service start and service recovery re-run reload, so audio parameters and the
        // command and voice managers are refreshed after the service comes back.
        @Override
        public void onWikiServiceStart() {
            Debug.logD(TAG, "onWikiServiceStart");
            reload();
        }

        @Override
        public void onWikiServiceRecovery() {
            Debug.logD(TAG, "onWikiServiceRecovery");
            reload();
        }
    };
}
