/*
 * Jackson binding for the "data" object that holds the list of weather results; null fields are
 * left out on output and unknown incoming keys are skipped.
 */
package com.braririo.lib.voice.ifly.model.weather;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

/**
 * "data": {
     "result": [
     ]
     }
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "result"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Data {

    // Stays null when the incoming object has no "result" key, so callers must check it before
    // iterating.
    @JsonProperty("result")
    public List<Result> result = null;

}
