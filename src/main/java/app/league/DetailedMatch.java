/*
 * A Match that also keeps an ordered list of timeline events.
 */
package app.league;

import java.util.ArrayList;

public class DetailedMatch extends Match
{
    public ArrayList<MatchEvent> timeline = new ArrayList<>();
}
