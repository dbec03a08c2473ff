/*
 * Target type for MiJsonParser; Gson fills each public field from the JSON key of the same name
 * and leaves absent ones null, false or 0.
 */
package com.braririo.lib.voice.mi.model;

public class MiSpeechResult {

    public String query;
    public String action;
    public String intention;
    public boolean openMic;
    public String answerText;
    public String content;
    public String answer;
    public String domain;
    public String response;
    public String directive;
    public String requestId;
    public String sessionId;
    public int unknownDomainAction;
    /**
     * Untyped, so Gson fills it with generic maps, lists, strings, numbers or booleans.
     */
    public Object miInfo;
    public String toSpeak;
    public String toDisplay;
}
