/*
 * Holds process-wide static configuration shared by the settings screens and the rest of the app:
 * backend request URL templates, in-memory copies of some preferences, and the league ordering and
 * disabled-league state. The ETag is cached in a static field and loaded lazily from
 * SharedPreferences on the first read, while setEtag updates both the field and the stored value.
 * updateLeaguesFromList rebuilds LeagueRepository's lists and the league index from a fresh list
 * and persists the id list and the disabled-id set. setLeagueIndex rebuilds the same index and set
 * from an id array and a set. No method here synchronizes, so every caller shares one unguarded
 * copy per process.
 */
package api;

import android.content.SharedPreferences;

import app.league.League;
import app.league.LeagueRepository;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Configuration parameters
 */
public abstract class AppConfig {

    /**
     * The app's package name, where the flag drawables "b_<country id>" are looked up; MainActivity
     * sets it in onCreate.
     */
    public static String packageName;

    /**
     * Starts empty so the first getEtag call falls through to SharedPreferences.
     */
    private static String serverEtag = "";
    public static String matchListEtag = "";
    /**
     * Preference key under which setEtag stores the ETag and getEtag reads it back.
     */
    private static String etagKey = "SERVER_ETAG_CAMPIONATI";

    // Language parameter appended to backend requests
    private final static String languageParam;
    static {
        // Read once in the static initializer, so a locale change at runtime does not reach these
        // URLs until the class is loaded again; an Italian default locale gives "l=IT".
        Locale loc = Locale.getDefault();
        languageParam = "l="+loc.getLanguage().toUpperCase();
    }

    /**
     * Bracketed tokens in these templates are literal text here; nothing in this class substitutes
     * them.
     */
    public final static String leaguesUrl = "http://scores.example/feed/leagues.do?"+languageParam;
    public final static String resultsUrl = "http://scores.example/feed/results.do?sid=[ID_CAMPIONATO]&lid=[ID_LEGA]&"+languageParam;
    public final static String liveDailyUrl = "http://scores.example/feed/live_daily.do?dt=[DATA]&tm=[ORA_MEZZANOTTE][IS_OGGI]&"+languageParam;

    public final static String matchUrl = "http://scores.example/feed/match.do?mid=[ID_PARTITA]&"+languageParam;
    public final static String tvStationsUrl = "http://scores.example/feed/tvstations.do?mid=[ID_PARTITA]&"+languageParam;
    public final static String lineupsUrl = "http://scores.example/feed/lineups_new.do?mid=[ID_PARTITA]&"+languageParam;
    public final static String commentsUrl = "http://scores.example/feed/comments.do?mid=[ID_PARTITA]&"+languageParam;
    public final static String statsUrl = "http://scores.example/feed/stats.do?mid=[ID_PARTITA]&"+languageParam;
    public final static String head2HeadUrl = "http://scores.example/feed/head2headnew.do?t1id=[ID_SQUADRAA]&t2id=[ID_SQUADRAB]&"+languageParam;

    public final static String standingsUrl = "http://scores.example/feed/standings.do?sid=[ID_CAMPIONATO]&"+languageParam;
    public final static String topScorersUrl = "http://scores.example/feed/topscorers.do?sid=[ID_CAMPIONATO]&"+languageParam;
    public final static String assistsUrl = "http://scores.example/feed/assists.do?sid=[ID_CAMPIONATO]&"+languageParam;
    public final static String cardsUrl = "http://scores.example/feed/cards.do?sid=[ID_CAMPIONATO]&"+languageParam;

    public final static String playerUrl = "http://scores.example/feed/player.do?pid=[ID_GIOCATORE]&"+languageParam;
    public final static String playerStatsUrl = "http://scores.example/feed/player_stats.do?pid=[ID_GIOCATORE]&"+languageParam;
    public final static String playerSeasonEventsUrl = "http://scores.example/feed/player_season_events_new.do?pid=[ID_GIOCATORE]&pag=[PAG]&"+languageParam;

    public final static String teamUrl = "http://scores.example/feed/team.do?tid=[ID_SQUADRA]&"+languageParam;
    public final static String teamPlayersUrl = "http://scores.example/feed/team_players.do?tid=[ID_SQUADRA]&"+languageParam;
    public final static String teamStatsUrl = "http://scores.example/feed/team_stats.do?tid=[ID_SQUADRA]&"+languageParam;
    public final static String teamTransfersUrl = "http://scores.example/feed/team_transfers.do?tid=[ID_SQUADRA]&sid=[ID_STAGIONE]&"+languageParam;

    public final static String oddsUrl = "http://scores.example/feed/odds.do?mid=[ID_PARTITA]&"+languageParam;
    public final static String teamResultsUrl = "http://scores.example/feed/team_results.do?tid=[ID_SQUADRA]&tp=[SOLO_DA_GIOCARE]&"+languageParam;
    public final static String searchUrl = "http://scores.example/feed/search.do?t=[TIPO]&q=[QUERY]&"+languageParam;

    //---- Variabili preferenze applicazione ---------------------------------

    public static boolean highlightChanged = false;

    public static String favoriteTeamId = "";

    public static String favoriteTeamName = "";

    public static String favoriteLeagueId = "";

    public static boolean highlightFavoriteTeam = true;

    // Tema attivo
    public static int themeMode = 0;

    /**
     * Raw map from league id to its 1-based position in the current league order.
     */
    public static HashMap leagueIndexMap = new HashMap();

    /**
     * Ids of leagues marked not enabled; both methods below replace this set wholesale rather than
     * merging into it.
     */
    public static Set disabledLeagueIds = new HashSet();

    //-------------------------------------------------------------------------

    // Restituisce l'etag da preferenza
    public static String getEtag(SharedPreferences preferences) {
        // Both null and empty count as not loaded, so after setEtag stores "" the next read goes
        // back to storage.
        if (serverEtag == null || serverEtag.isEmpty()) {
            serverEtag = preferences.getString(etagKey, "");
        }
        return serverEtag;
    }

    // Salva l'etag in preferenza
    public static void setEtag(SharedPreferences preferences, String etag) {
        serverEtag = etag;
        // The field is set first so getEtag sees the new value at once, while apply() writes to
        // storage asynchronously.
        preferences.edit().putString(etagKey, serverEtag).apply();
    }

    // Importa l'indice squadre
    public static void setLeagueIndex(String[] selectedTopicsArray, Set selectedTopicsSet) {
        // A null or empty array leaves both the map and disabledLeagueIds unchanged.
        if (selectedTopicsArray == null || selectedTopicsArray.length == 0) return;
        // Numbering starts at 1 in array order: ["12","7","30"] maps 12→1, 7→2, 30→3.
        int currentId = 1;
        leagueIndexMap.clear();
        for (String id : selectedTopicsArray)
            leagueIndexMap.put(id, currentId++);
        // The caller's set is stored by reference.
        disabledLeagueIds = selectedTopicsSet;
    }

    // Importa la lista dei campionati
    public static void updateLeaguesFromList(List leagueList, SharedPreferences preferences) {
        if (leagueList == null || leagueList.isEmpty()) return;
        // Conserva il primo elemento della lista
        League firstBlock = (League) LeagueRepository.leagues.get(0);
        // Cleared before refilling so ids absent from the new list do not linger.
        leagueIndexMap.clear();
        LeagueRepository.leagues.clear();
        LeagueRepository.cache.clear();
        LeagueRepository.leagues.add(firstBlock);
        LeagueRepository.cache.add(firstBlock);
        int currentId = 1;
        LeagueRepository.loading = true;
        String selectedTopics = "";
        Set<String> selectedTopicsSet = new HashSet<>();
        for (Object o : leagueList) {
            League c = (League) o;
            LeagueRepository.leagues.add(c);
            leagueIndexMap.put(c.id, currentId++);
            // Each id is prefixed with a comma, so ids "5" and "9" produce ",5,9".
            selectedTopics += ","+c.id;
            // Every league goes into leagues, but only enabled ones reach cache; disabled ids are
            // collected for the stored set.
            if (c.enabled)
                LeagueRepository.cache.add(c);
            else
                selectedTopicsSet.add(c.id);
        }
        // Two separate edits, each applied on its own.
        preferences.edit().putString(PrefKeys.LEAGUE_LIST, selectedTopics).apply();
        preferences.edit().putStringSet(PrefKeys.LEAGUE_SET, selectedTopicsSet).apply();
    }
}
