/*
 * Mutable record of one parsed match, defaulting to blank values.
 */
package app.results2;

import java.util.Date;

public class MatchInfo {
	public boolean involvesPreferredTeam = false;
	public Date date = null;
	public String matchup = "";
}
