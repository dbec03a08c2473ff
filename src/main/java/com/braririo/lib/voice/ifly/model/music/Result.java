/*
 * Holds one music entry with four text fields, each read from and written to the JSON key of the
 * same name; absent keys leave null, and null fields are not written.
 */
package com.braririo.lib.voice.ifly.model.music;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "singer",
        "sourceName",
        "name",
        "downloadUrl"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class Result {

    @JsonProperty("singer")
    public String singer;
    @JsonProperty("sourceName")
    public String sourceName;
    @JsonProperty("name")
    public String name;
    @JsonProperty("downloadUrl")
    public String downloadUrl;

}
