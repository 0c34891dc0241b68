/*
 * Two plain holders: MatchStats pairs the sides and TeamStats carries the counts of one side.
 * Because both sides share the same TeamStats shape, a view can read one field from each to
 * compare them, for example homeStats.possession beside awayStats.possession. A reader checks each
 * reference for null before reading any count.
 */
package app.league;

/**
 * Statistics of one match from stats.do: one TeamStats for each side, null when the feed has none.
 */
public class MatchStats
{
    public TeamStats homeStats;
    public TeamStats awayStats;

    /**
     * Values of one side; 0 when the feed does not send them.
     */
    public static class TeamStats
    {
        public int shotsOnTarget = 0;
        public int shotsOffTarget = 0;
        public int shotsBlocked = 0;
        public int shotsInsideBox = 0;
        public int shotsOutsideBox = 0;
        public int passesTotal = 0;
        public int passesAccurate = 0;
        public int passesPercent = 0;
        public int attacks = 0;
        public int fouls = 0;
        public int corners = 0;
        public int offsides = 0;
        public int possession = 0;
        public int yellowCards = 0;
        public int redCards = 0;
        public int saves = 0;
        public int substitutions = 0;
        public int goalKicks = 0;
        public int freeKicks = 0;
        public int throwIns = 0;
        public int expulsions = 0;
        public int penalties = 0;
        public int penaltiesScored = 0;
        public int penaltiesMissed = 0;
        public int penaltiesConceded = 0;
        public int penaltiesSaved = 0;
        public int cornersTaken = 0;
    }
}
