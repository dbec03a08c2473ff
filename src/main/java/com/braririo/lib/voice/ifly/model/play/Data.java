/*
 * Binds a "data" object of a play reply: three text fields, a list of Result tracks and a nested
 * Parseresult that holds scored matches.
 */
package com.braririo.lib.voice.ifly.model.play;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "title",
        "searchlevel",
        "header",
        "result",
        "parseresult"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class Data {

    @JsonProperty("title")
    public String title;
    @JsonProperty("searchlevel")
    public String searchlevel;
    @JsonProperty("header")
    public String header;
    // Stays null when the JSON has no "result" array, so callers must check before iterating; an
    // empty JSON array gives an empty list instead.
    @JsonProperty("result")
    public List<Result> result = null;
    @JsonProperty("parseresult")
    public Parseresult parseresult;

}
