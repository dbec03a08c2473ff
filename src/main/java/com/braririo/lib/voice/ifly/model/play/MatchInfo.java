/*
 * Holds the "value" and "type" strings of a match entry referenced from Result_; both are
 * nullable, and missing keys leave them null.
 */
package com.braririo.lib.voice.ifly.model.play;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "value",
        "type"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class MatchInfo {

    @JsonProperty("value")
    public String value;
    @JsonProperty("type")
    public String type;

}
