/*
 * Maps a JSON answer scene onto public fields with Jackson: a return code, operation, service, a
 * nested Answer and text. Unknown keys are skipped, and null fields are left out when the object
 * is written. load parses a string and then echoes the object as pretty-printed JSON to standard
 * output. On any exception it logs the error and returns whatever was parsed so far, which may be
 * null.
 */
package com.braririo.lib.voice.ifly.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.braririo.lib.voice.ifly.model.answer.Answer;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"rc", "operation", "service", "answer", "text"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnswerScene {
    static final String TAG = "xxx_AnswerScene";
    // Primitive int, so a missing rc reads as 0 rather than null.
    @JsonProperty("rc")
    public int rc;
    @JsonProperty("operation")
    public String operation;
    @JsonProperty("service")
    public String service;
    @JsonProperty("answer")
    public Answer answer;
    @JsonProperty("text")
    public String text;

    // Synchronized on the class, so concurrent loads run one at a time; each call builds a fresh
    // ObjectMapper.
    public static synchronized AnswerScene load(String data) {
        AnswerScene s = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            //Read from String to Object
            s = mapper.readValue(data, AnswerScene.class);

            // convert `POJO` to `JsonNode`
            JsonNode node = mapper.valueToTree(s);
            String json = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(node);
            // The echo shows only the mapped fields, because unknown input keys were dropped while
            // parsing.
            System.out.println(json);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error!!! " + e.getMessage());
        }

        // Null if parsing failed, but non-null if parsing succeeded and only the printing step
        // threw.
        return s;
    }
}
