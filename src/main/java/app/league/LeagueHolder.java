package app.league;

import java.util.ArrayList;

/**
 * items starts empty, never null.
 */
public class LeagueHolder
{

    public ArrayList items = new ArrayList();

}
