/*
 * Holds the output text of a Result_ entry; the JSON key "biz:funPlay", which contains a colon, is
 * mapped onto bizFunPlay through its @JsonProperty name.
 */
package com.braririo.lib.voice.ifly.model.play;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "biz:funPlay",
        "text"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class OutputInfo {

    @JsonProperty("biz:funPlay")
    public String bizFunPlay;
    @JsonProperty("text")
    public String text;

}
