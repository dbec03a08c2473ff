/*
 * Top-level Jackson binding for a play reply: Semantic and Data hold the main answer, and
 * moreResults lists further MoreResult answers built from the parallel underscored types.
 */
package com.braririo.lib.voice.ifly.model.play;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "history",
        "semantic",
        "operation",
        "data",
        "moreResults",
        "rc",
        "text",
        "service"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class PlayScene {

    @JsonProperty("history")
    public Object history;
    @JsonProperty("semantic")
    public Semantic semantic;
    @JsonProperty("operation")
    public String operation;
    @JsonProperty("data")
    public Data data;
    // Null when the reply carries no "moreResults" array; each element is bound as a MoreResult
    // with its own Data_ and Semantic_.
    @JsonProperty("moreResults")
    public List<MoreResult> moreResults = null;
    @JsonProperty("rc")
    public int rc;
    @JsonProperty("text")
    public String text;
    @JsonProperty("service")
    public String service;

}
