/*
 * Plain data holder filled by CardsTask.readObject and read by CardsFragment.showCards. Fields
 * stay null for any key the feed omits.
 */
package app.fetch;

/**
 * One cards row as CardsTask reads it: yellow (ycd) and red (rcd) cards, player and team
 * ids and names, and rank (rkg).
 */
public class CardEntry {
    public String yellowCards;
    public String redCards;
    public String playerId;
    public String playerName;
    public String teamId;
    public String teamName;
    public String rank;
}
