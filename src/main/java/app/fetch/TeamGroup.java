/*
 * Pairs a group name, empty by default, with its team entries.
 */
package app.fetch;

import java.util.ArrayList;

public class TeamGroup {

    public String name = "";
    ArrayList<GroupTeamEntry> teams = new ArrayList<>();
}
