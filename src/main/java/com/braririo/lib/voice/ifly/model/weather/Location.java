/*
 * Jackson binding for the "location" slot, with a short city form, a full city name and a type
 * tag, all kept as plain strings.
 */
package com.braririo.lib.voice.ifly.model.weather;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 "location": {
         "cityAddr": "北京",
         "city": "北京市",
         "type": "LOC"
         }
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "cityAddr",
        "city",
        "type"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Location {

    // In the sample this holds the shorter name, while city holds the longer one with its suffix.
    @JsonProperty("cityAddr")
    public String cityAddr;
    @JsonProperty("city")
    public String city;
    @JsonProperty("type")
    public String type;

}
