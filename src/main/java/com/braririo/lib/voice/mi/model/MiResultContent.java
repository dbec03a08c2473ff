/*
 * Plain holder pairing the text to speak with the text to display.
 */
package com.braririo.lib.voice.mi.model;

public class MiResultContent {
    public String toSpeak;
    public String toDisplay;
}
