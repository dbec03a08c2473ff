/*
 * Wraps the "slots" object of a music reply in a Slots instance; it stays null when the key is
 * missing and is then omitted on output.
 */
package com.braririo.lib.voice.ifly.model.music;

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
