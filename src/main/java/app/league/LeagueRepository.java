package app.league;

import api.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * League state kept in static fields shared across the whole process.
 */
public abstract class LeagueRepository{

    public static List<League> leagues = new ArrayList<>();

    public static List<League> cache = new ArrayList<>();

    public static boolean loading = false;

    /**
     * Compares against currentSeason, not selectedSeason; the first match wins. season must not be
     * null.
     */
    public static League findLeagueBySeason(String season)
    {
        for (League l : LeagueRepository.leagues)
        {
            if(season.equals(l.currentSeason))
            {
                return l;
            }
        }
        return null;
    }

    /**
     * leagueId must not be null. Returns null when no league matches.
     */
    public static League findLeagueById(String leagueId)
    {
        for (League l : LeagueRepository.leagues)
        {
            if (leagueId.equals(l.id))
            {
                return l;
            }
        }
        return null;
    }

    /**
     * Returns the selected season's id, not its name, or null when the league is absent.
     */
    public static String getSelectedSeasonId(String leagueId)
    {
        for (League l : LeagueRepository.leagues)
        {
            if (leagueId.equals(l.id))
            {
                return l.getSelectedSeasonId();
            }
        }
        return null;
    }

    /**
     * First sets enabled to false for leagues whose id is in disabledLeagueIds and true otherwise,
     * then sorts the list in place.
     */
    public static void sortLeagues(ArrayList listaCompetizioni){

        for (Object competizione : listaCompetizioni)
        {
            League lega = (League) competizione;

            if (AppConfig.disabledLeagueIds != null && AppConfig.disabledLeagueIds.contains(lega.id))
            {
                lega.enabled = false;
            }
            else
            {
                lega.enabled = true;
            }
        }

        Collections.sort(listaCompetizioni, new Comparator() {
            @Override
            public int compare(Object obj1, Object obj2) {



                League lega1 = (League) obj1;
                League lega2 = (League) obj2;

                // Live leagues go first; two live leagues are ranked like any other pair.
                if (lega1.live && !lega2.live) return -1;
                if (lega2.live && !lega1.live) return 1;

                // Rank is the league's own positive position if it is below its leagueIndexMap value
                // (999 when absent). Example: position 5 with map value 3 gives 3; position 0 uses
                // the map value or 999.
                int posizioneMinima1 = AppConfig.leagueIndexMap.containsKey(lega1.id) ? (Integer) AppConfig.leagueIndexMap.get(lega1.id) : 999;
                int posizioneMinima2 = AppConfig.leagueIndexMap.containsKey(lega2.id) ? (Integer) AppConfig.leagueIndexMap.get(lega2.id) : 999;

                int posizione1 = (lega1.position > 0) && (lega1.position < posizioneMinima1) ? lega1.position : posizioneMinima1;
                int posizione2 = (lega2.position > 0) && (lega2.position < posizioneMinima2) ? lega2.position : posizioneMinima2;

                // Equal ranks keep their input order because Collections.sort is stable.
                return posizione1 - posizione2;
            }
        });

    }

}
