/*
 * Wraps the robot voice API as one shared manager. init fetches the API from ApiManager and
 * registers one internal listener with it. Every voice event that listener receives is logged and
 * passed on to each listener added through registerListener. Commands such as wake-up, recognition
 * and text-to-speech go straight to the API and do nothing while the API reference is null, that
 * is, before init or after release. Grammar creation records the command set it sent, and the
 * grammar-state callback records whether the engine accepted it. ApiManager must be initialized
 * before init, and release drops the shared manager so the next getInstance builds a fresh one.
 */
package com.braririo.lib.action.manager;

import android.content.Context;

import com.braririo.lib.action.ApiManager;
import com.braririo.service.agent.NuwaRobotAPI;
import com.braririo.service.agent.SimpleBnfData;
import com.braririo.service.agent.SimpleGrammarData;
import com.braririo.service.agent.VoiceEventListener;
import com.braririo.utils.Debug;

import java.util.HashSet;
import java.util.Set;

public class NuwaVoiceManager {
    private static final String TAG = "NuwaVoiceManager";
    /**
     * Marked volatile so the double-checked locking in getInstance gives a fully built manager to
     * threads that skip the lock.
     */
    private static volatile NuwaVoiceManager sInstance = null;
    private NuwaRobotAPI mNuwaRobotAPI;
    /**
     * Holds the outside listeners that get forwarded voice events. Every access locks on the set
     * itself, and adding the same listener twice keeps one entry.
     */
    private HashSet<VoiceEventListener> mListenerSet = new HashSet<VoiceEventListener>();
    /**
     * Guards init so repeated calls register the internal listener with the robot API only once;
     * release sets it back to false.
     */
    private boolean mIsInit = false;
    /**
     * Holds the command set of the most recent grammar sent by any createGrammar variant. It is
     * null before the first one and after reload or release.
     */
    private Set<String> mLatestCommandSet = null;
    /**
     * Is false from each grammar creation until onGrammarState reports, then true only if that
     * report had no error.
     */
    private boolean mIsLatestCommandOk = false;

    /**
     * These interjection strings are only stored, returned by their getters and cleared by reload;
     * nothing else in this class reads them.
     */
    private String mHeadInterjection = null;
    private String mEndInterjection = null;

    public static NuwaVoiceManager getInstance() {
        // The unlocked test keeps later calls cheap, and the second test under the class lock
        // stops two threads that both saw null from creating two managers.
        if (sInstance == null) {
            synchronized (NuwaVoiceManager.class) {
                if (sInstance == null) {
                    sInstance = new NuwaVoiceManager();
                }
            }
        }
        return sInstance;
    }

    private NuwaVoiceManager() {

    }

    /**
     * Returns null and does nothing when ApiManager is not initialized, so callers that chain on
     * the result need ApiManager set up first. After a successful init, later calls just return
     * this.
     */
    public NuwaVoiceManager init(Context context) {
        if (!ApiManager.getInstance().isInit()) {
            Debug.logE(TAG, "You need to init ApiManager first.", new Throwable());
            return null;
        }
        if (!mIsInit) {
            // The API reference comes from ApiManager rather than being created here, and the
            // internal listener is registered once so robot voice events reach the dispatch code
            // below.
            mNuwaRobotAPI = ApiManager.getInstance().getNuwaRobotAPI();
            mNuwaRobotAPI.registerVoiceEventListener(mVoiceEventListener);
            mIsInit = true;
        }
        return this;
    }

    public boolean isInit() {
        return mIsInit;
    }

    public void release() {
        // Takes the same class lock as the creation step in getInstance. Clearing sInstance makes
        // the next getInstance build a new manager, while a caller still holding this object sees
        // its commands become no-ops because the API reference is null.
        synchronized (NuwaVoiceManager.class) {
            synchronized (mListenerSet) {
                mListenerSet.clear();
            }
            mNuwaRobotAPI = null;
            sInstance = null;
            mIsInit = false;
            // Only the command set is cleared here; unlike reload, this leaves mIsLatestCommandOk
            // and the interjections with their current values.
            mLatestCommandSet = null;
        }
    }

    /**
     * Resets grammar tracking and the interjections but keeps the registered listeners and the
     * robot API registration.
     */
    public void reload() {
        mLatestCommandSet = null;
        mIsLatestCommandOk = false;
        mHeadInterjection = null;
        mEndInterjection = null;
    }

    public void setHeadInterjection(String interjection) {
        mHeadInterjection = interjection;
    }

    public void setEndInterjection(String interjection) {
        mEndInterjection = interjection;
    }

    public String getHeadInterjection() {
        return mHeadInterjection;
    }

    public String getEndInterjection() {
        return mEndInterjection;
    }

    /**
     * Returns false when the listener is already registered, because HashSet.add rejects an equal
     * element.
     */
    public boolean registerListener(VoiceEventListener listener) {
        boolean isOk;
        synchronized (mListenerSet) {
            isOk = mListenerSet.add(listener);
        }
        return isOk;
    }

    /**
     * Returns false when the listener was not registered.
     */
    public boolean unregisterListener(VoiceEventListener listener) {
        boolean isOk;
        synchronized (mListenerSet) {
            isOk = mListenerSet.remove(listener);
        }
        return isOk;
    }

    /**
     * Needs a successful init first, because mNuwaRobotAPI is used here without the null check
     * that the start and stop methods have.
     */
    @Deprecated
    public void createGrammar(SimpleBnfData simpleBnfData) {
        Debug.logD(TAG, "createGrammar");
        Debug.logD(TAG, "createGrammar.grammar=" + simpleBnfData.grammar);
        Debug.logD(TAG, "createGrammar.content=" + simpleBnfData.body);
        Debug.logD(TAG, "createGrammar.mIsLatestCommandOk=" + mIsLatestCommandOk);
        Debug.logD(TAG, "createGrammar.mLatestCommandSet=" + mLatestCommandSet);
        Debug.logD(TAG, "createGrammar.simpleBnfData.getAllCmdSet()=" + simpleBnfData.getAllCmdSet());

        boolean isMatch = false;
        // Both sets must be non-null before they are compared, and the result only goes to the
        // log.
        if (mLatestCommandSet != null && simpleBnfData.getAllCmdSet() != null) {
            isMatch = mLatestCommandSet.equals(simpleBnfData.getAllCmdSet());
            Debug.logD(TAG, "createGrammar.mLatestCommandSet.equals(simpleBnfData.getAllCmdSet())=" + isMatch);
        }

        // A match only logs a notice and does not return, so the grammar is sent again. For
        // example, if {"hello","bye"} was accepted and the same set arrives, the log says same
        // grammar, the flag drops to false and the engine builds the grammar anew.
        if (mIsLatestCommandOk && mLatestCommandSet != null && simpleBnfData.getAllCmdSet() != null &&
                mLatestCommandSet.equals(simpleBnfData.getAllCmdSet())) {
            Debug.logD(TAG, "createGrammar: same grammar, notice");
        }
        Debug.logD(TAG, "createGrammar: create new grammar");
        // Cleared before sending so that a success reported for the previous grammar is not
        // credited to this one; onGrammarState sets it again.
        mIsLatestCommandOk = false;
        mLatestCommandSet = simpleBnfData.getAllCmdSet();
        mNuwaRobotAPI.createCrammer(simpleBnfData.grammar, simpleBnfData.body);
    }

    /**
     * Follows the same steps as the SimpleBnfData variant, for SimpleGrammarData, and needs a
     * successful init for the same reason.
     */
    public void createGrammar(SimpleGrammarData simpleGrammarData) {
        Debug.logD(TAG, "createGrammar");
        Debug.logD(TAG, "createGrammar.grammar=" + simpleGrammarData.grammar);
        Debug.logD(TAG, "createGrammar.content=" + simpleGrammarData.body);
        Debug.logD(TAG, "createGrammar.mIsLatestCommandOk=" + mIsLatestCommandOk);
        Debug.logD(TAG, "createGrammar.mLatestCommandSet=" + mLatestCommandSet);
        Debug.logD(TAG, "createGrammar.simpleGrammarData.getAllCmdSet()=" + simpleGrammarData.getAllCmdSet());

        boolean isMatch = false;
        if (mLatestCommandSet != null && simpleGrammarData.getAllCmdSet() != null) {
            isMatch = mLatestCommandSet.equals(simpleGrammarData.getAllCmdSet());
            Debug.logD(TAG, "createGrammar.mLatestCommandSet.equals(simpleGrammarData.getAllCmdSet())=" + isMatch);
        }

        if (mIsLatestCommandOk && mLatestCommandSet != null && simpleGrammarData.getAllCmdSet() != null &&
                mLatestCommandSet.equals(simpleGrammarData.getAllCmdSet())) {
            Debug.logD(TAG, "createGrammar: same grammar, notice");
        }
        Debug.logD(TAG, "createGrammar: create new grammar");
        mIsLatestCommandOk = false;
        mLatestCommandSet = simpleGrammarData.getAllCmdSet();
        mNuwaRobotAPI.createCrammer(simpleGrammarData.grammar, simpleGrammarData.body);
    }

    /**
     * Shares mLatestCommandSet and mIsLatestCommandOk with createGrammar, so whichever of the two
     * runs last sets the tracked state. The grammar goes to createCrammer2hotword instead.
     */
    public void createGrammar2hotword(SimpleGrammarData simpleGrammarData) {
        Debug.logD(TAG, "createGrammar");
        Debug.logD(TAG, "createGrammar.grammar=" + simpleGrammarData.grammar);
        Debug.logD(TAG, "createGrammar.content=" + simpleGrammarData.body);
        Debug.logD(TAG, "createGrammar.mIsLatestCommandOk=" + mIsLatestCommandOk);
        Debug.logD(TAG, "createGrammar.mLatestCommandSet=" + mLatestCommandSet);
        Debug.logD(TAG, "createGrammar.simpleGrammarData.getAllCmdSet()=" + simpleGrammarData.getAllCmdSet());

        boolean isMatch = false;
        if (mLatestCommandSet != null && simpleGrammarData.getAllCmdSet() != null) {
            isMatch = mLatestCommandSet.equals(simpleGrammarData.getAllCmdSet());
            Debug.logD(TAG, "createGrammar.mLatestCommandSet.equals(simpleGrammarData.getAllCmdSet())=" + isMatch);
        }

        if (mIsLatestCommandOk && mLatestCommandSet != null && simpleGrammarData.getAllCmdSet() != null &&
                mLatestCommandSet.equals(simpleGrammarData.getAllCmdSet())) {
            Debug.logD(TAG, "createGrammar: same grammar, notice");
        }
        Debug.logD(TAG, "createGrammar: create new grammar");
        mIsLatestCommandOk = false;
        mLatestCommandSet = simpleGrammarData.getAllCmdSet();
        mNuwaRobotAPI.createCrammer2hotword(simpleGrammarData.grammar, simpleGrammarData.body);
    }

    /**
     * Returns a new HashSet so callers cannot change the tracked set through the result. Null
     * means no grammar has been sent since the last reload or release.
     */
    public Set<String> getLatestCommandSet() {
        if (mLatestCommandSet != null) {
            return new HashSet<String>(mLatestCommandSet);
        }
        return null;
    }

    public void startWakeUp(boolean showHotword) {
        Debug.logD(TAG, "startWakeUp");
        // Each command below checks the API reference, so a call made before init or after release
        // is logged and otherwise ignored.
        if (mNuwaRobotAPI != null) {
            mNuwaRobotAPI.startWakeUp(showHotword);
        }
    }

    public void startWakeUpToCommand() {
        Debug.logD(TAG, "startWakeUpToCommand");
        if (mNuwaRobotAPI != null) {
            mNuwaRobotAPI.startWakeUpToCommand();
        }
    }

    public void startSpeech2Text() {
        Debug.logD(TAG, "startSpeech2Text");
        if (mNuwaRobotAPI != null) {
            // The boolean argument is fixed at false here, and this wrapper gives callers no way
            // to pass the other value.
            mNuwaRobotAPI.startSpeech2Text(false);
        }
    }

    public void startRecognize() {
        Debug.logD(TAG, "startRecognize");
        if (mNuwaRobotAPI != null) {
            // Uses the same fixed false argument as startSpeech2Text.
            mNuwaRobotAPI.startRecognize(false);
        }
    }

    public void startMixUnderstand() {
        Debug.logD(TAG, "startMixUnderstand");
        if (mNuwaRobotAPI != null) {
            mNuwaRobotAPI.startMixUnderstand();
        }
    }

    public void startLocalCommand() {
        Debug.logD(TAG, "startLocalCommand");
        if (mNuwaRobotAPI != null) {
            mNuwaRobotAPI.startLocalCommand();
        }
    }

    public void startASRinAlwaysWakeup() {
        Debug.logD(TAG, "startASRinAlwaysWakeup");
        if (mNuwaRobotAPI != null) {
            mNuwaRobotAPI.startASRinAlwaysWakeup();
        }
    }

    public void barkinAlwaysWakeup() {
        Debug.logD(TAG, "barkinAlwaysWakeup");
        if (mNuwaRobotAPI != null) {
            mNuwaRobotAPI.barkinAlwaysWakeup();
        }
    }

    public void stopListeninAlwaysWakeup() {
        Debug.logD(TAG, "stopListeninAlwaysWakeup");
        if (mNuwaRobotAPI != null) {
            mNuwaRobotAPI.stopListeninAlwaysWakeup();
        }
    }

    public void controlAlwaysWakeup(boolean start) {
        Debug.logD(TAG, "controlAlwaysWakeup, " + start);
        if (mNuwaRobotAPI != null) {
            mNuwaRobotAPI.controlAlwaysWakeup(start);
        }
    }

    public void startTTS(String msg) {
        // Logs the full message text before handing it to the API.
        Debug.logD(TAG, "startTTS: " + msg);
        if (mNuwaRobotAPI != null) {
            mNuwaRobotAPI.startTTS(msg);
        }
    }

    public void stopListen() {
        Debug.logD(TAG, "stopListen");
        if (mNuwaRobotAPI != null) {
            mNuwaRobotAPI.stopListen();
        }
    }

    public void stopTTS() {
        Debug.logD(TAG, "stopTTS");
        if (mNuwaRobotAPI != null) {
            mNuwaRobotAPI.stopTTS();
        }
    }

    public void pauseTTS() {
        Debug.logD(TAG, "pauseTTS");
        if (mNuwaRobotAPI != null) {
            mNuwaRobotAPI.pauseTTS();
        }
    }

    public void resumeTTS() {
        Debug.logD(TAG, "resumeTTS");
        if (mNuwaRobotAPI != null) {
            mNuwaRobotAPI.resumeTTS();
        }
    }

    /**
     * Copies the listeners into an array under the lock so that callbacks then run without holding
     * it. A listener can register or unregister from inside a callback without disturbing the
     * loop, and the change takes effect from the next event. Returns null rather than an empty
     * array when no listener is registered.
     */
    private Object[] collectListener() {
        Object[] tmpList = null;
        synchronized (mListenerSet) {
            if (mListenerSet.size() > 0) {
                tmpList = mListenerSet.toArray();
            }
        }

        return tmpList;
    }

    /**
     * Is the only listener registered with the robot API. Each callback logs the event, takes a
     * snapshot through collectListener and calls the same method on every outside listener, in
     * HashSet iteration order rather than registration order.
     */
    private VoiceEventListener mVoiceEventListener = new VoiceEventListener() {

        @Override
        public void onWakeup(boolean isError, String msg, float angle) {
            Debug.logD(TAG, "onWakeup: " + isError + ", " + msg + ", " + angle);
            Object[] list = collectListener();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    ((VoiceEventListener) list[i]).onWakeup(isError, msg, angle);
                }
            }
        }

        @Override
        public void onTTSComplete(boolean isError) {
            Debug.logD(TAG, "onTTSComplete: " + isError);
            Object[] list = collectListener();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    ((VoiceEventListener) list[i]).onTTSComplete(isError);
                }
            }
        }

        @Override
        public void onSpeechState(VoiceEventListener.ListenType type, VoiceEventListener.SpeechState speechAction) {
            Debug.logD(TAG, "onSpeechState: " + speechAction);
            Object[] list = collectListener();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    ((VoiceEventListener) list[i]).onSpeechState(type, speechAction);
                }
            }
        }

        @Override
        public void onSpeechRecognizeComplete(boolean isError, VoiceEventListener.ResultType resultType, String msg) {
            Debug.logD(TAG, "onSpeechRecognizeComplete: " + isError + ", " + msg);
            Object[] list = collectListener();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    ((VoiceEventListener) list[i]).onSpeechRecognizeComplete(isError, resultType, msg);
                }
            }
        }

        @Override
        public void onSpeech2TextComplete(boolean isError, String msg) {
            Debug.logD(TAG, "onSpeech2TextComplete: " + isError + ", " + msg);
            Object[] list = collectListener();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    ((VoiceEventListener) list[i]).onSpeech2TextComplete(isError, msg);
                }
            }
        }

        @Override
        public void onMixUnderstandComplete(boolean isError, VoiceEventListener.ResultType resultType, String msg) {
            Debug.logD(TAG, "onMixUnderstandComplete: " + isError + ", " + msg);
            Object[] list = collectListener();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    ((VoiceEventListener) list[i]).onMixUnderstandComplete(isError, resultType, msg);
                }
            }
        }

        @Override
        public void onGrammarState(boolean isError, String error) {
            Debug.logD(TAG, "onGrammarState: " + isError + ", " + error);
            // Records the engine's verdict on the most recent grammar before forwarding it; an
            // isError of true sets the flag to false.
            mIsLatestCommandOk = !isError;

            Object[] list = collectListener();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    ((VoiceEventListener) list[i]).onGrammarState(isError, error);
                }
            }
        }

        @Override
        public void onSpeakState(VoiceEventListener.SpeakType type, VoiceEventListener.SpeakState state) {
            Debug.logD(TAG, "onSpeakState: " + type + ", " + state);
            Object[] list = collectListener();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    ((VoiceEventListener) list[i]).onSpeakState(type, state);
                }
            }
        }

        @Override
        public void onListenVolumeChanged(VoiceEventListener.ListenType listenType, int volume) {
            Debug.logD(TAG, "onListenVolumeChanged: " + listenType + ", " + volume);
            Object[] list = collectListener();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    ((VoiceEventListener) list[i]).onListenVolumeChanged(listenType, volume);
                }
            }
        }

        @Override
        public void onHotwordChange(VoiceEventListener.HotwordState state, VoiceEventListener.HotwordType type, String msg) {
            Debug.logD(TAG, "onHotwordChange: " + state + ", " + type + ", " + msg);
            Object[] list = collectListener();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    ((VoiceEventListener) list[i]).onHotwordChange(state, type, msg);
                }
            }
        }
    };
}
