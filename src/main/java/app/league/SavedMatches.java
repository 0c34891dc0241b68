/*
 * A Serializable holder for an ordered list of string items.
 */
package app.league;

import java.io.Serializable;
import java.util.ArrayList;

public class SavedMatches implements Serializable
{
    public ArrayList<String> items = new ArrayList<>();
}
