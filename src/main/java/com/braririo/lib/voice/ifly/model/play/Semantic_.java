/*
 * The moreResults counterpart of Semantic, binding "slots" to Slots_, which carries only a song
 * string rather than name and category.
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
public class Semantic_ {

    @JsonProperty("slots")
    public Slots_ slots;

}
