/*
 * Stand-in for the enums of the robot's voice service client, which no registry serves.
 */
package com.braririo.lib.voice.interfaces;

public class VoiceEnum {
    public enum ListenState {}

    public enum ListenType {}

    public enum TextState {}

    public enum TextType {}

    public enum SpeakState {}

    public enum SpeakType {}
}
