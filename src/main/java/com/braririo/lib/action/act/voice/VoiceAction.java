/*
 * Base class for voice-driven actions: it ties the Action lifecycle to listener registration on
 * the shared NuwaVoiceManager and gives empty defaults for every VoiceEventListener callback, so
 * subclasses override only what they need. It registers on a successful start and unregisters on a
 * successful stop, on completion and on error. Pause and resume leave registration unchanged. The
 * start and create helpers simply forward to the manager.
 */
package com.braririo.lib.action.act.voice;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.manager.NuwaVoiceManager;
import com.braririo.service.agent.SimpleBnfData;
import com.braririo.service.agent.SimpleGrammarData;
import com.braririo.service.agent.VoiceEventListener;

public abstract class VoiceAction extends Action implements VoiceEventListener {
    /**
     * Obtained from getInstance, so every voice action in the process registers with the same
     * manager.
     */
    protected NuwaVoiceManager mNuwaVoiceManager = NuwaVoiceManager.getInstance();

    @Override
    public boolean start(Handler handler, Bundle bundle) {
        if (super.start(handler, bundle)) {
            // Registers only after the base start succeeds, so a rejected start never receives
            // voice events.
            mNuwaVoiceManager.registerListener(this);
            return true;
        }
        return false;
    }

    @Override
    public boolean stop() {
        if (super.stop()) {
            mNuwaVoiceManager.unregisterListener(this);
            return true;

        }
        return false;
    }

    @Override
    public boolean pause() {
       // Registration is not changed here, so a paused subclass still gets callbacks and must
       // check its own state, as OneShotVoiceAction does with isPause.
       if (!super.pause())
           return false;
        return true;
    }

    @Override
    public boolean resume() {
        if (!super.resume())
            return false;
        return true;
    }

    @Override
    protected void onComplete(Bundle bundle) {
        // Unregisters before the base completion so no further voice events reach this action once
        // it has finished.
        mNuwaVoiceManager.unregisterListener(this);
        super.onComplete(bundle);
    }

    @Override
    protected void onError(Bundle bundle) {
        // Same as onComplete: events stop reaching this action before the error is passed on.
        mNuwaVoiceManager.unregisterListener(this);
        super.onError(bundle);
    }

    /**
     * Kept for callers still building SimpleBnfData grammars; both overloads forward to the
     * manager.
     */
    @Deprecated
    public void createGrammar(SimpleBnfData grammarInfo) {
        mNuwaVoiceManager.createGrammar(grammarInfo);
    }

    public void createGrammar(SimpleGrammarData grammarInfo) {
        mNuwaVoiceManager.createGrammar(grammarInfo);
    }

    public void startWakeUp(boolean innerRecord) {
        mNuwaVoiceManager.startWakeUp(innerRecord);
    }

    public void startSpeech2Text() {
        mNuwaVoiceManager.startSpeech2Text();
    }

    public void startRecognize() {
        mNuwaVoiceManager.startRecognize();
    }

    public void startMixUnderstand() {
        mNuwaVoiceManager.startMixUnderstand();
    }

    public void startTTS(String text) {
        mNuwaVoiceManager.startTTS(text);
    }

    /**
     * Empty defaults for every VoiceEventListener callback; subclasses override only the events
     * they react to.
     */
    @Override
    public void onTTSComplete(boolean isError) {
    }

    @Override
    public void onSpeechRecognizeComplete(boolean isError, ResultType type, String json) {
    }

    @Override
    public void onSpeech2TextComplete(boolean isError, String json) {
    }

    @Override
    public void onMixUnderstandComplete(boolean isError, ResultType type, String json) {
    }

    @Override
    public void onWakeup(boolean isError, String result, float score) {
    }

    @Override
    public void onSpeechState(ListenType listenType, SpeechState state) {
    }

    @Override
    public void onGrammarState(boolean isError, String errorInfo) {
    }

    @Override
    public void onSpeakState(SpeakType type, SpeakState state) {
    }

    @Override
    public void onListenVolumeChanged(ListenType listenType, int volumePercent) {
    }

    @Override
    public void onHotwordChange(HotwordState state, HotwordType type, String result) {
    }
}
