/*
 * Turns robot API calls into string-token commands for the robot service, and turns the service's
 * token events back into listener and callback calls. Outgoing commands are posted to the send
 * worker, so they leave in call order; in SDK_TYPE_REMOTE mode most of them go through sendByCM
 * over the ConnectionManager link instead of send2Svr. Incoming events arrive through
 * mUserCallback and move to the receive worker, where _internalHandleEvent parses them; remote
 * messages are parsed by handleRemoteCallback instead. Either way they fan out to the Ex listener
 * first and the primary listener second. Blocking helpers such as motionPlaySync, ttsPlaySync and
 * askUser park the caller on a CountDownLatch that the matching event handler releases, so those
 * helpers cannot complete when called on the receive worker. A separate move thread and
 * ValueAnimator speed ramps drive gradual forward, backward and stop motion.
 */
package com.braririo.service.agent;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.braririo.lib.net.Connection;
import com.braririo.lib.net.ConnectionManager;
import com.braririo.lib.net.Message;
import com.braririo.service.IClientId;
import com.braririo.service.agent.Script.CameraPoseCallback;
import com.braririo.service.agent.Script.GrammarBuildCallback;
import com.braririo.service.agent.Script.MixResultCallback;
import com.braririo.service.agent.Script.MotionCallback;
import com.braririo.service.agent.Script.PIRCallback;
import com.braririo.service.agent.Script.RecognizeCallback;
import com.braririo.service.agent.Script.TouchCallback;
import com.braririo.service.agent.Script.TtsCallback;
import com.braririo.service.agent.Script.WakeUpCallback;
import com.braririo.service.agent.VoiceEventListener.HotwordState;
import com.braririo.service.agent.VoiceEventListener.HotwordType;
import com.braririo.service.agent.VoiceEventListener.ListenType;
import com.braririo.service.agent.VoiceEventListener.ResultType;
import com.braririo.service.agent.VoiceEventListener.SpeakState;
import com.braririo.service.agent.VoiceEventListener.SpeakType;
import com.braririo.service.agent.VoiceEventListener.SpeechState;
import com.braririo.service.custombehavior.CustomBehavior;
import com.braririo.service.custombehavior.SystemBehaviorManager;
import com.braririo.service.facecontrol.IonCompleteListener;
import com.braririo.service.facecontrol.UnityFaceManager;
import com.braririo.service.facecontrol.utils.ServiceConnectListener;
import com.braririo.service.sdk.BuildConfig;
import com.braririo.utils.WorkerThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Every constructor stores the new instance in the static gRobot and raises the static count mRef,
 * and every release() lowers that count. Shared Script state is torn down only when the count
 * reaches zero, so several instances can live side by side while getInst() returns the newest.
 */
public final class NuwaRobotAPI extends BaseAgent {
    final static String TAG = "xxx_NuwaAPIAgent";
    /**
     * Most recently constructed instance, returned by getInst() and used by buildScript().
     * deinit() clears it only when mRef drops to 0, so releasing an older instance leaves a newer
     * one reachable.
     */
    static NuwaRobotAPI gRobot;

    /**
     * Handed to the base agent by every constructor; each event it receives goes to
     * internalHandleEvent, which moves parsing onto the receive worker.
     */
    Callback mUserCallback;

    /**
     * Primary listeners, set by registerRobotEventListener and registerVoiceEventListener. Each
     * dispatch method notifies the matching Ex listener before these, so both see the same event
     * in a fixed order.
     */
    RobotEventListener mRobotEventListener0;
    VoiceEventListener mVoiceEventListener0;
    VoiceEvaluateListener mVoiceEvaluateListener;
    /**
     * Secondary listeners, set by extraRobotEventListener and extraVoiceEventListener. They are
     * always notified ahead of the primary ones and are otherwise independent of them.
     */
    RobotEventListener mRobotEventListenerEx;
    VoiceEventListener mVoiceEventListenerEx;
    ActivityResultListener mActivityResultListener;

    /**
     * Motion names reported by the service. parseList appends to this list on the send worker and
     * never removes entries; getMotionList hands out this same list object rather than a copy.
     */
    List<String> mMotionList = new ArrayList<>();

    /**
     * Worker whose handler serialises nearly every outgoing command. init() blocks until that
     * handler exists, so later posts never see a null handler before release().
     */
    BkWorker mSendAIDLWorker;
    Handler mSendAIDLHandler;

    /**
     * Thread on which incoming events are parsed and dispatched, so listener callbacks for local
     * events run here rather than on the caller's or the main thread.
     */
    HandlerThread mReceiveAIDLWorker;
    Handler mReceiveAIDLHandler;

    /**
     * Thread that runs MyMoveHandler, so forward, backward and stop requests from the Ex movement
     * methods are handled one at a time in arrival order.
     */
    HandlerThread mMoveWorker;
    MyMoveHandler mMoveHandler;

    /**
     * Set by a service 'active' event, and cleared by an 'idle' event or a crash. It gates
     * buildScript and getSurfaceState, and decides whether notifyKiWiServiceReady runs its
     * callback at once or stores it.
     */
    boolean bInitReady;
    /**
     * Latches registered by addCDL, keyed by the waiting thread's 'name:id' string. All access is
     * guarded by _lock; lists stay in the map even when emptied.
     */
    Map<String, ArrayList<CountDownLatch>> mWaitPools = new HashMap<>();

    /**
     * The ready callback is one-shot: onWikiServiceStart runs it and then clears it. The crash and
     * recovery callbacks stay installed and run again on every later crash or recovery.
     */
    Runnable mNotifyServiceReady;
    Runnable mNotifyServiceCrash;
    Runnable mNotifyServiceRecovery;

    /**
     * Guards replacement of mNotifyMotion_ in setNotifyMotion and the counted branch of
     * notifyMotionComplete, so one thread cannot install a hook while another is running or
     * dropping the old one.
     */
    Object mLockNotifyMotion = new Object();
    /**
     * Completion hook for the current motion, run by notifyMotionComplete on a matching stop event
     * or on any motion error.
     */
    Runnable mNotifyMotion_;
    /**
     * The motion that motionNext() installed mNotifyMotion_ for. The stop of another motion, such
     * as the one that motionNext() cut short, does not run it.
     */
    String mNotifyMotionName;
    /**
     * Per-play callback installed by motionPlaySync. It receives play, pause, camera and playback
     * events; a stop event calls onStop then onComplete and clears it, and an error calls onFail
     * and clears it.
     */
    MotionCallback mMotionCallback;
    /**
     * Set by every motionPlay variant before the request is queued. It is cleared by motionStop
     * and by stop or error events; motionNext reads it to decide whether to send a stop first.
     */
    boolean bMotionPlaying = false;
    /**
     * motionPrepare sets loading true and ok false. onPrepareMotion then sets both true on success
     * or both false on failure. motionPlay() with no arguments plays only while both are true.
     */
    boolean bMotionLoading = false;
    boolean bMotionLoadingOk = false;
    /**
     * Number of non-null callbacks passed to motionNext that notifyMotionComplete has not yet
     * consumed. It decides when a callback that is not a MotionRunable may be dropped.
     */
    int mNumOfCallback;

    /**
     * Guards mNotifyTTS_, which ttsNext installs and notifyTTSComplete runs once and clears.
     */
    Object mLockTTS = new Object();
    Runnable mNotifyTTS_;
    /**
     * Set by both startTTS methods and cleared by stopTTS and onTTSComplete. ttsNext sends a stop
     * before new speech only while this is true.
     */
    boolean bTTSPlaying = false;

    /**
     * Each mNotifyXxx_ runnable from here on is a one-shot completion hook: its notify method runs
     * it once and then clears it. The paired callback receives the actual result, and a blocking
     * helper usually installs both.
     */
    Runnable mNotifyRecognize_;
    RecognizeCallback mRecognizeCallback;

    Runnable mNotifyMixResult_;
    MixResultCallback mMixResultCallback;

    Runnable mNotifyWakeUp_;
    WakeUpCallback mWakeUpCallback;

    Runnable mNotifyCameraPose_;
    CameraPoseCallback mCameraPoseCallback;
    /**
     * Last pose string from a value_getCameraPose event. getCameraPoseSync returns it;
     * onGetCameraPose overwrites it on every pose event, requested or not.
     */
    String mPose;
    /**
     * Serialises getCameraPoseSync, so only one caller at a time owns mNotifyCameraPose_ and waits
     * on it.
     */
    Object mLockCameraPose = new Object();

    TouchCallback mTouchCallback;
    Runnable mNotifyTouchOnce_;


    Runnable mNotifyGrammar_;
    GrammarBuildCallback mGrammarBuildCallback;

    /**
     * Installed by pirOnce and run by onPIREvent on the next PIR event; running it also clears
     * mPIRCallback.
     */
    Runnable mNotifyPIROnce_;
    PIRCallback mPIRCallback;

    Runnable mNotifyTts_;
    TtsCallback mTtsCallback;

    /**
     * Serialises syncTalk, so only one request at a time owns mNotifyTalk_ and reads the stored
     * reply.
     */
    Object mLockTalk = new Object();
    Runnable mNotifyTalk_;
    /**
     * Latest replies stored by onSyncTalk and read back by getSyncResult. The surface state starts
     * as "0", so before any reply getSurfaceState reads it as not alive.
     */
    String mSync_SLAM;
    String mSync_SURFACE_STATE = "0";

    /**
     * Start time of the current motion in milliseconds, used only to log how long the motion
     * played when it stops.
     */
    long mPlayTime;

    /**
     * Sensor ids passed to requestSensor and stopSensor. The values are distinct powers of two;
     * SENSOR_NONE switches reporting off in pirEnd, touchEnd and the once variants.
     */
    public static final int SENSOR_NONE = 0;
    public static final int SENSOR_TOUCH = 1;
    public static final int SENSOR_PIR = 2;
    public static final int SENSOR_DROP = 4;
    public static final int SENSOR_SYSTEM_ERROR = 8;
    public static final int SENSOR_RAW_TOUCH = 16;

    public static final String ENGLISH = "en";
    public static final String CHINESE_TAIWAN = "zh_TW";
    public static final String CHINESE_CHINA = "zh_CN";
    public static final String CHINESE_HONGKONG = "zh_HK";
    public static final String JAPAN = "ja_JP";

    /**
     * Motor ids start at 1. This matches the 1..mNumberOfMotors range that the STO methods accept.
     */
    public static final int MOTOR_NECK_Y = 1;
    public static final int MOTOR_NECK_Z = 2;
    public static final int MOTOR_RIGHT_SHOULDER_Z = 3;
    public static final int MOTOR_RIGHT_SHOULDER_Y = 4;
    public static final int MOTOR_RIGHT_SHOULDER_X = 5;
    public static final int MOTOR_RIGHT_ELBOW_Y = 6;
    public static final int MOTOR_LEFT_SHOULDER_Z = 7;
    public static final int MOTOR_LEFT_SHOULDER_Y = 8;
    public static final int MOTOR_LEFT_SHOULDER_X = 9;
    public static final int MOTOR_LEFT_ELBOW_Y = 10;

    /**
     * Touch positions 1 to 6. touchDetector routes each one to its own TouchHandler, and the same
     * values reach onTap and onLongPress.
     */
    public static final int POSITION_HEAD = 1;
    public static final int POSITION_CHEST = 2;
    public static final int POSITION_RIGHT_HAND = 3;
    public static final int POSITION_LEFT_HAND = 4;
    public static final int POSITION_LEFT_FACE = 5;
    public static final int POSITION_RIGHT_FACE = 6;

    public static final String KOREN = "ko_KR";
    public static final String SPANISH = "es_ES";

    public static final int FOLLOW_START = 1;
    public static final int FOLLOW_UPDATE = 2;
    public static final int FOLLOW_STOP = 4;
    public static final int SLAM_ROUTE_MAP = 8;
    public static final int SLAM_GOTO_GO = 9;
    public static final int SLAM_GOTO_STOP = 10;

    public final static int SDK_TYPE_ROBOT = 0;
    public final static int SDK_TYPE_REMOTE = 1;
    /**
     * Static, so the mode set by the last constructor that assigns it applies to every instance
     * and to every posted task, since each task reads it when it runs.
     */
    private static int mNuwaSdkType = SDK_TYPE_ROBOT;

    /**
     * Assigned only by the five-argument constructor. sendByCM and sendVoiceCmdByCM send through
     * this pair, so remote calls depend on that constructor having run.
     */
    private ConnectionManager connectionManager;
    private Connection connection;

    /**
     * Filled by onWikiServiceStart from getNumberOfMotors, which gives -1 on a bad reply. The STO
     * methods accept ids 1 to this value, so while it is 0 or -1 they reject every id.
     */
    private int mNumberOfMotors = 0;

    public static int getSdkType() {
        return mNuwaSdkType;
    }

    public static String getVersion() {
        if (BuildConfig.SDK_VER.isEmpty()) {
            return BuildConfig.VERSION_NAME;
        }
        return BuildConfig.SDK_VER;
    }

    /**
     * Local constructor; it always selects SDK_TYPE_ROBOT.
     */
    public NuwaRobotAPI(Context context, IClientId clientId) {
        super(context, clientId);
        mUserCallback = new Callback() {
            @Override
            public void handleEvent(String[] tokens, byte[] data) {
                internalHandleEvent(tokens, data);
            }
        };
        // Events that arrive before init() has created the receive handler are logged and dropped
        // by internalHandleEvent.
        setCallback(mUserCallback);
        // mNuwaSdkType is static, so this setting applies to every instance. It is set before
        // init() because initFaceControl() inside it acts only in SDK_TYPE_ROBOT mode.
        mNuwaSdkType = SDK_TYPE_ROBOT;
        init();
        // Publishing gRobot and counting the instance come last, so getInst() never returns an
        // instance whose workers are not yet running.
        gRobot = this;
        mRef++;
    }

    /**
     * If you want to call the APIs remotely of NUWA SDK, you have to construct {@link NuwaRobotAPI} object with {@link ConnectionManager} and {@link Connection}
     * Very important, connection must be connected; After build NuwaRobotAPI object, you must register your {@link ActivityResultListener}, {@link RobotEventListener}, {@link VoiceEventListener} listeners by {@link #registerActivityResultListener}, {@link #registerRobotEventListener}, {@link #registerVoiceEventListener},
     * Otherwise you won't get all callbacks from NUWA SDK;
     * <p>
     * If you want to call the APIs locally of NUWA SDK, remember call {@link #NuwaRobotAPI(Context, IClientId)} constructor.
     *
     * @param context
     * @param clientId
     * @param sdkType {@link NuwaRobotAPI#SDK_TYPE_ROBOT} or {@link NuwaRobotAPI#SDK_TYPE_REMOTE}
     */
    public NuwaRobotAPI(Context context, IClientId clientId, int sdkType) {
        super(context, clientId);
        mUserCallback = new Callback() {
            @Override
            public void handleEvent(String[] tokens, byte[] data) {
                internalHandleEvent(tokens, data);
            }
        };
        setCallback(mUserCallback);
        // The mode is stored before init(), because initFaceControl and initSystemBehaviorManager
        // inside init() act only in SDK_TYPE_ROBOT mode.
        mNuwaSdkType = sdkType;
        init();
        gRobot = this;
        mRef++;
    }

    public NuwaRobotAPI(Context context, IClientId clientId, String nuwaCloudClientId, String nuwaCloudAppId) {
        super(context, clientId, nuwaCloudClientId, nuwaCloudAppId);
        mUserCallback = new Callback() {
            @Override
            public void handleEvent(String[] tokens, byte[] data) {
                internalHandleEvent(tokens, data);
            }
        };
        setCallback(mUserCallback);
        // This constructor leaves mNuwaSdkType untouched, so the instance inherits whatever mode
        // an earlier constructor set, or SDK_TYPE_ROBOT if none did.
        init();
        // Only this constructor registers the activity lifecycle logging.
        monitorActivityLifecycle();
        gRobot = this;
        mRef++;
    }

    /**
     * If you want to call the APIs remotely of NUWA SDK, you have to construct {@link NuwaRobotAPI} object with {@link ConnectionManager} and {@link Connection}
     * Very important, connection must be connected; After build NuwaRobotAPI object, you must register your {@link ActivityResultListener}, {@link RobotEventListener}, {@link VoiceEventListener} listeners by {@link #registerActivityResultListener}, {@link #registerRobotEventListener}, {@link #registerVoiceEventListener},
     * Otherwise you won't get all callbacks from NUWA SDK;
     * <p>
     * If you want to call the APIs locally of NUWA SDK, remember call {@link #NuwaRobotAPI(Context, IClientId, String, String)} constructor.
     *
     * @param context
     * @param clientId
     * @param connectionManager
     * @param connection
     * @param sdkType           {@link NuwaRobotAPI#SDK_TYPE_ROBOT} or {@link NuwaRobotAPI#SDK_TYPE_REMOTE}
     */
    public NuwaRobotAPI(Context context, IClientId clientId, final ConnectionManager connectionManager, final Connection connection, int sdkType) {
        // The three-argument constructor runs first, so the workers are started and the mode is
        // stored before connectionManager and connection are assigned.
        this(context, clientId, sdkType);
        this.connectionManager = connectionManager;
        this.connection = connection;
        ConnectionManager.ReceiveDataCallback connectionCallback = new ConnectionManager.ReceiveDataCallback() {
            @Override
            public void onReceiveFile(Connection connection, String s, Message message) throws Exception {

            }

            @Override
            public void onReceiveMessage(Connection connection, Message message) throws Exception {
                handleRemoteCallback(message);
            }
        };
        // Remote messages go straight to handleRemoteCallback on the ConnectionManager's calling
        // thread, not through the receive worker. Files received over the connection are ignored.
        connectionManager.addReceiveDataCallback(connection, connectionCallback);
    }

    /**
     * Returns the newest constructed instance, or null once every instance has been released.
     */
    public static NuwaRobotAPI getInst() {
        return gRobot;
    }

    /**
     * Registers lifecycle callbacks on the Application that only log each activity step; nothing
     * reaches listeners. If the application context is not an Application, nothing is registered.
     */
    public void monitorActivityLifecycle() {
        Context appCtx = mCx.getApplicationContext();

        if (appCtx != null && appCtx instanceof Application) {
            ((Application) appCtx).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityStopped(Activity activity) {
                    Log.d(TAG, "hook: onActivityStopped:" + activity.getClass().getSimpleName());
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    Log.d(TAG, "hook: onActivityStarted:" + activity.getClass().getSimpleName());
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    Log.d(TAG, "hook: onActivitySaveInstanceState:" + activity.getClass().getSimpleName());
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    Log.d(TAG, "hook: onActivityResumed:" + activity.getClass().getSimpleName());
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Log.d(TAG, "hook: onActivityPaused:" + activity.getClass().getSimpleName());
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    Log.d(TAG, "hook: onActivityDestroyed:" + activity.getClass().getSimpleName());
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    Log.d(TAG, "hook: onActivityCreated:" + activity.getClass().getSimpleName());
                }
            });
        }
    }

    @Override
    public void release() {
        Log.d(TAG, "+release");
        super.release();
        deinitFaceControl();
        releaseHandler();
        deinit();
        Log.d(TAG, "-release");
    }

    /**
     * Synchronized on this instance. Each worker is created only while its field is null, so
     * calling init() again keeps the running threads.
     */
    synchronized void init() {

        if (mSendAIDLWorker == null) {
            mSendAIDLWorker = new BkWorker("xxx_KiwiAgent_send_worker");
            mSendAIDLWorker.start();
            // getHandler() may still return null right after start(), so this polls every 100 ms;
            // the constructing thread blocks until the handler appears.
            while ((mSendAIDLHandler = mSendAIDLWorker.getHandler()) == null) {
                Log.d(TAG, "xxx_KiwiAgent_worker wait sleep(100)");
                SystemClock.sleep(100);
            }
        }
        if (mReceiveAIDLWorker == null) {
            mReceiveAIDLWorker = new HandlerThread("xxx_KiwiAgent_receive_worker");
            mReceiveAIDLWorker.start();
            // HandlerThread.getLooper() itself blocks until the thread's looper exists, so no
            // polling is needed for the receive and move workers.
            mReceiveAIDLHandler = new Handler(mReceiveAIDLWorker.getLooper());
        }
        if (mMoveWorker == null) {
            mMoveWorker = new HandlerThread("xxx_KiwiAgent_move_worker");
            mMoveWorker.start();
            mMoveHandler = new MyMoveHandler(mMoveWorker.getLooper());
        }
        // Each TouchHandler takes its looper from mMoveHandler, so these must be built after the
        // move worker. Every init() replaces all six, which discards any gesture in progress.
        mTouchHandler1 = new TouchHandler(POSITION_HEAD, mMoveHandler);
        mTouchHandler2 = new TouchHandler(POSITION_CHEST, mMoveHandler);
        mTouchHandler3 = new TouchHandler(POSITION_RIGHT_HAND, mMoveHandler);
        mTouchHandler4 = new TouchHandler(POSITION_LEFT_HAND, mMoveHandler);
        mTouchHandler5 = new TouchHandler(POSITION_LEFT_FACE, mMoveHandler);
        mTouchHandler6 = new TouchHandler(POSITION_RIGHT_FACE, mMoveHandler);

        initFaceControl();
        initSystemBehaviorManager();
    }

    /**
     * Only the release that brings the shared count to zero tears down Script's static state and
     * clears gRobot; earlier releases leave both in place.
     */
    synchronized void deinit() {
        mRef--;
        if (mRef == 0) {
            Script.deinit();
            gRobot = null;
        }
    }

    static int mRef;

    /**
     * Each worker is stopped and its fields nulled. A later internalHandleEvent sees the null
     * receive handler and drops the event instead of posting to a dead thread.
     */
    void releaseHandler() {
        if (mSendAIDLWorker != null) {
            mSendAIDLWorker.exit();
            mSendAIDLWorker = null;
            mSendAIDLHandler = null;
        }
        if (mReceiveAIDLWorker != null) {
            // quit() discards queued messages and ends the loop; interrupt() also wakes the thread
            // if a task on it is blocked in a wait.
            mReceiveAIDLWorker.quit();
            mReceiveAIDLWorker.interrupt();
            mReceiveAIDLHandler.removeCallbacksAndMessages(null);
            mReceiveAIDLWorker = null;
            mReceiveAIDLHandler = null;
        }
        if (mMoveWorker != null) {
            mMoveWorker.quit();
            mMoveWorker.interrupt();
            mMoveHandler.removeCallbacksAndMessages(null);
            mMoveWorker = null;
            mMoveHandler = null;
        }
    }

    Object _lock = new Object();

    /**
     * Counts down and removes every latch registered under key, which releases every thread that
     * addCDL parked under that key. An unknown key does nothing, and the emptied list stays in the
     * map.
     */
    void notifyWaitPools(String key) {
        synchronized (_lock) {
            Log.d("xxx_CDL", "notifyPools:" + key);
            if (mWaitPools.containsKey(key)) {
                ArrayList<CountDownLatch> wts = mWaitPools.get(key);
                for (Iterator<CountDownLatch> it = wts.iterator(); it.hasNext(); ) {
                    CountDownLatch cdl = it.next();
                    Log.d("xxx_CDL", "countDown >>> " + cdl);
                    cdl.countDown();
                    it.remove();
                }
            }
        }
    }

    /**
     * Removes only the latches that have already reached zero. Pending latches stay, so their
     * waiters can still be released by notifyWaitPools.
     */
    void cleanUnusedWaitPools(String key) {
        Log.d("xxx_CDL", "cleanUnusedWaitPools:" + key);
        synchronized (_lock) {
            if (mWaitPools.containsKey(key)) {
                ArrayList<CountDownLatch> wts = mWaitPools.get(key);
                for (Iterator<CountDownLatch> it = wts.iterator(); it.hasNext(); ) {
                    CountDownLatch cdl = it.next();
                    Log.d("xxx_CDL", "cdl >>> " + cdl);
                    if (cdl.getCount() == 0) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * Registers the latch under the calling thread's "name:id" key, for example "main:1", the same
     * key notifyWaitPools takes. Nothing here removes it; it stays until notifyWaitPools or
     * cleanUnusedWaitPools handles that key.
     */
    void addCDL(CountDownLatch cdl) {
        String key = Thread.currentThread().getName() + ":" + Thread.currentThread().getId();
        Log.d("xxx_CDL", "addCDL:" + cdl + " in \"" + key + "\"");
        synchronized (_lock) {
            if (mWaitPools.containsKey(key)) {
                ArrayList<CountDownLatch> wts = mWaitPools.get(key);
                wts.add(cdl);
            } else {
                ArrayList<CountDownLatch> wts = new ArrayList<>();
                wts.add(cdl);
                mWaitPools.put(key, wts);
            }
        }
    }

    public boolean inUIthread() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reflects the last service start, idle or crash signal; recovery alone does not set it back
     * to true.
     */
    public boolean isKiWiServiceReady() {
        return bInitReady;
    }

    /**
     * If the service is already up, the callback is posted to the send worker at once. Otherwise
     * it replaces any earlier pending callback and onWikiServiceStart runs it once. A null
     * argument is ignored, so a pending callback cannot be withdrawn this way.
     */
    public void notifyKiWiServiceReady(Runnable cb) {
        if (cb != null) {
            if (bInitReady) {
                mSendAIDLHandler.post(cb);
            } else {
                mNotifyServiceReady = cb;
            }
        }
    }

    /**
     * Only one crash callback is kept: a later non-null one replaces it, and null leaves the
     * current one in place. The same rule applies to the recovery callback below.
     */
    public void notifyKiWiServiceCrash(Runnable cb) {
        if (cb != null) {
            mNotifyServiceCrash = cb;
        }
    }

    public void notifyKiWiServiceRecovery(Runnable cb) {
        if (cb != null) {
            mNotifyServiceRecovery = cb;
        }
    }

    /**
     * Send-side worker. Its message handler only logs and defers to WorkerThread, because its
     * switch has no cases; outgoing work reaches this thread as posted Runnables.
     */
    private class BkWorker extends WorkerThread {
        public final static int MSGBASE = 2200;


        public BkWorker(String name) {
            super(name);
        }

        @Override
        protected void handleMessage(android.os.Message msg) {
            Log.d(TAG, "handleMessage what=" + msg.what);
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    }


    /**
     * Each register or extra method swaps in the new listener and returns the previous one, so a
     * caller can restore it later. Passing null stops notification for that slot.
     */
    public RobotEventListener registerRobotEventListener(RobotEventListener listener) {
        RobotEventListener old = mRobotEventListener0;
        mRobotEventListener0 = listener;
        return old;
    }

    public VoiceEventListener registerVoiceEventListener(VoiceEventListener listener) {
        VoiceEventListener old = mVoiceEventListener0;
        mVoiceEventListener0 = listener;
        return old;
    }

    public VoiceEvaluateListener registerVoiceEvaluateListener(VoiceEvaluateListener listener) {
        VoiceEvaluateListener old = mVoiceEvaluateListener;
        mVoiceEvaluateListener = listener;
        return old;
    }

    public RobotEventListener extraRobotEventListener(RobotEventListener exlistener) {
        RobotEventListener old = mRobotEventListenerEx;
        mRobotEventListenerEx = exlistener;
        return old;
    }

    public VoiceEventListener extraVoiceEventListener(VoiceEventListener exlistener) {
        VoiceEventListener old = mVoiceEventListenerEx;
        mVoiceEventListenerEx = exlistener;
        return old;
    }

    public void registerActivityResultListener(ActivityResultListener listener) {
        mActivityResultListener = listener;
    }

    @Override
    protected void send2User(int requestCode, int resultCode, Intent data) {
        if (mActivityResultListener != null) {
            mActivityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Moves parsing off the delivering thread onto the receive worker. Any Throwable from parsing,
     * such as an index error on a short token array or a bad number, is logged and swallowed, so
     * one malformed event cannot stop the worker.
     */
    private void internalHandleEvent(final String[] tokens, final byte[] data) {
        if (mReceiveAIDLHandler == null) {
            Log.d(TAG, "App had call release()!!!");
        } else {
            mReceiveAIDLHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        _internalHandleEvent(tokens, data);
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                        Log.d(TAG, ex.getMessage());
                    }
                }
            });
        }
    }

    // Runs on the receive worker thread
    private void _internalHandleEvent(String[] tokens, byte[] data) {
        Log.d(TAG, "internalHandleEvent:" + Arrays.toString(tokens));

        // tokens[0] selects the subsystem and tokens[1] the event; later positions carry values.
        // Most branches read fixed positions, and a shorter array throws an exception that
        // internalHandleEvent logs.
        if (tokens[0].equals("service")) {
            if (tokens[1].equals("active")) {
                // The motion list is requested before listeners hear that the service is up; the
                // list arrives later as a motion_list event.
                requestMoitonList();
                onWikiServiceStart();
            } else if (tokens[1].equals("idle")) {
                onWikiServiceStop();
            }
        } else if (tokens[0].equals("motion")) {
            String motion = (tokens.length >= 3) ? tokens[2] : "";
            if (tokens[1].equals("motion_complete")) {
                onCompleteOfMotionPlay(motion);
            } else if (tokens[1].equals("motion_playback")) {
                onPlayBackOfMotionPlay(motion);
            } else if (tokens[1].equals("motion_error")) {
                // motion_error reports the fixed code 9999 and goes through the full error path,
                // which clears bMotionPlaying and releases any motion waiter.
                onErrorOfMotionPlay(9999, motion);
            } else if (tokens[1].equals("motion_list")) {
                // Unlike the other motion events, a missing list yields null here rather than an
                // empty string, and parseList ignores null.
                String s = (tokens.length >= 3) ? tokens[2] : null;
                parseList(s);
            } else if (tokens[1].equals("play_start")) {
                onStartOfMotionPlay(motion);
            } else if (tokens[1].equals("play_stop")) {
                onStopOfMotionPlay(motion);
            } else if (tokens[1].equals("play_pause")) {
                onPauseOfMotionPlay(motion);
            } else if (tokens[1].equals("motion_camera_take_one")) {
                // The camera value sits at tokens[3]. onCameraOfMotionPlay receives it but passes
                // only the motion name on.
                String value = (tokens.length >= 4) ? tokens[3] : "";
                onCameraOfMotionPlay(motion, value);
            } else if (tokens[1].equals("motion_prepare_state_ok")) {
                // tokens[3] carries the prepared duration as a float string, for example "3.5"; a
                // failed prepare reports 0.
                float duration = Float.valueOf(tokens[3]);
                onPrepareMotion(false, motion, duration);
            } else if (tokens[1].equals("motion_prepare_state_fail")) {
                onPrepareMotion(true, motion, 0);
            } else if (tokens[1].equals("motion_playback_error")) {
                // This branch takes the numeric code in tokens[3] and notifies listeners only. It
                // neither clears bMotionPlaying nor releases motion waiters.
                onErrorOfMotionPlay(Integer.valueOf(tokens[3]));
            }

        } else if (tokens[0].equals("audioG2") || tokens[0].equals("audio")) {
            // Recognize results reach listeners only. A waiter from askUser(String,
            // RecognizeCallback) is released by the audio_speech_result branch instead.
            if (tokens[1].equals("audio_recognize_result")) {
                if (tokens[2].equals("audio_recognize_result_ok")) {
                    String speech2Txt = tokens[3];
                    Log.d(TAG, "(語意理解):" + speech2Txt);
                    onSpeechRecognizeComplete(false, ResultType.RECOGNIZE, speech2Txt);
                } else {
                    String speech2Recognize = tokens[3];
                    Log.d(TAG, "(語意理解):" + speech2Recognize);
                    onSpeechRecognizeComplete(true, null, speech2Recognize);
                }
            } else if (tokens[1].equals("audio_mix_understand_result")) {
                // Cloud success maps to UNDERSTAND, local success to LOCAL_COMMAND, and anything
                // else is a failure with ResultType.NONE. All three paths release askUser and
                // askUser2 waiters through onMixUnderstandComplete.
                if (tokens[2].equals("audio_mix_understand_cloud_result_ok")) {
                    String json = tokens[3];
                    Log.d(TAG, "mix (cloud):" + json);
                    onMixUnderstandComplete(false, ResultType.UNDERSTAND, json);
                } else if (tokens[2].equals("audio_mix_understand_local_result_ok")) {
                    String json = tokens[3];
                    Log.d(TAG, "mix (local):" + json);
                    onMixUnderstandComplete(false, ResultType.LOCAL_COMMAND, json);
                } else {
                    String json = tokens[3];
                    Log.d(TAG, "mix (fail):" + json);
                    onMixUnderstandComplete(true, ResultType.NONE, json);
                }
            } else if (tokens[1].equals("audio_local_command_result")) {
                // Local command results also go through onMixUnderstandComplete, so they complete
                // a pending mix request as well.
                if (tokens[2].equals("audio_local_command_result_ok")) {
                    String json = tokens[3];
                    Log.d(TAG, "local:" + json);
                    onMixUnderstandComplete(false, ResultType.LOCAL_COMMAND, json);
                } else {
                    String json = tokens[3];
                    Log.d(TAG, "local (fail):" + json);
                    onMixUnderstandComplete(true, ResultType.NONE, json);
                }
            } else if (tokens[1].equals("audio_wakeup_result")) {
                // tokens[3] is the score string and tokens[4] the direction, both read before the
                // ok/fail check. Any other result code in tokens[2] is ignored, and a wake-up
                // waiter keeps waiting.
                String score = tokens[3];
                float direction = Float.valueOf(tokens[4]);
                if (tokens[2].equals("audio_wakeup_result_ok")) {
                    onWakeup(false, score, direction);
                } else if (tokens[2].equals("audio_wakeup_result_fail")) {
                    onWakeup(true, score, direction);
                }
            } else if (tokens[1].equals("audio_speech_result")) {
                if (tokens[2].equals("audio_speech_result_ok")) {
                    String speech2Txt = tokens[3];
                    Log.d(TAG, "(語音轉文字):" + speech2Txt);
                    onSpeech2TextComplete(false, speech2Txt);
                } else if (tokens[2].equals("audio_speech_result_fail")) {
                    // A failure event without a message reports the text "error".
                    String error = "error";
                    if (tokens.length >= 4) {
                        error = tokens[3];
                    }
                    onSpeech2TextComplete(true, error);
                }
            } else if (tokens[1].equals("audio_speech_asr_status")) {
                String type = tokens[2];
                // Unknown listen types fall back to NONE; an unknown state in tokens[3] produces
                // no call at all.
                ListenType lt = ListenType.NONE;
                if (type.equals("asr_listen_type_none")) {
                    lt = ListenType.NONE;
                } else if (type.equals("asr_listen_type_wakeup")) {
                    lt = ListenType.WAKE_UP;
                } else if (type.equals("asr_listen_type_understand")) {
                    lt = ListenType.UNDERSTAND;
                } else if (type.equals("asr_listen_type_recognize")) {
                    lt = ListenType.RECOGNIZE;
                } else if (type.equals("asr_listen_type_localcommand")) {
                    lt = ListenType.LOCAL_COMMAND;
                } else if (type.equals("asr_listen_type_mix")) {
                    lt = ListenType.MIX;
                }
                if (tokens[3].equals("asr_state_begin_of_speech")) {
                    onSpeechState(lt, SpeechState.BEGIN_OF_SPEECH);
                } else if (tokens[3].equals("asr_state_end_of_speech")) {
                    onSpeechState(lt, SpeechState.END_OF_SPEECH);
                } else if (tokens[3].equals("asr_state_none")) {
                    onSpeechState(lt, SpeechState.NONE);
                } else if (tokens[3].equals("asr_state_start")) {
                    onSpeechState(lt, SpeechState.START);
                }
            } else if (tokens[1].equals("audio_asr_volume_change")) {
                // tokens[2] is read as a ListenType ordinal, so the service and this enum must
                // agree on constant order; for example "0" maps to ListenType.values()[0].
                onListenVolumeChanged(ListenType.values()[Integer.valueOf(tokens[2])], Integer.valueOf(tokens[3]));
            } else if (tokens[1].equals("audio_hotword")) {
                // Unknown hotword types default to WAKEUP, unknown states produce no call, and
                // tokens[4] is passed on as the JSON payload.
                HotwordType type = HotwordType.WAKEUP;
                if (tokens[3].equals("WAKEUP")) {
                    type = HotwordType.WAKEUP;
                } else if (tokens[3].equals("LOCALCMD")) {
                    type = HotwordType.LOCALCOMMAND;
                } else if (tokens[3].equals("ASR")) {
                    type = HotwordType.ASR;
                } else if (tokens[3].equals("NLP")) {
                    type = HotwordType.NLP;
                }
                if (tokens[2].equals("audio_hotword_state_sleep")) {
                    onHotwordChange(HotwordState.SLEEP, type, tokens[4]);
                } else if (tokens[2].equals("audio_hotword_state_wakeup")) {
                    onHotwordChange(HotwordState.WAKEUP, type, tokens[4]);
                } else if (tokens[2].equals("audio_hotword_state_listen")) {
                    onHotwordChange(HotwordState.LISTEN, type, tokens[4]);
                } else if (tokens[2].equals("audio_hotword_state_thinking")) {
                    onHotwordChange(HotwordState.THINKING, type, tokens[4]);
                }
            }
        } else if (tokens[0].equals("tts")) {
            // Any completion other than tts_complete_ok counts as a failure, which still releases
            // TTS waiters.
            if (tokens[1].equals("tts_complete")) {
                if (tokens[2].equals("tts_complete_ok")) {
                    Log.d(TAG, "TTS: 說話完畢");
                    onTTSComplete(false);
                } else {
                    Log.d(TAG, "TTS: 有問題，沒有說話");
                    onTTSComplete(true);
                }
            } else if (tokens[1].equals("tts_rs_speak_status")) {
                String type = tokens[2];
                // Only the none and normal speak types are recognised; anything else reports as
                // NONE, and an unknown state produces no call.
                SpeakType st = SpeakType.NONE;
                if (type.equals("tts_rs_type_none")) {
                    st = SpeakType.NONE;
                } else if (type.equals("tts_rs_type_normal")) {
                    st = SpeakType.NORMAL;
                }
                if (tokens[3].equals("tts_rs_state_none")) {
                    onSpeakState(st, SpeakState.NONE);
                } else if (tokens[3].equals("tts_rs_state_start")) {
                    onSpeakState(st, SpeakState.START);
                } else if (tokens[3].equals("tts_rs_state_pause")) {
                    onSpeakState(st, SpeakState.PAUSE);
                } else if (tokens[3].equals("tts_rs_state_speaking")) {
                    onSpeakState(st, SpeakState.SPEAKING);
                }
            }
        } else if (tokens[0].equals("robot")) {
            if (tokens[1].equals("onTouchEvent")) {
                try {
                    // Both numbers are parsed first, so a malformed value skips both the listeners
                    // and gesture detection. Listeners hear the raw event before touchDetector
                    // updates tap and long-press state.
                    int type = Integer.parseInt(tokens[2]);
                    int touch = Integer.parseInt(tokens[3]);
                    onTouchEvent(type, touch);

                    touchDetector(type, touch);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage());
                }
            } else if (tokens[1].equals("value_getCameraPose")) {
                onGetCameraPose(tokens[2]);
            } else if (tokens[1].equals("onPirEvent")) {
                // A PIR event is used only with exactly three tokens, and drop and motor events
                // only with exactly four; any other length is ignored silently.
                if (tokens.length == 3) {
                    int type = Integer.valueOf(tokens[2]);
                    onPIREvent(type);
                }
            } else if (tokens[1].equals("onDropSensorEvent")) {
                if (tokens.length == 4) {
                    int type = Integer.valueOf(tokens[2]);
                    onDropSensorEvent(type);
                }
            } else if (tokens[1].equals("onMotorErrorEvent")) {
                if (tokens.length == 4) {
                    int id = Integer.valueOf(tokens[2]);
                    int statuscode = Integer.valueOf(tokens[3]);
                    onMotorErrorEvent(id, statuscode);
                }
            }
        } else if (tokens[0].equals("grammar")) {
            if (tokens[1].equals("grammar_add_finish")) {
                onGrammarState(false, "ok");
            } else if (tokens[1].equals("grammar_add_fail")) {
                onGrammarState(true, tokens[2]);
            }
        } else if (tokens[0].equals("kiwi_sync_cmd")) {
            onSyncTalk(tokens[1], tokens[2]);//(type,value)
        } else if (tokens[0].equals("window")) {
            if (tokens[1].equals("window_surface_ready")) {
                onWindowChange(true);
            } else if (tokens[1].equals("window_surface_destroy")) {
                onWindowChange(false);
            } else if (tokens[1].equals("window_eye_left_touch")) {
                // Eye touches reuse RobotEventListener's left and right eye ids, with the touch
                // type parsed from tokens[2].
                onTouchEyes(RobotEventListener.LEFT_EYES, Integer.valueOf(tokens[2]));
            } else if (tokens[1].equals("window_eye_right_touch")) {
                onTouchEyes(RobotEventListener.RIGHT_EYES, Integer.valueOf(tokens[2]));
            } else if (tokens[1].equals("window_raw_touch")) {
                onRawTouch(Integer.valueOf(tokens[2]), Integer.valueOf(tokens[3]), Integer.valueOf(tokens[4]));
            }
        } else if (tokens[0].equals("control_kiwi")) {
            if (tokens[1].equals("sound_from_where_result")) {
                // tokens[2] is the sound direction in degrees, as a float string.
                float dir = Float.valueOf(tokens[2]);
                onFaceSpeaker(dir);
            } else if (tokens[1].equals("kiwi_back_to_position_result")) {
                onActionEvent(99, 1); //99 : ACTION_TYPE_GOTO_LANDMARK , 1 : ACTION_STATUSCODE_GOTO_LANDMARK_SUCCEED
            }
        }
    }

    /**
     * Action Type should refer Robot.ACTION_TYPE_XXX
     * Status Code should refer Robot.ACTION_STATUSCODE_XXX
     */
    void onActionEvent(int action, int statuscode) {
        // The Ex listener is notified before the primary one, here and in every dispatcher that
        // follows.
        if (mRobotEventListenerEx != null) mRobotEventListenerEx.onActionEvent(action, statuscode);
        if (mRobotEventListener0 != null) mRobotEventListener0.onActionEvent(action, statuscode);
    }

    /**
     * @param id   {@link RobotEventListener#LEFT_EYES} or {@link RobotEventListener#RIGHT_EYES}
     * @param type {@link RobotEventListener#RAW_TOUCH_EVENT_DOWN}, {@link RobotEventListener#RAW_TOUCH_EVENT_UP} or {@link RobotEventListener#RAW_TOUCH_EVENT_LONG_PRESS}
     */
    void onTouchEyes(int id, int type) {
        if (mRobotEventListenerEx != null) mRobotEventListenerEx.onTouchEyes(id, type);
        if (mRobotEventListener0 != null) mRobotEventListener0.onTouchEyes(id, type);
    }

    /**
     * @param type {@link RobotEventListener#RAW_TOUCH_EVENT_DOWN}, {@link RobotEventListener#RAW_TOUCH_EVENT_UP}, {@link RobotEventListener#RAW_TOUCH_EVENT_MOVE}, {@link RobotEventListener#RAW_TOUCH_EVENT_LONG_PRESS} or {@link RobotEventListener#RAW_TOUCH_EVENT_SWIPE}
     * @param x
     * @param y
     */
    void onRawTouch(int type, int x, int y) {
        if (mRobotEventListenerEx != null) mRobotEventListenerEx.onRawTouch(type, x, y);
        if (mRobotEventListener0 != null) mRobotEventListener0.onRawTouch(type, x, y);
    }

    /**
     * @param direction direction from user to robot (-180 ~ 180), 0 degree is front of robot head.
     */
    void onFaceSpeaker(float direction) {
        if (mRobotEventListenerEx != null) mRobotEventListenerEx.onFaceSpeaker(direction);
        if (mRobotEventListener0 != null) mRobotEventListener0.onFaceSpeaker(direction);
    }

    void onWindowChange(boolean ready) {
        if (mRobotEventListenerEx != null) {
            if (ready) mRobotEventListenerEx.onWindowSurfaceReady();
            else mRobotEventListenerEx.onWindowSurfaceDestroy();
        }
        if (mRobotEventListener0 != null) {
            if (ready) mRobotEventListener0.onWindowSurfaceReady();
            else mRobotEventListener0.onWindowSurfaceDestroy();
        }
    }

    /**
     * A reply is stored only while a syncTalk is waiting; with no waiter it is dropped, and the
     * stored values keep their old content. A reply of an unknown type stores nothing but still
     * releases the waiter.
     */
    void onSyncTalk(String type, String resp) {
        if (mNotifyTalk_ != null) {
            if (type.equals("sync_type_slam_talk")) {
                mSync_SLAM = resp;
            } else if (type.equals("sync_type_surface_state")) {
                mSync_SURFACE_STATE = resp;
            }
            mNotifyTalk_.run();
        }
    }

    /**
     * Returns whatever onSyncTalk last stored for the requested type, which may come from an
     * earlier request. Any other type gives "none".
     */
    String getSyncResult(String type) {
        if (type.equals("sync_type_slam_talk")) {
            return mSync_SLAM;
        } else if (type.equals("sync_type_surface_state")) {
            return mSync_SURFACE_STATE;
        }
        return "none";
    }

    /**
     * Only the SPEAKING state calls the per-call TtsCallback's onBeginOfSpeech. The callback stays
     * set until onTTSComplete clears it.
     */
    void onSpeakState(SpeakType type, SpeakState state) {
        if (mTtsCallback != null && state == SpeakState.SPEAKING) {
            mTtsCallback.onBeginOfSpeech();
        }
        if (mVoiceEventListenerEx != null) {
            mVoiceEventListenerEx.onSpeakState(type, state);
        }
        if (mVoiceEventListener0 != null) {
            mVoiceEventListener0.onSpeakState(type, state);
        }
    }

    /**
     * Order: continuous callback, then the one-shot hook from pirOnce, then listeners. The hook
     * clears mPIRCallback only after the callback has already run, so pirOnce's callback sees
     * exactly one event.
     */
    void onPIREvent(int type) {
        if (mPIRCallback != null) {
            mPIRCallback.onPIR(type);
        }
        if (mNotifyPIROnce_ != null) {
            mNotifyPIROnce_.run();
            mNotifyPIROnce_ = null;
        }
        if (mRobotEventListenerEx != null) {
            mRobotEventListenerEx.onPIREvent(type);
        }
        if (mRobotEventListener0 != null) {
            mRobotEventListener0.onPIREvent(type);
        }
    }

    /**
     * 異常掉落偵測
     */
    void onDropSensorEvent(int value) {
        if (mRobotEventListenerEx != null) {
            mRobotEventListenerEx.onDropSensorEvent(value);
        }
        if (mRobotEventListener0 != null) {
            mRobotEventListener0.onDropSensorEvent(value);
        }
    }

    void onMotorErrorEvent(int id, int code) {
        if (mRobotEventListenerEx != null) {
            mRobotEventListenerEx.onMotorErrorEvent(id, code);
        }
        if (mRobotEventListener0 != null) {
            mRobotEventListener0.onMotorErrorEvent(id, code);
        }
    }

    /**
     * Same order as onPIREvent: the continuous callback first, then touchOnce's hook, which clears
     * mTouchCallback, then listeners.
     */
    void onTouchEvent(int position, int touch) {
        if (mTouchCallback != null) {
            mTouchCallback.onTouch(position, touch);
        }
        if (mNotifyTouchOnce_ != null) {
            mNotifyTouchOnce_.run();
            mNotifyTouchOnce_ = null;
        }
        if (mRobotEventListenerEx != null) {
            mRobotEventListenerEx.onTouchEvent(position, touch);
        }
        if (mRobotEventListener0 != null) {
            mRobotEventListener0.onTouchEvent(position, touch);
        }
    }

    // 偵測手勢: 長按、單次碰觸

    private class TouchHandler extends Handler {
        int type;
        long timeOfTouchDown;
        long timeOfTouchUp;
        boolean mStillPressed;

        TouchHandler() {
        }

        TouchHandler(int type, Handler handler) {
            super(handler.getLooper());
            this.type = type;
        }

        /**
         * The press is marked open and the long-press timer armed. timeOfTouchDown is what up()
         * measures against.
         */
        void down() {
            Log.d("xxx_touch", "down");
            mStillPressed = true;
            timeOfTouchUp = 0;
            timeOfTouchDown = System.currentTimeMillis();
            sendEmptyMessageDelayed(LONG_PRESS, ON_LONG_PRESS_TIMEOUT);
        }

        /**
         * Any release longer than ON_LONG_PRESS_TIMEOUT only logs, because the LONG_PRESS message
         * has already fired while the press was still held.
         */
        void up() {
            Log.d("xxx_touch", "up");
            mStillPressed = false;
            timeOfTouchUp = System.currentTimeMillis();
            long off = timeOfTouchUp - timeOfTouchDown;
            if (off > ON_LONG_PRESS_TIMEOUT) {
                Log.d("xxx_touch", "long press event");
            } else {
                Log.d("xxx_touch", "quick tap event");
                removeMessages(TAP);
                removeMessages(LONG_PRESS);
                // handleMessage is called directly, so the tap reaches listeners on the thread
                // that delivered the release event, not on the move thread.
                handleMessage(obtainMessage(TAP));
            }
            Log.d("xxx_touch", "\n\n");
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case TAP:
                    if (!mStillPressed) {
                        Log.d("xxx_touch", "onTap:" + type);
                        if (mRobotEventListenerEx != null)
                            mRobotEventListenerEx.onTap(type);
                        if (mRobotEventListener0 != null)
                            mRobotEventListener0.onTap(type);
                    }
                    break;
                case LONG_PRESS:
                    if (mStillPressed) {
                        Log.d("xxx_touch", "onLongPress:" + type);
                        if (mRobotEventListenerEx != null)
                            mRobotEventListenerEx.onLongPress(type);
                        if (mRobotEventListener0 != null)
                            mRobotEventListener0.onLongPress(type);
                    }
                    break;
            }
        }
    }

    /**
     * touch == 1 means pressed and any other value means released. Positions outside 1 to 6 are
     * ignored, so they produce only the raw touch event.
     */
    void touchDetector(int type, int touch) {
        switch (type) {
            case POSITION_HEAD:
                if (touch == 1) {
                    mTouchHandler1.down();
                } else {
                    mTouchHandler1.up();
                }
                break;
            case POSITION_CHEST:
                if (touch == 1) {
                    mTouchHandler2.down();
                } else {
                    mTouchHandler2.up();
                }
                break;
            case POSITION_RIGHT_HAND:
                if (touch == 1) {
                    mTouchHandler3.down();
                } else {
                    mTouchHandler3.up();
                }
                break;
            case POSITION_LEFT_HAND:
                if (touch == 1) {
                    mTouchHandler4.down();
                } else {
                    mTouchHandler4.up();
                }
                break;
            case POSITION_LEFT_FACE:
                if (touch == 1) {
                    mTouchHandler5.down();
                } else {
                    mTouchHandler5.up();
                }
                break;
            case POSITION_RIGHT_FACE:
                if (touch == 1) {
                    mTouchHandler6.down();
                } else {
                    mTouchHandler6.up();
                }
                break;
        }
    }

    TouchHandler mTouchHandler1;
    TouchHandler mTouchHandler2;
    TouchHandler mTouchHandler3;
    TouchHandler mTouchHandler4;
    TouchHandler mTouchHandler5;
    TouchHandler mTouchHandler6;

    public static int ON_TAP_TIMEOUT = 150;
    /**
     * Public and mutable; down() and up() read it on every call, so a change applies from the next
     * press on.
     */
    public static int ON_LONG_PRESS_TIMEOUT = 1000;

    private static final int DOWN = 1;
    private static final int UP = 2;
    /**
     * Message codes for TouchHandler; its switch acts only on TAP and LONG_PRESS.
     */
    private static final int TAP = 3;
    private static final int LONG_PRESS = 4;

    /**
     * The grammar waiter and its callback are completed before listeners hear the state.
     */
    void onGrammarState(boolean isError, String info) {
        notifyBuildGrammarComplete(isError, info);
        if (mVoiceEventListenerEx != null) {
            mVoiceEventListenerEx.onGrammarState(isError, info);
        }
        if (mVoiceEventListener0 != null) {
            mVoiceEventListener0.onGrammarState(isError, info);
        }
    }

    /**
     * Installs a one-shot hook, requests the pose and waits at most 3 seconds. On a timeout it
     * returns whatever mPose already held, which may be an earlier pose or null. Pose events are
     * handled on the receive worker, so a call there always waits the full 3 seconds.
     */
    public String getCameraPoseSync() {
        synchronized (mLockCameraPose) {
            Log.d(TAG, "+getCameraPoseSync");
            final CountDownLatch ct = new CountDownLatch(1);
            setListenerOfCameraPose(new Runnable() {
                @Override
                public void run() {
                    mNotifyCameraPose_ = null;
                    ct.countDown();
                }
            });
            getCameraPoseAsync();
            try {
                ct.await(3, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
                mPose = null;
                Log.e(TAG, "error! " + e.getMessage());
            }
            Log.d(TAG, "-getCameraPoseSync");
            return mPose;
        }
    }

    /**
     * Same pattern as getCameraPoseSync: a 3-second limit, with a timeout only logged before the
     * stored value is returned. The reply is handled on the receive worker, so a call there always
     * times out; getSurfaceState takes another path on that thread.
     */
    public String syncTalk(String type, String content) {
        synchronized (mLockTalk) {
            Log.d(TAG, "+syncTalk:" + type + ":" + content);
            String ret = "";
            final CountDownLatch ct = new CountDownLatch(1);
            mNotifyTalk_ = new Runnable() {
                @Override
                public void run() {
                    mNotifyTalk_ = null;
                    ct.countDown();
                }
            };
            syncTalkAsync(type, content);
            try {
                boolean noExpir = ct.await(3, TimeUnit.SECONDS);
                if (noExpir == false) {
                    Log.d(TAG, "syncTalk expired!!!");
                    Log.d(TAG, "syncTalk expired!!!");
                    Log.d(TAG, "syncTalk expired!!!");
                }
                ret = getSyncResult(type);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "error! " + e.getMessage());
            }
            Log.d(TAG, "-syncTalk:" + type + ":" + ret);
            return ret;
        }
    }

    private void setListenerOfCameraPose(Runnable cb) {
        mNotifyCameraPose_ = cb;
    }

    /**
     * Listeners receive twelve zeros. The pose string itself is available only through mPose, and
     * so through getCameraPoseSync.
     */
    private void onGetCameraPose(String def) {
        Log.e(TAG, "onGetCameraPose(): listener:" + mNotifyCameraPose_);
        mPose = def;

        if (mNotifyCameraPose_ != null) {
            mNotifyCameraPose_.run();
        }

        if (mRobotEventListenerEx != null) {
            mRobotEventListenerEx.onGetCameraPose(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
        if (mRobotEventListener0 != null) {
            mRobotEventListener0.onGetCameraPose(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        }
    }

    /**
     * Motion completion callback that notifyMotionComplete keeps installed while bHaseNext is
     * true, so one runnable can serve a chain of motions. mTag is only logged.
     */
    public abstract static class MotionRunable implements Runnable {
        public Object mTag;
        public boolean bHaseNext;

        public MotionRunable(Object obj, boolean hasNext) {
            mTag = obj;
            bHaseNext = hasNext;
        }
    }

    /**
     * Holds the latch that motionPlaySync waits on. notifyMotionComplete treats it as an ordinary
     * callback counted by mNumOfCallback.
     */
    public static abstract class MotionScpHelper implements Runnable {
        CountDownLatch cdl;
        public boolean bHaseNext;

        public MotionScpHelper(CountDownLatch cd) {
            cdl = cd;
        }
    }

    /**
     * Holds the latch that ttsPlaySync waits on; notifyTTSComplete runs it once and drops it.
     */
    public static abstract class TtsScpHelper implements Runnable {
        CountDownLatch cdl;
        public boolean bHaseNext;

        public TtsScpHelper(CountDownLatch cd) {
            cdl = cd;
        }
    }

    /**
     * Runs on whichever thread delivered the start event. The pending ready callback runs once,
     * listeners are told, and only then is the motor count fetched by a blocking query, so
     * mNumberOfMotors still holds its old value while listeners run.
     */
    private void onWikiServiceStart() {
        bInitReady = true;
        if (mNotifyServiceReady != null) {
            mNotifyServiceReady.run();
            mNotifyServiceReady = null;
        }
        if (mRobotEventListenerEx != null)
            mRobotEventListenerEx.onWikiServiceStart();
        if (mRobotEventListener0 != null)
            mRobotEventListener0.onWikiServiceStart();

        // The STO methods check ids against this count; a failed query leaves -1, and they then
        // reject every id.
        mNumberOfMotors = getNumberOfMotors();
        if (mNumberOfMotors == -1) {
            Log.e(TAG, "failed because of invalid number of motors!");
        }
    }

    /**
     * Clearing readiness makes buildScript return null and getSurfaceState return false until the
     * next start event.
     */
    private void onWikiServiceStop() {
        bInitReady = false;
        if (mRobotEventListenerEx != null)
            mRobotEventListenerEx.onWikiServiceStop();
        if (mRobotEventListener0 != null)
            mRobotEventListener0.onWikiServiceStop();
    }

    /**
     * A successful prepare sets both flags true, which motionPlay() requires; a failure clears
     * both, so motionPrepare must be called again.
     */
    private void onPrepareMotion(boolean isError, String motion, float duration) {
        Log.d(TAG, "onPrepareMotion:" + !isError + ", motion:" + motion + ", duration:" + duration);
        if (isError) {
            bMotionLoading = false;
            bMotionLoadingOk = false;
        } else {
            bMotionLoading = true;
            bMotionLoadingOk = true;
        }
        if (mRobotEventListenerEx != null)
            mRobotEventListenerEx.onPrepareMotion(isError, motion, duration);
        if (mRobotEventListener0 != null)
            mRobotEventListener0.onPrepareMotion(isError, motion, duration);
    }

    private void onStartOfMotionPlay(String motion) {
        // Saved here so that onStopOfMotionPlay can log the played duration.
        mPlayTime = System.currentTimeMillis();
        Log.d(TAG, ">>>");
        Log.d(TAG, ">>>");
        Log.d(TAG, ">>>   " + motion);
        Log.d(TAG, ">>>");
        Log.d(TAG, ">>>");
        if (mMotionCallback != null)
            mMotionCallback.onPlay(motion);
        if (mRobotEventListenerEx != null)
            mRobotEventListenerEx.onStartOfMotionPlay(motion);
        if (mRobotEventListener0 != null)
            mRobotEventListener0.onStartOfMotionPlay(motion);
    }

    /**
     * Listener-only error path: motion flags, callbacks and waiters are left untouched.
     */
    private void onErrorOfMotionPlay(int error) {
        if (mRobotEventListenerEx != null)
            mRobotEventListenerEx.onErrorOfMotionPlay(error);
        if (mRobotEventListener0 != null)
            mRobotEventListener0.onErrorOfMotionPlay(error);
    }

    /**
     * value is not forwarded; callbacks and listeners receive only the motion name.
     */
    private void onCameraOfMotionPlay(String motion, String value) {
        if (mMotionCallback != null)
            mMotionCallback.onCamera(motion);
        if (mRobotEventListenerEx != null)
            mRobotEventListenerEx.onCameraOfMotionPlay(motion);
        if (mRobotEventListener0 != null)
            mRobotEventListener0.onCameraOfMotionPlay(motion);
    }

    private void onPauseOfMotionPlay(String motion) {
        if (mMotionCallback != null)
            mMotionCallback.onPause(motion);
        if (mRobotEventListenerEx != null)
            mRobotEventListenerEx.onPauseOfMotionPlay(motion);
        if (mRobotEventListener0 != null)
            mRobotEventListener0.onPauseOfMotionPlay(motion);
    }

    /**
     * Any stop clears bMotionPlaying, fires the per-play callback's onStop and onComplete, and
     * drops that callback. The completion hook runs only when the stopped name matches
     * mNotifyMotionName, or when no name was set. Example: motionNext("B") while "A" plays sends a
     * stop for A; A's stop event does not match "B", so B's waiter keeps waiting for B's own stop.
     */
    private void onStopOfMotionPlay(String motion) {
        bMotionPlaying = false;
        long now = System.currentTimeMillis();
        Log.d(TAG, "<<< " + (now - mPlayTime));
        Log.d(TAG, "<<<");
        Log.d(TAG, "<<<   " + motion);
        Log.d(TAG, "<<<");
        Log.d(TAG, "<<<");
        if (mMotionCallback != null) {
            mMotionCallback.onStop(motion);
            mMotionCallback.onComplete(motion);
            mMotionCallback = null;
        }
        if (mNotifyMotionName == null || mNotifyMotionName.equals(motion)) {
            notifyMotionComplete();
        }
        if (mRobotEventListenerEx != null)
            mRobotEventListenerEx.onStopOfMotionPlay(motion);
        if (mRobotEventListener0 != null)
            mRobotEventListener0.onStopOfMotionPlay(motion);
    }

    /**
     * Listener-only. Waiters are released by the stop and error paths, not here.
     */
    private void onCompleteOfMotionPlay(String motion) {
        if (mRobotEventListenerEx != null)
            mRobotEventListenerEx.onCompleteOfMotionPlay(motion);
        if (mRobotEventListener0 != null)
            mRobotEventListener0.onCompleteOfMotionPlay(motion);
    }

    private void onPlayBackOfMotionPlay(String motion) {
        if (mMotionCallback != null)
            mMotionCallback.onPlayBack(motion);
        if (mRobotEventListenerEx != null)
            mRobotEventListenerEx.onPlayBackOfMotionPlay(motion);
        if (mRobotEventListener0 != null)
            mRobotEventListener0.onPlayBackOfMotionPlay(motion);
    }

    /**
     * Unlike the stop path, this one runs the completion hook for any failing motion, not only
     * mNotifyMotionName, so a waiter is released by any motion error.
     */
    private void onErrorOfMotionPlay(int errorcode, String motion) {
        bMotionPlaying = false;

        Log.d(TAG, "!!!");
        Log.d(TAG, "!!!");
        Log.d(TAG, "!!!   " + motion);
        Log.d(TAG, "!!!");
        Log.d(TAG, "!!!");
        if (mMotionCallback != null) {
            mMotionCallback.onFail(motion);
            mMotionCallback = null;
        }
        notifyMotionComplete();
        if (mRobotEventListenerEx != null)
            mRobotEventListenerEx.onErrorOfMotionPlay(9999);
        if (mRobotEventListener0 != null)
            mRobotEventListener0.onErrorOfMotionPlay(9999);
    }

    /**
     * Clears bTTSPlaying, completes and drops the per-call TtsCallback, releases the ttsNext
     * waiter, and then tells listeners, in that order.
     */
    private void onTTSComplete(boolean isError) {
        bTTSPlaying = false;

        if (mTtsCallback != null) {
            if (isError) {
                mTtsCallback.onFail("TTS error!");
            } else {

                mTtsCallback.onFinishOfSpeech();
            }
            mTtsCallback = null;
        }

        notifyTTSComplete();
        if (mVoiceEventListenerEx != null) {
            mVoiceEventListenerEx.onTTSComplete(isError);
        }
        if (mVoiceEventListener0 != null) {
            mVoiceEventListener0.onTTSComplete(isError);
        }
    }

    /**
     * Listener-only; no waiter or callback is completed here.
     */
    private void onSpeechRecognizeComplete(boolean isError, ResultType iFlyResult, String json) {
        if (mVoiceEventListenerEx != null)
            mVoiceEventListenerEx.onSpeechRecognizeComplete(isError, iFlyResult, json);
        if (mVoiceEventListener0 != null) {
            mVoiceEventListener0.onSpeechRecognizeComplete(isError, iFlyResult, json);
        }
    }

    /**
     * The mix callback and waiter are completed before listeners are told.
     */
    private void onMixUnderstandComplete(boolean isError, ResultType iFlyResult, String json) {
        notifyMixResultComplete(isError, iFlyResult, json);
        if (mVoiceEventListenerEx != null)
            mVoiceEventListenerEx.onMixUnderstandComplete(isError, iFlyResult, json);
        if (mVoiceEventListener0 != null) {
            mVoiceEventListener0.onMixUnderstandComplete(isError, iFlyResult, json);
        }
    }

    /**
     * Completes a pending askUser(String, RecognizeCallback) before listeners hear the text.
     */
    private void onSpeech2TextComplete(boolean isError, String speech2Txt) {
        notifyRecognizeComplete(isError, speech2Txt);
        if (mVoiceEventListenerEx != null) {
            mVoiceEventListenerEx.onSpeech2TextComplete(isError, speech2Txt);
        }
        if (mVoiceEventListener0 != null) {
            mVoiceEventListener0.onSpeech2TextComplete(isError, speech2Txt);
        }
    }

    /**
     * The direction goes to listeners only; the WakeUpCallback receives the score string.
     */
    private void onWakeup(boolean isError, String score, float direction) {
        notifyWakeUp(isError, score);
        if (mVoiceEventListenerEx != null) {
            mVoiceEventListenerEx.onWakeup(isError, score, direction);
        }
        if (mVoiceEventListener0 != null) {
            mVoiceEventListener0.onWakeup(isError, score, direction);
        }
    }

    private void onListenVolumeChanged(ListenType curType, int volume) {
        if (mVoiceEventListenerEx != null) {
            mVoiceEventListenerEx.onListenVolumeChanged(curType, volume);
        }
        if (mVoiceEventListener0 != null) {
            mVoiceEventListener0.onListenVolumeChanged(curType, volume);
        }
    }

    private void onSpeechState(ListenType type, SpeechState state) {
        if (mVoiceEventListenerEx != null) {
            mVoiceEventListenerEx.onSpeechState(type, state);
        }
        if (mVoiceEventListener0 != null) {
            mVoiceEventListener0.onSpeechState(type, state);
        }
    }

    private void onHotwordChange(HotwordState state, HotwordType type, String json) {
        if (mVoiceEventListenerEx != null) {
            mVoiceEventListenerEx.onHotwordChange(state, type, json);
        }
        if (mVoiceEventListener0 != null) {
            mVoiceEventListener0.onHotwordChange(state, type, json);
        }
    }

    /**
     * Returns null when no instance exists or the service has not reported active. A failing
     * Script constructor also yields null after a stack trace, so callers must check the result.
     */
    public static Script buildScript() {
        if (getInst() == null) {
            Log.e(TAG, "KiwiAgent.getInst() == null");
            Log.e(TAG, "KiwiAgent.getInst() == null");
            Log.e(TAG, "KiwiAgent.getInst() == null");
            return null;
        } else if (getInst().isKiWiServiceReady() == false) {
            Log.e(TAG, "KiwiAgent is not ready!");
            Log.e(TAG, "KiwiAgent is not ready!");
            Log.e(TAG, "KiwiAgent is not ready!");
            return null;
        }
        Script script = null;
        try {
            script = new Script(getInst().getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return script;
    }

    /**
     * Clears only the motion and touch callbacks; completion hooks and all other callbacks stay
     * installed.
     */
    void clearAllCallback() {
        Log.d(TAG, "clearAllCallback()");
        mMotionCallback = null;
        mTouchCallback = null;
    }

    void setNotifyMotion(Runnable cb) {
        synchronized (mLockNotifyMotion) {
            mNotifyMotion_ = cb;
        }
    }

    /**
     * Runs the pending motion callback once for each stop of the motion that motionNext() installed
     * it for, and for each failure. A MotionRunable
     * stays installed while its bHaseNext is true and is dropped after a run with bHaseNext false.
     * Any other callback stays until mNumOfCallback reaches 0; each motionNext() with a non-null
     * callback raises that count. A callback that chains another motionNext() from run() raises
     * the count before the decrement, so it is kept. Example: count 1, run() calls motionNext() to
     * make it 2, the decrement leaves 1, and the new callback stays.
     */
    private void notifyMotionComplete() {
        Log.d(TAG, "notifyMotionComplete:" + mNotifyMotion_);

        if (mNotifyMotion_ != null) {
            if (mNotifyMotion_ instanceof MotionRunable) {
                MotionRunable r = (MotionRunable) mNotifyMotion_;
                Log.d(TAG, "mTag:" + r.mTag + ", hasNext:" + r.bHaseNext);
                mNotifyMotion_.run();
                // bHaseNext is read after run() returns, so run() can end the chain by setting it
                // false.
                if (r.bHaseNext == false) {
                    mNotifyMotion_ = null;
                }
            } else {
                synchronized (mLockNotifyMotion) {
                    mNotifyMotion_.run();
                    if (--mNumOfCallback == 0) {
                        mNotifyMotion_ = null;
                    }
                }
            }
        }
    }

    /**
     * Runs under mLockTTS, so ttsNext cannot swap the hook while it runs or is being cleared.
     */
    private void notifyTTSComplete() {
        synchronized (mLockTTS) {

            Log.d(TAG, "+notifyTTSComplete:" + mNotifyTTS_);
            if (mNotifyTTS_ != null) {
                mNotifyTTS_.run();
                mNotifyTTS_ = null;
            }
            Log.d(TAG, "-notifyTTSComplete:" + mNotifyTTS_);
        }
    }

    /**
     * Errors reach onFail with code 999 and the received text as the message. The callback runs
     * before the waiter's latch is released.
     */
    private void notifyRecognizeComplete(boolean isError, String speech2Txt) {
        if (mRecognizeCallback != null) {
            if (isError) {
                mRecognizeCallback.onFail(999, speech2Txt);
            } else {
                mRecognizeCallback.onResult(speech2Txt);
            }
            mRecognizeCallback = null;
        }
        if (mNotifyRecognize_ != null) {
            mNotifyRecognize_.run();
            mNotifyRecognize_ = null;
        }
    }


    /**
     * Guards mMixResultCallback and mNotifyMixResult_ between askUser2, which installs them, and
     * notifyMixResultComplete, which consumes them.
     */
    Object mLockMixmode = new Object();

    private void notifyMixResultComplete(boolean isError, ResultType type, String speech2Txt) {
        synchronized (mLockMixmode) {
            Log.d(TAG, "notifyMixResultComplete1");
            if (mMixResultCallback != null) {
                if (isError) {
                    mMixResultCallback.onFail(999, speech2Txt);
                } else {
                    mMixResultCallback.onResult(type, speech2Txt);
                }
                mMixResultCallback = null;
            }
            Log.d(TAG, "notifyMixResultComplete2");
            if (mNotifyMixResult_ != null) {
                Log.d(TAG, "notifyMixResultComplete3");
                mNotifyMixResult_.run();
                mNotifyMixResult_ = null;
            }
        }
    }

    /**
     * Same shape as the other notify methods: code 999 on failure, the callback first, then the
     * waiter.
     */
    private void notifyWakeUp(boolean isError, String json) {
        if (mWakeUpCallback != null) {
            if (isError) {
                mWakeUpCallback.onFail(999, json);
            } else {
                mWakeUpCallback.onWakeUp(json);
            }
            mWakeUpCallback = null;
        }
        if (mNotifyWakeUp_ != null) {
            mNotifyWakeUp_.run();
            mNotifyWakeUp_ = null;
        }
    }

    private void notifyBuildGrammarComplete(boolean isError, String info) {
        if (mGrammarBuildCallback != null) {
            if (isError) {
                mGrammarBuildCallback.onFail(info);
            } else {
                mGrammarBuildCallback.onSuccess();
            }
            mGrammarBuildCallback = null;
        }
        if (mNotifyGrammar_ != null) {
            mNotifyGrammar_.run();
            mNotifyGrammar_ = null;
        }
    }

    /**
     * Turns PIR reporting on and keeps cb for every later event until pirEnd clears it.
     */
    void pir(PIRCallback cb) {
        requestSensor(SENSOR_PIR);
        mPIRCallback = cb;
    }

    void pirEnd() {
        mPIRCallback = null;
        requestSensor(SENSOR_NONE);
    }

    /**
     * Blocks the calling thread without a timeout until the next PIR event. That event is handled
     * on the receive worker, so this cannot complete when run there. Reporting is switched off
     * afterwards, including after an interrupt.
     */
    void pirOnce(PIRCallback cb) {
        requestSensor(SENSOR_PIR);
        mPIRCallback = cb;
        final CountDownLatch ct = new CountDownLatch(1);

        addCDL(ct);

        mNotifyPIROnce_ = new Runnable() {
            @Override
            public void run() {
                mPIRCallback = null;
                ct.countDown();
            }
        };
        try {
            ct.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG, "error! " + e.getMessage());
        }
        requestSensor(SENSOR_NONE);
    }

    /**
     * Turns touch reporting on and keeps cb for every later touch event until touchEnd clears it.
     */
    void touch(TouchCallback cb) {
        requestSensor(SENSOR_TOUCH);
        mTouchCallback = cb;
    }

    void touchEnd() {
        mTouchCallback = null;
        requestSensor(SENSOR_NONE);
    }

    /**
     * Blocks without a timeout until the next touch event, under the same thread rule as pirOnce,
     * and then switches touch reporting off.
     */
    void touchOnce(TouchCallback cb) {
        requestSensor(SENSOR_TOUCH);
        mTouchCallback = cb;
        final CountDownLatch ct = new CountDownLatch(1);

        addCDL(ct);

        mNotifyTouchOnce_ = new Runnable() {
            @Override
            public void run() {
                mTouchCallback = null;
                ct.countDown();
            }
        };
        try {
            ct.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG, "error! " + e.getMessage());
        }
        requestSensor(SENSOR_NONE);
    }

    /**
     * Blocks without a timeout until the service reports grammar_add_finish or grammar_add_fail;
     * cb gets onSuccess or onFail before the caller wakes.
     */
    void buildGrammarSync(String val1, String val2, GrammarBuildCallback cb) {
        final CountDownLatch ct = new CountDownLatch(1);

        addCDL(ct);

        mGrammarBuildCallback = cb;
        buildGrammarNext(val1, val2, new Runnable() {
            @Override
            public void run() {
                ct.countDown();
            }
        });
        try {
            ct.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG, "error! " + e.getMessage());
        }
    }

    /**
     * With a null cb nothing is sent, not even the grammar itself.
     */
    void buildGrammarNext(String val1, String val2, Runnable cb) {
        if (cb != null) {
            mNotifyGrammar_ = cb;
            createCrammer(val1, val2);
        }
    }

    /**
     * Installs cb as the completion callback of toPlay and plays it. A motion still playing is
     * stopped first; its stop does not run cb. Both requests go through the send worker in call
     * order, so the stop reaches the service before the start.
     */
    void motionNext(String toPlay, Runnable cb) {
        Log.d(TAG, "+motionNext:" + toPlay + ", bMotionPlaying:" + bMotionPlaying + ", cb:" + cb);
        if (cb != null) {
            // The count rises before the hook is installed; notifyMotionComplete lowers it after
            // each run of a counted callback.
            mNumOfCallback++;
        }
        mNotifyMotionName = toPlay;
        setNotifyMotion(cb);
        if (bMotionPlaying) motionStop(false);
        motionPlay(toPlay, false);
        Log.d(TAG, "-motionNext:" + toPlay);
    }

    /**
     * The hook is replaced before any stop is sent. notifyTTSComplete runs whatever hook is
     * installed when the next completion arrives.
     */
    void ttsNext(String toPlay, Runnable cb) {
        synchronized (mLockTTS) {
            Log.d(TAG, "+ttsNext:" + toPlay + ", mNotifyTTS_:" + cb);
            mNotifyTTS_ = cb;
        }
        if (bTTSPlaying) stopTTS();
        startTTS(toPlay);
        Log.d(TAG, "-ttsNext:" + toPlay + ", mNotifyTTS_:" + cb);
    }

    /**
     * cb stays installed for onSpeakState and onTTSComplete, and the latter clears it.
     */
    void ttsPlaySync(String tts, TtsCallback cb) {
        mTtsCallback = cb;
        ttsPlaySync(tts);
    }

    /**
     * Installs no hook and sends no stop first; cb hears begin, finish or fail from the event
     * handlers.
     */
    void ttsPlayAsync(String tts, TtsCallback cb) {
        mTtsCallback = cb;
        startTTS(tts);
    }

    /**
     * Blocks without a timeout until the next TTS completion, whether it succeeded or failed.
     */
    void ttsPlaySync(String tts) {
        final CountDownLatch ct = new CountDownLatch(1);

        addCDL(ct);

        ttsNext(tts, new TtsScpHelper(ct) {
            @Override
            public void run() {
                Log.d(TAG, "free:" + cdl);
                cdl.countDown();
            }
        });
        try {
            Log.d(TAG, "wait:" + ct);
            ct.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG, "error! " + e.getMessage());
        }
    }

    /**
     * cb is installed before the play, so it receives this motion's play, stop and error events.
     */
    void motionPlaySync(String name, MotionCallback cb) {
        mMotionCallback = cb;
        motionPlaySync(name);
    }

    /**
     * Blocks until this motion's stop or error event. MotionScpHelper is counted in
     * mNumOfCallback, so notifyMotionComplete drops it after one run unless another counted
     * callback is still pending.
     */
    void motionPlaySync(String name) {
        final CountDownLatch ct = new CountDownLatch(1);

        addCDL(ct);

        motionNext(name, new MotionScpHelper(ct) {
            @Override
            public void run() {
                Log.d(TAG, "free:" + cdl);
                cdl.countDown();
            }
        });
        try {
            Log.d(TAG, "wait:" + ct);
            ct.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG, "error! " + e.getMessage());
        }
    }

    /**
     * Starts mix understanding and blocks until a cloud, local or failed result arrives. Unlike
     * askUser2, it sets the shared fields without taking mLockMixmode.
     */
    void askUser(final MixResultCallback cb) {
        Log.d(TAG, "+askUser");
        final CountDownLatch ct = new CountDownLatch(1);

        addCDL(ct);

        mMixResultCallback = cb;
        mNotifyMixResult_ = new Runnable() {
            @Override
            public void run() {
                ct.countDown();
            }
        };
        startMixUnderstand();
        try {
            Log.d(TAG, "await-" + ct);
            ct.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG, "error! " + e.getMessage());
        }
        Log.d(TAG, "-askUser");
    }

    /**
     * The prompt is spoken to completion through ttsPlaySync before speech-to-text starts. The
     * caller then blocks until an audio_speech_result arrives.
     */
    void askUser(String ask, RecognizeCallback cb) {
        final CountDownLatch ct = new CountDownLatch(1);

        addCDL(ct);

        mRecognizeCallback = cb;
        mNotifyRecognize_ = new Runnable() {
            @Override
            public void run() {
                ct.countDown();
            }
        };
        ttsPlaySync(ask);
        startSpeech2Text(false);
        try {
            ct.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG, "error! " + e.getMessage());
        }
    }

    /**
     * The callback and hook are installed under mLockMixmode before the prompt is spoken, so they
     * are already set when the mix result arrives.
     */
    void askUser2(String ask, final MixResultCallback cb) {
        Log.d(TAG, "+askUser2");
        final CountDownLatch ct = new CountDownLatch(1);

        addCDL(ct);

        synchronized (mLockMixmode) {
            mMixResultCallback = cb;
            mNotifyMixResult_ = new Runnable() {
                @Override
                public void run() {
                    ct.countDown();
                }
            };
        }
        ttsPlaySync(ask);
        startMixUnderstand();
        try {
            Log.d(TAG, "await-" + ct);
            ct.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG, "error! " + e.getMessage());
        }
        Log.d(TAG, "-askUser2");
    }

    /**
     * Starts the async wake-up mode and blocks until an ok or fail wake-up result arrives.
     */
    void askWakeUpSync(WakeUpCallback cb) {
        final CountDownLatch ct = new CountDownLatch(1);

        addCDL(ct);

        mWakeUpCallback = cb;
        mNotifyWakeUp_ = new Runnable() {
            @Override
            public void run() {
                ct.countDown();
            }
        };
        startWakeUp(true);
        try {
            ct.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e(TAG, "error! " + e.getMessage());
        }
    }

    /**
     * putExtra runs on the send worker and writes into the caller's own Intent object.
     */
    public void startActivity(final Intent intent, final int requestCode) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                intent.putExtra("requestCode", requestCode);
                send2Svr(intent);
            }
        });
    }

    /**
     * @param anim true, window visibale with animation; otherwise false.
     */
    public void showWindow(final boolean anim) {
        Log.d(TAG, "!!! showWindow:" + anim);
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                // Pattern used by most commands that follow: the remote check happens when the
                // posted task runs, not when the method is called. The remote branch sends the API
                // name plus stringified arguments through sendByCM; the local branch sends tokens
                // through send2Svr.
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("showWindow", String.valueOf(anim));
                    return;
                }
                if (anim) {
                    send2Svr(new String[]{"window", "fade_in"}, null, 1);
                } else {
                    send2Svr(new String[]{"window", "on"}, null, 1);
                }
            }
        });
    }

    /**
     * @param anim true, window hidden with animation; otherwise false.
     */
    public void hideWindow(final boolean anim) {
        Log.d(TAG, "!!! hideWindow:" + anim);
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("hideWindow", String.valueOf(anim));
                    return;
                }
                if (anim) {
                    send2Svr(new String[]{"window", "fade_out"}, null, 1);
                } else {
                    send2Svr(new String[]{"window", "off"}, null, 1);
                }
            }
        });
    }

    /**
     * @param iflock window lock with true or unlock with false.
     */
    public void lockWindow(final boolean iflock) {
        // No remote branch; the request always goes through send2Svr.
        Log.d(TAG, "!!! lockWindow:" + iflock);
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (iflock) {
                    send2Svr(new String[]{"window", "window_lock"}, null, 1);
                } else {
                    send2Svr(new String[]{"window", "window_unlock"}, null, 1);
                }
            }
        });
    }

    /**
     * This API combined with  motionPlay()
     *
     * @param motion The base name of action. for example 20-2.
     */
    public void motionPrepare(final String motion) {
        // The flags are set on the caller's thread before the request is queued. Example: after
        // motionPrepare("20-2"), motionPlay() returns false until motion_prepare_state_ok arrives.
        bMotionLoading = true;
        bMotionLoadingOk = false;
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("motionPrepare", motion);
                } else {
                    send2Svr(new String[]{"motion", "motion_prepare", "motion_name", motion}, 1);
                }
            }
        });
    }

    /**
     * This is a function that plays two-motion.(bin file and mp4 file).<br>
     * When you use this API you have to call motionPlay() for playing motion or mp4.<br>
     * If param 'type' is "bin", you have to pass "xxx.bin" file uri as motionUri! and pass "mp4" file uri as videoUri!<br>
     * If param 'type' is "script", you have to pass "xxx_script" file uri as motionUri! and pass `mp4` file uri as videoUri!<br>
     *
     * @param motionUri file uri of motion, can be pass 'bin' or 'script' file.
     * @param type      motion type, the value can be 'bin' or 'script', according to the motionUri type
     * @param videoUri  video file uri
     */
    public void motionPrepare(final Uri motionUri, final String type, final Uri videoUri) {
        // Same flag handling as the name-based variant, but with no remote branch, and both URIs
        // are turned into strings on the send worker.
        bMotionLoading = true;
        bMotionLoadingOk = false;

        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"motion", "motion_uri_prepare", "motion_uri", motionUri.toString(), "motion_type", type, "video_uri", videoUri.toString()}, 1);
            }
        });
    }

    /**
     * This API combined with  motionPrepare()
     *
     * @return true if the prepared motion is requested to play; false if motionPrepare() has not succeeded.
     */
    public boolean motionPlay() {

        boolean ret = false;
        // Both flags together mean the last prepare succeeded; loading alone means a prepare is
        // still pending.
        if (bMotionLoading && bMotionLoadingOk) {
            ret = true;
            mSendAIDLHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                        sendByCM("motionPlay");
                        return;
                    }
                    send2Svr(new String[]{"motion", "motion_prepare_play"}, 1);
                }
            });
        } else {
            Log.d(TAG, "must call motionPrepare(\"xxx\") api first!");
        }
        return ret;
    }

    /**
     * @param motion The base name of the action, like "999-22" .
     * @param show   true of show animation or false of none.
     */
    public void motionPlay(final String motion, final boolean show) {
        // Marked as playing before the request is queued, so a motionNext right after this call
        // sends a stop first even if the service has not started yet.
        bMotionPlaying = true;
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("motionPlay", motion, String.valueOf(show));
                    return;
                }
                if (show) {
                    send2Svr(new String[]{"motion", "motion_start_fadein", "motion_name", motion}, 1);
                } else {
                    send2Svr(new String[]{"motion", "motion_start", "motion_name", motion}, 1);
                }
            }
        });
    }

    /**
     * 播放動作，可指定「路徑」
     *
     * @param motion The base name of the action, like "999-22".bin .
     * @param show   true of show animation or false of none.
     * @param path   The sub-path of the action, like "company/".
     */
    public void motionPlay(final String motion, final boolean show, final String path) {
        bMotionPlaying = true;
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("motionPlay", motion, String.valueOf(show), path);
                    return;
                }
                if (show) {
                    // The sub-path travels as an extra token after the motion name.
                    send2Svr(new String[]{"motion", "motion_start_fadein_in_path", "motion_name", motion, path}, 1);
                } else {
                    send2Svr(new String[]{"motion", "motion_start_in_path", "motion_name", motion, path}, 1);
                }
            }
        });
    }

    /**
     * This is a function that plays two-motion.(bin file and mp4 file).<br>
     * <p>
     * If param 'type' is "bin", you have to pass "xxx.bin" file uri as motionUri! and pass "mp4" file uri as videoUri!<br>
     * For example: /sdcard/community/motion/xxx.bin</br>
     * <p>
     * If param 'type' is "script", you have to pass "xxx_script" file uri as motionUri! and pass `mp4` file uri as videoUri!<br>
     * For example: /sdcard/community/motion_script/xxx_script</br>
     *
     * @param motionUri The filr uri of motion, can be pass 'bin' or 'script' file.
     * @param type      The motion type, the value can be 'bin' or 'script', according to the motionUri type.
     * @param videoUri  Video file uri which should pass with 'script' file, can pass null if using 'bin' file.
     * @throws IllegalArgumentException if param 'type' is not equals to 'bin' or 'script'
     */
    public void motionPlay(final Uri motionUri, final String type, @Nullable final Uri videoUri) {
        // type is checked on the caller's thread before anything is queued. A null videoUri is
        // sent as an empty string.
        if (!TextUtils.equals(type, "bin") && !TextUtils.equals(type, "script")) {
            throw new IllegalArgumentException("Param \"type\" is wrong.");
        }
        bMotionPlaying = true;
        final String motionUriString = motionUri.toString();
        final String videoUriString = videoUri != null ? videoUri.toString() : "";
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("motionPlayByUri", motionUriString, type, videoUriString);
                    return;
                }
                send2Svr(new String[]{"motion", "motion_start_by_uri", "motion_uri", motionUriString, "motion_type", type, "video_uri", videoUriString}, 1);
            }
        });
    }

    /**
     * 本機播放
     *
     * @param name_in_assets_folder action name in assets folder, ex: demo.bin, it will get /assets/demo.bin file in this example.
     * @param mp4_path              mp4 file path, ex:Enviroment.getExternalSorageDirectory().
     * @param auto_fadein           auto fade in
     * @return true , do play; others no.
     */
    public boolean motionPlayLocal(final String name_in_assets_folder, final String mp4_path, final boolean auto_fadein) {
        // A name containing the path separator is read from the file system, and any other name
        // from the app's assets. The bytes travel with the command, with no remote branch. It
        // returns false without sending anything when nothing could be read, for example a missing
        // asset.
        final byte[] bytes;
        if (name_in_assets_folder.contains(File.separator)) {
            bytes = read(new File(name_in_assets_folder));
        } else {
            bytes = getAssetsBytes(name_in_assets_folder);
        }
        if (bytes == null || bytes.length == 0) {
            Log.d(TAG, "motionPlayLocal: can not load " + name_in_assets_folder);
            return false;
        }
        bMotionPlaying = true;
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (auto_fadein) {
                    send2Svr(new String[]{"motion", "motion_start_fadein_in_by_bin", "motion_name", name_in_assets_folder, mp4_path}, bytes, 1);
                } else {
                    send2Svr(new String[]{"motion", "motion_start_by_bin", "motion_name", name_in_assets_folder, mp4_path}, bytes, 1);
                }
            }
        });
        return true;
    }

    byte[] getAssetsBytes(String name_in_assets_folder) {
        byte[] bytes = null;
        // Reads the whole asset in 8 KB chunks. Any failure returns null, and try-with-resources
        // closes the stream either way.
        try (InputStream inputStream = mCx.getAssets().open(name_in_assets_folder)) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int bytesRead = -1;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            bytes = output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "error! " + e.getMessage());
        }
        return bytes;
    }

    /**
     * Returns whatever was read, so a failure gives an empty or partial array. Closing a
     * ByteArrayOutputStream has no effect, and toByteArray still works afterwards.
     */
    byte[] read(File file) {
        ByteArrayOutputStream output = null;
        InputStream input = null;
        try {
            byte[] buffer = new byte[4096];
            output = new ByteArrayOutputStream();
            input = new FileInputStream(file);
            int read = 0;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {

            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {

            }
        }
        return output.toByteArray();
    }

    private void copyFile() {
        AssetManager assetManager = mCx.getAssets();
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open("demo.mp4");
            String newFileName = Environment.getExternalStorageDirectory() + "/demo.mp4";
            out = new FileOutputStream(newFileName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            in = null;
            out.flush();
            out.close();
            out = null;

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 停止動作
     *
     * @param hide true of hiding animation or false
     */
    public void motionStop(final boolean hide) {
        // bMotionPlaying is cleared at once. A waiter is released only when the service's
        // play_stop or error event arrives.
        bMotionPlaying = false;
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("motionStop", String.valueOf(hide));
                    return;
                }
                if (hide) {
                    send2Svr(new String[]{"motion", "motion_stop_fadeout"}, 1);
                } else {
                    send2Svr(new String[]{"motion", "motion_stop"}, 1);
                }
            }
        });
    }

    /**
     * 設定動作播放的時間
     *
     * @param time 指定時間
     * @return true
     */
    public boolean motionSeek(final float time) {
        // time is sent as its float string, for example 1.5f as "1.5". The method always returns
        // true, because the request is only queued.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("motionSeek", String.valueOf(time));
                    return;
                }
                send2Svr(new String[]{"motion", "motion_seek", String.valueOf(time)}, 1);
            }
        });
        return true;
    }

    /**
     * 暫停動作
     *
     * @return true
     */
    public boolean motionPause() {
        // Always returns true, as does motionResume: both only queue the request.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("motionPause");
                    return;
                }
                send2Svr(new String[]{"motion", "motion_pause"}, 1);
            }
        });
        return true;
    }

    /**
     * 恢復動作播放
     *
     * @return true
     */
    public boolean motionResume() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("motionResume");
                    return;
                }
                send2Svr(new String[]{"motion", "motion_resume"}, 1);
            }
        });
        return true;
    }

    /**
     * 取得動作當前播放時間
     *
     * @return 回傳當前時間
     */
    public float motionCurrentPosition() {
        // Blocking query; a null reply gives 0, and a non-numeric reply throws
        // NumberFormatException.
        String ret = send2SvrSync(new String[]{"kiwi_aidl_sync_cmd", "motion_get_current_position"}, 1);
        if (ret == null) {
            Log.d(TAG, "motionCurrentPosition: error !");
            return 0;
        }
        return Float.valueOf(ret);
    }

    /**
     * 取得當前動作的時間值
     *
     * @return 回傳動作的時間值
     */
    public float motionTotalDuration() {
        String ret = send2SvrSync(new String[]{"kiwi_aidl_sync_cmd", "motion_get_duration"}, 1);
        if (ret == null) {
            Log.d(TAG, "motionTotalDuration: error !");
            return 0;
        }
        return Float.valueOf(ret);
    }

    /**
     * 取得當前動作的名稱
     *
     * @return 如" 999-1"
     */
    public String motionName() {
        return send2SvrSync(new String[]{"kiwi_aidl_sync_cmd", "motion_get_name"}, 1);
    }

    /**
     * 設定動作音量大小
     *
     * @param l left volume(PS. 0 ~ 1)
     * @param r right volume
     */
    public void setMediaVolume(final float l, final float r) {
        // No remote branch; l and r are sent as float strings.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"motion", "motion_mp4_set_volume", String.valueOf(l), String.valueOf(r)}, 1);
            }
        });
    }

    public void requestMoitonList() {
        // The reply arrives as a motion_list event and is handled by parseList.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("requestMoitonList");
                    return;
                }
                send2Svr(new String[]{"motion", "request_motion_list"}, 1);
            }
        });
    }

    public List<String> getMotionList() {
        return mMotionList;
    }

    /**
     * Splits a comma list and appends it on the send worker; for example "1-1,2-3" adds two names.
     * Existing entries are kept, and nothing removes them.
     */
    void parseList(final String s) {
        if (s == null) {
            return;
        } else if (mSendAIDLHandler == null) {
            return;
        }
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                String[] list = s.split(",");
                mMotionList.addAll(Arrays.asList(list));
            }
        });
    }

    public void startWakeUp(final boolean async) {
        // async selects the audio_wakeup_async command over the plain audio_wakeup command.
        // askWakeUpSync passes true and then blocks for the result.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("startWakeUp", String.valueOf(async));
                    return;
                }
                if (async) {
                    send2Svr(new String[]{"audioG2", "audio_wakeup_async"}, 1);
                } else {
                    send2Svr(new String[]{"audioG2", "audio_wakeup"}, 1);
                }
            }
        });
    }

    public void startWakeUpToCommand() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("startWakeUpToCommand");
                    return;
                }
                send2Svr(new String[]{"audioG2", "audio_wakeup_and_command_sync"}, 1);
            }
        });
    }

    public void startSpeech2Text(final boolean wakup) {
        // wakup selects whether speech-to-text starts through a wake-up step or directly. askUser
        // passes false.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("startSpeech2Text", String.valueOf(wakup));
                    return;
                }
                if (wakup) {
                    send2Svr(new String[]{"audioG2", "audio_start_wakeup_speech2text"}, 1);
                } else {
                    send2Svr(new String[]{"audioG2", "audio_start_no_wakeup_speech2text"}, 1);
                }
            }
        });
    }

    public void startRecognize(final boolean wakup) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("startRecognize", String.valueOf(wakup));
                    return;
                }
                if (wakup) {
                    send2Svr(new String[]{"audioG2", "audio_start_wakeup_recognize"}, 1);
                } else {
                    send2Svr(new String[]{"audioG2", "audio_start_no_wakeup_recognize"}, 1);
                }
            }
        });
    }

    public void startMixUnderstand() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("startMixUnderstand");
                    return;
                }
                send2Svr(new String[]{"audioG2", "audio_start_no_wakeup_mix_understand"}, 1);
            }
        });
    }

    public void startLocalCommand() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("startLocalCommand");
                    return;
                }
                send2Svr(new String[]{"audioG2", "audio_start_no_wakeup_localcommand"}, 1);
            }
        });
    }

    public void startASRinAlwaysWakeup() {
        // This method and the next three hotword controls have no remote branch; they always go
        // through send2Svr.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"audioG2", "audio_hotword_asr_listen"}, 1);
            }
        });
    }

    public void barkinAlwaysWakeup() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"audioG2", "audio_hotword_bark_watchdog"}, 1);
            }
        });
    }

    public void stopListeninAlwaysWakeup() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"audioG2", "audio_hotword_stop_listen"}, 1);
            }
        });
    }

    public void controlAlwaysWakeup(boolean enable) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    // enable is sent as "1" or "0".
                    send2Svr(new String[]{"audioG2", "audio_hotword_ctrl_always_wakeup", String.valueOf(1)}, 1);
                } else {
                    send2Svr(new String[]{"audioG2", "audio_hotword_ctrl_always_wakeup", String.valueOf(0)}, 1);
                }
            }
        });
    }

    public void startTTS(final String text) {
        Log.d(TAG, "startTTS_1:" + text);
        // Set before the request is queued, so a following ttsNext sends a stop first.
        bTTSPlaying = true;
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "startTTS_2:" + text);
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("startTTS", String.valueOf(text));
                    return;
                }
                send2Svr(new String[]{"tts", "tts_speak_start", text}, 1);
            }
        });
    }

    /**
     * 語音合成，可指定語系
     *
     * @param text
     * @param locale e.g.
     *               詳細請參考
     *               <li>{@link NuwaRobotAPI#KOREN}
     *               <li>{@link NuwaRobotAPI#CHINESE_CHINA}
     *               <li>{@link NuwaRobotAPI#CHINESE_HONGKONG}
     *               <li>{@link NuwaRobotAPI#CHINESE_TAIWAN}
     *               <li>{@link NuwaRobotAPI#ENGLISH}
     *               <li>{@link NuwaRobotAPI#JAPAN}
     *               <li>{@link NuwaRobotAPI#SPANISH}
     */
    public void startTTS(final String text, final String locale) {
        // The language for the NORMAL speak type is set in the same queued task, just before the
        // text, so the setting precedes the speech on the service side.
        Log.d(TAG, "startTTS_1:" + text + ", locale:" + locale);
        bTTSPlaying = true;
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "send params:" + locale);
                send2Svr(new String[]{"audioG2", "audio_setup_speak_parameter", SpeakType.NORMAL.name(), "language", locale}, 1);
                Log.d(TAG, "startTTS_2:" + text);
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("startTTS", String.valueOf(text));
                    return;
                }
                send2Svr(new String[]{"tts", "tts_speak_start", text}, 1);
            }
        });
    }

    public void pauseTTS() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("pauseTTS");
                    return;
                }
                send2Svr(new String[]{"tts", "tts_speak_pause"}, 1);
            }
        });
    }

    public void resumeTTS() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("resumeTTS");
                    return;
                }
                send2Svr(new String[]{"tts", "tts_speak_resume"}, 1);
            }
        });
    }

    /**
     * No remote branch. It does not touch bTTSPlaying.
     */
    public void startTTSandRecognize(final String tts) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"tts", "tts_speak_recognize_start", tts}, 1);
            }
        });
    }

    public void stopListen() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("stopListen");
                    return;
                }
                send2Svr(new String[]{"audioG2", "audio_recognize_stop"}, 1);
            }
        });
    }

    public void stopTTS() {
        // Cleared at once, so a following ttsNext does not send a second stop.
        bTTSPlaying = false;
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("stopTTS");
                    return;
                }
                send2Svr(new String[]{"tts", "tts_speak_stop"}, 1);
            }
        });
    }

    public void stopTTSandRecognize() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"tts", "tts_speak_recognize_stop"}, 1);
            }
        });
    }

    void startAutoMode() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"robot_auto_mode", "auto_on"}, 1);
            }
        });
    }

    void stopAutoMode() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"robot_auto_mode", "auto_off"}, 1);
            }
        });
    }

    /**
     * 單次動作行為觸發
     *
     * @param action 動作名稱
     */
    public void startAction(final String action) {
        // The action name is sent as the second token, with no remote branch.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "startAction(" + action + ")");
                send2Svr(new String[]{"action", action}, 1);
            }
        });
    }

    @Override
    protected void handleServiceCrash() {
        bInitReady = false;
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNotifyServiceCrash != null) {
                    mNotifyServiceCrash.run();
                }
                if (mRobotEventListenerEx != null) {
                    mRobotEventListenerEx.onWikiServiceCrash();
                }
                if (mRobotEventListener0 != null) {
                    mRobotEventListener0.onWikiServiceCrash();
                }
            }
        });
    }

    @Override
    protected void handleServiceRcovery() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNotifyServiceRecovery != null) {
                    mNotifyServiceRecovery.run();
                }
                if (mRobotEventListenerEx != null) {
                    mRobotEventListenerEx.onWikiServiceRecovery();
                }
                if (mRobotEventListener0 != null) {
                    mRobotEventListener0.onWikiServiceRecovery();
                }
            }
        });
    }

    /**
     * 控制單一馬達轉動
     *
     * @param motorid                馬達id
     * @param speed                  未使用
     * @param setPositionInDegree    度數
     * @param setSpeedInDegreePerSec 速度
     */
    @Deprecated
    public void ctlMotor(final int motorid, final int speed, final float setPositionInDegree, final float setSpeedInDegreePerSec) {
        ctlMotor(motorid, setPositionInDegree, setSpeedInDegreePerSec);
    }

    public void ctlMotor(final int motor, final float degree, final float speed) {
        // Local mode inserts a literal -1 between the motor id and the degree; remote mode sends
        // only the three values.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("ctlMotor", String.valueOf(motor), String.valueOf(degree), String.valueOf(speed));
                    return;
                }
                send2Svr(new String[]{"control_kiwi", "kiwi_motor", String.valueOf(motor), String.valueOf(-1), String.valueOf(degree), String.valueOf(speed)}, 1);
            }
        });
    }

    /**
     * 控制全部馬達鎖定
     *
     * @param lock 關節鎖定
     */
    public void lockMotor(final int lock) {
        // The three lockMotor overloads share one command name and differ only in how many values
        // follow it.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("lockMotor", String.valueOf(lock));
                    return;
                }
                send2Svr(new String[]{"control_kiwi", "nuwa_motorlock", String.valueOf(lock)}, 1);
            }
        });
    }

    /**
     * 鎖定單一關節
     *
     * @param motorid 馬達ID
     * @param lock    關節鎖定
     */
    public void lockMotor(final int motorid, final int lock) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("lockMotor", String.valueOf(motorid), String.valueOf(lock));
                    return;
                }
                send2Svr(new String[]{"control_kiwi", "nuwa_motorlock", String.valueOf(motorid), String.valueOf(lock)}, 1);
            }
        });
    }

    /**
     * 鎖定特定馬達在指定角度
     *
     * @param motorid 馬達ID
     * @param lock    關節鎖定
     * @param degree  度數
     */
    public void lockMotor(final int motorid, final int lock, final float degree) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("lockMotor", String.valueOf(motorid), String.valueOf(lock), String.valueOf(degree));
                    return;
                }
                send2Svr(new String[]{"control_kiwi", "nuwa_motorlock", String.valueOf(motorid), String.valueOf(lock), String.valueOf(degree)}, 1);
            }
        });
    }

    /**
     * 顯示目前特定馬達鎖定狀態
     *
     * @param motorid 馬達ID
     * @return 1 or 0
     */
    public int getlockMotor(int motorid) {
        // Integer.valueOf throws on a null or non-numeric reply.
        String ret = send2SvrSync(new String[]{"control_kiwi", "nuwa_get_motorlock", String.valueOf(motorid)}, 1);
        return Integer.valueOf(ret);
    }

    /**
     * 取得有聲音方向
     */
    public void faceSpeaker() {
        // The direction comes back as a sound_from_where_result event, which reaches
        // onFaceSpeaker.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"control_kiwi", "sound_from_where"}, 1);
            }
        });
    }

    /**
     * 讓機器人鏡頭對應到特定位置
     *
     * @param x x座標
     * @param y y座標
     */
    public void faceCameraUser(final int x, final int y) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"control_kiwi", "face_from_where", String.valueOf(x), String.valueOf(y)}, 1);
            }
        });
    }

    public void followMe(final int x, final int y, final int type) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"control_kiwi", "kiwi_follow_me", String.valueOf(x), String.valueOf(y), String.valueOf(type)}, 1);
            }
        });
    }

    /**
     * @param id     LED的ID  如:{@link NuwaRobotAPI#POSITION_LEFT_HAND}
     * @param onOff  {@link Robot#LED_OFF} 或{@link Robot#LED_ON} 開關
     */
    public void enableLed(final int id, final int onOff) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("enableLed", String.valueOf(id), String.valueOf(onOff));
                    return;
                }
                send2Svr(new String[]{"robot", "led_enableLed", String.valueOf(id), String.valueOf(onOff)}, 1);
            }
        });
    }

    /**
     * @param id         燈(LED)的ID  如:{@link NuwaRobotAPI#POSITION_LEFT_HAND}
     * @param brightness 指定亮度
     * @param r          顏色(Color)中的Red (0~255)
     * @param g          顏色(Color)中的Green (0~255)
     * @param b          顏色(Color)中的Blue (0~255)
     */
    public void setLedColor(final int id, final int brightness, final int r, final int g, final int b) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("setLedColor", String.valueOf(id), String.valueOf(brightness), String.valueOf(r), String.valueOf(g), String.valueOf(b));
                    return;
                }
                send2Svr(new String[]{"robot", "led_setLedColor", String.valueOf(id), String.valueOf(brightness), String.valueOf(r), String.valueOf(g), String.valueOf(b)}, 1);
            }
        });
    }

    /**
     * 設定LED亮片的色彩與方式
     *
     * @param id       燈(LED)的ID
     * @param interval 閃燈間格
     * @param ratio    閃燈佔比
     */
    public void enableLedBreath(final int id, final int interval, final int ratio) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"robot", "led_enableLedBreath", String.valueOf(id), String.valueOf(interval), String.valueOf(ratio)}, 1);
            }
        });
    }

    public void getCameraPoseAsync() {
        // The result arrives as a value_getCameraPose event and is stored in mPose.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"robot", "getCameraPose"}, 1);
            }
        });
    }

    public void setCameraPose(String def) {
        // new String(def) copies the text on the caller's thread, where a null def throws before
        // anything is queued.
        final String def2 = new String(def);
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"robot", "setCameraPose", def2}, 1);
            }
        });
    }

    /**
     * @param op Sensor ID，目前沒有多sensor可以同時擁有<br></br>
     */
    public void requestSensor(final int op) {
        // Only one sensor id is sent per request, and SENSOR_NONE switches reporting off.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("requestSensor", String.valueOf(op));
                    return;
                }
                send2Svr(new String[]{"robot", "robot_sensor_type_request", String.valueOf(op)}, 1);
            }
        });
    }

    /**
     * @param op Sensor ID，目前沒有多sensor可以同時擁有<br></br>
     */
    public void stopSensor(final int op) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("stopSensor", String.valueOf(op));
                    return;
                }
                send2Svr(new String[]{"robot", "robot_sensor_type_stop", String.valueOf(op)}, 1);
            }
        });
    }

    /**
     * 輪子鎖住
     */
    public void lockWheel() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("lockWheel");
                    return;
                }
                send2Svr(new String[]{"robot", "wheel_lock", ""}, 1);
            }
        });
    }

    /**
     * 輪子解鎖
     */
    public void unlockWheel() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("unlockWheel");
                    return;
                }
                send2Svr(new String[]{"robot", "wheel_unlock", ""}, 1);
            }
        });
    }

    /**
     * 創立語意
     *
     * @param grammar_id
     * @param grammar_string
     */
    public void createGrammar(String grammar_id, String grammar_string) {
        // Alias of createCrammer; completion comes back as grammar_add_finish or grammar_add_fail
        // events.
        createCrammer(grammar_id, grammar_string);
    }

    public void createCrammer(final String grammarId, final String grammarString) {
        // The result arrives as a grammar event, which onGrammarState hands to buildGrammarSync's
        // callback and waiter.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("createCrammer", grammarId, grammarString);
                    return;
                }
                send2Svr(new String[]{"grammar", "grammar_add", grammarId, grammarString}, 1);
            }
        });

    }

    /**
     * 創立語意
     *
     * @param grammarId
     * @param grammarString
     */
    public void createCrammer2hotword(final String grammarId, final String grammarString) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("createCrammer2hotword", grammarId, grammarString);
                    return;
                }
                send2Svr(new String[]{"grammar", "grammar_add_in_hotword", grammarId, grammarString}, 1);
            }
        });

    }

    public void buildRouteMap(String def) {
        // Copies def on the caller's thread, like setCameraPose; no remote branch.
        final String def2 = new String(def);
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"kiwi_slam_cmd", "kiwi_slam_add_route_map", def2}, 1);
            }
        });
    }

    public void addLandMark(String def) {
        final String def2 = new String(def);
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"kiwi_slam_cmd", "kiwi_slam_add_landmark", def2}, 1);
            }
        });
    }

    public void goLandMarkPlace(final String lk) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"kiwi_slam_cmd", "kiwi_slam_goto_landmark", lk}, 1);
            }
        });
    }

    void syncTalkAsync(final String type, final String body) {
        // The reply arrives as a kiwi_sync_cmd event, which onSyncTalk stores.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"kiwi_sync_cmd", type, body}, 1);
            }
        });
    }

    /**
     * Stop robot walking,turning or faceing any action
     */
    public void stopRobotAction() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"control_kiwi", "robot_stop_action"}, 1);
            }
        });
    }

    /**
     * 機器人回位
     */
    public void motionReset() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("motionReset");
                    return;
                }
                send2Svr(new String[]{"motion", "motion_reset"}, 1);
            }
        });
    }

    /**
     * 添加特定關節忽略
     *
     * @param val 要忽略的關節
     */
    public void addIgnoreMotor(final int val) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"motion", "motion_motor_ignore", String.valueOf(val)}, 1);
            }
        });
    }

    /**
     * 設定動作預備姿勢
     *
     * @param role {@link Motion#ROLE_BASIC}<br/>{@link Motion#ROLE_AGENT}
     */
    public void setPrepareFace(final int role) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"motion", "motion_set_prepare_face", String.valueOf(role)}, 1);
            }
        });
    }

    /**
     * 得到當前預設的姿勢
     *
     * @return {@link Motion#ROLE_BASIC} or {@link Motion#ROLE_AGENT}
     */
    public int getPrepareFace() {
        String ret = send2SvrSync(new String[]{"kiwi_aidl_sync_cmd", "motion_get_prepare_face"}, 1);
        return Integer.valueOf(ret);
    }

    /**
     * 清除忽略的關節
     */
    public void clearIgnoreMotor() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"motion", "motion_motor_reset"}, 1);
            }
        });
    }

    /**
     * 正數：前進，負數：後退
     *
     * @param direction_speed
     */
    public void move(final float direction_speed) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("move", String.valueOf(direction_speed));
                    return;
                }
                send2Svr(new String[]{"control_kiwi", "robot_move_control", String.valueOf(direction_speed)}, 1);
            }
        });
    }

    /**
     * 正：左轉，負：右轉
     *
     * @param angle_speed
     */
    public void turn(final float angle_speed) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("turn", String.valueOf(angle_speed));
                    return;
                }
                send2Svr(new String[]{"control_kiwi", "robot_turn_control", String.valueOf(angle_speed)}, 1);
            }
        });
    }

    /**
     * The ordinals serve as Message.what codes for MyMoveHandler, so the constant order must stay
     * as it is.
     */
    enum MOVE {STOP, FORWARD, BACKWARD, STOP_TURN, TURN_RIGHT, TURN_LEFT;}

    /**
     * Linear state, written on the move thread and also in resetMoveEx and stopInAccelerationEx;
     * the Ex methods read it on the caller's thread.
     */
    MOVE mMoveState = MOVE.STOP;
    MOVE mTurnState = MOVE.STOP_TURN;

    /**
     * Overrides dispatchMessage and acts only on what codes. STOP ramps the speed to zero and
     * blocks the move thread until the ramp ends. FORWARD and BACKWARD ignore a repeat of the
     * current state, ramp down first from any other state, then ramp from 0.01 to 0.1 (negative
     * for backward) over 2000 ms, again blocking. Turn codes are ignored.
     */
    class MyMoveHandler extends Handler {
        public MyMoveHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(android.os.Message msg) {
            // MOVE.values()[what] maps the code back; a what outside the enum's range throws.
            MOVE m = MOVE.values()[msg.what];
            Log.d("ooxx", "msg:" + m + ", pre:" + mMoveState);
            switch (m) {
                case STOP:
                    mMoveState = MOVE.STOP;
                    _stopInAccelerationExSync();
                    break;
                case FORWARD:
                    if (mMoveState == MOVE.FORWARD) {
                        return;
                    } else if (mMoveState != MOVE.STOP) {
                        _stopInAccelerationExSync();
                    }
                    mMoveState = MOVE.FORWARD;
                    moveInSpeed(2000, 0.01f, 0.1f, MOVE.FORWARD, true);
                    break;
                case BACKWARD:
                    if (mMoveState == MOVE.BACKWARD) {
                        return;
                    } else if (mMoveState != MOVE.STOP) {
                        _stopInAccelerationExSync();
                    }
                    mMoveState = MOVE.BACKWARD;
                    moveInSpeed(2000, -0.01f, -0.1f, MOVE.BACKWARD, true);
                    break;
            }
        }
    }

    /**
     * Current ramp speed, written by animator updates on the send worker. turnLeftEx and
     * turnRightEx choose turn rates from its magnitude.
     */
    float mSpeedValue = 0f;

    /**
     * Latest ramp built by moveInSpeed; _cancelMove and stopInAcceleration cancel it.
     */
    @SuppressWarnings("all")
    MyValueAnimator mAnimSpeed;

    public float getSpeedValue() {
        return mSpeedValue;
    }

    /**
     * moveInSpeed's updates send move() only while this is true. stopInAcceleration clears it, so
     * a ramp still running stops sending commands.
     */
    @SuppressWarnings("all")
    boolean bMoving;

    /**
     * Asynchronous ramp from 0.01 to 0.3 over 2 s; the caller does not wait for it.
     */
    public void forwardInAcceleration() {
        this.moveInSpeed(2000, 0.01f, 0.3f, MOVE.FORWARD, false);
    }

    public void backInAcceleration() {
        this.moveInSpeed(2000, -0.01f, -0.3f, MOVE.BACKWARD, false);
    }

    public void stopInAcceleration(boolean acceleration) {
        stopInAcceleration(acceleration, MOVE.STOP);
    }

    /**
     * Cancels the current ramp and forgets the state and speed without sending any move command to
     * the robot.
     */
    @SuppressWarnings("all")
    public void resetMoveEx() {
        Log.d("ooxx", "resetMoveEx");
        _cancelMove();
        mMoveState = MOVE.STOP;
        mSpeedValue = 0f;
    }

    /**
     * Queues STOP and then FORWARD on the move thread. The state check reads mMoveState on the
     * caller's thread while the move thread updates it, so two quick calls can both queue FORWARD;
     * MyMoveHandler then ignores the repeat.
     */
    public void forwardInAccelerationEx() {
        Log.d("ooxx", "forwardInAccelerationEx");
        if (mMoveState == MOVE.FORWARD) {
            return;
        } else if (mMoveState != MOVE.STOP) {
            // Cancelling leaves mSpeedValue where the ramp stopped, and the queued STOP ramps down
            // from that speed.
            _cancelMove();
            android.os.Message msg = android.os.Message.obtain();
            msg.what = MOVE.STOP.ordinal();
            mMoveHandler.sendMessage(msg);
        }
        android.os.Message msg = android.os.Message.obtain();
        msg.what = MOVE.FORWARD.ordinal();
        mMoveHandler.sendMessage(msg);
    }

    public void backInAccelerationEx() {
        Log.d("ooxx", "backInAccelerationEx");
        if (mMoveState == MOVE.BACKWARD) {
            return;
        } else if (mMoveState != MOVE.STOP) {
            _cancelMove();
            android.os.Message msg = android.os.Message.obtain();
            msg.what = MOVE.STOP.ordinal();
            mMoveHandler.sendMessage(msg);
        }
        android.os.Message msg = android.os.Message.obtain();
        msg.what = MOVE.BACKWARD.ordinal();
        mMoveHandler.sendMessage(msg);
    }

    /**
     * The turn rate falls as linear speed rises. Example: mSpeedValue 0.22 is above 0.2 but not
     * above 0.25, so turn(15); at 0.05 it is turn(28). A repeated call in the same direction sends
     * nothing.
     */
    public void turnLeftEx() {
        if (mTurnState == MOVE.TURN_LEFT) {
            return;
        }
        mTurnState = MOVE.TURN_LEFT;
        Log.d("ooxx", "    <<<<<<<<<<<<<<<");
        if (Math.abs(mSpeedValue) > 0.25f) {
            turn(10f);
        } else if (Math.abs(mSpeedValue) > 0.2f) {
            turn(15f);
        } else if (Math.abs(mSpeedValue) > 0.15f) {
            turn(20f);
        } else if (Math.abs(mSpeedValue) > 0.1f) {
            turn(25f);
        } else {
            turn(28f);
        }
    }

    /**
     * Mirrors turnLeftEx with negative rates; for example speed 0.3 gives turn(-10).
     */
    public void turnRightEx() {
        if (mTurnState == MOVE.TURN_RIGHT) {
            return;
        }
        mTurnState = MOVE.TURN_RIGHT;
        Log.d("ooxx", "    >>>>>>>>>>>>>>>");
        if (Math.abs(mSpeedValue) > 0.25f) {
            turn(-10f);
        } else if (Math.abs(mSpeedValue) > 0.2f) {
            turn(-15f);
        } else if (Math.abs(mSpeedValue) > 0.15f) {
            turn(-20f);
        } else if (Math.abs(mSpeedValue) > 0.1f) {
            turn(-25f);
        } else {
            turn(-28f);
        }
    }

    /**
     * Sends turn(0) once; repeated calls send nothing until another turn starts.
     */
    public void stopTurnEx() {
        if (mTurnState == MOVE.STOP_TURN) {
            return;
        }
        mTurnState = MOVE.STOP_TURN;
        Log.d("ooxx", "    ---------------");
        turn(0f);
    }

    /**
     * Cancels on the send worker, where the animator runs, and blocks the caller until that has
     * happened; with no animator it returns at once. It waits for a task queued on the send
     * worker, so it cannot complete when called on that worker.
     */
    private void _cancelMove() {
        final CountDownLatch cd = new CountDownLatch(1);
        if (mAnimSpeed != null) {
            mSendAIDLHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAnimSpeed.cancel();
                    cd.countDown();
                }
            });
            try {
                cd.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops every queued move request, including pending FORWARD and BACKWARD, and then queues a
     * single STOP unless the state is already STOP. Touch handlers share this looper, but their
     * messages survive, because the removal applies to this handler only.
     */
    public void stopInAccelerationEx() {
        mMoveHandler.removeCallbacksAndMessages(null);
        if (mMoveState != MOVE.STOP) {
            mMoveState = MOVE.STOP;
            _cancelMove();
            android.os.Message msg = android.os.Message.obtain();
            msg.what = MOVE.STOP.ordinal();
            mMoveHandler.sendMessage(msg);
        }

    }

    /**
     * Blocks the caller through the whole 2.2-second stop ramp after cancelling the running one.
     */
    public void stopInAccelerationExSync() {
        _cancelMove();
        _stopInAccelerationExSync();
    }

    /**
     * Ramps from the current speed to 0 over 2200 ms with deceleration, sending move() for each
     * changed value, and blocks until onAnimationEnd frees the latch. This ramp is not stored in
     * mAnimSpeed, so _cancelMove does not reach it.
     */
    private void _stopInAccelerationExSync() {
        Log.d("ooxx", "+_stopInAccelerationExSync " + mSpeedValue);
        if (mSpeedValue == 0) {
            Log.d("ooxx", "-_stopInAccelerationExSync");
            return;
        }

        final MyValueAnimator anim = new MyValueAnimator(MOVE.STOP, true);
        anim.setFloatValues(mSpeedValue, 0f);
        anim.setDuration(2200);
        anim.setRepeatCount(0);
        anim.setInterpolator(new DecelerateInterpolator(1.5f));
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (mSpeedValue != value) {
                    mSpeedValue = value;
                    move(value);
                }
                // Logs one '?' per hundredth of speed after a dot; for example 0.1 gives
                // ".??????????".
                String speed = ".";
                value *= 100;
                for (int i = Math.abs((int) value); i > 0; i--) speed += "?";
                Log.d("ooxx", speed);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                anim.free();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                anim.start();
            }
        });
        try {
            anim.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("ooxx", "-_stopInAccelerationExSync");
    }

    /**
     * Does nothing while the current ramp is itself a stop ramp. Otherwise bMoving is cleared at
     * once, and on the send worker the ramp is cancelled. Then either the speed is zeroed with a
     * single move(0), or a 2-second ramp from the current speed to 0 starts and sets bMoving
     * again. With no animator yet, nothing is sent.
     */
    public void stopInAcceleration(boolean acceleration, MOVE state) {
        Log.d("ooxx", "stopInAcceleration:" + mSpeedValue);
        if (mAnimSpeed != null && mAnimSpeed._state == MOVE.STOP) {
            Log.d("ooxx", "T ignore:" + mAnimSpeed._state);
            return;
        }
        bMoving = false;
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAnimSpeed != null) {
                    mAnimSpeed.cancel();
                    if (acceleration == false) {
                        mSpeedValue = 0;
                        move(mSpeedValue);
                    } else {
                        moveInSpeed(2000, mSpeedValue, 0, state == null ? MOVE.STOP : state, false);
                    }
                }
            }
        });
    }

    @SuppressWarnings("all")
    public void moveInSpeed(long duration, float start, float end, MOVE state, boolean sync) {
        Log.d("ooxx", "moveInSpeed:" + state);
        if (mAnimSpeed != null && mAnimSpeed.isRunning()) {
            Log.d("ooxx", mAnimSpeed.isStarted() + ":" + mAnimSpeed.isRunning() + " !!!!!!");
            mAnimSpeed.cancel();
        }
        bMoving = true;
        // The ramp is built, started, awaited and freed through its own animator, which a later
        // call may replace in the field before the posted start runs.
        final MyValueAnimator anim = new MyValueAnimator(state, sync);
        mAnimSpeed = anim;
        anim.setFloatValues(start, end);
        anim.setDuration(duration);
        anim.setRepeatCount(0);
        if (Math.abs(end) > Math.abs(start)) {
            anim.setInterpolator(new AccelerateInterpolator(1.1f));
        } else {
            anim.setInterpolator(new DecelerateInterpolator(1.5f));
        }
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (mSpeedValue != value) {
                    mSpeedValue = value;
                    if (bMoving) {
                        move(value);
                    }
                }
                String speed = ".";
                value *= 100;
                for (int i = Math.abs((int) value); i > 0; i--) speed += "?";
                Log.d("ooxx", speed);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("ooxx", "onAnimationStart >> " + anim._state);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("ooxx", "onAnimationEnd >> " + anim._state);
                anim.free();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.d("ooxx", "onAnimationCancel >> " + anim._state);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.d("ooxx", "onAnimationRepeat");
            }
        });

        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                anim.start();
            }
        });
        // With sync true this waits for onAnimationEnd. Because the start is queued behind the
        // calling task, a sync call made on the send worker would never return.
        try {
            anim.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("all")
    class MyValueAnimator extends ValueAnimator {
        public MOVE _state;
        public boolean _sync;
        final CountDownLatch cd = new CountDownLatch(1);

        public MyValueAnimator(MOVE state, boolean sync) {
            _sync = sync;
            _state = state;
        }

        public void await() throws InterruptedException {
            if (_sync) {
                cd.await();
            }
        }

        public void free() {
            if (_sync) {
                cd.countDown();
            }
        }

    }

    /**
     * Compares thread ids with the receive worker. True means a request whose reply is an event on
     * that worker would stall there.
     */
    boolean inAIDL_receiveThread() {
        if (Thread.currentThread().getId() == mReceiveAIDLWorker.getId()) {
            Log.d(TAG, "Warrning!!! Call API in AIDL receive thread!!!!");
            Log.d(TAG, "Warrning!!! Call API in AIDL receive thread!!!!");
            Log.d(TAG, "Warrning!!! Call API in AIDL receive thread!!!!");
            return true;
        }
        return false;
    }

    /**
     * surface is alive , true or false
     *
     * @return
     */
    public boolean getSurfaceState() {
        if (isKiWiServiceReady() == false) {
            return false;
        } else if (inAIDL_receiveThread()) {
            String ret = send2SvrSync(new String[]{"kiwi_aidl_sync_cmd", "aidl_sync_cmd_get_surface_state"}, 1);
            return ret.equals("1");
        } else {
            String resp = syncTalk("sync_type_surface_state", "surface_state");
            return resp.equals("1");
        }
    }

    /**
     * 取得最後一筆方向
     *
     * @return NONE or LEFT or RIGHT or FRONT_RIGHT or FRONT_LEFT
     */
    public String getDirection() {
        return send2SvrSync(new String[]{"kiwi_aidl_sync_cmd", "test_aidl_sync"}, 1);
    }

    /**
     * 取得有聲音位置的度數
     *
     * @return
     */
    public float getDirectionOfDOA() {
        // Float.valueOf throws on a null or non-numeric reply.
        String ret = send2SvrSync(new String[]{"kiwi_aidl_sync_cmd", "get_doa_direction"}, 1);
        return Float.valueOf(ret);
    }

    /**
     * 機器人轉向特定方向
     *
     * @param val
     */
    public void turnToDOA(final float val) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"control_kiwi", "doa_turn_to", String.valueOf(val)}, 1);
            }
        });
    }

    /**
     * Let the KiWi to save its current position which is called home position.<br></br>
     * Callback with {@link RobotEventListener#onActionEvent(int, int)}
     */
    public void setRobotCurrentPositon() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"control_kiwi", "kiwi_set_current_position"}, 1);
            }
        });
    }

    /**
     * Ask the robot back to the home position immediately.<br></br>
     * Callback with {@link RobotEventListener#onActionEvent(int, int)}
     */
    public void robotBackToPosition() {
        // Completion arrives as kiwi_back_to_position_result, which _internalHandleEvent reports
        // as onActionEvent(99, 1).
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"control_kiwi", "kiwi_back_to_position"}, 1);
            }
        });
    }

    /**
     * 恢復ASR/TTS/Hotword default 參數
     */
    public void resetAudioParameter() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"audioG2", "audio_reset_parameter"}, 1);
            }
        });
    }

    /**
     * 設定ASR/Hotword參數(type/key/value)
     * <p>
     * 1. type，目前分為4類。
     * <br></br>ListenType.WAKE_UP 表語音識別的hotword功能(always wakeup)<br></br>
     * ListenType.UNDERSTAND 表語意理解功能 (cloud)<br></br>
     * ListenType.LOCAL_COMMAND 表語意理解功能 (local)<br></br>
     * ListenType.MIX 表語音理解(cloud/local同時進行)<br></br>
     * 2. key，功能關鍵字(文字)
     * <br></br>value，功能內容(文字)
     * <p>
     * ex:<br></br>
     * setListenParameter(ListenType.LOCAL_COMMAND, LOCAL_HOTWORD_ACTIVE, "ON").
     * <br></br>	--- 表啟動本地關聯式hotword功能。
     * <br></br>-----------------------------------------------------------------------------<br></br>
     * setListenParameter(ListenType.LOCAL_COMMAND, LOCAL_HOTWORD_CLASS, "xxxx").
     * <br></br>	--- 取代已寫入的class資料。
     * <br></br>-----------------------------------------------------------------------------<br></br>
     * setListenParameter(ListenType.WAKE_UP,ASR_HOTWORD_ACTIVE,"ON").
     * <br></br>	--- 表啟動hotword功能。
     * <br></br>-----------------------------------------------------------------------------<br></br>
     * setListenParameter(ListenType.WAKE_UP,ASR_HOTWORD_ACTIVE,"OFF").
     * <br></br>	--- 表關閉hotword功能。
     * <br></br>-----------------------------------------------------------------------------<br></br>
     *
     * @param type
     * @param key
     * @param value
     */
    public void setListenParameter(final ListenType type, final String key, final String value) {
        // type travels by enum name; for example ListenType.MIX is sent as "MIX".
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"audioG2", "audio_setup_listen_parameter", type.name(), key, value}, 1);
            }
        });
    }

    /**
     * 設定TTS參數(type/key/value)
     * <p>
     * 1. type，目前只有一類非 SpeakType.NONE，SpeakType.NORMAL<BR></BR>
     * 2. key，參數(文字)<br></br>
     * key 請使用 <br></br>
     * Constants.pitch<br></br>
     * Constants.volume 表現音量<br></br>
     * Constants.speed 表語速<br></br>
     * Constants.emotion 表語氣<br></br>
     * Constants.speak_style 表語系<br></br>
     * 3. value，數值(文字)<br></br>
     * <pre>
     * 如：setSpeakParameter(SpeakType.NORMAL, Constants.emotion, "HAPPY")、setSpeakParameter(SpeakType.NORMAL, Constants.speak_style, "XIAOYAN")
     * HAPPY  SAD  ANGRY  YES  NO  TIRED LUSTFUL FEAR SMART HOT CUTE CHILD BGM DEFAULT
     * XIAOYAN BLTZW  ENGLISH JAJP KOKR(目前尚未提供支援種類，請知悉)
     * </pre>
     *
     * @param type
     * @param key
     * @param value
     */
    public void setSpeakParameter(final SpeakType type, final String key, final String value) {
        // type travels by enum name, in the same command family that startTTS(text, locale) uses
        // for the language.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"audioG2", "audio_setup_speak_parameter", type.name(), key, value}, 1);
            }
        });
    }

    /**
     * 用來設定sensor的狀態
     *
     * @param state
     */
    public void setDropSensorState(final int state) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"robot", "robot_set_drop_sensor_type", String.valueOf(state)}, 1);
            }
        });
    }

    /**
     * 用來獲得sensor drop的狀態
     *
     * @return
     */
    public int getDropSensorState() {
        // Integer.valueOf throws on a null or non-numeric reply; the same holds for
        // getDropSensorOfNumber.
        String ret = send2SvrSync(new String[]{"kiwi_aidl_sync_cmd", "aidl_sync_get_drop_sensor_state"}, 1);
        return Integer.valueOf(ret);
    }

    /**
     * 用來獲得sensor drop的數量，配合{@link RobotEventListener#onDropSensorEvent(int)}作使用
     *
     * @return
     */
    public int getDropSensorOfNumber() {
        String ret = send2SvrSync(new String[]{"kiwi_aidl_sync_cmd", "sensor_drop_get_the amount"}, 1);
        return Integer.valueOf(ret);
    }

    /**
     * 開啟系統燈號功能
     */
    public void enableSystemLED() {
        // Sends the literal flag "1"; disableSystemLED uses a separate command with the same flag.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("enableSystemLED");
                    return;
                }
                send2Svr(new String[]{"robot", "led_enable_system_led", "1"}, 1);
            }
        });
    }

    /**
     * 關閉系統燈號功能
     */
    public void disableSystemLED() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("disableSystemLED");
                    return;
                }
                send2Svr(new String[]{"robot", "led_disable_system_led", "1"}, 1);
            }
        });
    }

    /**
     * 開啟系統泡泡功能
     */
    public void enableSystemAlertUI() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mNuwaSdkType == SDK_TYPE_REMOTE) {
                    sendByCM("enableSystemAlertUI");
                    return;
                }
                send2Svr(new String[]{"robot", "ui_enable_system_alert", "1"}, 1);
            }
        });
    }

    /**
     * 關閉系統泡泡功能
     */
    public void disableSystemAlertUI() {
        // No remote branch, unlike enableSystemAlertUI.
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"robot", "ui_disable_system_alert", "1"}, 1);
            }
        });
    }

    /**
     * Unlike most methods, the remote check runs on the caller's thread, and sendByCM is called
     * directly rather than from the send worker.
     */
    public void disablePowerKey() {
        if (mNuwaSdkType == SDK_TYPE_REMOTE) {
            sendByCM("disablePowerKey");
            return;
        }
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"robot", "system_setting_disable_power_key", String.valueOf(true)}, 1);
            }
        });
    }

    /**
     * As in disablePowerKey, the mode is checked on the caller's thread; locally the flag is sent
     * as "true" or "false".
     */
    public void motionMediaDisable(final boolean disable) {
        if (mNuwaSdkType == SDK_TYPE_REMOTE) {
            sendByCM("motionMediaDisable");
            return;
        }
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"motion", "motion_op_disable_media", String.valueOf(disable)}, 1);
            }
        });
    }

    public void enablePowerKey() {
        if (mNuwaSdkType == SDK_TYPE_REMOTE) {
            sendByCM("enablePowerKey");
            return;
        }
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"robot", "system_setting_disable_power_key", String.valueOf(false)}, 1);
            }
        });
    }

    public void resetMainboard() {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"robot", "robot_reset_mainboard"}, 1);
            }
        });
    }

    public float getMotorPositionInDegree(int mortorid) {
        // Blocking query for one motor; Float.valueOf throws on a null or non-numeric reply. The
        // present-degree query below behaves the same way.
        String ret = send2SvrSync(new String[]{"kiwi_aidl_sync_cmd", "robot_motor_get_degree", String.valueOf(mortorid)}, 1);
        return Float.valueOf(ret);
    }

    public float getMotorPresentPositionInDegree(int mortorid) {
        String ret = send2SvrSync(new String[]{"kiwi_aidl_sync_cmd", "robot_motor_get_present_degree", String.valueOf(mortorid)}, 1);
        return Float.valueOf(ret);
    }

    public float[] getRobotPresentLocation() {
        // The bracketed list reply is parsed by toFloatArray.
        String ret = send2SvrSync(new String[]{"kiwi_aidl_sync_cmd", "robot_get_present_location"}, 1);
        return toFloatArray(ret);
    }

    /**
     * @param enable true or false
     */
    public void enableTorque(final boolean enable) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"robot", "motor_enableTorque", String.valueOf(enable)}, 1);
            }
        });
    }

    public int getRobotErrorFlag() {
        // Returns -1 when the reply is missing or not an integer.
        int error = -1;
        String ret = send2SvrSync(new String[]{"kiwi_aidl_sync_cmd", "robot_mainboard_get_error_flag"}, 1);
        try {
            error = Integer.valueOf(ret);
        } catch (Exception e) {
        }
        return error;
    }

    /**
     * Forwards the three credential strings as tokens of a single audio command, with no remote
     * branch.
     */
    public void updateMIOTAuth(final String xiaomiId, final String token, final String session) {
        mSendAIDLHandler.post(new Runnable() {
            @Override
            public void run() {
                send2Svr(new String[]{"audioG2", "audio_setup_miot_auth", xiaomiId, token, session}, 1);
            }
        });
    }

    /**
     * Removes every '[' and ']' and splits on commas; for example "[1.0, 2.5,-3]" gives {1.0, 2.5,
     * -3.0}. An empty string yields one empty item, and parsing it throws NumberFormatException.
     */
    static float[] toFloatArray(String arrayString) {
        String[] items = arrayString.replaceAll("\\[", "").replaceAll("\\]", "").split(",");
        float[] results = new float[items.length];
        for (int i = 0; i < items.length; i++) {
            results[i] = Float.parseFloat(items[i].trim());
        }
        return results;
    }

    /**
     * Play system sound of the robot
     *
     * @param sound_type 0: LISTEN_START, 1: LISTEN_DONE, 2: LISTEN_ERROR
     */
    public void playListenSoundEffectRemote(int sound_type) {
        // Maps 0, 1 and 2 to sound names, and any other value falls back to LISTEN_START. Local
        // mode throws instead of playing.
        if (mNuwaSdkType == SDK_TYPE_REMOTE) {
            String sound_type_str = "LISTEN_START";
            switch (sound_type) {
                case 0:
                    sound_type_str = "LISTEN_START";
                    break;
                case 1:
                    sound_type_str = "LISTEN_DONE";
                    break;
                case 2:
                    sound_type_str = "LISTEN_ERROR";
                    break;
                default:
                    sound_type_str = "LISTEN_START";
                    break;
            }
            sendByCM("playListenSoundEffectRemote", sound_type_str);
            return;
        }
        throw new RuntimeException("playSoundEffectRemote only support remote mode(SDK_TYPE_REMOTE)");
    }

    /**
     * Same message layout as sendByCM but with the voice action string. At most six parameters are
     * sent: extra ones are dropped and missing ones go as null.
     */
    void sendVoiceCmdByCM(String api, String... params) {
        if (params == null) {
            return;
        }
        int length = params.length;
        connectionManager.sendOver(connection).withTarget(TARGET_KIWISDK_CONTROL_AGENT).withParam("action", "NUWA_VOICE_API").withParam("api", api)
                .withParam("param_1", length > 0 ? params[0] : null).withParam("param_2", length > 1 ? params[1] : null).withParam("param_3", length > 2 ? params[2] : null)
                .withParam("param_4", length > 3 ? params[3] : null).withParam("param_5", length > 4 ? params[4] : null).withParam("param_6", length > 5 ? params[5] : null)
                .start(new ConnectionManager.SendResultCallback() {
                    @Override
                    public void onSuccess() throws Exception {
                        Log.d(TAG, "sendByCM onSuccess");
                    }

                    @Override
                    public void onProgress(double v) throws Exception {
                        Log.d(TAG, "sendByCM onProgress " + v);
                    }

                    @Override
                    public void onFail(Throwable throwable) throws Exception {
                        Log.d(TAG, "sendByCM onFail");
                    }
                });
    }

    public static final String TARGET_KIWISDK_CONTROL_AGENT = "com.braririo.service.nuwasdkcontrolagent";

    /**
     * Builds one message for the control agent: the general action string, the api name, and
     * param_1 to param_6 filled in order from params, with null for absent ones. Example:
     * sendByCM("move", "0.1") sets param_1 to "0.1" and the other five to null. Send results are
     * only logged.
     */
    void sendByCM(String api, String... params) {
        if (params == null) {
            return;
        }
        int length = params.length;
        connectionManager.sendOver(connection).withTarget(TARGET_KIWISDK_CONTROL_AGENT).withParam("action", "NUWA_API").withParam("api", api)
                .withParam("param_1", length > 0 ? params[0] : null).withParam("param_2", length > 1 ? params[1] : null).withParam("param_3", length > 2 ? params[2] : null)
                .withParam("param_4", length > 3 ? params[3] : null).withParam("param_5", length > 4 ? params[4] : null).withParam("param_6", length > 5 ? params[5] : null)
                .start(new ConnectionManager.SendResultCallback() {
                    @Override
                    public void onSuccess() throws Exception {
                        Log.d(TAG, "sendByCM onSuccess");
                    }

                    @Override
                    public void onProgress(double v) throws Exception {
                        Log.d(TAG, "sendByCM onProgress " + v);
                    }

                    @Override
                    public void onFail(Throwable throwable) throws Exception {
                        Log.d(TAG, "sendByCM onFail");
                    }
                });
    }

    /**
     * Using this api to init unity
     */
    private void initFaceControl() {
        // Robot mode only; the face manager is bound with the caller id, and connection changes
        // are only logged.
        if (mNuwaSdkType == SDK_TYPE_ROBOT) {
            if ("face_home_input".equals(mClientId.getCallerId())) {
                //prohibit call faceControl init in face_home_input
                return;
            }
            UnityFaceManager.getInstance().init(mCx, mClientId.getCallerId(), new ServiceConnectListener() {
                @Override
                public void onConnectChanged(ComponentName componentName, boolean b) {
                    Log.d(TAG, " ::FaceControl:: " + componentName + "onConnectChanged : " + b + " process_name : " + mClientId.getCallerId());
                }
            });
        }
    }

    private void deinitFaceControl() {
        // Mirrors initFaceControl: robot mode only, with the same caller exception.
        if (mNuwaSdkType == SDK_TYPE_ROBOT) {
            if ("face_home_input".equals(mClientId.getCallerId())) {
                //prohibit call faceControl release in face_home_input
                return;
            }
            UnityFaceManager.getInstance().release();
        }
    }

    /**
     * Init FaceControl of Remote sdk type
     */
    public void initFaceControlRemote() {
        // In remote mode the robot side is asked to start face control; otherwise this is the
        // local robot-mode initialisation.
        if (mNuwaSdkType == SDK_TYPE_REMOTE) {
            sendByCM("initFaceControlRemote");
            return;
        }
        initFaceControl();
    }

    /**
     * @param mCx:         android context
     * @param processName: caller process name as clientID, ex: mClientID.getCallerId()
     * @param listener:    only process_name and kiwi_control_type could pass as right parmeter.
     */
    public void initFaceControl(Context context, String processName, ServiceConnectListener listener) {
        // Mode-independent: the face manager is set up with the given arguments even in remote
        // mode.
        UnityFaceManager();
        UnityFaceManager.getInstance().init(context, processName, listener);
    }

    /**
     * 取得 UnityFaceManager 實例
     */
    public UnityFaceManager UnityFaceManager() {
        return UnityFaceManager.getInstance();
    }

    /**
     * set the listening animation on face
     */
    public void setVoiceListenUnityStatus(int voiceListenStatus) {
        Log.d(TAG, "setVoiceListenUnityStatus : " + " VoiceListenStatus:" + voiceListenStatus);
        // Remote mode forwards the status as a string; local mode calls the face manager directly
        // on the caller's thread.
        if (mNuwaSdkType == SDK_TYPE_REMOTE) {
            sendByCM("setVoiceListenUnityStatus", String.valueOf(voiceListenStatus));
            return;
        }
        UnityFaceManager().setVoiceListenUnityStatus(voiceListenStatus);
    }

    /**
     * 意圖: 播放表情和tts,
     * speakString        :  要說的string
     * motionName         :  要做的動作
     * emotionType        :  表情的string name
     * motionMode         :  選擇動作的模式true 為使用同步模式(tts結束後播放動作) false 則為非同步(tts跟動作同時進行)
     * faceMode           :  選擇遮罩的模式true 為說話時嘴巴有動(即為opencv mouth on), false 為為靜態遮罩
     */

    public void playTTSmotion(String speakString, String motionName, String faceName, int emotionType, int motionMode, int faceMode, IonCompleteListener listener) {
        Log.d(TAG, "::playTTSmotion::  speakString : " + speakString + " motionName: " + motionName + " emotionType: " + emotionType + " motionMode : " + motionMode);
        // Remote mode sends the six values as strings. The listener is not sent, so it receives
        // nothing in that mode.
        if (mNuwaSdkType == SDK_TYPE_REMOTE) {
            sendByCM("playTTSmotion", speakString, motionName, faceName, String.valueOf(emotionType), String.valueOf(motionMode), String.valueOf(faceMode));
            return;
        }
        UnityFaceManager().playTTSmotion(speakString, motionName, faceName, emotionType, motionMode, faceMode, listener);
    }

    public void pauseTTSmotion() {
        if (mNuwaSdkType == SDK_TYPE_REMOTE) {
            sendByCM("pauseTTSmotion");
            return;
        }
        UnityFaceManager().pauseTTSmotion();
    }

    public void resumeTTSmotion() {
        if (mNuwaSdkType == SDK_TYPE_REMOTE) {
            sendByCM("resumeTTSmotion");
            return;
        }
        UnityFaceManager().resumeTTSmotion();
    }

    /**
     * set Mouth emotion with TTS
     *
     * @param moveSpeed   Mouth move Speed.   (type long. suggest to use MOUTH_ON_DEFAULT_SPEED)
     * @param emotionType The Face Emotion.
     */
    public void mouthEmotionOn(long moveSpeed, int emotionType) {
        Log.d(TAG, "mouthEmotionOn : " + " EmotionType:" + emotionType);
        if (mNuwaSdkType == SDK_TYPE_REMOTE) {
            sendByCM("mouthEmotionOn", String.valueOf(moveSpeed), String.valueOf(emotionType));
            return;
        }
        UnityFaceManager().mouthEmotionOn(moveSpeed, emotionType);
    }

    /**
     * A material of mouth move animation. (EX: mouthOnSpeed = MOUTH_ON_DEFAULT_SPEED;)
     *
     * @param speed (type long.) suggest to use MOUTH_ON_DEFAULT_SPEED
     */
    public void mouthOn(long speed) {
        Log.d(TAG, "mouthOn : " + " mouthOnSpeed:" + speed);
        if (mNuwaSdkType == SDK_TYPE_REMOTE) {
            sendByCM("mouthOn", String.valueOf(speed));
            return;
        }
        UnityFaceManager().mouthOn(speed);
    }

    /**
     * Face OFF
     */
    public void mouthOff() {
        Log.d(TAG, "mouthOff");
        if (mNuwaSdkType == SDK_TYPE_REMOTE) {
            sendByCM("mouthOff");
            return;
        }
        UnityFaceManager().mouthOff();
    }

    /**
     * hide the face expression in action
     */
    public void hideFace() {
        Log.d(TAG, "::hideFace");
        // No remote branch; showFace and playMotion also always go to the local face manager.
        UnityFaceManager().hideFace();
    }

    /**
     * show the face expression
     */

    public void showFace() {
        Log.d(TAG, "::showFace");
        UnityFaceManager().showFace();
    }

    /**
     * @param json: the JSON for playing motion
     *              EX: {"type":"motion","name":"12-5","with_audio":"0"}
     *              EX: {"type":"motion","name":"12-5","with_audio":"1","text":"播放Motion並且說破碎句子以及不完整句"}
     *              EX: {"type":"emotion","name":"angry","with_audio":"0"}
     *              EX: {"type":"emotion","name":"angry","with_audio":"1","text":"播放Emotion，與說句子"}
     */
    public void playMotion(String json, IonCompleteListener listener) {
        Log.d(TAG, "::showFace");
        UnityFaceManager().playMotion(json, listener);
    }

    /**
     * @param animation name to set
     */
    @Deprecated
    public void playUnityFace(String animation) {
        Log.d(TAG, "::playUnityFace::  animation :" + animation);
        if (mNuwaSdkType == SDK_TYPE_REMOTE) {
            sendByCM("playUnityFace", animation);
            return;
        }
        UnityFaceManager().playUnityFace(animation);
    }

    /**
     * @param animation name to set
     */
    public void playFaceAnimation(String animation) {
        // Same as the deprecated playUnityFace, including the remote API name it sends.
        Log.d(TAG, "::playFaceAnimation::  animation :" + animation);
        if (mNuwaSdkType == SDK_TYPE_REMOTE) {
            sendByCM("playUnityFace", animation);
            return;
        }
        UnityFaceManager().playUnityFace(animation);
    }

    /**
     * @param id: face id
     */
    public void playFaceAnimation(int id) {
        Log.d(TAG, "::playFaceAnimation::  id :" + id);
        // No remote branch; the id overload always plays locally.
        UnityFaceManager().playUnityFace(id);
    }

    /**
     * Set voice evaluate parameters, MUST set parameter before start voice evaluate
     *
     * @param language "zh: English; cn: Mandarin; cns: Taiwanese.
     * @param category type to set. param: read_chapter <br/> read_word <br/>read_sentence <br/>read_syllable
     */
    public void setEvaluateParam(String language, String category) {
        Log.d(TAG, "::VoiceEvaluate::  setEvaluateParam :" + language + "," + category);
        // Only remote mode sends anything; robot mode just logs an error. The same holds for
        // startEvaluator and stopEvaluator.
        if (mNuwaSdkType == SDK_TYPE_REMOTE) {
            sendVoiceCmdByCM("setEvaluateParam", language, category);
            return;
        }
        Log.e(TAG, "NOT SUPPORT ::VoiceEvaluate::  setEvaluateParam SDK_TYPE_ROBOT");
    }

    /**
     * @param evaText         To  evaluate the text
     * @param listener recive callback of the voice evaluate
     */
    public void startEvaluator(String evaText, VoiceEvaluateListener listener) {
        Log.d(TAG, "::VoiceEvaluate::  startEvaluator :" + evaText);
        // The listener argument is not stored. Results reach the listener set by
        // registerVoiceEvaluateListener, through handleRemoteVoiceEvaluateCallback.
        if (mNuwaSdkType == SDK_TYPE_REMOTE) {
            sendVoiceCmdByCM("startEvaluator", evaText);
            return;
        }
        Log.e(TAG, "NOT SUPPORT ::VoiceEvaluate::  startEvaluator SDK_TYPE_ROBOT");
    }

    /**
     * Stop the voice evaluator and recognizer
     * not need to use while evaluator ended
     */
    public void stopEvaluator() {
        Log.d(TAG, "::VoiceEvaluate::  stopEvaluator :");
        if (mNuwaSdkType == SDK_TYPE_REMOTE) {
            sendVoiceCmdByCM("stopEvaluator");
            return;
        }
        Log.e(TAG, "NOT SUPPORT ::VoiceEvaluate::  stopEvaluator SDK_TYPE_ROBOT");
    }

    private void onRecordStart() {
        // Null-guarded forwarders for remote voice-evaluate events; with no listener registered,
        // each event is dropped.
        if (mVoiceEvaluateListener != null) {
            mVoiceEvaluateListener.onRecordStart();
        }
    }

    private void onRecordEnd() {
        if (mVoiceEvaluateListener != null) {
            mVoiceEvaluateListener.onRecordEnd();
        }
    }

    private void onResult(float resultCode) {
        if (mVoiceEvaluateListener != null) {
            mVoiceEvaluateListener.onResult(resultCode);
        }
    }

    private void onError(String error) {
        if (mVoiceEvaluateListener != null) {
            mVoiceEvaluateListener.onError(error);
        }
    }

    private void handleRemoteCallback(Message message) {
        // Routes by the message's "action" parameter. A missing action makes the string switch
        // throw NullPointerException.
        String action = message.getStringParam("action");
        switch (action) {
            case "ROBOT_CALLBACK":
                handleRemoteRobotCallback(message);
                break;
            case "VOICE_CALLBACK":
                handleRemoteVoiceCallback(message);
                break;
            case "VOICE_EVALUATE_CALLBACK":
                handleRemoteVoiceEvaluateCallback(message);
                break;
            default: {
                Log.e(TAG, "handleRemoteCallback un-implement action : " + message.getContent());
            }
        }
    }

    private void handleRemoteVoiceEvaluateCallback(Message message) {
        // resultCode arrives as a string and is parsed as a float; unknown api names are ignored
        // without a log.
        String api = message.getStringParam("api");
        switch (api) {
            case "onRecordStart":
                onRecordStart();
                break;
            case "onRecordEnd":
                onRecordEnd();
                break;
            case "onResult":
                onResult(Float.valueOf(message.getStringParam("resultCode")));
                break;
            case "onError":
                onError(message.getStringParam("error"));
                break;
            default:
                break;
        }
    }

    private void handleRemoteRobotCallback(Message message) {
        // Mirrors _internalHandleEvent for remote events. It also accepts ready-made onTap and
        // onLongPress, and routes crash and recovery through the same handlers as local ones.
        // onGetCameraPose shares the default case and is only logged.
        String api = message.getStringParam("api");
        switch (api) {
            case "onWikiServiceStart":
                requestMoitonList();
                onWikiServiceStart();
                break;
            case "onWikiServiceStop":
                onWikiServiceStop();
                break;
            case "onWikiServiceCrash":
                handleServiceCrash();
                break;
            case "onWikiServiceRecovery":
                handleServiceRcovery();
                break;
            case "onStartOfMotionPlay":
                onStartOfMotionPlay(message.getStringParam("motion"));
                break;
            case "onPauseOfMotionPlay":
                onPauseOfMotionPlay(message.getStringParam("motion"));
                break;
            case "onStopOfMotionPlay":
                onStopOfMotionPlay(message.getStringParam("motion"));
                break;
            case "onCompleteOfMotionPlay":
                onCompleteOfMotionPlay(message.getStringParam("motion"));
                break;
            case "onPlayBackOfMotionPlay":
                onPlayBackOfMotionPlay(message.getStringParam("motion"));
                break;
            case "onErrorOfMotionPlay":
                onErrorOfMotionPlay(message.getIntParam("errorcode"));
                break;
            case "onPrepareMotion":
                float duration = Float.valueOf(message.getStringParam("duration"));
                onPrepareMotion(message.getBooleanParam("isError"), message.getStringParam("motion"), duration);
                break;
            case "onCameraOfMotionPlay":
                onCameraOfMotionPlay(message.getStringParam("motion"), message.getStringParam("value"));
                break;
            case "onTouchEvent":
                try {
                    int type = message.getIntParam("type");
                    int touch = message.getIntParam("touch");
                    // Remote touch events both notify listeners and feed the local gesture
                    // detector, as local ones do.
                    onTouchEvent(type, touch);
                    touchDetector(type, touch);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, e.getMessage());
                }
                break;
            case "onPIREvent":
                onPIREvent(message.getIntParam("type"));
                break;
            case "onTap":
                Log.d("xxx_touch", "onTap:" + message.getIntParam("type"));
                if (mRobotEventListenerEx != null)
                    mRobotEventListenerEx.onTap(message.getIntParam("type"));
                if (mRobotEventListener0 != null)
                    mRobotEventListener0.onTap(message.getIntParam("type"));
                break;
            case "onLongPress":
                Log.d("xxx_touch", "onLongPress:" + message.getIntParam("type"));
                if (mRobotEventListenerEx != null)
                    mRobotEventListenerEx.onLongPress(message.getIntParam("type"));
                if (mRobotEventListener0 != null)
                    mRobotEventListener0.onLongPress(message.getIntParam("type"));
                break;
            case "onWindowSurfaceReady":
                onWindowChange(true);
                break;
            case "onWindowSurfaceDestroy":
                onWindowChange(false);
                break;
            case "onTouchEyes":
                onTouchEyes(message.getIntParam("eyeLR"), message.getIntParam("type"));
                break;
            case "onRawTouch":
                onRawTouch(message.getIntParam("type"), message.getIntParam("x"), message.getIntParam("y"));
                break;
            case "onFaceSpeaker":
                float direction = Float.valueOf(message.getStringParam("direction"));
                onFaceSpeaker(direction);
                break;
            case "onActionEvent":
                onActionEvent(message.getIntParam("action"), message.getIntParam("statuscode"));
                break;
            case "onDropSensorEvent":
                onDropSensorEvent(message.getIntParam("value"));
                break;
            case "onMotorErrorEvent":
                onMotorErrorEvent(message.getIntParam("id"), message.getIntParam("statuscode"));
                break;
            case "onGetCameraPose":
            default:
                Log.e(TAG, "not support API : " + api);
        }
    }

    private void handleRemoteVoiceCallback(Message message) {
        String api = message.getStringParam("api");
        // Enum values travel by name and are rebuilt with valueOf, which throws on an unknown
        // name.
        switch (api) {
            case "onWakeup":
                float direct = Float.valueOf(message.getStringParam("direction"));
                onWakeup(message.getBooleanParam("isError"), message.getStringParam("score"), direct);
                break;
            case "onTTSComplete":
                onTTSComplete(message.getBooleanParam("isError"));
                break;
            case "onSpeechRecognizeComplete":
                onSpeechRecognizeComplete(message.getBooleanParam("isError"), ResultType.valueOf(message.getStringParam("ResultType")), message.getStringParam("json"));
                break;
            case "onSpeech2TextComplete":
                onSpeech2TextComplete(message.getBooleanParam("isError"), message.getStringParam("json"));
                break;
            case "onMixUnderstandComplete":
                onMixUnderstandComplete(message.getBooleanParam("isError"), ResultType.valueOf(message.getStringParam("ResultType")), message.getStringParam("json"));
                break;
            case "onSpeechState":
                onSpeechState(ListenType.valueOf(message.getStringParam("ListenType")), SpeechState.valueOf(message.getStringParam("SpeechState")));
                break;
            case "onSpeakState":
                onSpeakState(SpeakType.valueOf(message.getStringParam("SpeakType")), SpeakState.valueOf(message.getStringParam("SpeakState")));
                break;
            case "onGrammarState":
                onGrammarState(message.getBooleanParam("isError"), message.getStringParam("info"));
                break;
            case "onListenVolumeChanged":
                onListenVolumeChanged(ListenType.valueOf(message.getStringParam("ListenType")), message.getIntParam("volume"));
                break;
            default:
                Log.e(TAG, "not support API : " + api);
        }
    }

    public int getNumberOfMotors() {
        int number = -1;
        Log.v(TAG, "->");

        // Blocking query; the method returns -1 when the reply is missing or not an integer.
        String strNumber = send2SvrSync(new String[]{"kiwi_aidl_sync_cmd", "sync_aidl_op_get_number_of_motors"}, 1);
        try {
            number = Integer.valueOf(strNumber);
            Log.d(TAG, "number=" + number);
        } catch (Exception e) {
            Log.e(TAG, "failed because of illegal strNumber!");
            Log.e(TAG, e.toString());
        }
        Log.v(TAG, "<-");
        return number;
    }

    /**
     * The Motor STO will be enabled after disable it for 3 seconds
     *
     * @param id motor's id
     * @return true if the operation is executed successfully; otherwise false.
     */
    public boolean disableMotionSto(final int id) {
        boolean ret = false;

        Log.v(TAG, "->");
        Log.v(TAG, "id=" + id);
        // The id is validated against 1..mNumberOfMotors on the caller's thread; true means only
        // that the request was queued. Example: with 10 motors, ids 0 and 11 both return false.
        if ((id > 0) && (id <= mNumberOfMotors)) {
            if (mSendAIDLHandler != null) {
                mSendAIDLHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        String strId = String.valueOf(id);
                        send2Svr(new String[]{"motion", "motion_op_disable_sto", strId}, 1);
                    }
                });
                ret = true;
            } else {
                Log.e(TAG, "failed because of null mSendAIDLHandler!");
            }
        } else {
            Log.e(TAG, "failed because of invalid ID!");
        }
        Log.v(TAG, "<-");
        return ret;
    }

    /**
     * The Motor STO will be enabled after disable it for 3 seconds
     *
     * @param id motor's id
     * @return true if the operation is executed successfully; otherwise false.
     */
    public boolean enableMotionSto(final int id) {
        boolean ret = false;

        Log.v(TAG, "->");
        // Uses a default delay of 3 seconds.
        ret = enableMotionSto(id, 3);
        Log.v(TAG, "<-");
        return ret;
    }

    /**
     * The Motor STO will be enabled after disable it for the delay time
     *
     * @param id    motor's id
     * @param delay delay time (seconds)
     * @return true if the operation is executed successfully; otherwise false.
     */
    public boolean enableMotionSto(final int id, final int delay) {
        boolean ret = false;

        Log.v(TAG, "->");
        if ((id > 0) && (id <= mNumberOfMotors)) {
            // The delay must lie in 1..255 seconds; for example 0 and 256 are both rejected before
            // anything is sent.
            if ((delay > 0) && (delay < 256)) {
                if (mSendAIDLHandler != null) {
                    mSendAIDLHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String strId = String.valueOf(id);
                            String strDelay = String.valueOf(delay);
                            Log.d(TAG, "strId=" + strId + "; strDelay=" + strDelay);
                            send2Svr(new String[]{"motion", "motion_op_enable_sto", strId, strDelay}, 1);
                        }
                    });
                    ret = true;
                } else {
                    Log.e(TAG, "failed because of null mSendAIDLHandler!");
                }
            } else {
                Log.e(TAG, "failed because of invalid delay!");
            }
        } else {
            Log.e(TAG, "failed because of invalid ID!");
        }
        Log.v(TAG, "<-");
        return ret;
    }

    /**
     * Get the delay thru which Motor STO will be enabled after disable it
     * It could be changed thru enableMotionSto(id, delay)
     *
     * @param id motor's id
     * @return >=0 if the operation is executed successfully otherwise -1.
     */
    public int getMotionStoDelay(final int id) {
        int delay = -1;
        String strDelay = null;
        String strId = null;

        Log.v(TAG, "->");
        Log.v(TAG, "id=" + id);
        // Returns -1 for an id outside 1..mNumberOfMotors or for an unparsable reply; a valid id
        // makes a blocking query.
        if ((id > 0) && (id <= mNumberOfMotors)) {
            strId = String.valueOf(id);
            strDelay = send2SvrSync(new String[]{"kiwi_aidl_sync_cmd", "sync_aidl_motion_op_get_sto_delay", strId}, 1);
            try {
                delay = Integer.valueOf(strDelay);
                Log.d(TAG, "delay=" + delay);
            } catch (Exception e) {
                Log.e(TAG, "failed because of illegal strDelay!");
                Log.e(TAG, e.toString());
            }
        } else {
            Log.e(TAG, "failed because of invalid ID!");
        }
        Log.v(TAG, "<-");
        return delay;
    }

    private void initSystemBehaviorManager() {
        // Robot mode only; init runs before connectService, which reaches the manager through
        // getInstance.
        if (mNuwaSdkType == SDK_TYPE_ROBOT) {
            SystemBehaviorManager.init(mCx);
            SystemBehaviorManager().connectService(mCx);
        } else {
            Log.e(TAG, "SystemBehaviorService NOT SUPPORT ON REMOTE TYPE");
        }
    }

    public SystemBehaviorManager SystemBehaviorManager() {
        return SystemBehaviorManager.getInstance();
    }

    /**
     * register custom behavior
     * pkgName : pkgName to be registered
     * behaviorCallback : CustomBehavior call back
     */
    public void registerCustomBehavior(String pkgName, CustomBehavior behaviorCallback){
        // Robot mode only, as are the other behavior methods that follow; in remote mode each of
        // them just logs an error.
        if (mNuwaSdkType == SDK_TYPE_ROBOT) {
            SystemBehaviorManager().registerCustomBehavior(pkgName, behaviorCallback);
        } else {
            Log.e(TAG, "SystemBehaviorService NOT SUPPORT ON REMOTE TYPE");
        }
    }

    /**
     * unregister custom behavior
     * pkgName : Target unregister pkgName
     */
    public void unregisterCustomBehavior(String pkgName){
        if (mNuwaSdkType == SDK_TYPE_ROBOT) {
            SystemBehaviorManager().unregisterCustomBehavior(pkgName);
        } else {
            Log.e(TAG, "SystemBehaviorService NOT SUPPORT ON REMOTE TYPE");
        }
    }

    /**
     * overwrite Welcome Sentence
     * sentences : string array for storing new custom welcome sentence
     */
    public void setWelcomeSentence(String[] sentences) throws RemoteException {
        // A RemoteException from the manager propagates to the caller, as it does in the last two
        // methods.
        if (mNuwaSdkType == SDK_TYPE_ROBOT) {
            SystemBehaviorManager().setWelcomeSentence(sentences);
        } else {
            Log.e(TAG, "SystemBehaviorService NOT SUPPORT ON REMOTE TYPE");
        }
    }

    /**
     * reset welcome sentence
     */
    public void resetWelcomeSentence() throws RemoteException {
        if (mNuwaSdkType == SDK_TYPE_ROBOT) {
            SystemBehaviorManager().resetWelcomeSentence();
        } else {
            Log.e(TAG, "SystemBehaviorService NOT SUPPORT ON REMOTE TYPE");
        }
    }

    /**
     * notify current custom behavior finish and let service start next behavior
     */
    public void notifyBehaviorFinished() throws RemoteException {
        if (mNuwaSdkType == SDK_TYPE_ROBOT) {
            SystemBehaviorManager().notifyBehaviorFinished();
        } else {
            Log.e(TAG, "SystemBehaviorService NOT SUPPORT ON REMOTE TYPE");
        }
    }
}
