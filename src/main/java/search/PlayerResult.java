/*
 * Holds one player row of the search results.
 */
package search;

public class PlayerResult extends SearchResult {
    public String id;
    public String name;
    // squadra del giocatore, mostrata sotto il nome
    public String team;

    public PlayerResult() {
        // The kind is fixed at construction and is what the adapter checks before casting.
        kind = 1;
    }
}
