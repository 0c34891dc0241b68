package app.league;

import java.util.ArrayList;

/**
 * items starts empty, never null.
 */
public class LeagueHolder
{

    public ArrayList<FollowState> items = new ArrayList<>();

}
