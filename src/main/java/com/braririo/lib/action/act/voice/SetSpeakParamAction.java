/*
 * Applies one text-to-speech parameter, for normal speech, to the robot API when started and then
 * completes at once with no bundle.
 */
package com.braririo.lib.action.act.voice;

import android.os.Bundle;
import android.os.Handler;

import com.braririo.lib.action.ApiManager;
import com.braririo.lib.action.act.Action;
import com.braririo.service.agent.VoiceEventListener;

public class SetSpeakParamAction extends Action {

    /**
     * Key names for setSpeakParameter; the value is passed as the given string.
     */
    public static final String SPEED  = "speed";
    public static final String VOLUME = "volume";
    public static final String PITCH  = "pitch";


    private String mKey;
    private String mValue;

    public SetSpeakParamAction(String key, String value) {
        mKey = key;
        mValue = value;
    }

    @Override
    public boolean start(Handler handler, Bundle bundle) {
        if (!super.start(handler, bundle))
            return false;

        // Key and value are forwarded as given, with no null check.
        ApiManager.getInstance().getNuwaRobotAPI().setSpeakParameter(VoiceEventListener.SpeakType.NORMAL, mKey, mValue);
        onComplete(null);
        return true;
    }
}
