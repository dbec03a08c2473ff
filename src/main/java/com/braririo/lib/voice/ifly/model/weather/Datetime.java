/*
 * Jackson binding for the "datetime" slot, carrying a date such as "2017-07-14" and its type
 * label; both stay strings, so no date parsing happens here.
 */
package com.braririo.lib.voice.ifly.model.weather;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 "datetime": {
         "date": "2017-07-14",
         "type": "date"
         }
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "date",
        "type"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Datetime {

    // Kept as text exactly as received; null when absent and then left out on output.
    @JsonProperty("date")
    public String date;
    @JsonProperty("type")
    public String type;

}
