/*
 * Plain holder with public fields; Java serialization works because every field is a Boolean,
 * Integer or String, all of them serializable.
 */
package app.league;

import java.io.Serializable;

/**
 * priority starts at -1. minute and extraTime start null, so unboxing them before assignment
 * throws.
 */
public class Comment implements Serializable
{

    public Boolean important = Boolean.FALSE;
    public Integer priority = -1;
    public Integer minute;
    public Integer extraTime;
    public Boolean goal = Boolean.FALSE;
    public String note = "";

}
