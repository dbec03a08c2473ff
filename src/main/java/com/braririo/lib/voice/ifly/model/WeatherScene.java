/*
 * Maps a JSON weather scene onto public fields with Jackson: a web page, semantic and data objects
 * from the weather model package, plus a return code, operation, service and text. Unknown keys
 * are ignored and null fields are omitted when written. load parses a string, echoes the parsed
 * object as pretty JSON to standard output, and on any exception logs it and returns the result so
 * far, possibly null.
 */
package com.braririo.lib.voice.ifly.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.braririo.lib.voice.ifly.model.weather.Data;
import com.braririo.lib.voice.ifly.model.weather.Semantic;
import com.braririo.lib.voice.ifly.model.weather.WebPage;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"webPage", "semantic", "rc", "operation", "service", "data", "text"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class WeatherScene {
    static final String TAG = "xxx_WeatherScene";

    @JsonProperty("webPage")
    public WebPage webPage;
    @JsonProperty("semantic")
    public Semantic semantic;
    // A primitive int, so an absent rc becomes 0.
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

    // Calls are serialized by the class lock; no mapper is shared between calls.
    public static synchronized WeatherScene load(String data) {
        WeatherScene s = null;
        ObjectMapper mapper = new ObjectMapper();
        try {
            //Read from String to Object
            s = mapper.readValue(data, WeatherScene.class);

            // convert `POJO` to `JsonNode`
            JsonNode node = mapper.valueToTree(s);
            String json = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(node);
            System.out.println(json);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "error!!! " + e.getMessage());
        }
        // Returns null after a parse error, so callers must check.
        return s;
    }
}
