/*
 * Listens for commands through the hotword path with ASR kept in always-wakeup mode, and leaves
 * startListen empty so no local-command listening starts. Its onStart builds the same slots as
 * CommandListenAction but hands them to createGrammar2hotword. Because the parent's start calls
 * onStart, this override runs before startASRinAlwaysWakeup. Results arrive through
 * onHotwordChange, which matches the text against the map and the manager commands and then asks
 * mUnderstandReaction before falling back to the default.
 */
package com.braririo.lib.action.act.voice;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.act.UnderstandReaction;
import com.braririo.lib.action.manager.BtnCmdManager;
import com.braririo.lib.action.manager.UnivCmdManager;
import com.braririo.service.agent.SimpleGrammarData;
import com.braririo.service.agent.VoiceEventListener;
import com.braririo.service.agent.VoiceResultJsonParser;
import com.braririo.utils.Debug;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HotwordASRListenAction extends CommandListenAction{
    protected static final String TAG = "HotwordASRListenAction";

    /**
     * May be null; it is consulted only when no map or manager command matched, and it receives
     * the raw result rather than the parsed text.
     */
    protected UnderstandReaction mUnderstandReaction;

    public HotwordASRListenAction(Map<String, Action> map, UnderstandReaction understandReaction, Action defaultAction) {
        super(map, defaultAction);
        mUnderstandReaction = understandReaction;
    }

    public HotwordASRListenAction(String[] textArr, Action[] actionArr, UnderstandReaction understandReaction, Action defaultAction) {
        super(textArr, actionArr, defaultAction);
        mUnderstandReaction = understandReaction;
    }

    public HotwordASRListenAction setUnderstandReaction(UnderstandReaction understandReaction) {
        mUnderstandReaction = understandReaction;
        return this;
    }

    //******************** Action ********************//
    @Override
    protected void onStart() {
        // The parent's start and resume both reach this override through onStart, so both build a
        // hotword grammar.
        setNext(mDefaultAction);

        //******************** init grammar ********************//
        SimpleGrammarData grammarData = new SimpleGrammarData("test");
        Set<String> cmdSet = new HashSet<String>();

        //process action map
        if(mActionMap != null && !mActionMap.isEmpty()) {
            cmdSet.addAll(mActionMap.keySet());
            for(String text: cmdSet) {
                grammarData.addSlot(text);
            }
        }

        //process UniversalInput
        if (mIsEnableUniversalInput) {
            Set<String> set = UnivCmdManager.getInstance().getCmdSet();
            if (set != null) {
                for (String cmd : set) {
                    if (!cmdSet.contains(cmd))
                        grammarData.addSlot(cmd);
                }
            }
        }
        //process ButtonInput
        if (mIsEnableButtonInput) {
            Set<String> set = BtnCmdManager.getInstance().getCmdSet();
            if (set != null) {
                for (String cmd : set) {
                    if (!cmdSet.contains(cmd))
                        grammarData.addSlot(cmd);
                }
            }
        }

        grammarData.updateBody();
        createGrammar2hotword(grammarData);
    }
    @Override
    public boolean start(Handler handler, Bundle bundle) {
        if (!super.start(handler, bundle)) return false;

        // Runs only after super.start has returned true, by which time the hotword grammar has
        // been built through onStart.
        startASRinAlwaysWakeup();
        return true;
    }

    //******************** Voice callback ********************//
    @Override
    protected void startListen() {
    }
    @Override
    public void onHotwordChange(VoiceEventListener.HotwordState state, VoiceEventListener.HotwordType type, String result) {
        Debug.logD(TAG, "onHotwordChange().state = " + state +
                ", type = " + type);
        Debug.logD(TAG, "onHotwordChange().json = " + result);

        Bundle bundle = new Bundle();
        bundle.putString("json" , result);

        // Only the LISTEN state is treated as a result, and any other state goes to the default
        // through onError.
        if (state == VoiceEventListener.HotwordState.LISTEN) {
            String text = null;
            // ASR and NLP results are taken as text directly, LOCALCOMMAND results are parsed from
            // JSON, and any other type leaves text null.
            switch (type){
                case ASR:
                case NLP:
                    text = result;
                    break;
                case LOCALCOMMAND:
                    text = VoiceResultJsonParser.parseVoiceResult(result);
                    break;
                default:
                    break;
            }

            Action nextAction = null;
            if (text != null) {
                Debug.getInstance().showToast("listen: " + text);
                bundle.putString("text" , text);

                //process action map
                if(mActionMap != null && mActionMap.containsKey(text))
                    nextAction = mActionMap.get(text);
                //process basic command
                else if (nextAction == null && mIsEnableUniversalInput && UnivCmdManager.getInstance().containsCmd(text))
                    nextAction = UnivCmdManager.getInstance().getAction(text);
                else if (nextAction == null && mIsEnableButtonInput && BtnCmdManager.getInstance().containsCmd(text))
                    nextAction = BtnCmdManager.getInstance().getAction(text);
            }
            //process understand
            if (nextAction == null && result != null && mUnderstandReaction != null)
                nextAction = mUnderstandReaction.getReaction(result);

            // A null text skips the command lookups but still reaches mUnderstandReaction when
            // result is not null; with no reaction, or a null answer from it, the default becomes
            // the next action.
            if (nextAction != null) {
                Debug.logD(TAG, "nextAction = " + nextAction);
                setNext(nextAction);
            } else  {
                Debug.logD(TAG, "nextAction =  mDefaultAction");
                setNext(mDefaultAction);
            }
            onComplete(bundle);
        }
        else {
            setNext(mDefaultAction);
            onError(bundle);
        }
    }
}
