/*
 * Mutable holder for one team's standings row. TeamGroup lists hold these, and
 * StandingsFragment.showTeams reads them field by field. All values are Strings and start null. id
 * must be non-null when favourite highlighting is on, because showTeams calls id.equals.
 */
package app.fetch;

/**
 * One standings row as GroupsTask reads it: the group (grp), rank (pos), points, overall, home and
 * away results and goals, goal difference, form (rfrm), the result phrase shown as status (res)
 * and the team's name and id. Efficiency (percentage) has no feed key.
 */
public class GroupTeamEntry {
    public String group;
    public String position;
    public String points;
    public String played, won, drawn, lost, goalsFor, goalsAgainst, goalDiff;
    public String homePlayed, homeWon, homeDrawn, homeLost, homeGoalsFor, homeGoalsAgainst;
    public String awayPlayed, awayWon, awayDrawn, awayLost, awayGoalsFor, awayGoalsAgainst;
    public String percentage;
    public String form;
    public String status;
    public String name;
    public String id;
}
