/*
 * Runs the same grammar building and command lookup as CommandListenAction, but adds a separate
 * no-match action for recognized input that matches no command. After creating the grammar,
 * onStart stops any current listening on mNuwaVoiceManager and registers this object as its
 * listener. reset runs at the start of both onComplete and onError; it stops listening,
 * unregisters, sets mSpeechState to NONE and clears mIsHasChangeValume. The default action still
 * covers a failed grammar and, unless mIsHasChangeValume is set, a recognition error.
 */
package com.braririo.lib.action.act.voice;

import android.os.Bundle;
import android.os.Handler;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.braririo.lib.action.act.Action;
import com.braririo.lib.action.manager.BtnCmdManager;
import com.braririo.lib.action.manager.UnivCmdManager;
import com.braririo.service.agent.SimpleGrammarData;
import com.braririo.service.agent.VoiceEventListener;
import com.braririo.service.agent.VoiceResultJsonParser;
import com.braririo.utils.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CommandListenNomatchAction extends ListenAction{
    protected static final String TAG = "CommandListenNomatchAction";
    protected Map<String, Action> mActionMap;
    /**
     * Next action when no command matches, including when no text could be extracted from the
     * result.
     */
    protected Action mNomatchAction = null;
    protected Action mDefaultAction = null;
    protected boolean mIsEnableUniversalInput = true;
    protected boolean mIsEnableButtonInput = true;

    /**
     * Cleared in onStart and in reset; while it is true, a recognition error leads to the no-match
     * action rather than the default.
     */
    private boolean mIsHasChangeValume = false;

    public CommandListenNomatchAction(Map<String, Action> map) {
        super();
        mActionMap = map;
    }

    /**
     * Both the default and the no-match action are set here, while the one-argument constructor
     * leaves both null.
     */
    public CommandListenNomatchAction(Map<String, Action> map, Action defaultAction, Action nomatchAction) {
        super();
        mActionMap = map;
        setDefault(defaultAction);
        setNomatch(nomatchAction);

    }

    public CommandListenNomatchAction(String[] textArr, Action[] actionArr, Action defaultAction, Action nomatchAction) {
        super();
        setMap(textArr, actionArr);
        setDefault(defaultAction);
        setNomatch(nomatchAction);
    }

    public CommandListenNomatchAction setMap(Map<String, Action> map) {
        mActionMap = map;
        return this;
    }
    public CommandListenNomatchAction setMap(String[] textArr, Action[] actionArr) {
        mActionMap = new HashMap<>();
        // Arrays pair by index up to the shorter length, so two texts with four actions give two
        // entries, and a repeated text keeps its last action.
        int el = textArr.length < actionArr.length ? textArr.length : actionArr.length;
        for(int i = 0; i < el; i++) {
            mActionMap.put(textArr[i], actionArr[i]);
        }
        return this;
    }
    public Map<String, Action> getActionMap(){
        return mActionMap;
    }
    public CommandListenNomatchAction setDefault(Action action) {
        mDefaultAction = action;
        return this;
    }
    public Action getDefaultAction() {
        return mDefaultAction;
    }

    public CommandListenNomatchAction setNomatch(Action action) {
        mNomatchAction = action;
        return this;
    }
    public Action getNomatchAction() {
        return mNomatchAction;
    }

    public CommandListenNomatchAction enableUniversalInput(boolean isEnable) {
        mIsEnableUniversalInput = isEnable;
        return this;
    }
    public CommandListenNomatchAction enableButtonlInput(boolean isEnable) {
        mIsEnableButtonInput = isEnable;
        return this;
    }

    //******************** Action ********************//
    @Override
    public boolean start(Handler handler, Bundle bundle) {
        if (!super.start(handler, bundle)) return false;

        onStart();
        return true;
    }
    protected void onStart() {
        setNext(mDefaultAction);

        //******************** init grammar ********************//
        SimpleGrammarData grammarData = new SimpleGrammarData("test");
        // Only map keys are recorded here, so a manager command equal to a map key is skipped
        // rather than added as a second slot.
        Set<String> commandSet = new HashSet<String>();

        //process action map
        if(mActionMap != null && !mActionMap.isEmpty()) {
            commandSet.addAll(mActionMap.keySet());
            for(String word : commandSet) {
                grammarData.addSlot(word);
            }
        }

        //process UniversalInput
        if (mIsEnableUniversalInput) {
            Set<String> cmdSet = UnivCmdManager.getInstance().getCmdSet();
            if (cmdSet != null) {
                for (String cmd : cmdSet) {
                    if (!commandSet.contains(cmd))
                        grammarData.addSlot(cmd);
                }
            }
        }
        //process ButtonInput
        if (mIsEnableButtonInput) {
            Set<String> cmdSet = BtnCmdManager.getInstance().getCmdSet();
            if (cmdSet != null) {
                for (String cmd : cmdSet) {
                    if (!commandSet.contains(cmd))
                        grammarData.addSlot(cmd);
                }
            }
        }

        grammarData.updateBody();
        createGrammar(grammarData);
        // Listening still running is stopped and this object registers with mNuwaVoiceManager;
        // reset, called from onComplete and onError, undoes both.
        mNuwaVoiceManager.stopListen();
        mNuwaVoiceManager.registerListener(this);
        mIsHasChangeValume = false;
    }
    @Override
    public boolean stop() {
        if (!super.stop()) {
            Debug.logD(TAG, "stop() = false");
            return false;
        }

        return true;
    }
    @Override
    public boolean pause() {
        if (!super.pause()) return false;
        return true;
    }
    @Override
    public boolean resume() {
        if (!super.resume()) return false;
        // Resume runs onStart again, so the grammar is rebuilt, the listener is registered anew
        // and the flag is cleared.
        onStart();
        return true;
    }
    //******************** Grammar callback ********************//
    @Override
    public void onGrammarState(boolean hasError, String reason) {
        Debug.logD(TAG, "onGrammarState.isError = " + hasError);
        Debug.logD(TAG, "onGrammarState.info = " + reason);
        if(!hasError) {
            //init success, ready to listen
            initReadyStartListen();
        }
        else {
            //init failed, action done
            setNext(mDefaultAction);
            // A grammar failure always goes to the default, whatever the value of
            // mIsHasChangeValume, and onError receives no bundle.
            onError(null);
        }
    }
    //******************** Voice callback ********************//
    @Override
    protected void startListen() {
        startLocalCommand();
    }
    @Override
    public void onMixUnderstandComplete(boolean isError, VoiceEventListener.ResultType type, String result) {
        Debug.logD(TAG, "onMixUnderstandComplete().isError = " + isError + ", type = " + type);
        Debug.logD(TAG, "onMixUnderstandComplete().json = " + result);

        Bundle bundle = new Bundle();
        bundle.putString("json" , result);

        if (!isError) {
            String text = null;
            // Text comes from parsing the JSON for LOCAL_COMMAND, is the raw result for
            // UNDERSTAND, and stays null for any other type.
            switch (type){
                case LOCAL_COMMAND:
                    text = VoiceResultJsonParser.parseVoiceResult(result);
                    break;
                case UNDERSTAND:
                    text = result;
                    break;
                default:
                    break;
            }

            Action nextAction = null;
            if (text != null) {
                Debug.getInstance().showToast(text);
                // Priority is map, then universal, then button commands, so a phrase found in both
                // manager sets resolves to the universal action.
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

            if (nextAction != null) {
                Debug.logD(TAG, "nextAction = " + nextAction);
                setNext(nextAction);
            } else  {
                Debug.logD(TAG, "nextAction =  mDefaultAction");
                // Unlike CommandListenAction, a miss goes to the no-match action, and so do a null
                // text and a map key with a null value.
                setNext(mNomatchAction);
            }

            onComplete(bundle);
        }
        else {
            // A recognition error chooses between the two actions by mIsHasChangeValume, and the
            // bundle passed on still holds the json.
            if(mIsHasChangeValume)
                setNext(mNomatchAction);
            else
                setNext(mDefaultAction);
            onError(bundle);
        }
    }
    @Override
    protected  void onComplete(Bundle bundle) {
        Debug.logD(TAG, "onComplete()");
        // reset runs before the base handler, so listening is stopped and the listener removed
        // first; onError follows the same order.
        reset();
        super.onComplete(bundle);
    }
    @Override
    protected void onError(Bundle bundle) {
        reset();
        super.onError(bundle);
    }

    //******************** Others Method ********************//
    @Override
    public String actionToJson() {
        // Uses the same format as CommandListenAction plus a "nomatchAction" entry, so a default
        // with id 3 and no no-match action give "defaultAction":"3","nomatchAction":"".
        String id = String.valueOf(this.getId());
        String type = this.getClass().getSimpleName();

        HashMap<String, String> actMap = new HashMap<String, String>();
        if(mActionMap != null) {
            for(String key : mActionMap.keySet()) {
                actMap.put(key, String.valueOf(mActionMap.get(key).getId()));
            }
        }
        String actMapStr = "";
        ObjectMapper mapper = new ObjectMapper();
        try {
            actMapStr = mapper.writeValueAsString(actMap);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        String defaultId = "";
        if(mDefaultAction != null) defaultId = String.valueOf(mDefaultAction.getId());

        String nomatchId = "";
        if(mNomatchAction != null) nomatchId = String.valueOf(mNomatchAction.getId());

        String input =  "\"map\":"+actMapStr+ "," +
                        "\"defaultAction\":\"" + defaultId + "\"," +
                        "\"nomatchAction\":\"" + nomatchId + "\"" ;

        String reservedString = "";

        return formatInfoToJson(id, type, input, reservedString);
    }
    @Override
    public ArrayList<Action> getAllNextActions(){
        ArrayList<Action> list = new ArrayList<Action>();
        // The default, the no-match and the map actions are listed.
        list.add(mDefaultAction);
        list.add(mNomatchAction);
        if(mActionMap != null) {
            for (Action action : mActionMap.values()) {
                list.add(action);
            }
        }
        return list;
    }

    /**
     * Clears the voice state set up in onStart, and runs on both the completion and the error
     * path.
     */
    private void reset() {
        mNuwaVoiceManager.stopListen();
        mNuwaVoiceManager.unregisterListener(this);
        mSpeechState = VoiceEventListener.SpeechState.NONE;
        mIsHasChangeValume = false;
    }
}
