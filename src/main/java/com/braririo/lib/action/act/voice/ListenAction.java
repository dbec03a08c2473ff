/*
 * Base for voice-driven actions: it ties the action lifecycle to the shared voice manager and
 * media player manager, plays start and end sound hints, and routes voice events to overridable
 * hooks. start registers an internal callback and sets the STRONG hidden level. stop, onComplete
 * and onError unregister it and restore NONE, while pause and resume leave it registered.
 * initReadyStartListen plays the start hint and, after a delay, calls the subclass's startListen.
 * When the end hint is enabled, the callback plays the end sound and delays each completion event
 * by the end-hint duration before the subclass handles it.
 */
package com.braririo.lib.action.act.voice;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.ApiManager;
import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.manager.MediaPlayerManager;
import com.braririo.lib.action.manager.NuwaVoiceManager;
import com.braririo.lib.action.manager.SoundEffectPlayer;
import com.braririo.service.agent.NuwaRobotAPI;
import com.braririo.service.agent.SimpleBnfData;
import com.braririo.service.agent.SimpleGrammarData;
import com.braririo.service.agent.VoiceEventCallback;
import com.braririo.service.agent.VoiceEventListener;
import com.braririo.utils.Debug;

/**
 * Implements VoiceEventListener with empty hooks so subclasses override only the events they use.
 * onSpeechState is the exception: it ends the action when speech returns to NONE.
 */
public abstract class ListenAction extends Action implements VoiceEventListener {

    // region Fields
    private static final String TAG = "ListenAction";
    // Hint state
    public static final int HINT_NONE = 0;
    /**
     * Bit flags held in mHintState. HINT_ALL is 1 | 2 = 3, and each hint is tested with a bitwise
     * AND. For example, a state of HINT_END gives 2 & HINT_HEAD = 0, so no start sound plays.
     */
    public static final int HINT_HEAD = 1;
    public static final int HINT_END = 2;
    public static final int HINT_ALL = HINT_HEAD | HINT_END;

    private final int HINT_LED_INDEX = 1;

    // Duration
    protected final long START_HINT_DURING = 400;
    /**
     * Delays in milliseconds for Handler.postDelayed. START_HINT_DURING runs before startListen
     * and END_HINT_DURING before completion events reach the hooks.
     */
    protected final long END_HINT_DURING = 400;

    /**
     * Shared singletons. Each instance registers its own mVoiceEventCallback with the same voice
     * manager.
     */
    protected NuwaVoiceManager mNuwaVoiceManager = NuwaVoiceManager.getInstance();
    protected MediaPlayerManager mMediaPlayerManager = MediaPlayerManager.getInstance();
    // Status
    protected SpeechState mSpeechState = SpeechState.NONE;
    // Hint
    protected int mHintState = HINT_ALL;
    /**
     * Only has an effect when getSdkType() returns SDK_TYPE_REMOTE. Otherwise the local
     * SoundEffectPlayer is always used.
     */
    protected boolean mSoundEffectRemote = false;
    // endregion

    // region Public methods
    @Override
    public boolean start(Handler handler, Bundle bundle) {
        // Returns false without touching the voice manager when the base start refuses. Otherwise
        // any running listen is stopped before the callback is registered, so the session begins
        // with the recognizer idle.
        if (!super.start(handler, bundle)) return false;

        mNuwaVoiceManager.stopListen();
        mNuwaVoiceManager.registerListener(mVoiceEventCallback);

        // The STRONG hidden level is held for the whole session and reset to NONE in stop, pause,
        // onComplete and onError.
        mMediaPlayerManager.setHiddenLevel(MediaPlayerManager.HiddenLevel.STRONG);
        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop()) {
            Debug.logD(TAG, "stop() = false");
            return false;
        }

        // Removing the pending start-hint runnable keeps startListen from firing after the action
        // has stopped. Unlike pause, this also unregisters the callback.
        mHandler.removeCallbacks(mStartHintRunnable);
        mNuwaVoiceManager.stopListen();
        mNuwaVoiceManager.unregisterListener(mVoiceEventCallback);
        mSpeechState = SpeechState.NONE;

        mMediaPlayerManager.setHiddenLevel(MediaPlayerManager.HiddenLevel.NONE);
        Debug.logD(TAG, "stop().mSpeechState = " + mSpeechState);
        return true;
    }

    @Override
    public boolean resume() {
        if (!super.resume()) return false;

        // Stops any listen and restores the hidden level, but neither starts listening nor
        // re-registers, because pause kept the callback registered.
        mNuwaVoiceManager.stopListen();

        mMediaPlayerManager.setHiddenLevel(MediaPlayerManager.HiddenLevel.STRONG);
        return true;
    }

    @Override
    public boolean pause() {
        if (!super.pause()) return false;

        // Cancels the pending start, stops listening and resets speech state, but leaves the
        // callback registered.
        mHandler.removeCallbacks(mStartHintRunnable);
        mNuwaVoiceManager.stopListen();
        mSpeechState = SpeechState.NONE;

        mMediaPlayerManager.setHiddenLevel(MediaPlayerManager.HiddenLevel.NONE);
        Debug.logD(TAG, "pause().mSpeechState = " + mSpeechState);
        return true;
    }

    // endregion

    // region Protected methods

    @Override
    protected void onComplete(Bundle bundle) {
        // Unregistering first keeps further voice events from reaching this finished action. The
        // state reset and hidden-level restore run before the base onComplete.
        mNuwaVoiceManager.unregisterListener(mVoiceEventCallback);

        mSpeechState = SpeechState.NONE;

        mMediaPlayerManager.setHiddenLevel(MediaPlayerManager.HiddenLevel.NONE);
        super.onComplete(bundle);
    }

    @Override
    protected void onError(Bundle bundle) {
        // Same cleanup as onComplete, performed before the base error handling.
        mNuwaVoiceManager.unregisterListener(mVoiceEventCallback);

        mSpeechState = SpeechState.NONE;

        mMediaPlayerManager.setHiddenLevel(MediaPlayerManager.HiddenLevel.NONE);
        super.onError(bundle);
    }

    public int getHintState() {
        return mHintState;
    }

    /**
     * Takes any combination of the HINT_* flags, since only bits 1 and 2 are tested.
     */
    public void setHintState(int state) {
        mHintState = state;
    }

    public void setSoundEffectRemote(boolean remote) {
        mSoundEffectRemote = remote;
    }

    /**
     * With the head bit set, the start sound plays at once and startListen is posted after
     * START_HINT_DURING. The sound comes from the remote API with argument 0 when the SDK is
     * remote and remote effects are on, otherwise from the local player. Without the head bit,
     * startListen runs immediately, but only while the action is processing and not paused.
     */
    protected void initReadyStartListen() {
        if ((mHintState & HINT_HEAD) > 0) {
            // Delay START_HINT_DURING
            if (ApiManager.getInstance().getNuwaRobotAPI().getSdkType() == NuwaRobotAPI.SDK_TYPE_REMOTE && mSoundEffectRemote) {
                ApiManager.getInstance().getNuwaRobotAPI().playListenSoundEffectRemote(0);
            } else {
                SoundEffectPlayer.getInstance().playSound(SoundEffectPlayer.Sound.LISTEN_START);
            }
            mHandler.postDelayed(mStartHintRunnable, START_HINT_DURING);
        } else {
            // Not need delay
            if (isProcessing() && !isPause()) {
                startListen();
            }
        }
    }

    /**
     * Subclass hook that begins the actual recognition. It is called from initReadyStartListen,
     * directly or through mStartHintRunnable.
     */
    protected abstract void startListen();
    // endregion

    // region Protected methods G2W
    protected Runnable mStartHintRunnable = new Runnable() {
        @Override
        public void run() {
            // Checked again at run time because the action may have been paused during the delay.
            // stop and pause also remove this runnable.
            if (isProcessing() && !isPause()) {
                startListen();
            }
        }
    };

    @Deprecated
    public void createGrammar(SimpleBnfData bnfData) {
        mNuwaVoiceManager.createGrammar(bnfData);
    }

    /**
     * These wrappers forward straight to the shared voice manager. Results come back through
     * mVoiceEventCallback while this action is registered.
     */
    public void createGrammar(SimpleGrammarData data) {
        mNuwaVoiceManager.createGrammar(data);
    }

    /**
     * Loads the slots as a hotword grammar instead of a regular one. HotwordListenAction uses this
     * in onStart.
     */
    public void createGrammar2hotword(SimpleGrammarData data) {
        mNuwaVoiceManager.createGrammar2hotword(data);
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

    public void startASRinAlwaysWakeup() {
        mNuwaVoiceManager.startASRinAlwaysWakeup();
    }

    public void startTTS(String content) {
        mNuwaVoiceManager.startTTS(content);
    }

    public void startLocalCommand() {
        mNuwaVoiceManager.startLocalCommand();
    }
    // endregion

    // region VoiceEventCallback


    private VoiceEventCallback mVoiceEventCallback = new VoiceEventCallback() {

        // With the end bit set, the end sound plays immediately and the hook is called
        // END_HINT_DURING later on mHandler. Without the bit, the hook is called directly on the
        // caller's thread.
        @Override
        public void onTTSComplete(final boolean isError) {
            if ((mHintState & HINT_END) > 0) {
                // Delay END_HINT_DURING
                playEndEffect(isError);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ListenAction.this.onTTSComplete(isError);
                    }
                }, END_HINT_DURING);
            } else {
                // Not need delay
                ListenAction.this.onTTSComplete(isError);
            }
        }

        @Override
        public void onSpeechRecognizeComplete(final boolean isError, final ResultType type, final String json) {
            // Same end-hint pattern as onTTSComplete. The parameters are final so the delayed
            // runnable can capture them.
            if ((mHintState & HINT_END) > 0) {
                // Delay END_HINT_DURING
                playEndEffect(isError);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ListenAction.this.onSpeechRecognizeComplete(isError, type, json);
                    }
                }, END_HINT_DURING);
            } else {
                // Not need delay
                ListenAction.this.onSpeechRecognizeComplete(isError, type, json);
            }
        }

        @Override
        public void onSpeech2TextComplete(final boolean isError, final String json) {
            if ((mHintState & HINT_END) > 0) {
                // Delay END_HINT_DURING
                playEndEffect(isError);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ListenAction.this.onSpeech2TextComplete(isError, json);
                    }
                }, END_HINT_DURING);
            } else {
                // Not need delay
                ListenAction.this.onSpeech2TextComplete(isError, json);
            }
        }

        @Override
        public void onMixUnderstandComplete(final boolean isError, final ResultType type, final String json) {
            if ((mHintState & HINT_END) > 0) {
                // Delay END_HINT_DURING
                playEndEffect(isError);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ListenAction.this.onMixUnderstandComplete(isError, type, json);
                    }
                }, END_HINT_DURING);
            } else {
                // Not need delay
                ListenAction.this.onMixUnderstandComplete(isError, type, json);
            }
        }

        // Speech, speak and hotword events are forwarded at once, with no hint sound and no delay.
        @Override
        public void onSpeechState(ListenType type, SpeechState state) {
            ListenAction.this.onSpeechState(type, state);
        }

        @Override
        public void onGrammarState(boolean isError, String msg) {
            // Grammar errors play the error sound regardless of mHintState, while a successful
            // grammar build plays nothing.
            if (isError) {
                playEndEffect(isError);
            }
            ListenAction.this.onGrammarState(isError, msg);
        }

        @Override
        public void onSpeakState(SpeakType type, SpeakState state) {
            ListenAction.this.onSpeakState(type, state);
        }

        @Override
        public void onHotwordChange(HotwordState state, HotwordType type, String json) {
            ListenAction.this.onHotwordChange(state, type, json);
        }
    };

    /**
     * An error picks the error sound (remote argument 2) and success picks the done sound (remote
     * argument 1). The remote path is taken only when the SDK type is remote and
     * mSoundEffectRemote is true.
     */
    protected void playEndEffect(boolean isError) {
        if (isError) {
            if (ApiManager.getInstance().getNuwaRobotAPI().getSdkType() == NuwaRobotAPI.SDK_TYPE_REMOTE && mSoundEffectRemote) {
                ApiManager.getInstance().getNuwaRobotAPI().playListenSoundEffectRemote(2);
            } else {
                SoundEffectPlayer.getInstance().playSound(SoundEffectPlayer.Sound.LISTEN_ERROR);
            }
        } else {
            if (ApiManager.getInstance().getNuwaRobotAPI().getSdkType() == NuwaRobotAPI.SDK_TYPE_REMOTE && mSoundEffectRemote) {
                ApiManager.getInstance().getNuwaRobotAPI().playListenSoundEffectRemote(1);
            } else {
                SoundEffectPlayer.getInstance().playSound(SoundEffectPlayer.Sound.LISTEN_DONE);
            }
        }
    }
    // endregion

    // region VoiceEventListener
    @Override
    public void onWakeup(boolean isError, String score, float direction) {
        // override it if want
    }

    @Override
    public void onTTSComplete(boolean isError) {
        // override it if want
    }

    @Override
    public void onListenVolumeChanged(ListenType type, int volume) {
        // override it if want
    }

    @Override
    public void onSpeechRecognizeComplete(boolean isError, ResultType type, String json) {
        // override it if want
    }

    @Override
    public void onSpeech2TextComplete(boolean isError, String json) {
        // override it if want
    }

    @Override
    public void onMixUnderstandComplete(boolean isError, ResultType type, String json) {
        // override it if want
    }

    @Override
    public void onSpeechState(ListenType type, SpeechState state) {
        Debug.logD(TAG, "onSpeechState(): type = " + type + ", state = " + state);
        Debug.logD(TAG, "onSpeechState().mSpeechState = " + mSpeechState);

        // Completes when speech falls back to NONE from any other state. For example, a non-NONE
        // state followed by NONE calls onComplete(null), while NONE followed by NONE does nothing.
        // The stored state is updated only after the check, so the comparison uses the previous
        // state.
        if (mSpeechState != SpeechState.NONE && state == SpeechState.NONE) {
            Debug.logD(TAG, "onSpeechState() call onComplete()");
            onComplete(null);
        }
        mSpeechState = state;
    }

    @Override
    public void onSpeakState(SpeakType type, SpeakState state) {
        // override it if want
    }

    @Override
    public void onGrammarState(boolean isError, String msg) {
        // override it if want
    }

    @Override
    public void onHotwordChange(HotwordState state, HotwordType type, String json) {
        // override it if want
    }

    // endregion
}
