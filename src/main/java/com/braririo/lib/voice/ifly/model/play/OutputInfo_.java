/*
 * Holds "name" and the colon-bearing "biz:music" key, bound to bizMusic, for Result___ entries;
 * unknown keys are skipped and nulls are not written.
 */
package com.braririo.lib.voice.ifly.model.play;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "name",
        "biz:music"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class OutputInfo_ {

    @JsonProperty("name")
    public String name;
    @JsonProperty("biz:music")
    public String bizMusic;

}
