/*
 * One side's lineup: its players in list order, plus a title and a formation text.
 */
package app.league;

import java.util.ArrayList;

/**
 * title and formation default to "" and players to an empty list, never null.
 */
public class TeamLineup
{
    public ArrayList<LineupPlayer> players = new ArrayList<>();
    public String title = "";
    public String formation = "";
}
