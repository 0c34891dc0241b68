/*
 * Holds the kind tag that the adapter checks before casting.
 */
package search;

/**
 * One row of the search results: kind 1 is a player (PlayerResult), kind 2 a team (TeamResult).
 */
public class SearchResult {
    /**
     * Set by the subclass constructors to 1 or 2.
     */
    public int kind;
}
