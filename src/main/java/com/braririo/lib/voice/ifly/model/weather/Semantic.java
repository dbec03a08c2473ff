/*
 * Jackson binding for the "semantic" object, whose only mapped member is slots; the recognised
 * city and date are reached through semantic.slots.location and semantic.slots.datetime.
 */
package com.braririo.lib.voice.ifly.model.weather;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 "semantic": {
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
 }
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "slots"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Semantic {

    // Null when the response has no "slots" key, so the location and datetime beneath it need a
    // null check first.
    @JsonProperty("slots")
    public Slots slots;

}
