/*
 * Stand-in for a callback of the robot's voice service client, which no registry serves.
 */
package com.braririo.service.voice.sdk.callback;

import com.braririo.lib.voice.interfaces.VoiceEnum;

public interface VoiceSpeakCallBack {
    void onStateChanged(String chatId, VoiceEnum.SpeakState state);

    void onResult(String chatId, VoiceEnum.SpeakType type, String result);

    void onError(String chatId, String errorMsg);

    void onCompleted(String chatId);

    void onEvent(String chatId, String key, String value);

    void onCancel();
}
