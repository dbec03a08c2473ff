/*
 * Turns the command table into a hotword grammar instead of starting an active listen, then
 * chooses the next action when a hotword result arrives. onStart collects slot strings from the
 * action map keys and, when enabled, from the universal and button command managers. It builds the
 * grammar data and hands it to createGrammar2hotword. startListen is left empty, so results for
 * this class come through onHotwordChange. That method maps the recognized text to an action,
 * falls back to the understand reaction and then to the default action, and completes with a
 * bundle holding the raw json and any text.
 */
package com.braririo.lib.action.act.voice;

import android.os.Bundle;

import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.act.UnderstandReaction;
import com.braririo.lib.action.manager.BtnCmdManager;
import com.braririo.lib.action.manager.UnivCmdManager;
import com.braririo.service.agent.SimpleGrammarData;
import com.braririo.service.agent.VoiceResultJsonParser;
import com.braririo.utils.Debug;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Listen action for usage of command(e.g. understand) (Hotword)
 */

public class HotwordListenAction extends CommandListenAction {

    // region Fields
    protected static final String TAG = "HotwordListenAction";

    /**
     * Consulted only when the recognized text matches no command. When it is null, unmatched
     * results go to the default action.
     */
    protected UnderstandReaction mUnderstandReaction;

    // endregion

    // region Constructors

    public HotwordListenAction(Map<String, Action> actMap, UnderstandReaction reaction, Action defaultAct) {
        super(actMap, defaultAct);
        mUnderstandReaction = reaction;
    }

    public HotwordListenAction(String[] commands, Action[] actions, UnderstandReaction reaction, Action defaultAct) {
        super(commands, actions, defaultAct);
        mUnderstandReaction = reaction;
    }

    // endregion

    // region Public methods

    public HotwordListenAction setUnderstandReaction(UnderstandReaction reaction) {
        mUnderstandReaction = reaction;
        return this;
    }

    // endregion

    // region Protected methods

    @Override
    protected void onStart() {
        // Set before any result arrives, so that completing without a matched command proceeds to
        // the default action.
        setNext(mDefaultAction);

        // Create g2w data
        SimpleGrammarData g2wData = new SimpleGrammarData("test");

        // Add Action slot
        Set<String> hasSet = new HashSet<>();

        // hasSet keeps the action map keys so that a universal or button command with the same
        // text is not added as a second slot.
        if(mActionMap != null && !mActionMap.isEmpty()) {
            hasSet.addAll(mActionMap.keySet());
            for(String cmd : hasSet) {
                g2wData.addSlot(cmd);
            }
        }
        // Add Universal slot
        if(mIsEnableUniversalInput) {
            Set<String> cmdSet = UnivCmdManager.getInstance().getCmdSet();
            if(cmdSet != null) {
                for(String cmd : cmdSet) {
                    if(!hasSet.contains(cmd)) {
                        g2wData.addSlot(cmd);
                    }
                }
            }
        }
        // Add button slot
        if(mIsEnableButtonInput) {
            Set<String> cmdSet = BtnCmdManager.getInstance().getCmdSet();
            if(cmdSet != null) {
                for(String cmd : cmdSet) {
                    if(!hasSet.contains(cmd)) {
                        g2wData.addSlot(cmd);
                    }
                }
            }
        }
        // Update body
        g2wData.updateBody();

        // Create grammar for hotword
        createGrammar2hotword(g2wData);
    }

    /**
     * Left empty: no explicit listen call is made, and results arrive through onHotwordChange from
     * the hotword grammar built in onStart.
     */
    @Override
    protected void startListen() {
        // do nothing
    }


    /**
     * Only logs. Mix-understand results neither select a next action nor complete this action.
     */
    @Override
    public void onMixUnderstandComplete(boolean isError, ResultType type, String json) {
        Debug.logD(TAG, "onMixUnderstandComplete().isError = " + isError + ", type = " + type);
        Debug.logD(TAG, "onMixUnderstandComplete().json = " + json);
    }

    @Override
    public void onHotwordChange(HotwordState state, HotwordType type, String json) {
        Debug.logD(TAG, "onHotwordChange().state = " + state + ", type = " + type);
        Debug.logD(TAG, "onHotwordChange().json = " + json);

        Bundle bundle = new Bundle();
        bundle.putString("json", json);

        // Null when the json yields no result. In that case the command lookups are skipped and
        // only the understand reaction can pick an action.
        String text = VoiceResultJsonParser.parseVoiceResult(json);

        Action nextAction = null;

        if(text != null) {
            Debug.getInstance().showToast("listen: " + text);

            bundle.putString("text", text);
            // Lookup order is the action map, then universal commands, then button commands. For
            // example, if "stop" is both a map key and a universal command, the map's action wins.
            if (mActionMap != null && mActionMap.containsKey(text)) {
                nextAction = mActionMap.get(text);
            } else if (nextAction == null && mIsEnableUniversalInput && UnivCmdManager.getInstance().containsCmd(text)) {
                nextAction = UnivCmdManager.getInstance().getAction(text);
            } else if (nextAction == null && mIsEnableButtonInput && BtnCmdManager.getInstance().containsCmd(text)) {
                nextAction = BtnCmdManager.getInstance().getAction(text);
            }
        }

        if(nextAction == null && json != null) {
            if(mUnderstandReaction != null) {
                nextAction = mUnderstandReaction.getReaction(json);
            }
        }

        if (nextAction != null) {
            Debug.logD(TAG, "nextAction = " + nextAction);
            setNext(nextAction);
        } else {
            Debug.logD(TAG, "nextAction =  mDefaultAction");
            setNext(mDefaultAction);
        }
        // Reached on every hotword change whatever its state, so the first event ends the action.
        // The base onComplete unregisters the voice callback.
        onComplete(bundle);

    }

    // endregion

}
