/*
 * A plain record of one entry in a match timeline, such as the list DetailedMatch keeps. The
 * constructor copies its eight arguments, and time and score are stored as strings.
 */
package app.league;

/**
 * Not Serializable, unlike Match. The constructor leaves ordinal null and minute at 0.
 */
public class MatchEvent
{



    public int minute = 0;

    public int type;
    public String time;
    public String player;
    public String playerId;
    public String detail;
    public int side;
    public String url;
    public String score;

    public String ordinal;

    public MatchEvent(int type, String time, String player, String playerId, String detail, int side, String url, String score)
    {
        this.type = type;
        this.time = time;
        this.player = player;
        this.playerId = playerId;
        this.detail = detail;
        this.side = side;
        this.url = url;
        this.score = score;
    }

}
