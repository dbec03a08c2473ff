/*
 * Stand-in for a callback of the robot's voice service client, which no registry serves.
 */
package com.braririo.service.voice.sdk.callback;

public interface VoiceConnectCallBack {
    void onConnected();

    void onDisconnected();
}
