/*
 * Describes one competition as it is loaded and cached. The seasons map goes from season name to
 * season id, and selectedSeason is a key into that map. getUrl and getFileName turn that
 * selection, or the live flag, into a request URL and a cache file name. Both return an empty
 * string when a non-live league has no matching season. Instances are Serializable so that lists
 * of them can be written to app storage.
 */
package app.league;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import api.AppConfig;

import app.util.DateFormats;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class League implements Serializable{



    public String twitter;
    public boolean enabled=true;

    public int position = 999;

    public String currentSeason;
    public String selectedSeason = "";

    public String id;

    /**
     * A raw map from season name to season id. When LeagueLoadTask fills it, names are sorted in
     * reverse natural order, so firstKey is the greatest name.
     */
    public TreeMap seasons;

    public long lastUpdate = 0;

    /**
     * Returns the id for selectedSeason, or null when that name is absent. Requires seasons to be
     * set.
     */
    public String getSelectedSeasonId()
    {
        return (String)seasons.get(selectedSeason);
    }


    /**
     * Reverse lookup by a linear scan of the entries. Returns the first name whose id equals the
     * argument, or null when none does.
     */
    public String getSeasonName(String id)
    {
        for(Map.Entry<String, String> s : (Set<Map.Entry<String, String>>) seasons.entrySet()) {
            if (s.getValue().equals(id)) {
                return s.getKey();
            }
        }
        return null;
    }

    public String leagueName;
    public String countryId;
    public boolean live = false;
    /**
     * Keyed by team id. getTeam casts the stored value to Team.
     */
    public LinkedHashMap teams = new LinkedHashMap<>();


    public Team getTeam(String id)
    {
        return (Team)teams.get(id);
    }


    public String getUrl(Date day)
    {

        // Live leagues build a daily URL from the day, whatever season is selected.
        if(live)
        {
            String ISH = "";
            String date = "";
            String next = "";

            // With a null day, all three placeholders are replaced by empty strings.
            if(day!=null)
            {
                ISH = includeHour ? "&il=1" : "";


                try
                {
                    // Expects two space-separated parts: the first fills [DATA] and the second
                    // fills [ORA_MEZZANOTTE]. If this throws, next stays empty and date falls back
                    // to the ISO form of the day.
                    String s[] = DateFormats.formatStartOfDay(day).split(" ");
                    date = s[0];
                    next = s[1];
                }
                catch(Exception e)
                {
                    date = DateFormats.formatIsoDate(day);

                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            return AppConfig.liveDailyUrl.replace("[DATA]", date).replace("[ORA_MEZZANOTTE]", next).replace("[IS_OGGI]", ISH);

        }
        else
        {
            // Non-live leagues fill both placeholders from the selected season id and this
            // league's id.
            if(seasons != null && seasons.containsKey(selectedSeason))
            {
                String selectedSeasonId = (String)seasons.get(selectedSeason);

                return AppConfig.resultsUrl.replace("[ID_CAMPIONATO]", selectedSeasonId).replace("[ID_LEGA]", this.id);
            }
        }
        return "";
    }

    public String getFileName()
    {
        if(live)
        {
            return "lista-live";
        }
        else
        {
            if(seasons != null && seasons.containsKey(this.selectedSeason))
            {
                // One cache file per season. For example, season id 123 gives lista-123.
                return "lista-"+(String)seasons.get(this.selectedSeason);
            }
        }
        return "";
    }

    public void setLeagueId(String id)
    {
        this.id = id;
    }


    /**
     * Decides whether getUrl fills [IS_OGGI] with &il=1 or leaves it empty.
     */
    public boolean includeHour = true;

    public Date date = null;


    public League(){

    }

    /**
     * Leaves seasons null and selectedSeason empty, so getUrl and getFileName return an empty
     * string unless live is true.
     */
    public League(int position, String leagueId, String seasonId, String leagueName, String countryId, boolean live){
    this.position = position;
    this.id = leagueId;
    this.currentSeason = seasonId;
    this.leagueName = leagueName;
    this.countryId = countryId;
    this.live = live;
    }
}
