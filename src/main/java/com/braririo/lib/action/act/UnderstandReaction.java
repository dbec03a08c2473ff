/*
 * Turns a speech-understanding JSON result into a SpeakVoiceAction that says the result's toSpeak
 * text. It returns null when the parser gives no result, when the action is missing or
 * "NOT_SUPPORTED", when there is no text to speak, or when JSON parsing fails.
 */
package com.braririo.lib.action.act;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.braririo.lib.action.act.voice2.SpeakVoiceAction;
import com.braririo.lib.voice.mi.MiJsonParser;
import com.braririo.lib.voice.mi.model.MiResultContent;
import com.braririo.lib.voice.mi.model.MiSpeechResult;
import com.braririo.utils.Debug;

public class UnderstandReaction {
    protected static final String TAG = "UnderstandReaction";

    public Action getReaction(String json) {

        try {
            Gson gson = new Gson();
            MiSpeechResult miResult = MiJsonParser.getNlpResult(json);


            Debug.logD(TAG, "mUnderstandReaction.miResult" + json);
            if (miResult == null) {
                return null;
            }

            Debug.logD(TAG, "mUnderstandReaction.miResult.action = " + miResult.action);
            // "NOT_SUPPORTED" is treated the same as a missing action, so nothing is spoken.
            if (miResult.action == null || miResult.action.equals("NOT_SUPPORTED")) {
                return null;
            }

            Debug.logD(TAG, "mUnderstandReaction.miResult.content = " + miResult.content);
            // A null toSpeak returns before the content is parsed, so a malformed content field
            // cannot cause a failure in that case.
            if (miResult.toSpeak == null) {
                return null;
            }
            // If content is not valid JSON this throws, and the catch below returns null even when
            // toSpeak has text.
            MiResultContent miContent = gson.fromJson(miResult.content, MiResultContent.class);

            Debug.logD(TAG, "mUnderstandReaction.miResult.toSpeak = " + miResult.toSpeak);
            Debug.logD(TAG, "mUnderstandReaction.miResult.toDisplay = " + miResult.toDisplay);

            // The null test repeats the earlier check; an empty string is also rejected, so the
            // action always has text to speak.
            if (miResult.toSpeak == null || miResult.toSpeak.isEmpty()) {
                return null;
            }

            return new SpeakVoiceAction(miResult.toSpeak);

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Debug.logE(TAG, e.toString());
        } catch (JsonParseException e) {
            e.printStackTrace();
            Debug.logE(TAG, e.toString());
        }

        return null;
    }

}
