package app.league;

import java.io.Serializable;

/**
 * priority starts at -1. lastScore and lastMinute start null, so unboxing them before assignment
 * throws.
 */
public class FollowState implements Serializable
{

    public Boolean favorite = Boolean.FALSE;
    public Integer priority = -1;
    public Integer lastScore;
    public Integer lastMinute;
    public Boolean notified = Boolean.FALSE;
    public String note = "";

}
