package com.cyralin.eastfirst.common.domain.model;

import java.io.Serializable;

/**
 * Reply of the weather request, handed on in a broadcast as it came.
 */
public class WeatherInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The city's weather: {"weatherinfo": {"city", "temp", "weather"}}, shown by the city channel's weather row. */
    private Weather weatherinfo;

    public Weather getWeatherinfo() {
        return weatherinfo;
    }

    public static class Weather implements Serializable {
        private static final long serialVersionUID = 1L;
        private String city;
        private String temp;
        private String weather;

        public String getCity() {
            return city;
        }

        public String getTemp() {
            return temp;
        }

        public String getWeather() {
            return weather;
        }
    }
}
