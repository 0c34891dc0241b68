package app.league;

import java.io.Serializable;

/**
 * Serialized inside cached League lists and matches. Fields default to "" and visible to true.
 */
public class Team  implements Serializable
{

    public String id = "";
    public String name = "";
    public String twitter = "";
    public String coach = "";
    public boolean visible = true;

}
