/*
 * One scored match inside Parseresult, pairing an OutputInfo with a MatchInfo.
 */
package com.braririo.lib.voice.ifly.model.play;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "output_info",
        "score",
        "match_info"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class Result_ {

    @JsonProperty("output_info")
    public OutputInfo outputInfo;
    // An int here while Result___ uses float; a missing score reads as 0 and is still written,
    // since NON_NULL never drops primitives.
    @JsonProperty("score")
    public int score;
    @JsonProperty("match_info")
    public MatchInfo matchInfo;

}
