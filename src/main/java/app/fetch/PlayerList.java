/*
 * Holds scorer entries in a package-visible list that starts empty.
 */
package app.fetch;

import java.util.ArrayList;

public class PlayerList {

    ArrayList<ScorerEntry> players = new ArrayList<>();
}
