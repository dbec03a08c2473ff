/*
 * Holds the "name" and "category" text slots read from PlayScene's semantic part; either may be
 * null, and nulls are left out on output.
 */
package com.braririo.lib.voice.ifly.model.play;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "name",
        "category"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class Slots {

    @JsonProperty("name")
    public String name;
    @JsonProperty("category")
    public String category;

}
