/*
 * Stand-in for a Google Play services SafeParcelable (play-services-base telemetry internals):
 * what ResponseCreator builds, a group id (field 1) and a list of GroupSection (field 2).
 */
package service.client;

import java.util.ArrayList;

public final class PlayerEntry {
    public final int groupId;
    public final ArrayList groupsAndPlayers;

    public PlayerEntry(int groupId, ArrayList groupsAndPlayers) {
        this.groupId = groupId;
        this.groupsAndPlayers = groupsAndPlayers;
    }
}
