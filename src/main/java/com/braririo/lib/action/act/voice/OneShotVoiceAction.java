/*
 * Listens once for one phrase from a fixed set and passes control to the Action mapped to what was
 * heard. On start or resume, onStart builds a grammar from the map's keys, optionally adds the
 * universal and button command sets, and submits it. When the grammar succeeds while the action is
 * running and not paused, wake-up-to-command listening begins. The mixed-understand result is
 * looked up in the map, then in the enabled command managers, and the match or the default becomes
 * next before completing. Grammar and recognition errors fall back to the default.
 */
package com.braririo.lib.action.act.voice;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.ApiManager;
import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.manager.BtnCmdManager;
import com.braririo.lib.action.manager.SoundEffectPlayer;
import com.braririo.lib.action.manager.UnivCmdManager;
import com.braririo.service.agent.SimpleGrammarData;
import com.braririo.service.agent.VoiceEventListener;
import com.braririo.service.agent.VoiceResultJsonParser;
import com.braririo.utils.Debug;

import java.util.Map;
import java.util.Set;

public class OneShotVoiceAction extends VoiceAction {
    private static final String TAG = "OneShotVoiceAction";

    /**
     * Maps a spoken phrase to the Action run next; its keys become the grammar slots, and a null
     * or empty map makes onStart return false.
     */
    protected Map<String, Action> mActionMap;
    /**
     * Used as next when no phrase matches and on grammar or recognition errors; onStart also sets
     * it first, so it stays the successor until a result replaces it.
     */
    protected Action mDefaultAction = null;
    /**
     * When true, universal commands are added to the grammar and checked after the map during
     * lookup.
     */
    protected boolean mIsEnableUniversalInput = false;
    /**
     * When true, button commands are added to the grammar and checked last during lookup.
     */
    protected boolean mIsEnableButtonInput = false;

    public OneShotVoiceAction(Map<String, Action> map, Action defaultAction) {
        setMap(map);
        setDefault(defaultAction);
    }

    public OneShotVoiceAction setMap(Map<String, Action> map) {
        mActionMap = map;
        return this;
    }

    public OneShotVoiceAction setDefault(Action action) {
        mDefaultAction = action;
        return this;
    }

    public OneShotVoiceAction enableUniversalInput(boolean isEnable) {
        mIsEnableUniversalInput = isEnable;
        return this;
    }

    public OneShotVoiceAction enableButtonlInput(boolean isEnable) {
        mIsEnableButtonInput = isEnable;
        return this;
    }

    @Override
    public boolean start(Handler handler, Bundle bundle) {
        // VoiceAction.start registers this object as a voice listener only when the base start
        // succeeds.
        if (!super.start(handler, bundle))
            return false;
        Debug.logD(TAG, "start()");
        // Start reports success only if onStart actually submitted a grammar.
        return onStart();
    }

    private boolean onStart() {
        if (mActionMap == null || mActionMap.size() == 0)
            return false;

        setNext(mDefaultAction);
        // Each call builds a fresh grammar, so a resume picks up any change to the map or the
        // command managers since the last start.
        SimpleGrammarData grammarData = new SimpleGrammarData("test");

        Set<String> keySet = mActionMap.keySet();
        for (String key : keySet){
            grammarData.addSlot(key);
        }

        if (mIsEnableUniversalInput) {
            Set<String> uniSet = UnivCmdManager.getInstance().getCmdSet();
            if (uniSet != null) {
                for (String cmd : uniSet) {
                    // Skips phrases already added from the map so each gets one slot; with map key
                    // "dance" and universal set {"dance","stop"}, only "stop" is added here.
                    if (!keySet.contains(cmd))
                        grammarData.addSlot(cmd);
                }
            }
        }

        if (mIsEnableButtonInput) {
            Set<String> uniSet = BtnCmdManager.getInstance().getCmdSet();
            if (uniSet != null) {
                for (String cmd : uniSet) {
                    // Checked against the map keys only, not against the universal commands added
                    // just above.
                    if (!keySet.contains(cmd))
                        grammarData.addSlot(cmd);
                }
            }
        }

        // updateBody runs after every addSlot so the body holds all slots; the outcome is reported
        // through onGrammarState.
        grammarData.updateBody();
        createGrammar(grammarData);

        return true;
    }

    @Override
    public boolean stop() {
        if (!super.stop())
            return false;
        mNuwaVoiceManager.stopListen();
        return true;
    }

    @Override
    public boolean pause() {
        if (!super.pause())
            return false;
        // The listener stays registered while paused, because VoiceAction.pause leaves
        // registration alone; resume rebuilds and resubmits the grammar.
        mNuwaVoiceManager.stopListen();
        return true;
    }

    @Override
    public boolean resume() {
        if (!super.resume())
            return false;
        return onStart();
    }

    @Override
    public void onGrammarState(boolean isError, String info) {
        Debug.logD(TAG, "onGrammarState.isError = " + isError);
        // The default is set as next before onError reports the failure with no bundle.
        if (isError){
            playErrorEffect();
            setNext(mDefaultAction);
            onError(null);
        }
        else {
            // A grammar result arriving after a stop or during a pause must not start listening
            // again.
            if (isProcessing() && !isPause()) {
                ApiManager.getInstance().getNuwaRobotAPI().startWakeUpToCommand();
            }
        }
    }

    @Override
    public void onWakeup(boolean isError, String score, float direction) {
        Debug.logD(TAG, "onWakeup.isError = " + isError);

        Bundle bundle = new Bundle();
        bundle.putString("score", score);
        // Only failures are handled here; the score bundle is passed to onError.
        if (isError) {
            playErrorEffect();
            mNuwaVoiceManager.stopListen();
            onError(bundle);
        }
    }

    @Override
    public void onMixUnderstandComplete(boolean isError, ResultType type, String json) {
        Debug.logD(TAG, "onMixUnderstandComplete().isError = " + isError + ", type = " + type);
        Debug.logD(TAG, "onMixUnderstandComplete().json = " + json);

        Bundle bundle = new Bundle();
        bundle.putString("json", json);
        // Only LOCAL_COMMAND results are parsed; any other type leaves result null, so the default
        // is chosen.
        if (isError == false) {
            String result = null;
            switch (type) {
                case LOCAL_COMMAND:
                    result = VoiceResultJsonParser.parseVoiceResult(json);
                    break;
                default:
                    break;
            }
            Action nextAction = null;
            if (result != null) {
                Debug.getInstance().showToast(result);
                bundle.putString("text", result);
                // The map wins over the managers: if "stop" is both a map key and a universal
                // command, the map's Action is used.
                if (mActionMap.containsKey(result)) {
                    nextAction = mActionMap.get(result);
                }
                else if (nextAction == null && mIsEnableUniversalInput && UnivCmdManager.getInstance().containsCmd(result)) {
                    nextAction = UnivCmdManager.getInstance().getAction(result);
                }
                else if (nextAction == null && mIsEnableButtonInput && BtnCmdManager.getInstance().containsCmd(result)) {
                    nextAction = BtnCmdManager.getInstance().getAction(result);
                }
            }

            if (nextAction != null) {
                Debug.logD(TAG, "nextAction = " + nextAction);
                setNext(nextAction);
            } else {
                Debug.logD(TAG, "nextAction =  mDefaultAction");
                setNext(mDefaultAction);
            }
            // VoiceAction.onComplete unregisters the listener before passing the bundle, which
            // holds "json" and, when parsed, "text".
            onComplete(bundle);
        } else {
            setNext(mDefaultAction);
            onError(bundle);
        }
    }

    /**
     * Protected so subclasses can replace the sound played on grammar and wake-up errors.
     */
    protected void playErrorEffect() {
        SoundEffectPlayer.getInstance().playSound(SoundEffectPlayer.Sound.LISTEN_ERROR);
    }
}
