/*
 * Maps a JSON music scene onto public fields with Jackson: semantic and data objects from the
 * music model package, plus a return code, operation, service and text. Unknown keys are skipped,
 * and nulls are omitted on output. load parses a string, prints the parsed object as pretty JSON
 * to standard output, and on any exception logs it and returns what it has, often null.
 */
package com.braririo.lib.voice.ifly.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.braririo.lib.voice.ifly.model.music.Data;
import com.braririo.lib.voice.ifly.model.music.Semantic;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"semantic", "rc", "operation", "service", "data", "text"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class MusicScene {
    static final String TAG = "xxx_MusicScene";

    @JsonProperty("semantic")
    public Semantic semantic;
    // A missing rc reads as 0, since the field is a primitive int.
    @JsonProperty("rc")
    public int rc;
    @JsonProperty("operation")
    public String operation;
    @JsonProperty("service")
    public String service;
    @JsonProperty("data")
    public Data data;
    @JsonProperty("text")
    public String text;

    // Class-level lock serializes calls; a new ObjectMapper is created on every call.
    public static synchronized MusicScene load(String data) {
        MusicScene s = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            //Read from String to Object
            s = mapper.readValue(data, MusicScene.class);

            // convert `POJO` to `JsonNode`
            JsonNode node = mapper.valueToTree(s);
            String json = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(node);
            System.out.println(json);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error!!! " + e.getMessage());
        }

        // Callers must check for null; a parse failure is only logged.
        return s;
    }
}
