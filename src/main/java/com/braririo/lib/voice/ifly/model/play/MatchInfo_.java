/*
 * Same two-string shape as MatchInfo, but referenced from Result___ so the Parseresult_ branch has
 * its own type; null fields are skipped when serialized.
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
public class MatchInfo_ {

    @JsonProperty("value")
    public String value;
    @JsonProperty("type")
    public String type;

}
