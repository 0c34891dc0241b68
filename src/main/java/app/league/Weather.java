/*
 * Plain holder of the weather fields as text. Even numeric values such as temperature, humidity
 * and pressure stay strings, so no parsing happens here, and the unit is kept beside the
 * temperature.
 */
package app.league;

import java.io.Serializable;

/**
 * Weather at the venue, from the "wth" object of match.do. Serializable because it is kept in
 * Match.stats. Texts default to "": an empty field hides its row in the summary tab.
 */
public class Weather implements Serializable
{
    public String code = "";
    public String type = "";
    public String icon = "";
    // "cds", una delle descrizioni in inglese (clear sky, few clouds, ...)
    public String description = "";
    public String temperature = "";
    public String unit = "";
    public String humidity = "";
    public String pressure = "";
    public String windSpeed = "";
    public String windDirection = "";
}
