/*
 * Binds one track entry in Data_'s result list, a variant of play Result that adds lyric, tags,
 * singer and hot but has no album, words or shareUrl fields.
 */
package com.braririo.lib.voice.ifly.model.play;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "imgUrl",
        "lyric",
        "name",
        "tags",
        "timeLength",
        "url",
        "singer",
        "hot"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class Result__ {

    @JsonProperty("imgUrl")
    public String imgUrl;
    @JsonProperty("lyric")
    public String lyric;
    @JsonProperty("name")
    public String name;
    // Bound as a single String rather than a collection, so any splitting into separate values is
    // left to callers.
    @JsonProperty("tags")
    public String tags;
    @JsonProperty("timeLength")
    public String timeLength;
    @JsonProperty("url")
    public String url;
    @JsonProperty("singer")
    public String singer;
    // Like timeLength, kept as a String, so a numeric JSON value arrives as text.
    @JsonProperty("hot")
    public String hot;

}
