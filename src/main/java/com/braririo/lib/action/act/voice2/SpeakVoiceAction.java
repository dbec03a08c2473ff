/*
 * Speaks one text through the shared voice SDK as an Action, either a fixed string or one picked
 * at random from a list, and lowers the shared media player's volume while it talks. start
 * registers a speak callback before speaking. The callback's completion, error and cancel events
 * go to onComplete or onError, which unregister it and restore the volume before handing off to
 * the base Action. stop, pause and resume forward to the SDK and adjust the volume level, each
 * only if the base class first accepts the transition.
 */
package com.braririo.lib.action.act.voice2;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.manager.MediaPlayerManager;
import com.braririo.lib.action.manager.VoiceSDKManager;
import com.braririo.lib.voice.interfaces.VoiceEnum;
import com.braririo.service.voice.sdk.callback.VoiceSpeakCallBack;
import com.braririo.utils.Debug;

public class SpeakVoiceAction extends Action {
    private static final String TAG = "SpeakVoiceAction";

    //***************************************************************************************//
    // member
    //***************************************************************************************//
    private String mSpeakString = null;
    /**
     * After either setter runs, at most one of these two fields is non-null: setString clears the
     * array and setStrings clears the string, so start never mixes them.
     */
    private String[] mRandomSpeakStrings = null;

    //***************************************************************************************//
    // constructor
    //***************************************************************************************//
    public SpeakVoiceAction(String speakString){
        setString(speakString);
    }

    /**
     * A call with exactly one String argument binds to the single-String constructor, because Java
     * prefers a non-varargs overload.
     */
    public SpeakVoiceAction(String... randomSpeakStrings){
        setStrings(randomSpeakStrings);
    }

    public SpeakVoiceAction setString(String speakString){
        mSpeakString = speakString;
        mRandomSpeakStrings = null;
        return this;
    }

    public SpeakVoiceAction setStrings(String... randomSpeakStrings){
        mSpeakString = null;
        mRandomSpeakStrings = randomSpeakStrings;
        return this;
    }

    //***************************************************************************************//
    // override action
    //***************************************************************************************//
    @Override
    public boolean start(Handler handler, Bundle bundle) {
        // If the base Action refuses to start, no callback is registered and nothing is spoken.
        if(!super.start(handler, bundle)){
            return false;
        }
        // add listener
        VoiceSDKManager.getInstance().addSpeakCallBack(mSpeakCallBack);

        // speak
        String speakString = null;

        // A fixed string takes priority over the random list; a null or empty list leaves
        // speakString null.
        if(mSpeakString != null){
            speakString = mSpeakString;
        }else if(mRandomSpeakStrings != null && mRandomSpeakStrings.length > 0){
            // Math.random() is in [0,1), so the index stays within 0..length-1; for example, with
            // 3 strings and 0.7 the product is 2.1, which truncates to index 2.
            speakString = mRandomSpeakStrings[(int)(Math.random()*mRandomSpeakStrings.length)];
        }
        if(speakString != null){
            Debug.getInstance().showToast("speak: "+speakString);
            // Speaking is asynchronous, so start returns true at once; the end of the speech is
            // reported later through mSpeakCallBack.
            VoiceSDKManager.getInstance().getVoiceSDK().startSpeak("com.braririo.lib.voice.sino.engine.SinoTtsEngine", speakString);
            // Ducks media to half the default volume while speaking; the end of the speech, stop
            // and pause restore NONE, and resume ducks again.
            MediaPlayerManager.getInstance().setHiddenLevel(MediaPlayerManager.HiddenLevel.MEDIUM);
            return true;
        }
        // With nothing to speak, the callback registered above is removed again so it does not
        // stay attached, and start reports failure.
        VoiceSDKManager.getInstance().removeSpeakCallBack(mSpeakCallBack);
        return false;
    }

    @Override
    public boolean stop() {
        if(!super.stop()){
            return false;
        }

        VoiceSDKManager.getInstance().removeSpeakCallBack(mSpeakCallBack);
        MediaPlayerManager.getInstance().setHiddenLevel(MediaPlayerManager.HiddenLevel.NONE);
        // The callback is removed before stopSpeak, so this action stops listening for the SDK's
        // later events.
        VoiceSDKManager.getInstance().getVoiceSDK().stopSpeak(null);

        return true;
    }

    @Override
    public boolean pause(){
        if(!super.pause()){
            return false;
        }

        MediaPlayerManager.getInstance().setHiddenLevel(MediaPlayerManager.HiddenLevel.NONE);
        // Unlike stop, pause leaves the callback registered, so speech that finishes after resume
        // still reaches onComplete.
        VoiceSDKManager.getInstance().getVoiceSDK().pauseSpeak(null);

        return true;
    }

    @Override
    public boolean resume() {
        if(!super.resume()){
            return false;
        }

        MediaPlayerManager.getInstance().setHiddenLevel(MediaPlayerManager.HiddenLevel.MEDIUM);
        VoiceSDKManager.getInstance().getVoiceSDK().resumeSpeak(null);

        return true;
    }

    //***************************************************************************************//
    // SpeakCallBack
    //***************************************************************************************//
    private VoiceSpeakCallBack mSpeakCallBack = new VoiceSpeakCallBack() {
        @Override
        public void onStateChanged(String uuid, VoiceEnum.SpeakState state) {
            Debug.logD(TAG, "onStateChanged: "+uuid+", "+state);

        }

        @Override
        public void onResult(String uuid, VoiceEnum.SpeakType type, String result) {
            Debug.logD(TAG, "onResult: "+uuid+", "+type+", "+result);
        }

        @Override
        public void onError(String uuid, String error) {
            Debug.logD(TAG, "onError: "+uuid+", "+error);
            // Errors end the action as failed through the overridden onError, which also undoes
            // the volume change.
            SpeakVoiceAction.this.onError(null);
        }

        @Override
        public void onCompleted(String uuid) {
            Debug.logD(TAG, "onCompleted: "+uuid);
            SpeakVoiceAction.this.onComplete(null);
        }

        @Override
        public void onEvent(String uuid, String event, String info) {
            Debug.logD(TAG, "onEvent " + uuid + ", " + event + ", " + info);
        }

        @Override
        public void onCancel() {
            Debug.logD(TAG, "onCancel");
            // A cancelled speech is treated like an error, not a completion.
            SpeakVoiceAction.this.onError(null);
        }
    };

    //***************************************************************************************//
    // OnState
    //***************************************************************************************//
    @Override
    protected void onComplete(Bundle bundle) {
        // This cleanup matches onError: remove the callback and restore the default volume, then
        // let the base class finish the action.
        VoiceSDKManager.getInstance().removeSpeakCallBack(mSpeakCallBack);
        MediaPlayerManager.getInstance().setHiddenLevel(MediaPlayerManager.HiddenLevel.NONE);
        super.onComplete(bundle);
    }

    @Override
    protected void onError(Bundle bundle) {
        VoiceSDKManager.getInstance().removeSpeakCallBack(mSpeakCallBack);
        MediaPlayerManager.getInstance().setHiddenLevel(MediaPlayerManager.HiddenLevel.NONE);
        super.onError(bundle);
    }
}
