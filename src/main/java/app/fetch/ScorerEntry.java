/*
 * Plain data holder for one scorer row. Every field starts as an empty string, so an unset value
 * reads as "" rather than null.
 */
package app.fetch;

/**
 * One top scorer row, as GoalsTask reads it from the feed: rank (rkg), name (pna), nickname (tna,
 * shown in brackets after the name), goals, penalty goals (pgoals) and the player and team ids.
 */
public class ScorerEntry {
    public String rank = "";
    public String name = "";
    public String nickname = "";
    public String goals = "";
    public String penaltyGoals = "";
    public String id = "";
    public String teamId = "";
}
