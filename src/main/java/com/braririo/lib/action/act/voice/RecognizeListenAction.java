/*
 * Runs a free-form speech-to-text listen and lets a RecognizeReaction choose the next Action from
 * the transcribed text. Start and resume call initReadyStartListen, and startListen is overridden
 * to begin speech-to-text. Stop and pause stop listening through the shared voice manager. A
 * result selects the reaction's Action or the default, then completes; an error selects the
 * default and reports onError.
 */
package com.braririo.lib.action.act.voice;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.act.RecognizeReaction;
import com.braririo.service.agent.VoiceResultJsonParser;
import com.braririo.utils.Debug;

public class RecognizeListenAction extends ListenAction {
    protected static final String TAG = "RecognizeListenAction";

    /**
     * May be null, in which case every successful result falls back to mDefaultAction.
     */
    protected RecognizeReaction mRecognizeReaction = null;
    protected Action mDefaultAction = null;

    public RecognizeListenAction(RecognizeReaction reaction, Action defaultAction) {
        mRecognizeReaction = reaction;
        mDefaultAction = defaultAction;
    }

    @Override
    public boolean start(Handler handler, Bundle bundle) {
        if (!super.start(handler, bundle))
            return false;
        initReadyStartListen();
        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop())
            return false;
        // Listening is stopped only after the base stop succeeds, which also unregisters the
        // listener.
        mNuwaVoiceManager.stopListen();
        return true;
    }

    @Override
    public boolean pause() {
        if (!super.pause())
            return false;
        mNuwaVoiceManager.stopListen();
        return true;
    }

    @Override
    public boolean resume() {
        if (!super.resume())
            return false;
        initReadyStartListen();
        return true;
    }

    @Override
    protected void startListen() {
        startSpeech2Text();
    }

    @Override
    public void onSpeech2TextComplete(boolean isError, String json) {
        // Parsed before the error check, so the "text" key is put in the bundle on both the
        // success and error paths.
        String text = VoiceResultJsonParser.parseVoiceResult(json);
        Debug.logD(TAG, "onSpeech2TextComplete:isError = " + isError + ", text = " + text);
        Bundle bundle = new Bundle();
        bundle.putString("text", text);
        if (isError == false) {
            Debug.getInstance().showToast(text);

            Action nextAction = null;
            if (mRecognizeReaction != null) {
                 // A null return from the reaction means no match and leads to the default below.
                 nextAction = mRecognizeReaction.getReaction(text);
            }

            if (nextAction != null) {
                setNext(nextAction);
            }
            else {
                setNext(mDefaultAction);
            }
            onComplete(bundle);
        } else {
            setNext(mDefaultAction);
            onError(bundle);
        }
    }
}
