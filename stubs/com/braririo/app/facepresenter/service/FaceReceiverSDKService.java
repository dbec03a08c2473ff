/*
 * Stand-in for the robot's face app (com.braririo.app.facepresenter, service
 * .service.FaceReceiverSDKService), another program on the robot. It keeps what it is told
 * (visibility, window, face, effect, decorations, listen status) and reports through the
 * registered callbacks what it would show: a motion starts and completes under its own name, and
 * the completion listener is called when a motion, media or overlay ends. It reports on a thread
 * of its own.
 */
package com.braririo.app.facepresenter.service;

import android.os.RemoteException;
import android.util.Log;

import com.braririo.service.facecontrol.IFaceControlCallBack;
import com.braririo.service.facecontrol.IFaceControlService;
import com.braririo.service.facecontrol.IFaceControlTTSListener;
import com.braririo.service.facecontrol.IonCompleteListener;
import com.braririo.service.facecontrol.achievement.Achievement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FaceReceiverSDKService extends IFaceControlService.Stub {
    private static final String TAG = "FaceReceiverSDKService";
    public static final String PACKAGE = "com.braririo.app.facepresenter";

    public final Map<String, IFaceControlCallBack> callbacks = new ConcurrentHashMap<>();
    private final ExecutorService mEvents = Executors.newSingleThreadExecutor();
    public volatile Boolean visible;
    public volatile String face;
    public volatile String window;
    public volatile String effectId;
    public volatile int listenStatus;
    public volatile String mouth;
    public volatile String shown;
    public final List<String> decorations = new ArrayList<>();

    private interface Report {
        void to(IFaceControlCallBack cb) throws RemoteException;
    }

    private void report(final Report report, final IonCompleteListener listener, final String id) {
        mEvents.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (IFaceControlCallBack cb : callbacks.values()) {
                        if (report != null) report.to(cb);
                    }
                    if (listener != null) listener.onComplete(id);
                } catch (RemoteException e) {
                    Log.e(TAG, "report", e);
                }
            }
        });
    }

    private void motion(final String name, IonCompleteListener listener) {
        report(new Report() {
            public void to(IFaceControlCallBack cb) throws RemoteException {
                cb.onMotionStart(name);
                cb.onMotionComplete(name);
            }
        }, listener, name);
    }

    @Override
    public void setCallback(String processName, IFaceControlCallBack callback) {
        callbacks.put(processName, callback);
    }

    @Override
    public void removeCallback(String processName) {
        callbacks.remove(processName);
    }

    @Override
    public void mouthEmotionOn(long moveSpeed, int emotionType) {
        mouth = "emotion:" + emotionType;
    }

    @Override
    public void playUnityFace(String animationName) {
        face = animationName;
    }

    @Override
    public void playUnityFaceDefault() {
        face = "default";
    }

    @Override
    public void playFaceAnimation(int id) {
        face = String.valueOf(id);
    }

    @Override
    public void playTTSmotion(String speakString, String fstName, String animName, int emotionType, int motionMode, int faceMode, IonCompleteListener listener) {
        face = animName;
        shown = speakString;
        motion(fstName, listener);
    }

    @Override
    public void pauseTTSmotion() {
        shown = "paused";
    }

    @Override
    public void resumeTTSmotion() {
        shown = "resumed";
    }

    @Override
    public void setVoiceListenUnityStatus(int voiceListenStatus) {
        listenStatus = voiceListenStatus;
    }

    @Override
    public void speakTTS(String processName, final String talk, final IFaceControlTTSListener listener) {
        mEvents.execute(new Runnable() {
            public void run() {
                try {
                    listener.onSpeakEnd(talk);
                } catch (RemoteException e) {
                    Log.e(TAG, "speakTTS", e);
                }
            }
        });
    }

    @Override
    public void showFace() {
        visible = true;
    }

    @Override
    public void showFace_3rd() {
        visible = true;
    }

    @Override
    public void hideFace() {
        visible = false;
    }

    @Override
    public void setVisibility(boolean isVisible) {
        visible = isVisible;
    }

    @Override
    public void setVisibilityToDefault() {
        visible = null;
    }

    @Override
    public void showIdentityResult(String imgPath, String chtString, String engString, long showDuring, String speakString, IonCompleteListener listener) {
        shown = engString;
        report(null, listener, imgPath);
    }

    @Override
    public void showMedia(String type, String uri, String speak, String speakTiming, IonCompleteListener listener) {
        shown = type + ":" + uri;
        report(null, listener, uri);
    }

    @Override
    public void showAchievementFile(int gifResId, long showDuring, String imgFilePath, long achvShowDuring, Achievement achievement, String speakString) {
        shown = "achievement:" + achievement.name;
    }

    @Override
    public void showAchievementRes(int gifResId, long showDuring, int achvId, long achvShowDuring, Achievement achievement, String speakString) {
        shown = "achievement:" + achievement.name;
    }

    @Override
    public void playMotion(String json, IonCompleteListener listener) {
        motion(json, listener);
    }

    @Override
    public void playVideoMotion(String fileName, IonCompleteListener listener) {
        motion(fileName, listener);
    }

    @Override
    public void stopMotion() {
        report(new Report() {
            public void to(IFaceControlCallBack cb) throws RemoteException {
                cb.onMotionStop(face);
            }
        }, null, null);
    }

    @Override
    public void resumeMotion() {
        shown = "motion resumed";
    }

    @Override
    public void mouthOn(long speed) {
        mouth = "on:" + speed;
    }

    @Override
    public void mouthOff() {
        mouth = "off";
    }

    @Override
    public void changeWindowSizeAndPosition(int x, int y, int w, int h) {
        window = x + "," + y + "," + w + "," + h;
    }

    @Override
    public void openEffect(String id) {
        effectId = id;
        synchronized (decorations) {
            decorations.add(id);
        }
    }

    @Override
    public void closeEffect() {
        effectId = null;
        synchronized (decorations) {
            decorations.clear();
        }
    }

    @Override
    public void removeDecoration(String name) {
        synchronized (decorations) {
            decorations.remove(name);
        }
    }

    @Override
    public void setAutoIdleAnimState(boolean state) {
        face = state ? "idle" : face;
    }

    @Override
    public List<String> getAddDecorationList() {
        synchronized (decorations) {
            return new ArrayList<>(decorations);
        }
    }

    @Override
    public String getCurrectEffectId() {
        return effectId;
    }
}
