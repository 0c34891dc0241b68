/*
 * Plain holder of public string fields, all null until set; AssistsFragment reads every one except
 * rank.
 */
package app.fetch;

/**
 * One assists row as AssistsTask reads it: assists count (ass), player id and name, team name
 * and rank (rkg).
 */
public class AssistEntry {
    public String assists;
    public String playerId;
    public String playerName;
    public String teamName;
    public String rank;
}
