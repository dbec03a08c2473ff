/*
 * Turns a JSON string into a MiSpeechResult with Gson, which matches JSON keys to field names
 * directly.
 */
package com.braririo.lib.voice.mi;

import com.google.gson.Gson;
import com.braririo.lib.voice.mi.model.MiSpeechResult;

public class MiJsonParser {
    private static Gson sGson;

    public static MiSpeechResult getNlpResult(String jsonString) {
        // Created on first use and reused; after release() it is rebuilt on the next call.
        if (sGson == null) {
            sGson = new Gson();
        }
        return sGson.fromJson(jsonString, MiSpeechResult.class);
    }

    public static void release() {
        sGson = null;
    }

}
