/*
 * Starts and binds a service in another package, then forwards face, motion, speech, effect and
 * decoration requests to it through its AIDL proxy. init creates one process-wide instance and
 * records per-process connection listeners in a static map. registerFaceControlService posts a
 * start request to the main thread, creates the ServiceConnection if needed, and binds. On
 * connect, the proxy is stored, every registered listener is told, and any saved callback is
 * handed to the service under the saved process name. Each forwarding method does nothing while
 * the proxy is null, so calls made before connecting or after unbinding are dropped, and the
 * getters then return null.
 */
package com.braririo.service.facecontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.braririo.service.facecontrol.achievement.Achievement;
import com.braririo.service.facecontrol.utils.CommonDefines;
import com.braririo.service.facecontrol.utils.ServiceConnectListener;

import java.util.HashMap;
import java.util.List;

public class FaceControlManager {
    private final static String TAG = "FaceControlManager";
    /**
     * Binder proxy to the service. It is null until onServiceConnected runs and null again after a
     * disconnect or unbindService, and every forwarding method checks it first.
     */
    IFaceControlService mFaceControlAIDL;
    /**
     * The same object is passed to bindService and unbindService. It is null when this instance
     * holds no binding, and initServiceConnect creates it lazily.
     */
    ServiceConnection mServiceConnection;
    /**
     * Bound to the main looper, so the start request posted by startService runs on the main
     * thread whatever thread the caller is on.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Handed to the service on connect and by setCallback. onServiceConnected also uses it as the
     * lock object while registering it.
     */
    IFaceControlCallBack mFaceControlCallBack;
    /**
     * Set only by init. getInstance returns null until init has been called once.
     */
    private static FaceControlManager sRunningManager = null;
    Context mContext;
    /**
     * Set by registerFaceControlService and sent with the callback to the service. setCallback
     * ignores calls while it is still null.
     */
    String mProcessName;

    private static ServiceConnectListener mServiceConnectListener;


    /**
     * Only stores the context and binds nothing. An instance made directly here is not the one
     * getInstance returns.
     */
    public FaceControlManager(Context context) {
        this.mContext = context;

    }

    public static FaceControlManager getInstance() {
        return sRunningManager;
    }

    /**
     * Creates the singleton only on the first call; later calls keep the first Context and only
     * add the listener. A null listener is not stored, and a listener under an existing
     * processName replaces the old one.
     */
    public static FaceControlManager init(Context context,String processName,ServiceConnectListener listener){
        if (sRunningManager == null) {
            sRunningManager = new FaceControlManager(context);
        }
        if(listener != null){
            sServiceConnectListeners.put(processName,listener);
        }
        return sRunningManager;
    }
    /**
     * Stores the callback only after a process name has been registered. If the proxy exists, it
     * is pushed to the service at once; otherwise onServiceConnected pushes it later. On a
     * RemoteException the stored callback stays set locally.
     */
    public void setCallback(IFaceControlCallBack callback){
        if(mProcessName != null) {
            mFaceControlCallBack = callback;
            try {
                if(mFaceControlAIDL!=null)
                    mFaceControlAIDL.setCallback(mProcessName, mFaceControlCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The name and callback are saved before binding because onServiceConnected reads both. The
     * start request is only posted, so when this runs on the main thread bindService is called
     * before the start actually happens. BIND_AUTO_CREATE creates the service for the binding
     * either way.
     */
    public void registerFaceControlService(String processName,IFaceControlCallBack callback) {
        Log.d(TAG, "registerFaceControlService");
        mProcessName = processName;
        mFaceControlCallBack = callback;
        startService(mContext);
        // A connection that is still bound is bound again, not replaced, so one unbind frees it.
        if (mServiceConnection == null) {
            initServiceConnect();
        }
        bindService(mContext);
    }

    /**
     * Passes a null callback, which also clears any callback stored earlier, so onServiceConnected
     * will register none.
     */
    public void registerFaceControlService(String processName) {
        registerFaceControlService(processName,null);
    }


    /**
     * Unbinds even before the service has connected, and does nothing once unbound. If
     * removeCallback throws, the unbind is skipped too. The static listener map is not changed
     * here; use removeServiceConnectCallback.
     */
    public void unRegisterFaceControlService(String processName) {
        try {
            if (mFaceControlAIDL != null) {
                // Uses the given processName, which need not equal the name saved by
                // registerFaceControlService.
                mFaceControlAIDL.removeCallback(processName);
            }
            unbindService(mContext);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds the connection whose two callbacks keep mFaceControlAIDL and isServiceConnected in
     * step and notify the listeners.
     */
    private void initServiceConnect() {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "onServiceConnected");
                mFaceControlAIDL = IFaceControlService.Stub.asInterface(service);
                isServiceConnected = true;

                // Notifies listeners from every init call, not only the one for mProcessName.
                // HashMap order is unspecified, so the call order among processes is too.
                for (String process : sServiceConnectListeners.keySet()) {
                    sServiceConnectListeners.get(process).onConnectChanged(name,true);
                }
                try {
                    if(mFaceControlCallBack != null){
                        synchronized (mFaceControlCallBack){
                            Log.d(TAG, "+++mFaceControlCallBack != null+++ ");
                            mFaceControlAIDL.setCallback(mProcessName, mFaceControlCallBack);
                        }
                    }
                } catch (RemoteException e) {
                    Log.e(TAG,"RemoteException : " + e.getMessage());
                    e.printStackTrace();
                } catch (SecurityException e){
                    Log.e(TAG,"SecurityException : " + e.getMessage());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "onServiceDisconnected: " + name);
                // The proxy is cleared so forwarding calls become no-ops. The ServiceConnection is
                // kept and stays bound, so if the system reconnects, onServiceConnected runs again
                // and re-registers the callback.
                mFaceControlAIDL = null;
                isServiceConnected = false;
                for (String process : sServiceConnectListeners.keySet()) {
                    sServiceConnectListeners.get(process).onConnectChanged(name,false);
                }
            }

        };
    }

    /**
     * Keyed by processName with one listener per key, and shared by all instances. Entries leave
     * only through removeServiceConnectCallback; unRegisterFaceControlService does not touch it.
     */
    private static final HashMap<String,ServiceConnectListener> sServiceConnectListeners = new HashMap<>();

    /**
     * Uses an explicit intent with the package and class from CommonDefines. On API 26 and later,
     * startForegroundService obliges the started service to call startForeground soon after;
     * earlier versions use startService.
     */
    public void startService(Context context) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClassName(CommonDefines.FACE_RECEIVER_SERVICE_PACKAGE_NAME, CommonDefines.FACE_RECEIVER_SERVICE_CLASS_NAME);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent);
                } else {
                    context.startService(intent);
                }
            }
        });
    }

    /**
     * mServiceConnection must already exist, as registerFaceControlService ensures by calling
     * initServiceConnect first. Rebinding with the same connection object reuses it rather than
     * adding a second binding.
     */
    public void bindService(Context context) {
        Intent intent = new Intent();
        intent.setClassName(CommonDefines.FACE_RECEIVER_SERVICE_PACKAGE_NAME, CommonDefines.FACE_RECEIVER_SERVICE_CLASS_NAME);
        context.bindService(intent, mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * Clears the flag and proxy here because an explicit unbind does not trigger
     * onServiceDisconnected. Dropping the connection makes the next register build a fresh one. A
     * second call does nothing.
     */
    public void unbindService(Context context) {
            if (mServiceConnection != null) {
                isServiceConnected = false;
                context.unbindService(mServiceConnection);
                mFaceControlAIDL = null;
                mServiceConnection = null;
            }
    }

    public  void mouthEmotionOn(long moveSpeed,int emotionType){
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.mouthEmotionOn(moveSpeed,emotionType);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the name to the service's playUnityFace, the same remote call as
     * playUnityFace(String).
     */
    public void playFaceAnimation(String animationName) {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.playUnityFace(animationName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void playFaceAnimationDefault() {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.playUnityFaceDefault();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public void playUnityFace(String animationName) {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.playUnityFace(animationName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * The numeric id goes to the service's playFaceAnimation, while both String variants go to
     * playUnityFace.
     */
    public void playUnityFace(int id) {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.playFaceAnimation(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * The listener is passed straight to the service. While the proxy is null the request is
     * dropped, so the listener is never called.
     */
    public void playTTSmotion(String speakString,String fstName,String animName,int emotionType,int motionMode,int faceMode, IonCompleteListener listener) {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.playTTSmotion(speakString,fstName,animName,emotionType,motionMode, faceMode,listener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void pauseTTSmotion() {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.pauseTTSmotion();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void resumeTTSmotion() {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.resumeTTSmotion();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setVoiceListenUnityStatus(int voiceListenStatus) {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.setVoiceListenUnityStatus(voiceListenStatus);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }



    /**
     * Takes the process name explicitly instead of using mProcessName. As with the other
     * listener-taking calls, nothing is spoken and the listener is never called while
     * disconnected.
     */
    public void speakTTS(String processName,String talk, IFaceControlTTSListener listener){
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.speakTTS(processName,talk,listener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }


    public void showFace(){
        showFace(false);
    }

    /**
     * true selects the service's showFace_3rd and false its showFace. The no-argument overload
     * passes false.
     */
    public void showFace(boolean isCheckUnityAlive) {
        try {
            if(mFaceControlAIDL!=null){
                if(isCheckUnityAlive){
                    mFaceControlAIDL.showFace_3rd();
                }else{
                    mFaceControlAIDL.showFace();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void hideFace() {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.hideFace();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setVisibility(boolean isVisible){
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.setVisibility(isVisible);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    public void setVisibilityToDefault() {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.setVisibilityToDefault();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener, speech text and display duration all go to the service. When not connected,
     * none of them takes effect and the listener never fires.
     */
    public void showIdentityResult(String imgPath, String chtString, String engString, long showDuring, String speakString, IonCompleteListener listener) {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.showIdentityResult(imgPath,chtString,engString,showDuring,speakString,listener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void showMedia(String type, String uri,String speak, String speakTiming, IonCompleteListener listener) {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.showMedia(type, uri,speak,speakTiming, listener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * The achievement image is given as a file path, unlike showAchievementRes, which passes a
     * resource id. Both also pass the gif resource and both durations.
     */
    public void showAchievementFile(int gifResId,long showDuring,String imgFilePath,long achvShowDuring, Achievement achievement ,String speakString) {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.showAchievementFile(gifResId,showDuring, imgFilePath,achvShowDuring,achievement,speakString);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    public void showAchievementRes(int gifResId,long showDuring,int achvId,long achvShowDuring, Achievement achievement ,String speakString) {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.showAchievementRes(gifResId,showDuring, achvId,achvShowDuring,achievement,speakString);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * json is forwarded unparsed, so its format is checked only by the service.
     */
    public void playMotion(String json,IonCompleteListener listener) {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.playMotion(json,listener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    public void playVideoMotion(String fileName, IonCompleteListener listener) {
        try {
            if (mFaceControlAIDL != null) {
                mFaceControlAIDL.playVideoMotion(fileName, listener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void stopMotion() {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.stopMotion();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void resumeMotion() {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.resumeMotion();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void mouthOn(long speed) {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.mouthOn(speed);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public void mouthOff() {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.mouthOff();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void changeWindowSizeAndPosition(int x, int y, int w, int h) {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.changeWindowSizeAndPosition(x, y, w, h);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void openEffect(String id) {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.openEffect(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void closeEffect() {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.closeEffect();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends closeEffect to the service, the same remote call as closeEffect().
     */
    public void removeAllDecorations() {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.closeEffect();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    public void removeDecoration(String name) {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.removeDecoration(name);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    public void setAutoIdleAnimState(boolean state) {
        try {
            if(mFaceControlAIDL!=null){
                mFaceControlAIDL.setAutoIdleAnimState(state);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when not connected and on a RemoteException, so callers cannot tell those
     * cases from a null list returned by the service.
     */
    public List<String> getAddDecorationList() {
        try {
           if(mFaceControlAIDL == null){
               return null;
           }
           return mFaceControlAIDL.getAddDecorationList();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * As with getAddDecorationList, null stands for not connected, a failed call, or a null answer
     * from the service.
     */
    public String getCurrectEffectId() {
        try {
            if(mFaceControlAIDL == null){
                return null;
            }
            return mFaceControlAIDL.getCurrectEffectId();
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True only between onServiceConnected and the next disconnect or unbindService.
     */
    public boolean isServiceConnected() {
        return isServiceConnected;
    }

    private boolean isServiceConnected = false;

    /**
     * Removes only the listener entry. The binding and the callback registered with the service
     * are unaffected.
     */
    public void removeServiceConnectCallback(String processName) {
        if(sServiceConnectListeners.containsKey(processName)){
            sServiceConnectListeners.remove(processName);
        }
    }
}
