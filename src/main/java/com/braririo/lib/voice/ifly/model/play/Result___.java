/*
 * One scored match inside Parseresult_, pairing OutputInfo_ with MatchInfo_.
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
public class Result___ {

    @JsonProperty("output_info")
    public OutputInfo_ outputInfo;
    // A float, unlike the int score in Result_, so a fractional score such as 0.75 keeps its
    // fraction; a missing key reads as 0.0.
    @JsonProperty("score")
    public float score;
    @JsonProperty("match_info")
    public MatchInfo_ matchInfo;

}
