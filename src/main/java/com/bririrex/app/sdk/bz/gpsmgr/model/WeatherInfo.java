/*
 * Holds weather text and temperature as strings that start empty rather than null, so they can be
 * shown unchecked; the setters do not guard against null.
 */
package com.bririrex.app.sdk.bz.gpsmgr.model;

/**
 * Weather text and temperature at a place.
 */
public class WeatherInfo implements java.io.Serializable {
    private String weather = "";
    private String temperature = "";

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }
}
