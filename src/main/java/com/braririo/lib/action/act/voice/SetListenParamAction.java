package com.braririo.lib.action.act.voice;

import com.braririo.lib.action.ApiManager;
import com.braririo.lib.action.act.other.FunctionAction;
import com.braririo.service.agent.NuwaRobotAPI;
import com.braririo.service.agent.VoiceEventListener;

/**
 * When run, sets one listen parameter for the given listen type on the robot API. The key is
 * normally one of the constants below, and the value is always passed as a string.
 */
public class SetListenParamAction extends FunctionAction {

    /**
     * Means the maximum time of no speech allowed at the beginning of voice input.
     */
    public static final String VAD_BOS    = "vad_bos";

    /**
     * means the maximum time of no speech allowed at the end of voice input
     */
    public static final String VAD_EOS    = "vad_eos";

    /**
     * The smaller value is, the input voice is more likely to be judged as valid
     */
    public static final String ASR_THRESHOLD = "asr_threshold";

    /**
     * The network connection timeout time.
     */
    public static final String NET_TIMEOUT = "timeout";

    /**
     * Input voice endpoint timeout for the mixed speech engine.
     */
    public static final String MIXED_TIMEOUT = "mixed_timeout";

    private VoiceEventListener.ListenType mListenType = null;
    private String mKey = null;
    private String mValue = null;

    public SetListenParamAction(VoiceEventListener.ListenType listenType, String key, String value) {
        mListenType = listenType;
        mKey = key;
        mValue = value;
    }

    @Override
    public void callFunction() {
        // If any argument is null, the call does nothing, so nulls are never passed to the API.
        if (mListenType == null || mKey == null || mValue == null)
            return;

        NuwaRobotAPI api = ApiManager.getInstance().getNuwaRobotAPI();
        api.setListenParameter(mListenType, mKey, mValue);
    }
}
