/*
 * Carries the single text value under the "song" key; extra keys in the same JSON object are
 * ignored rather than failing deserialization.
 */
package com.braririo.lib.voice.ifly.model.music;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "song"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class Slots {

    @JsonProperty("song")
    public String song;

}
