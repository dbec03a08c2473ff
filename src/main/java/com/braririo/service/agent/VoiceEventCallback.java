/*
 * Every VoiceEventListener method gets an empty body. The class is abstract although it has no
 * abstract method, so it is used only through a subclass, often anonymous, that overrides the
 * events it wants: wake-up, speech, recognition, understanding, listen and speak states, grammar
 * builds, volume and hotwords.
 */
package com.braririo.service.agent;

/**
 * No-op defaults, so a subclass overrides only the events it needs.
 */
public abstract class VoiceEventCallback implements VoiceEventListener {
    @Override
    public void onWakeup(boolean success, String keyword, float score) {
    }

    @Override
    public void onTTSComplete(boolean success) {
    }

    @Override
    public void onSpeechRecognizeComplete(boolean success, ResultType type, String text) {
    }

    @Override
    public void onSpeech2TextComplete(boolean success, String txt) {
    }

    @Override
    public void onMixUnderstandComplete(boolean success, ResultType type, String text) {
    }

    @Override
    public void onSpeechState(ListenType type, SpeechState state) {
    }

    @Override
    public void onSpeakState(SpeakType type, SpeakState state) {
    }

    @Override
    public void onGrammarState(boolean success, String msg) {
    }

    @Override
    public void onListenVolumeChanged(ListenType type, int volume) {
    }

    @Override
    public void onHotwordChange(HotwordState state, HotwordType type, String keyword) {
    }
}
