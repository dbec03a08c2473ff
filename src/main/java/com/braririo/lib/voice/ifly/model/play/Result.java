/*
 * Binds one track entry in play Data's result list; every field, timeLength included, is a String,
 * so a numeric JSON value arrives as text and callers must parse it.
 */
package com.braririo.lib.voice.ifly.model.play;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * Null fields among these seven are omitted on write, and the listed order fixes the key order in
 * that output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "album",
        "words",
        "name",
        "imgUrl",
        "url",
        "timeLength",
        "shareUrl"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class Result {

    @JsonProperty("album")
    public String album;
    @JsonProperty("words")
    public String words;
    @JsonProperty("name")
    public String name;
    @JsonProperty("imgUrl")
    public String imgUrl;
    @JsonProperty("url")
    public String url;
    @JsonProperty("timeLength")
    public String timeLength;
    @JsonProperty("shareUrl")
    public String shareUrl;

}
