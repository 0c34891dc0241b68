package app.league;

import java.util.ArrayList;

/**
 * title and subtitle default to "" and matches to an empty list, never null.
 */
public class MatchGroup
{
    public ArrayList<LineupPlayer> matches = new ArrayList<>();
    public String title = "";
    public String subtitle = "";
}
