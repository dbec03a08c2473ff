package com.braririo.service.facecontrol;

import com.braririo.service.facecontrol.IFaceControlCallBack;
import com.braririo.service.facecontrol.IFaceControlTTSListener;
import com.braririo.service.facecontrol.IonCompleteListener;
import com.braririo.service.facecontrol.achievement.Achievement;

/** The face app's service, as FaceControlManager drives it. */
interface IFaceControlService {
    void setCallback(String processName, IFaceControlCallBack callback);
    void removeCallback(String processName);
    void mouthEmotionOn(long moveSpeed, int emotionType);
    void playUnityFace(String animationName);
    void playUnityFaceDefault();
    void playFaceAnimation(int id);
    void playTTSmotion(String speakString, String fstName, String animName, int emotionType, int motionMode, int faceMode, IonCompleteListener listener);
    void pauseTTSmotion();
    void resumeTTSmotion();
    void setVoiceListenUnityStatus(int voiceListenStatus);
    void speakTTS(String processName, String talk, IFaceControlTTSListener listener);
    void showFace();
    void showFace_3rd();
    void hideFace();
    void setVisibility(boolean isVisible);
    void setVisibilityToDefault();
    void showIdentityResult(String imgPath, String chtString, String engString, long showDuring, String speakString, IonCompleteListener listener);
    void showMedia(String type, String uri, String speak, String speakTiming, IonCompleteListener listener);
    void showAchievementFile(int gifResId, long showDuring, String imgFilePath, long achvShowDuring, in Achievement achievement, String speakString);
    void showAchievementRes(int gifResId, long showDuring, int achvId, long achvShowDuring, in Achievement achievement, String speakString);
    void playMotion(String json, IonCompleteListener listener);
    void playVideoMotion(String fileName, IonCompleteListener listener);
    void stopMotion();
    void resumeMotion();
    void mouthOn(long speed);
    void mouthOff();
    void changeWindowSizeAndPosition(int x, int y, int w, int h);
    void openEffect(String id);
    void closeEffect();
    void removeDecoration(String name);
    void setAutoIdleAnimState(boolean state);
    List<String> getAddDecorationList();
    String getCurrectEffectId();
}
