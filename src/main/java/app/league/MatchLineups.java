/*
 * Home and away lineups of one match, each a TeamLineup with players and formation.
 */
package app.league;

/**
 * Both groups are created eagerly, so callers can use them without null checks.
 */
public class MatchLineups
{
    public TeamLineup home = new TeamLineup();
    public TeamLineup away = new TeamLineup();
}
