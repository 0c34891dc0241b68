/*
 * A plain data record whose fields are all public Strings, so numbers such as kind and amount stay
 * text and must be parsed by any code that compares them.
 */
package app.screens;

/**
 * One transfer of a player, filled by TransferJsonTask and shown by RosterFragment. Fields start
 * as empty strings, not null.
 */
public class TransferEntry {

    /**
     * playerId, teamId and seasonId tie the transfer to other records by id only.
     */
    public String playerId = "";
    public String teamId = "";
    /**
     * The team the player comes from ("tin") or goes to ("tout").
     */
    public String otherTeamId = "";
    public String seasonId = "";
    /**
     * Display date, already converted by DateFormats.parseToDisplayDate.
     */
    public String date = "";

    /**
     * Role of the player.
     */
    public String playerPosition = "";
    /**
     * Kind of transfer as a number: 1 arriving, 2 arriving on loan, 3 sold, 4 loaned out.
     */
    public String kind = "";
    /**
     * Name of the other team.
     */
    public String otherTeamName = "";
    /**
     * Transfer keyword: LOAN, BOUGHT, SOLD, FREE or UNKNOWN.
     */
    public String transferType = "";
    /**
     * Name of the player.
     */
    public String playerName = "";
    /**
     * Amount paid, as text.
     */
    public String amount = "";

}
