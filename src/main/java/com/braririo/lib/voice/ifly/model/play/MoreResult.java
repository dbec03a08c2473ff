/*
 * Binds one element of PlayScene's moreResults array, with the same keys as PlayScene except
 * moreResults itself, nesting Data_ and Semantic_ in place of Data and Semantic.
 */
package com.braririo.lib.voice.ifly.model.play;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "operation",
        "data",
        "history",
        "semantic",
        "rc",
        "text",
        "service"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class MoreResult {

    @JsonProperty("operation")
    public String operation;
    @JsonProperty("data")
    public Data_ data;
    // Typed as Object, so Jackson fills it with whatever JSON shape arrives, such as a map, list,
    // string or number, and callers must inspect its runtime type.
    @JsonProperty("history")
    public Object history;
    @JsonProperty("semantic")
    public Semantic_ semantic;
    @JsonProperty("rc")
    public int rc;
    @JsonProperty("text")
    public String text;
    @JsonProperty("service")
    public String service;

}
