/*
 * Jackson binding for one weather entry inside "data.result", covering air quality, date,
 * temperature range, humidity, wind and update time. Most values stay display strings such as
 * "31~36℃" or "56%", so no units or ranges are parsed; only dateLong and windLevel are numbers.
 */
package com.braririo.lib.voice.ifly.model.weather;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

/**
 * NON_NULL cannot drop primitives, so dateLong and windLevel are always written, as 0 when never
 * set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "airQuality",
        "sourceName",
        "date",
        "lastUpdateTime",
        "dateLong",
        "pm25",
        "city",
        "humidity",
        "windLevel",
        "weather",
        "tempRange",
        "wind"
})
@JsonIgnoreProperties(ignoreUnknown = true)
public class Result {
    /*"result": [
        {
            "airQuality": "良",
                "sourceName": "微软天气",
                "date": "07月14日",
                "lastUpdateTime": "10:59",
                "dateLong": 20170714,
                "pm25": "85",
                "city": "北京",
                "humidity": "56%",
                "windLevel": 2,
                "weather": "多云",
                "tempRange": "31~36℃",
                "wind": "南风"
        }
    ] */

    @JsonProperty("airQuality")
    public String airQuality;
    @JsonProperty("sourceName")
    public String sourceName;
    @JsonProperty("date")
    public String date;
    @JsonProperty("lastUpdateTime")
    public String lastUpdateTime;
    // Date packed as digits, e.g. 20170714 for 2017-07-14; eight digits stay well under the int
    // limit of 2147483647.
    @JsonProperty("dateLong")
    public int dateLong;
    @JsonProperty("pm25")
    public String pm25;
    @JsonProperty("city")
    public String city;
    @JsonProperty("humidity")
    public String humidity;
    // A missing key leaves 0, which looks the same as a real level of 0.
    @JsonProperty("windLevel")
    public int windLevel;
    @JsonProperty("weather")
    public String weather;
    @JsonProperty("tempRange")
    public String tempRange;
    @JsonProperty("wind")
    public String wind;
}
