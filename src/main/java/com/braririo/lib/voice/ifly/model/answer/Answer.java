/*
 * Holds the text and type of an answer from JSON; unknown keys are ignored, and null fields are
 * left out when the object is written.
 */
package com.braririo.lib.voice.ifly.model.answer;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({"text", "type"})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Answer {
    @JsonProperty("text")
    public String text;
    @JsonProperty("type")
    public String type;
}
