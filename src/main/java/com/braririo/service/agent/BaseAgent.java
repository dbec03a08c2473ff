/*
 * Binds to the service component named by PKG and CLS, registers an AIDL callback once connected,
 * and relays string-tuple commands to the service and its events back to a user Callback. The
 * constructor binds and then registers a package-change receiver. onServiceConnected stores the
 * proxy, registers mCallback and sends either an sdk_auth or an active command. Events coming in
 * through mCallback pass through send2User, which records mId from the active reply before
 * forwarding them. A disconnect marks the service crashed and calls handleServiceCrash, and the
 * next connection calls handleServiceRcovery; release unregisters the receiver, sends idle and
 * unbinds.
 */
package com.braririo.service.agent;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.braririo.service.IClientId;
import com.braririo.service.IKiwiService;
import com.braririo.service.sdk.BuildConfig;
import com.braririo.utils.HttpHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * Nuwa SDK client
 */
public abstract class BaseAgent {
    static final String TAG = "xxx_BaseAgent";
    public static final String PKG = "com.braririo.service";
    public static final String CLS = "com.braririo.service.KiwiService";
    /**** Variables ****/
    IKiwiService mService = null;
    /**
     * Used for binding, receiver registration and the package lookups behind the auth fingerprint.
     */
    Context mCx = null;
    Callback mUserCallback = null;

    /**
     * Makes bind a no-op while true; PackageReceiver clears it to force a rebind, and release
     * clears it after unbinding.
     */
    boolean mIsBound = false;
    public String mId = null; // set from the service's "active" event

    /**
     * Set by onServiceDisconnected and cleared by the next onServiceConnected, so
     * handleServiceRcovery runs once for each disconnect.
     */
    boolean mIsKiwiCrashed = false;
    BroadcastReceiver mInstallReceiver;
    private HttpHelper mHttp;

    /**
     * status callback
     */
    public interface Callback {
        /**
         * tv is a command or event tuple such as {"service","idle"}; data may be null.
         */
        public void handleEvent(String[] tv, byte[] data);
    }


    /**
     * Implement by Sub-class
     */
    protected abstract void handleServiceCrash();

    protected abstract void handleServiceRcovery();

    /**
     * When DEV_APP_AUTH is set this throws before binding, so no connection or receiver is left
     * behind; mClientId is assigned first because bind reads getCallerId from it.
     */
    public BaseAgent(Context context, IClientId clientID) {
        Log.d(TAG, "Config.DEV_AUTH:" + BuildConfig.DEV_AUTH);
        Log.d(TAG, "Config.DEV_APP_AUTH:" + BuildConfig.DEV_APP_AUTH);
        mCx = context;
        mClientId = clientID;
        if (BuildConfig.DEV_APP_AUTH) {
            throw new RuntimeException("The version of SDK is Only for 3rd party developer!");
        } else {// default
            bind(PKG, CLS);
        }
        pkgMonitor();
    }

    /**
     * Always throws after storing the context and client id; nothing is bound or registered.
     */
    public BaseAgent(Context context, IClientId clientID, String clientID2, String appID) {
        Log.d(TAG, "Config.DEV_AUTH:" + BuildConfig.DEV_AUTH);
        Log.d(TAG, "Config.DEV_APP_AUTH:" + BuildConfig.DEV_APP_AUTH);
        Log.d(TAG, "!!! please not use the constructor !!!");
        mCx = context;
        mClientId = clientID;

        throw new RuntimeException("The version of SDK is Only for 3rd party developer!");
    }

    private BaseAgent(Context context, IClientId clientID, Callback callback) {
        mCx = context;
        mUserCallback = callback;
        mClientId = clientID;
        bind(PKG, CLS);
        pkgMonitor();
    }

    /**
     * Same as the default path but binds to a caller-chosen package and class instead of PKG/CLS.
     */
    private BaseAgent(Context context, IClientId clientID, Callback callback, String pkg, String cls) {
        mCx = context;
        mUserCallback = callback;
        mClientId = clientID;
        bind(pkg, cls);
        pkgMonitor();
    }

    public Context getContext() {
        return mCx;
    }

    public void setCallback(Callback cb) {
        mUserCallback = cb;
    }

    void pkgMonitor() {
        // Unregisters the previous receiver so repeated calls never leave two receivers
        // registered.
        if (mInstallReceiver != null) {
            mCx.unregisterReceiver(mInstallReceiver);
        }
        IntentFilter filter = new IntentFilter();
        // 接收安装广播
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // 接收卸载广播
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // 接收替换广播
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);

        // Package broadcasts carry package: URIs, and an IntentFilter without a data scheme would
        // not match them.
        filter.addDataScheme("package");
        mInstallReceiver = new PackageReceiver();
        mCx.registerReceiver(mInstallReceiver, filter);
    }

    /**
     * Bind to the Kiwi Service
     */
    boolean bind(String pkg, String cls) {
        Log.d(TAG, "+bind:" + mIsBound);
        // An early return keeps a second bindService call off an existing connection; callers that
        // need a fresh bind clear mIsBound first.
        if (mIsBound) {
            return true;
        }

        Intent intent = new Intent();
        intent.setClassName(pkg, cls);
        intent.putExtra("caller", mClientId.getCallerId());
        // bindService only starts the connection; mService stays null until onServiceConnected
        // runs later, so commands sent right after binding are dropped.
        mIsBound = mCx.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        if (!mIsBound) {
            Log.d(TAG, "bindService: isBound=" + mIsBound + " " + pkg + "/" + cls);
        }
        Log.d(TAG, "-bind:" + mIsBound);
        return mIsBound;
    }

    /**
     * Disconnect Kiwi service
     */
    public void release() {
        Log.d(TAG, "+release:" + mIsBound);
        // The idle command goes out before unregistering the callback and unbinding, while the
        // service can still receive it; the user callback gets the same idle event locally.
        mCx.unregisterReceiver(mInstallReceiver);
        send2Svr(new String[]{"service", "idle", "id", mId}, 99);
        if (mUserCallback != null) {
            mUserCallback.handleEvent(new String[]{"service", "idle"}, null);
        }

        if (!mIsBound) {
            return;
        }

        // A failed unregisterCallback is only logged, so unbinding still happens.
        try {
            if (mService != null) {
                mService.unregisterCallback(mCallback, mClientId);
            }
        } catch (Exception e) {
            Log.e(TAG, "unregisterCallback", e);
        }
        mCx.unbindService(mConnection);
        mIsBound = false;
        Log.d(TAG, "-release:" + mIsBound);
    }

    /**
     * @param priority passed on to mService.cmd
     */
    public void send2Svr(String[] tv, int priority) {
        send2Svr(tv, null, priority);
    }

    /**
     * Returns the service's string reply, or null when not connected or when the remote call
     * fails.
     */
    public synchronized String send2SvrSync(String[] tv, int priority) {
        String ret = null;
        try {
            if (mService != null) {
                ret = mService.cmd2(tv, null, mClientId, priority, mCallback);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "cmd", e);
        }
        return ret;
    }

    /**
     * All send variants lock on the agent; with no connected service the command is dropped with
     * an error log.
     */
    public synchronized void send2Svr(String[] tv, byte[] data, int priority) {
        try {
            if (mService != null) {
                Log.d(TAG, "send2Svr: " + Arrays.toString(tv));
                mService.cmd(tv, data, mClientId, priority, mCallback);
            } else {
                Log.e(TAG, "error!, send2Svr mService=" + mService);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "error!", e);
        }
    }

    public synchronized void send2Svr(Intent intent) {
        try {
            if (mService != null) {
                mService.startActivity(mClientId, intent);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "cmd", e);
        }
    }

    /**
     * Empty hook that receives results from mCallback.onActivityResult; subclasses override it to
     * handle them.
     */
    protected void send2User(int requestCode, int resultCode, Intent data) {

    }

    /**
     * proxy Svr event to User
     */
    public synchronized void send2User(String[] tv, byte[] data) {
        Log.d(TAG, "send2User:" + Arrays.toString(tv) + ", data=" + data);

        // Events starting with "service" need a second entry, and "service","active" events need
        // at least four; for example {"service","active","id","42"} sets mId to "42".
        if (tv[0].equals("service") && tv[1].equals("active") && tv[2].equals("id")) {
            mId = tv[3];
        }

        // proxy
        if (mUserCallback != null) {
            mUserCallback.handleEvent(tv, data);
        }
    }

    IClientId mClientId;

    /**
     * Binder callback passed to the service on register and with every cmd call; its own id field
     * is separate from mId.
     */
    private IKiwiAgentCallback mCallback = new IKiwiAgentCallback.Stub() {
        String id = null;

        public void idSet(String id) {
            this.id = id;
            android.util.Log.d(TAG, "id_set(" + this.id + ")");
        }

        public String idGet() {
            return id;
        }


        // Runs on a binder thread, which is why send2User is synchronized.
        public void receiveEvent(String[] tv, byte[] data) throws RemoteException {
            Log.d(TAG, "proxy Svr cmd:" + Arrays.toString(tv) + ", data=" + data);
            send2User(tv, data);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data)
                throws RemoteException {
            Log.d(TAG, "onActivityResult: requestCode:" + requestCode + ", resultCode:" + resultCode
                    + ", data:" + data + ", result:" + (data == null ? null : data.getStringExtra("app_result")));
            send2User(requestCode, resultCode, data);
        }
    };


    //android获取一个应用程序的keyhash
    private static String doFingerprint(byte[] certificateBytes, String algorithm) throws Exception {
        MessageDigest md = MessageDigest.getInstance(algorithm);
        md.update(certificateBytes);
        byte[] digest = md.digest();

        String toRet = "";
        for (int i = 0; i < digest.length; i++) {
            if (i != 0) toRet += ":";
            // Masking removes sign extension, so byte -1 becomes 255 and prints as "ff" rather
            // than "ffffffff".
            int b = digest[i] & 0xff;
            String hex = Integer.toHexString(b);
            if (hex.length() == 1) toRet += "0";
            toRet += hex;
        }
        return toRet;
    }

    /**
     * Fingerprints the first signing certificate of this app's own package; returns null if the
     * lookup or hashing fails.
     */
    private String getKeyHash(String hashStretagy) {
        String signature = null;
        try {
            PackageInfo info = mCx.getPackageManager().getPackageInfo(
                    mCx.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            String key = doFingerprint(info.signatures[0].toByteArray(), hashStretagy);
            Log.e(TAG, hashStretagy + ": " + key);
            signature = key;
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
        return signature;
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected: " + mCx.getPackageName()
                    + ", mIsKiwiCrashed:" + mIsKiwiCrashed);
            mService = IKiwiService.Stub.asInterface(service);
            try {
                if (mService != null) {
                    // Unregistering first keeps a reconnect from leaving mCallback registered
                    // twice.
                    mService.unregisterCallback(mCallback, mClientId);
                }
                mService.registerCallback(mCallback, mClientId);
            } catch (Exception e) {
                Log.e(TAG, "registerCallback", e);
            }

            if (mIsKiwiCrashed) {
                mIsKiwiCrashed = false;
                handleServiceRcovery();
            }
            // With DEV_AUTH this sends sdk_auth with the package name and upper-cased SHA1
            // certificate fingerprint; otherwise it sends active, whose reply sets mId in
            // send2User.
            if (BuildConfig.DEV_AUTH) {
                send2Svr(new String[]{"service", "sdk_auth", "id"
                        , mClientId.getCallerId()
                        , "clientId", "appId", mCx.getPackageName(), getKeyHash("SHA1").toUpperCase()
                }, null, 99);
            } else {
                send2Svr(new String[]{"service", "active", "id", mClientId.getCallerId(), mCx.getPackageName()}, 99);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected error!!!!!!!!!!!!!!!!!!!!!! wiki service crash !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            mIsKiwiCrashed = true;
            // handleServiceCrash runs while mService still holds the dead proxy; afterwards sends
            // are dropped until a reconnect, and mIsBound stays true.
            handleServiceCrash();
            mService = null;
        }
    };

    /**
     * Only a replacement of PKG triggers a rebind; clearing mIsBound first keeps bind from
     * returning early.
     */
    public class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) { //接收安装广播
                String packageName = intent.getData().getEncodedSchemeSpecificPart();
                Log.d(TAG, "安装了 :" + packageName);
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) { //接收卸载广播
                String packageName = intent.getData().getEncodedSchemeSpecificPart();
                Log.d(TAG, "卸载了 :" + packageName);
            } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) { //接收替换广播
                String packageName = intent.getData().getEncodedSchemeSpecificPart();
                Log.d(TAG, "重新安裝了 :" + packageName);
                if (packageName.equals(PKG)) {
                    Log.d(TAG, "重新bind Kiwi service");
                    mIsBound = false;
                    bind(PKG, CLS);
                }
            }
        }
    }


    /**
     * Runs checkAuth2 on a new thread and blocks the caller until that thread notifies the lock,
     * then returns mAuth rather than checkAuth2's result.
     */
    boolean _checkAuth2(final String sdkclientid, final String appid, final String pkg, final String sha1) {

        final Object lock = new Object();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    checkAuth2(sdkclientid, appid, pkg, sha1);
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // The notify sits in finally so the waiting caller also wakes when checkAuth2
                    // throws.
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            }
        }).start();

        synchronized (lock) {
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return mAuth;
    }

    boolean mAuth = false;

    // Returns the current mAuth flag; no check is performed here.
    boolean checkAuth2(String sdkclientid, String appid, String pkg, String sha1) {
        return mAuth;
    }

}
