/*
 * Same shape as Parseresult for the moreResults branch, listing Result___ entries whose score is a
 * float; a missing "result" key leaves the list null.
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
public class Parseresult_ {

    @JsonProperty("name")
    public String name;
    @JsonProperty("result")
    public List<Result___> result = null;

}
