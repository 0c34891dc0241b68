/*
 * Plain data holder with public fields and defaults, grouped by the feeds named above. Any field a
 * source leaves unset keeps its default, so a 0 or "" can mean either a real zero or no data.
 * getFullName is its only logic. Java serialization covers the whole object, the stats list
 * included, because ArrayList and the nested StatLine are serializable too.
 */
package app.league;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One player: a row of a match lineup (lineups_new.do, filled by ad.fetch.LineupDetailTask and
 * passed as the "dati_formazione_giocatore" extra), a player profile (player.do,
 * PlayerProfileTask) or a player's season stats (player_stats.do, StatsListTask, in stats).
 * Serializable because it travels in an Intent. Strings default to "", never null.
 */
public class LineupPlayer implements Serializable
{

    // Riga di formazione
    public int teamId = 0;
    public String playerId = "";
    public String playerName = "";
    public String shirtNumber = "";
    public String substitutionText = "";
    // slot: 20 titolare, 21 non conteggiato nel modulo; rowGroup: linea del modulo (1 = portiere)
    public int slot = 0;
    public int rowGroup = 0;
    public int substitutions = 0;

    public int goals = 0;
    public int assists = 0;
    public int ownGoals = 0;
    public int goalsConceded = 0;
    public int yellowCards = 0;
    public int redCard = 0;
    public int foulsCommitted = 0;
    public int foulsDrawn = 0;
    public int offsides = 0;
    public int missedPenalties = 0;
    public int savedPenalties = 0;
    public int saves = 0;
    public int shotsOnTarget = 0;
    public int shotsOffTarget = 0;
    public int crosses = 0;
    public int crossesAccurate = 0;
    public int passes = 0;
    public int passesAccurate = 0;
    public int throwIns = 0;
    public int tackles = 0;
    public int blocks = 0;
    public int clearances = 0;
    public int interceptions = 0;
    public int minutesPlayed = 0;

    // Profilo
    public String fullName = "";
    public String shortName = "";
    public String nationality = "";
    public String birthDate = "";
    public String birthPlace = "";
    public String height = "";
    public String weight = "";
    public String team = "";
    public String role = "";
    public String number = "";
    public int position = 0;

    // Statistiche per stagione
    public ArrayList<StatLine> stats = new ArrayList<>();

    /**
     * The full name, or the short name when the profile has none.
     */
    public String getFullName()
    {
        // Public fields can be set to null, so both null and "" fall back. For example, fullName
        // "" with shortName "M. Rossi" returns "M. Rossi"; otherwise the result is shortName
        // itself, which may also be empty or null.
        if (fullName == null || fullName.isEmpty()) {
            return shortName;
        }
        return fullName;
    }

    /**
     * Static nested, so it holds no reference to an enclosing LineupPlayer and serializes on its
     * own as each item of stats.
     */
    public static class StatLine implements Serializable
    {
        public int teamId = 0;
        public String teamName = "";
        public String leagueName = "";
        public String position = "";
        public int positionX = 0;
        public int number = 0;
        public boolean injured = false;
        public int minutesPlayed = 0;
        public int appearances = 0;
        public int starts = 0;
        public int subbedIn = 0;
        public int subbedOut = 0;
        public int bench = 0;
        public int goals = 0;
        public int assists = 0;
        public int yellowCards = 0;
        public int yellowRed = 0;
        public int redCards = 0;
        public int shots = 0;
        public int fouls = 0;
        public int offsides = 0;
        public int saves = 0;
        /**
         * The rating is text, not a number, so sorting or comparing needs parsing first.
         */
        public String rating = "";
    }
}
