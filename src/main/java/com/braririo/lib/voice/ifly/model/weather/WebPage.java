/*
 * Jackson binding for the "webPage" object, a header text and a url, both passed through as plain
 * strings.
 */
package com.braririo.lib.voice.ifly.model.weather;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 "webPage": {
 "header": "白菜小助手",
 "url": "..."
 }
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "header",
        "url"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class WebPage {

    @JsonProperty("header")
    public String header;
    // Not checked or parsed as a URL here; any string is accepted.
    @JsonProperty("url")
    public String url;
}
