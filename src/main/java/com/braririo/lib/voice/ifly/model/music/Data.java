/*
 * Binds a JSON object holding a "result" array of music Result entries; unknown keys are skipped
 * on read, and a null list is dropped on write.
 */
package com.braririo.lib.voice.ifly.model.music;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "result"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class Data {

    @JsonProperty("result")
    public List<Result> result = null;

}
