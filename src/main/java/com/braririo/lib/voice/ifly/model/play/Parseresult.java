/*
 * Groups a name with a list of scored Result_ matches and serves as the "parseresult" of play
 * Data; the list is null, not empty, when the key is absent.
 */
package com.braririo.lib.voice.ifly.model.play;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "name",
        "result"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class Parseresult {

    @JsonProperty("name")
    public String name;
    @JsonProperty("result")
    public List<Result_> result = null;

}
