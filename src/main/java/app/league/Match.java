/*
 * Holds one fixture's teams, score, timing, display text and status, plus static checks on numeric
 * status codes. setStatusFromCode maps a text status code to the numeric progress value and to the
 * inPlay and penalties flags. setStatus stores a numeric code in minutePeriod and routes its text
 * into halfTime or liveMinute. isLiveStatus and isActiveStatus classify numeric codes such as
 * those values.
 */
package app.league;

import app.util.DateFormats;

import java.io.Serializable;
import java.util.Date;

public class Match implements Serializable
{





    /**
     * True only for 1, 2, 6, 7 and 8. For example, progress 8 from PEN_LIVE counts as live, while
     * 3 from FT does not.
     */
    public static boolean isLiveStatus(int p)
    {
        if(p == 1 || p == 2 || p == 6 || p == 7 || p == 8)
        {
            return true;
        }
        return false;
    }

    /**
     * Every other integer counts as active, including values setStatusFromCode never assigns. For
     * example, 9 from TBA is active, while 10 from CANCL is not.
     */
    public static boolean isActiveStatus(int p)
    {
        // esclusi gli stati 3, 4, 5 e 10
        if (p != 3 && p != 5 )
        {
            if (p != 4 && p != 10)
            {
                return true;
            }
        }

        return false;
    }

    public int minutePeriod = 10;

    /**
     * Formats date through DateFormats.formatTime. date stays null until setStatus or a caller
     * assigns it.
     */
    public String getFormattedDate(){

        return DateFormats.formatTime(date);
    }

    public Date date;

    public Team homeTeam = new Team();
    public Team awayTeam = new Team();

    public String round = "";
    public String halfTime = null;
    public String roundName = "";
    public String venue = "";
    public String liveMinute = "";
    public String stadium = "";

    public int score = 0;

    public String statusText = "";
    public String extraInfo = "";
    public String lastUpdate  = "";



    public Weather stats = null;
    public SavedMatches events = null;

    /**
     * Set by setStatusFromCode. The default of 100 lies outside every value that method assigns.
     */
    public int progress = 100;
    public boolean finished  = false;
    public boolean inPlay  = false;

    public boolean penalties = false;

    public String homeCode = "";
    public String awayCode = "";
    public String homeLogo = "";
    public String awayLogo = "";
    public String homeColor = "";
    public String awayColor = "";

    public String homeId = "";
    public String awayId = "";

    public int homeGoals = 0;
    public int awayGoals = 0;
    // nelle intestazioni di giornata: posizione dell'intestazione precedente
    public int previousIndex = 0;
    public int extraCount = 0;

    /**
     * Always replaces minutePeriod and date. The text goes to halfTime for codes 2 and 3, to
     * liveMinute for code 1, and is dropped otherwise; earlier text in those fields is never
     * cleared.
     */
    public void setStatus(int p, Date d, String s)
    {
        minutePeriod = p;
        date = d;
        if(p == 2 ||p == 3)
        {
            halfTime = s;
        }
        else if(p == 1)
        {
            liveMinute = s;
        }

    }

    /**
     * Sets roundName, then does the same work as setStatus.
     */
    public void setStatusWithText(int p, Date d, String s, String s2)
    {
        roundName = s2;

        setStatus(p, d, s);
    }

    /**
     * Only sets fields and never clears them: inPlay and penalties stay true from an earlier call,
     * except that BREAK resets penalties. Unknown codes give progress 0, like NS. LIVE sets inPlay
     * only when minute is above 0. BREAK gives 7 at minute 0 and 1 at any other minute.
     */
    public void setStatusFromCode(String statusString, int minute){
        switch(statusString){
            case "NS":
                progress = 0;
                break;
            case "ET":
                progress = 1;
                inPlay = true;
                break;
            case "HT":
                progress = 2;
                break;
            case "FT":
                progress = 3;
                break;
            case "AET":
                progress = 3;
                inPlay = true;
                break;
            case "FT_PEN":
                progress = 3;
                inPlay = true;
                penalties = true;
                break;
            case "INT":
                progress = 4;
                break;
            case "PEN_LIVE":
                progress = 8;
                inPlay = true;
                penalties = true;
                break;
            case "AWARDED":
                progress = 3;
                break;
            case "ABAN":
                progress = 4;
                break;
            case "SUSP":
                progress = 4;
                break;
            case "POSTP":
                progress = 5;
                break;
            case "CANCL":
                progress = 10;
                break;
            case "DELAYED":
                progress = 0;
                break;
            case "TBA":
                progress = 9;
                break;
            case "LIVE":
                progress = 1;
                if (minute > 0) {
                    inPlay = true;
                }
                break;
            case "BREAK":
                if (minute == 0) {
                    progress = 7;
                    penalties = false;
                    inPlay = true;
                }else{
                    progress = 1;
                    penalties = false;
                    inPlay = true;
                }
                break;
            case "DELETED":
                progress = 10;
                break;
            default:
                progress = 0;
                break;
        }
    }

}
