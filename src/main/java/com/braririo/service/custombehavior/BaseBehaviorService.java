package com.braririo.service.custombehavior;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.braririo.service.custombehavior.utils.CustomBehaviorConstants;

/**
 * Abstract foreground service that binds to the system behavior service and registers a
 * subclass-supplied CustomBehavior under the app's package name. onStartCommand puts the service
 * in the foreground and binds. onServiceConnected stores the proxy and runs initialize, which
 * creates the behavior, registers it and then calls onInitialize. onDestroy unregisters and
 * unbinds. The protected forwarding methods dereference the proxy, so they work only after a
 * connection, for example from onInitialize.
 */
public abstract class BaseBehaviorService extends Service {
    private static final String TAG = "BaseBehavior";

    /**
     * This becomes true only when onServiceConnected runs, not when bindService is called.
     */
    private boolean mBound = false;
    protected ISystemBehaviorManager mSystemBehaviorManager;
    protected CustomBehavior mCustomBehavior;
    /**
     * The process id doubles as the foreground notification id. startForeground needs a non-zero
     * id, and an app process id is never zero.
     */
    private final int PID = android.os.Process.myPid();

    /**
     * The channel is created only on API 26 and above.
     */
    public final static String CHANNEL_ID = "BaseBehaviorForegroundServiceChannel";

    /**
     * This runs after the behavior has been registered, so the forwarding methods can be used from
     * here.
     */
    protected abstract void onInitialize();

    /**
     * This is called on each connection. The returned object is what gets registered, and later
     * unregistered in onDestroy.
     */
    protected abstract CustomBehavior createCustomBehavior();

    protected ISystemBehaviorManager getSystemBehaviorManager() {
        return mSystemBehaviorManager;
    }

    /**
     * This throws NullPointerException before the first connection, because the proxy is set only
     * in onServiceConnected.
     */
    protected void setWelcomeSentence(String[] sentences) throws RemoteException {
        mSystemBehaviorManager.setWelcomeSentence(sentences);
    }

    protected void resetWelcomeSentence() throws RemoteException {
        mSystemBehaviorManager.resetWelcomeSentence();
    }
    protected void notifyBehaviorFinished() throws RemoteException {
        mSystemBehaviorManager.notifyBehaviorFinished();
    }
    protected void requestBehaviorFocus(OnBehaviorFocusChangeListener listener) throws RemoteException {
        mSystemBehaviorManager.requestBehaviorFocus(listener);
    }
    protected void abandonBehaviorFocus(OnBehaviorFocusChangeListener listener) throws RemoteException {
        mSystemBehaviorManager.abandonBehaviorFocus(listener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super supplies the default restart mode. Foreground is requested on every start, but
        // binding is skipped once a connection has been reported.
        int ret =  super.onStartCommand(intent, flags, startId);
        startForeground(PID, getNotification());
        if (!mBound) {
            attemptToBindService();
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The manager is null when the service never connected or its binding died
            if (mSystemBehaviorManager != null) {
                mSystemBehaviorManager.unregister(getApplication().getPackageName(), mCustomBehavior);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        try {
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            // onBindingDied has already unbound this connection.
            e.printStackTrace();
        }
        mBound = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients cannot bind to this service; it runs only through start commands.
        throw new UnsupportedOperationException("NOT ALLOW BIND NOW");
    }

    private void attemptToBindService() {
        Intent intent = new Intent();
        intent.setClassName(CustomBehaviorConstants.SYSTEMPET_SERVICE_PACKAGE, CustomBehaviorConstants.SYSTEMPET_SERVICE_CLASS);
        // BIND_AUTO_CREATE starts the system service if it is not already running.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * From API 26 the notification is posted on its own channel.
     */
    private Notification getNotification() {
        Notification notification = null;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String CHANNEL_NAME = "Foreground Service Channel";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(false);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Creating a channel that already exists with the same id does not create a second
            // one, so repeating this on every start is allowed.
            notificationManager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(this, CHANNEL_ID)
                    .setShowWhen(false)
                    .setContentText("RemoteSDKService Running")
                    .setAutoCancel(false)
                    .setTicker("Nature")
                    .setWhen(System.currentTimeMillis())
                    .getNotification();

        } else {
            // Before API 26 the builder takes no channel.
            notification = new Notification.Builder(this)
                    .setShowWhen(false)
                    .setContentText("RemoteSDKService Running")
                    .setAutoCancel(false)
                    .getNotification();
        }
        return notification;
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.e(TAG, "service connected");
            mSystemBehaviorManager = ISystemBehaviorManager.Stub.asInterface(service);
            // mBound is set before initialize, so a register failure still counts as bound and
            // later starts do not bind again.
            mBound = true;
            if (mSystemBehaviorManager != null) {
                try {
                    // If register throws, onInitialize is skipped, but mCustomBehavior is already
                    // set, so onDestroy still tries to unregister it.
                    initialize();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.e(TAG, "service disconnected");
            // The proxy is kept here. Android may reconnect and call onServiceConnected again,
            // which registers a fresh behavior.
            mBound = false;
        }

        public void onBindingDied(ComponentName className) {
            Log.d(TAG, "service onBindingDied(): mBound = " + mBound);
            // Clearing the proxy makes onDestroy skip unregister. Its later unbindService then
            // throws IllegalArgumentException, which onDestroy catches.
            if (mBound) {
                unbindService(BaseBehaviorService.this.mServiceConnection);
                mBound = false;
                mSystemBehaviorManager = null;
            }
        }
    };

    private void initialize() throws RemoteException {
        // The behavior must exist before register, and onInitialize must follow register so that
        // subclasses see a registered state.
        mCustomBehavior = createCustomBehavior();
        mSystemBehaviorManager.register(getApplication().getPackageName(), mCustomBehavior);
        onInitialize();
    }
}
