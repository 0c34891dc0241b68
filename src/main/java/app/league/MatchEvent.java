package app.league;

/**
 * Not Serializable, unlike Match. The constructor leaves tag null and count at 0.
 */
public class MatchEvent
{



    public int count = 0;

    public int type;
    public String player;
    public String team;
    public String time;
    public String detail;
    public int number;
    public String description;
    public String icon;

    public String tag;

    public MatchEvent(int topType, String topPlayer, String topTeam, String topTime, String topDetail, int topNumber, String topDescription, String topIcon)
    {
        this.type = topType;
        this.player = topPlayer;
        this.team = topTeam;
        this.time = topTime;
        this.detail = topDetail;
        this.number = topNumber;
        this.description = topDescription;
        this.icon = topIcon;
    }

}
