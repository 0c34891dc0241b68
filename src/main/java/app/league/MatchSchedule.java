package app.league;

/**
 * Both groups are created eagerly, so callers can use them without null checks.
 */
public class MatchSchedule
{
    public MatchGroup matchesToday = new MatchGroup();
    public MatchGroup matchesLater = new MatchGroup();
}
