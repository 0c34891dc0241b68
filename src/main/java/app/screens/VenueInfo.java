/*
 * A flat record in three groups of public String fields: the team and its contacts, its venue, and
 * its country and ranking. Nothing is parsed here, so capacity and the rank values stay text.
 */
package app.screens;

/**
 * One team with its venue, country and ranking, filled by TeamTask and shown by VenueFragment.
 * Fields start as empty strings, not null; keys the feed does not send stay empty.
 */
public class VenueInfo {

    public String id = "";
    public String name = "";
    public String coach = "";
    public String twitter = "";
    public String founded = "";
    public String chair = "";
    public String president = "";
    public String facebook = "";
    public String instagram = "";
    public String youtube = "";
    public String website = "";

    public String venueId = "";
    public String venueName = "";
    public String city = "";
    public String venueAddress = "";
    /**
     * Seats of the venue.
     */
    public String capacity = "";
    /**
     * Pitch surface, e.g. "grass" or "artificial turf".
     */
    public String surface = "";

    /**
     * Country id: the flag drawable is "b_" plus this value.
     */
    public String countryId = "";
    /**
     * Country name, localized by CountryNames.localizeCountry.
     */
    public String countryName = "";

    /**
     * Ranking values are strings too, so an absent rank is the empty string rather than zero.
     */
    public String rankPoints = "";
    public String rankCoefficient = "";
    public String rankPosition = "";
    public String rankStatus = "";

}
