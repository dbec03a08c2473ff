/*
 * Mirrors play Data for entries inside moreResults, adding an int "template" and using Result__
 * and Parseresult_ as the element and nested types.
 */
package com.braririo.lib.voice.ifly.model.play;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "title",
        "template",
        "searchlevel",
        "header",
        "result",
        "parseresult"
})
@JsonIgnoreProperties(ignoreUnknown=true)
public class Data_ {

    @JsonProperty("title")
    public String title;
    // Primitive, so a missing key reads as 0 and, unlike the nullable fields, is always written
    // out despite NON_NULL.
    @JsonProperty("template")
    public int template;
    @JsonProperty("searchlevel")
    public String searchlevel;
    @JsonProperty("header")
    public String header;
    @JsonProperty("result")
    public List<Result__> result = null;
    @JsonProperty("parseresult")
    public Parseresult_ parseresult;

}
