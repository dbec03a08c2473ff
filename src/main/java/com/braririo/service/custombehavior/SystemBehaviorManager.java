package com.braririo.service.custombehavior;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.braririo.service.custombehavior.utils.CustomBehaviorConstants;

/**
 * Client-side helper that binds to the system behavior service and registers a CustomBehavior
 * through it. The first instance constructed, or created by init, is kept in sRunningManager for
 * getInstance. The proxy is static, so all instances share it. Call connectService first, then
 * wait for isServiceConnected or the callback before registering or calling the forwarding
 * methods, since the proxy is null until then. release unbinds, unregisters and clears the
 * statics.
 */
public class SystemBehaviorManager {
    private static final String TAG = "SystemBehaviorManager";
    public static final int BEHAVIOR_FOCUS_LOSS = 0;
    public static final int BEHAVIOR_FOCUS_GAIN = 1;
    /**
     * This holds the first manager created. getInstance returns it until release sets it to null.
     */
    private static SystemBehaviorManager sRunningManager;
    /**
     * The proxy is static, so it outlives the instance that bound it until release clears it.
     */
    private static ISystemBehaviorManager mSystemBehaviorManager;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private BehaviorServiceConnectionCallback mBehaviorServiceCallback;
    ServiceConnection mServiceConnection;

    private String mPkgName;
    private CustomBehavior mCustomBehavior;
    private boolean isServiceConnected = false;
    Context mContext;

    public SystemBehaviorManager(Context context) {
        mContext = context;
        if (context instanceof Activity) {
            // The check only logs; construction still goes ahead with an Activity.
            Log.e(TAG, "[WARNING] NUWA CustomBehavior NOT SUPPORT ON Activity, please create Service to implement CustomBehavior");
        }
        // Register this instance as the running manager without constructing another one
        if (sRunningManager == null) {
            // Later instances never replace it, so getInstance keeps returning the first one.
            sRunningManager = this;
        }
    }

    public SystemBehaviorManager(Context context, BehaviorServiceConnectionCallback callback) {
        mContext = context;
        if (context instanceof Activity) {
            Log.e(TAG, "[WARNING] NUWA CustomBehavior NOT SUPPORT ON Activity, please create Service to implement CustomBehavior");
        }
        // This is the only constructor that sets a connection callback; with the other
        // constructor, connection events go unreported.
        mBehaviorServiceCallback = callback;
        if (sRunningManager == null) {
            sRunningManager = this;
        }
    }

    /**
     * This returns null before any construction or init, and again after release.
     */
    public static SystemBehaviorManager getInstance() {
        return sRunningManager;
    }

    /**
     * Unbinds, unregisters through the still-set proxy, then clears the statics. If never
     * connected, there is nothing to unregister.
     */
    public void release() {
        unbindService(mContext);
        unregisterCustomBehavior(mPkgName);
        // unregisterCustomBehavior must run before this, while the proxy is still set; once it is
        // null, unregister is skipped.
        sRunningManager = null;
        mSystemBehaviorManager = null;
        mBehaviorServiceCallback = null;
    }

    /**
     * Init Behavior Manager
     */
    public static SystemBehaviorManager init(Context context) {
        // An existing manager is returned unchanged, and the new context is ignored.
        if (sRunningManager == null) {
            sRunningManager = new SystemBehaviorManager(context);
        }
        return sRunningManager;
    }

    public void connectService(Context context) {
        // The first call creates the ServiceConnection; later calls bind it again, so one unbind
        // in release() frees it, on the context that bound it.
        if (mServiceConnection == null) {
            initServiceConnect();
        }
        mContext = context;
        bindService(context);
    }

    public boolean isServiceConnected() {
        return isServiceConnected;
    }

    public void setWelcomeSentence(String[] sentences) throws RemoteException {
        mSystemBehaviorManager.setWelcomeSentence(sentences);
    }

    public void resetWelcomeSentence() throws RemoteException {
        mSystemBehaviorManager.resetWelcomeSentence();
    }

    public void notifyBehaviorFinished() throws RemoteException {
        mSystemBehaviorManager.notifyBehaviorFinished();
    }

    /**
     * Register callback.
     */
    public void registerCustomBehavior(String pkgName, CustomBehavior behaviorCallback) {
        // The proxy must already be connected. Only RemoteException is caught, so a null proxy
        // throws NullPointerException to the caller.
        Log.d("FaceControlManager", "registerFaceControlService");
        this.mPkgName = pkgName;
        this.mCustomBehavior = behaviorCallback;
        try {
            mSystemBehaviorManager.register(mPkgName, mCustomBehavior);
        } catch (RemoteException e) {
            Log.d(TAG, "register callback exception " + e);
        }

    }

    /**
     * Unregister callback.
     */
    public void unregisterCustomBehavior(String pkgName) {
        try {
            // Unregister is skipped while the proxy is null. mCustomBehavior is cleared either
            // way, unless unregister throws first.
            if (mSystemBehaviorManager != null)
                mSystemBehaviorManager.unregister(mPkgName, mCustomBehavior);
            mCustomBehavior = null;
        }catch (RemoteException e){
            e.printStackTrace();
        }
    }

    private void bindService(Context context) {
        Intent intent = new Intent();
        intent.setClassName(CustomBehaviorConstants.SYSTEMPET_SERVICE_PACKAGE, CustomBehaviorConstants.SYSTEMPET_SERVICE_CLASS);
        // BIND_AUTO_CREATE starts the system service if it is not already running.
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindService(Context context) {
        if (mServiceConnection != null) {
            // The flag is cleared here, because unbindService does not trigger
            // onServiceDisconnected.
            isServiceConnected = false;
            context.unbindService(mServiceConnection);
        }
    }

    private void initServiceConnect() {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d("SystemBehavior", "onServiceConnected");
                // This writes the shared static proxy, so every instance sees the new connection.
                mSystemBehaviorManager = ISystemBehaviorManager.Stub.asInterface(service);
                isServiceConnected = true;
                // The callback fires only when it was given to the constructor and the binder
                // converted to a proxy.
                if (mSystemBehaviorManager != null && mBehaviorServiceCallback != null) {
                    mBehaviorServiceCallback.onServiceConnected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d("FaceControlManager", "onServiceDisconnected: " + name);
                // The proxy is left set, so Android can reconnect and call onServiceConnected
                // again without a new bind.
                isServiceConnected = false;
                if (mSystemBehaviorManager != null && mBehaviorServiceCallback != null) {
                    mBehaviorServiceCallback.onServiceDisconnected();
                }

            }
        };
    }

}
