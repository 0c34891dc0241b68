/*
 * Holds one team row of the search results.
 */
package search;

public class TeamResult extends SearchResult {
    public String id;
    public String name;
    public String twitterAccount;
    // campionato della squadra, per trovarne la stagione selezionata
    public String leagueId;

    public TeamResult() {
        // The kind is fixed at construction and is what the adapter checks before casting.
        kind = 2;
    }
}
