/*
 * Runs a mix-understand listen and picks the next action from its result. startListen starts
 * mix-understand through the base class. onMixUnderstandComplete turns the result into text and
 * looks it up in the action map, then the universal and button command managers. It falls back to
 * the understand reaction and then the default action, and completes with a bundle holding the
 * json and any text. An error result sets the default action as next and ends through onError.
 */
package com.braririo.lib.action.act.voice;

import android.os.Bundle;

import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.act.UnderstandReaction;
import com.braririo.lib.action.manager.BtnCmdManager;
import com.braririo.lib.action.manager.UnivCmdManager;
import com.braririo.service.agent.VoiceResultJsonParser;
import com.braririo.utils.Debug;

import java.util.Map;

/**
 * Listen action for usage of command(e.g. understand)
 */

public class MixListenAction extends CommandListenAction {

    // region Fields
    protected static final String TAG = "MixListenAction";

    /**
     * Null means unmatched results go straight to the default action.
     */
    protected UnderstandReaction mUnderstandReaction;

    // endregion

    // region Constructors

    public MixListenAction(Map<String, Action> actMap, UnderstandReaction reaction, Action defaultAct) {
        super(actMap, defaultAct);
        mUnderstandReaction = reaction;
    }

    public MixListenAction(String[] commands, Action[] actions, UnderstandReaction reaction, Action defaultAct) {
        super(commands, actions, defaultAct);
        mUnderstandReaction = reaction;
    }

    // endregion

    // region Public methods

    public MixListenAction setUnderstandReaction(UnderstandReaction reaction) {
        mUnderstandReaction = reaction;
        return this;
    }

    // endregion

    // region Protected methods

    @Override
    protected void startListen() {
        startMixUnderstand();
    }

    @Override
    public void onMixUnderstandComplete(boolean isError, ResultType type, String json) {
        Debug.logD(TAG, "onMixUnderstandComplete().isError = " + isError + ", type = " + type);
        Debug.logD(TAG, "onMixUnderstandComplete().json = " + json);

        Bundle bundle = new Bundle();
        bundle.putString("json", json);

        if(!isError) {
            String text = null;
            // Only LOCAL_COMMAND results are parsed. UNDERSTAND passes the raw json through as the
            // text, and any other type leaves text null, so only the understand reaction can
            // choose.
            switch (type) {
                case LOCAL_COMMAND:
                    text = VoiceResultJsonParser.parseVoiceResult(json);
                    break;
                case UNDERSTAND:
                    text = json;
                    break;
            }

            Action nextAction = null;

            if(text != null) {
                Debug.getInstance().showToast("listen: " + text);

                bundle.putString("text", text);
                // Same precedence as the hotword variant: the action map, then universal, then
                // button commands. Each of the last two is gated by its enable flag.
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
            onComplete(bundle);

        }else{
            // The default action is still set as next before onError, and the bundle carries only
            // the json.
            setNext(mDefaultAction);
            onError(bundle);
        }
    }

    // endregion

}
