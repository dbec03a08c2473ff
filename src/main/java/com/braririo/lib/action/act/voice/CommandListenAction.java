/*
 * Builds a recognition grammar from a phrase-to-action map, plus the command sets of
 * UnivCmdManager and BtnCmdManager when they are enabled, then listens for a spoken command and
 * picks the next action from it. Both start and resume run onStart, which resets the next action
 * to the default, fills a SimpleGrammarData and passes it to createGrammar. onGrammarState then
 * either begins listening or ends with an error. onMixUnderstandComplete turns the result into
 * text and looks it up in the map first, then in the universal commands, then in the button
 * commands, and falls back to the default action before calling onComplete.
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

public class CommandListenAction extends ListenAction{
    protected static final String TAG = "CommandListenAction";
    /**
     * Keys are phrases that become grammar slots and are matched against recognized text, and
     * values are the next actions. It may be null, in which case only manager commands are used.
     */
    protected Map<String, Action> mActionMap;
    /**
     * Next action when nothing matches, when the grammar fails, or when recognition reports an
     * error.
     */
    protected Action mDefaultAction = null;
    /**
     * These two flags decide whether manager commands become grammar slots in onStart and whether
     * they are matched in onMixUnderstandComplete.
     */
    protected boolean mIsEnableUniversalInput = true;
    protected boolean mIsEnableButtonInput = true;

    /**
     * The given map itself is stored, not a copy, so later changes to it are used at the next
     * onStart.
     */
    public CommandListenAction(Map<String, Action> map) {
        super();
        mActionMap = map;
    }

    public CommandListenAction(Map<String, Action> map, Action defaultAction) {
        super();
        mActionMap = map;
        setDefault(defaultAction);
    }

    public CommandListenAction(String[] textArr, Action[] actionArr, Action defaultAction) {
        super();
        setMap(textArr, actionArr);
        setDefault(defaultAction);
    }

    public CommandListenAction setMap(Map<String, Action> map) {
        mActionMap = map;
        return this;
    }
    public CommandListenAction setMap(String[] textArr, Action[] actionArr) {
        mActionMap = new HashMap<String, Action>();
        // Arrays are paired by index up to the shorter length, so three texts with two actions
        // give two entries and the third text is dropped. A repeated text keeps the action of its
        // last occurrence, and any previous map is replaced.
        int el = textArr.length < actionArr.length ? textArr.length : actionArr.length;
        for(int i = 0; i < el; i++) {
            mActionMap.put(textArr[i], actionArr[i]);
        }
        return this;
    }
    public Map<String, Action> getActionMap(){
        return mActionMap;
    }
    public CommandListenAction setDefault(Action action) {
        mDefaultAction = action;
        return this;
    }
    public Action getDefaultAction() {
        return mDefaultAction;
    }

    public CommandListenAction enableUniversalInput(boolean isEnable) {
        mIsEnableUniversalInput = isEnable;
        return this;
    }
    public CommandListenAction enableButtonlInput(boolean isEnable) {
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
        // The default is set before anything else, so it stays the next action until a recognition
        // result chooses another.
        setNext(mDefaultAction);

        //******************** init grammar ********************//
        SimpleGrammarData grammarData = new SimpleGrammarData("test");
        // Holds only the map keys, so a manager command equal to a map key is not added as a
        // second slot.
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

        // The body is updated only after all slots are in, and onGrammarState receives the outcome
        // of createGrammar.
        grammarData.updateBody();
        createGrammar(grammarData);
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
        // Resume rebuilds the grammar from scratch, so commands added to the managers while paused
        // are included and the next action goes back to the default.
        onStart();
        return true;
    }
    //******************** Grammar callback ********************//
    @Override
    public void onGrammarState(boolean hasError, String reason) {
        Debug.logD(TAG, "onGrammarState.isError = " + hasError);
        Debug.logD(TAG, "onGrammarState.info = " + reason);
        // On failure the default becomes the next action and onError gets a null bundle instead of
        // one carrying the json.
        if(!hasError) {
            //init success, ready to listen
            initReadyStartListen();
        }
        else {
            //init failed, action done
            setNext(mDefaultAction);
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

        // The raw result is kept under "json" in every case, errors included, while "text" is
        // added only when text could be extracted.
        Bundle bundle = new Bundle();
        bundle.putString("json" , result);

        if (!isError) {
            String text = null;
            // LOCAL_COMMAND results are parsed from JSON, UNDERSTAND results are used as the text
            // directly, and any other type leaves text null, so the default follows.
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
            // Lookup order sets priority: if "stop" is both a map key and a universal command, the
            // map's action is chosen.
            if (text != null) {
                Debug.getInstance().showToast(text);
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

            // A miss, and also a map key whose value is null, ends here with the default as the
            // next action.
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
    @Override
    protected  void onComplete(Bundle bundle) {
        Debug.logD(TAG, "onComplete()");
        super.onComplete(bundle);
    }
    @Override
    protected void onError(Bundle bundle) {
        super.onError(bundle);
    }
    //******************** Others Method ********************//
    @Override
    public String actionToJson() {
        // For a map from "yes" to an action with id 7 and a default with id 3, the input fragment
        // is "map":{"yes":"7"},"defaultAction":"3"; with no default, the id is an empty string.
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

        String input =  "\"map\":"+actMapStr + "," +
                        "\"defaultAction\":\"" + defaultId + "\"" ;

        String reservedString = "";

        return formatInfoToJson(id, type, input, reservedString);
    }
    @Override
    public ArrayList<Action> getAllNextActions(){
        ArrayList<Action> list = new ArrayList<Action>();
        list.add(mDefaultAction);
        if(mActionMap != null) {
            for (Action action : mActionMap.values()) {
                list.add(action);
            }
        }
        return list;
    }
}
