/*
 * Groups the two recognised slots of a weather query, a Location and a Datetime, under "slots".
 * Jackson fills each from its nested object and leaves either one null when its key is absent.
 */
package com.braririo.lib.voice.ifly.model.weather;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 "slots": {
         "location": {
             "cityAddr": "北京",
             "city": "北京市",
             "type": "LOC"
             },
         "datetime": {
             "date": "2017-07-14",
             "type": "date"
             }
             }
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "location",
        "datetime"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Slots {

    // Filled through Location's own mapping, so unknown keys inside it are skipped too.
    @JsonProperty("location")
    public Location location;
    // Null when the "datetime" key is missing.
    @JsonProperty("datetime")
    public Datetime datetime;

}
