/*
 * Wraps the "slots" object of PlayScene's semantic part as a Slots with name and category; it is
 * null when the key is absent.
 */
package com.braririo.lib.voice.ifly.model.play;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "slots"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class Semantic {

    @JsonProperty("slots")
    public Slots slots;

}
