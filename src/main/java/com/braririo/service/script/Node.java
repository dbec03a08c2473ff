/*
 * Maps one entry of the script JSON's nodes array onto public fields through Jackson, keyed by
 * snake_case names such as script_id and ifnot_goto. Unknown JSON keys are skipped when reading,
 * and null fields are left out when writing.
 */
package com.braririo.service.script;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "script_id",
        "next",
        "playback_state",
        "script_obj",
        "script_type",
        "ifnot_goto",
        "extra",
        "list"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class Node{
    @JsonProperty("script_id")
    public Integer scriptId;
    @JsonProperty("next")
    public Integer next;
    @JsonProperty("playback_state")
    public Integer playbackState;
    @JsonProperty("script_obj")
    public String scriptObj;
    @JsonProperty("script_type")
    public String scriptType;
    @JsonProperty("ifnot_goto")
    public Integer ifnotGoto;
    @JsonProperty("extra")
    public String extra;
    // Holds the node's text lines or motion names, and stays null when the JSON has no list key.
    @JsonProperty("list")
    public List<String> list = null;
}
