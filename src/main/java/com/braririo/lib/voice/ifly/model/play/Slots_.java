/*
 * Holds the single "song" slot for MoreResult semantics, the same shape as music Slots but a
 * separate type in the play package.
 */
package com.braririo.lib.voice.ifly.model.play;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "song"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class Slots_ {

    @JsonProperty("song")
    public String song;

}
