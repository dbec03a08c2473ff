/*
 * Maps a JSON play scene onto public fields with Jackson: a history value, semantic and data
 * objects from the play model package, a list of further results, a return code, operation, text
 * and service. Unknown keys are ignored, and null fields are not written. load parses a string,
 * prints the object as pretty JSON to standard output, and on any exception logs it and returns
 * the partial result, which may be null.
 */
package com.braririo.lib.voice.ifly.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.braririo.lib.voice.ifly.model.play.Data;
import com.braririo.lib.voice.ifly.model.play.MoreResult;
import com.braririo.lib.voice.ifly.model.play.Semantic;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"history", "semantic", "operation", "data", "moreResults", "rc", "text", "service"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayScene {
    static final String TAG = "xxx_PlayScene";
    // Typed as Object, so Jackson fills it with whatever generic structure the JSON holds.
    @JsonProperty("history")
    public Object history;
    @JsonProperty("semantic")
    public Semantic semantic;
    @JsonProperty("operation")
    public String operation;
    @JsonProperty("data")
    public Data data;
    // Stays null when the JSON has no moreResults key, so callers must check before iterating.
    @JsonProperty("moreResults")
    public List<MoreResult> moreResults = null;
    // Defaults to 0 when absent.
    @JsonProperty("rc")
    public int rc;
    @JsonProperty("text")
    public String text;
    @JsonProperty("service")
    public String service;

    // Synchronized on the class; each call uses its own ObjectMapper.
    public static synchronized PlayScene load(String data) {
        PlayScene s = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            //Read from String to Object
            s = mapper.readValue(data, PlayScene.class);

            // convert `POJO` to `JsonNode`
            JsonNode node = mapper.valueToTree(s);
            String json = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(node);
            System.out.println(json);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error!!! " + e.getMessage());
        }

        // Null when parsing threw; non-null if only the pretty-print step failed.
        return s;
    }
}
