/*
 * Turns a head-to-head JSON document into a display list for HeadToHeadFragment. fetchMatches adds
 * a cache-busting d parameter, opens the connection and hands the stream to readMatches. parseRoot
 * first builds a SparseArray that maps team ids to names from "teams". parseResults then reads
 * each element of "results" with parseMatch, resolving htid and atid against that table. It drops
 * matches whose teams were not resolved and inserts a header Match whenever the season name
 * changes, so the list arrives already in row order.
 */
package ad.fetch;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;
import android.util.SparseArray;

import app.util.DateFormats;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.league.League;
import app.league.LeagueRepository;
import app.league.Match;

/**
 * Downloads the match list for the single URL passed to execute() and hands it to the
 * HeadToHeadFragment on the main thread; any failure yields an empty list rather than null.
 */
public class HeadToHeadTask extends AsyncTask<String, Void, List<Match>> {
    /**
     * May be null. In that case deliverResult drops the result.
     */
    private final HeadToHeadFragment callback;

    /**
     * One entry of the team table, keyed in the SparseArray by its numeric id. teamId keeps that
     * key as a string so it can be copied straight into a team's id.
     */
    static class TeamEntry {
        public String teamId;
        public String teamName;
        public TeamEntry(String teamId, String teamName) {
            this.teamId = teamId;
            this.teamName = teamName;
        }
    }

    public HeadToHeadTask(HeadToHeadFragment callback, boolean live, String urlJson) {
        this.callback = callback;
    }

    /**
     * Reads one team object. Only ids above zero are stored, so an entry without an id (left at
     * -1) or with id 0 is dropped. The id is kept as its decimal string.
     */
    private void parseTeam(JsonReader reader, SparseArray<TeamEntry> teams) throws IOException {
        int teamId = -1;
        String teamName = "";

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                teamId = reader.nextInt();
            } else if (name.equals("name")) {
                teamName = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        if (teamId > 0) {
            // SparseArray.put replaces an existing key, so a repeated id keeps the last name read.
            teams.put(teamId, new TeamEntry("" + teamId, teamName));
        }
    }

    private Match parseMatch(JsonReader reader, SparseArray<TeamEntry> teams) throws IOException {
        Match m = new Match();
        // The score parts default to 0, so a missing hscp or ascp adds nothing to its side's
        // total.
        int chkHomeNormalResult = 0;
        int chkHomePenaltyResult = 0;
        int chkAwayNormalResult = 0;
        int chkAwayPenaltyResult = 0;
        int extMinuteCount = 0;

        // These default to empty strings. setStatusFromCode and parseDateTime are called with them
        // even when the keys are absent.
        String fieldStatus = "";
        String fieldDate = "";
        String fieldTime = "";

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // The match id goes into round; MatchCommentaryFragment substitutes round into the
            // comments URL.
            if (name.equals("id"))
                m.round = reader.nextString();
            else if (name.equals("stdt"))
                fieldDate = reader.nextString();
            else if (name.equals("sttm"))
                fieldTime = reader.nextString();
            else if (name.equals("rnd"))
                m.halfTime = reader.nextString();
            else if (name.equals("stg")) {
                m.roundName = reader.nextString();
                // Case-insensitive, so "Regular Season" is also blanked.
                if (m.roundName != null && m.roundName.toLowerCase().equals("regular season"))
                    m.roundName = "";
            } else if (name.equals("sid")) {
                // sid is the grouping key. parseResults compares it between matches and also
                // passes it to getSeasonName.
                m.stadium = reader.nextString();
            } else if (name.equals("lid")) {
                // lid is the league id. parseResults looks the league up again with the same value
                // to find the season name.
                m.venue = reader.nextString();
                // The league name, when known, ends up in liveMinute.
                League league = LeagueRepository.findLeagueById(m.venue);
                if (league != null) m.liveMinute = league.leagueName;
            } else if (name.equals("sts"))
                fieldStatus = reader.nextString();
            else if (name.equals("htid")) {
                // Team ids are read as ints so they can index the table. An id missing from the
                // table leaves homeTeam as Match created it, and parseResults then uses that state
                // to drop the match.
                int teamId = reader.nextInt();
                TeamEntry teamEntry = teams.get(teamId);
                if (teamEntry != null) {
                    m.homeTeam.id = teamEntry.teamId;
                    m.homeTeam.name = teamEntry.teamName;
                }
            } else if (name.equals("atid")) {
                // Same lookup as for the home team, applied to awayTeam.
                int teamId = reader.nextInt();
                TeamEntry teamEntry = teams.get(teamId);
                if (teamEntry != null) {
                    m.awayTeam.id = teamEntry.teamId;
                    m.awayTeam.name = teamEntry.teamName;
                }
            } else if (name.equals("hsc"))
                chkHomeNormalResult = reader.nextInt();
            else if (name.equals("hscp"))
                chkHomePenaltyResult = reader.nextInt();
            else if (name.equals("asc"))
                chkAwayNormalResult = reader.nextInt();
            else if (name.equals("ascp"))
                chkAwayPenaltyResult = reader.nextInt();
            else if (name.equals("agg"))
                m.homeColor = reader.nextString();
            else if (name.equals("et"))
                extMinuteCount = reader.nextInt();
            else
                reader.skipValue();
        }
        reader.endObject();

        // progress is set here, so the blanking check below has to stay after this call.
        m.setStatusFromCode(fieldStatus, extMinuteCount);

        // Each side's total is normal plus penalty goals, e.g. hsc 1 and hscp 3 give "4". The home
        // total goes into awayCode and the away total into homeLogo.
        m.awayCode = (chkHomeNormalResult + chkHomePenaltyResult) + "";
        m.homeLogo = (chkAwayNormalResult + chkAwayPenaltyResult) + "";
        // stdt and sttm are joined with one space before parsing; a missing field leaves its side
        // empty.
        String fieldDateAndTime = fieldDate + " " + fieldTime;
        m.date = DateFormats.parseDateTime(fieldDateAndTime);

        // no score is shown for these states
        if (m.progress == 0 || m.progress == 5 || m.progress == 9 || m.progress == 10) {
            // Both totals are cleared after they are built, so these states show blank scores even
            // when hsc or asc were sent.
            m.awayCode = "";
            m.homeLogo = "";
        }

        return m;
    }

    /**
     * Reads the whole "teams" array. Each element goes to parseTeam, which adds it to the table
     * only when its id is positive.
     */
    private SparseArray<TeamEntry> parseTeams(JsonReader reader) throws IOException {
        SparseArray<TeamEntry> teams = new SparseArray<>();
        reader.beginArray();
        while (reader.hasNext()) {
            parseTeam(reader, teams);
        }
        reader.endArray();
        return teams;
    }

    /**
     * Returns null after a timeout, a bad URL or an I/O error. An IllegalStateException from a
     * value of the wrong JSON type is not caught here and reaches doInBackground.
     */
    private List<Match> fetchMatches(String urlJson) {
        Log.d("TEST", "AsyncTaskDettaglioTestaTesta::parsingJson " + urlJson);

        HttpURLConnection urlConnection = null;
        // Stays null unless readMatches returns normally.
        List<Match> result = null;
        // append the current time as the "d" query parameter
        String requestUrl = urlJson;
        // The d parameter is the current time in milliseconds, so no two requests share a URL,
        // e.g. "...?a=1" becomes "...?a=1&d=<millis>".
        Calendar cal = Calendar.getInstance();
        if (requestUrl.contains("?")) {
            requestUrl += "&d=";
        } else {
            requestUrl += "?d=";
        }
        requestUrl += cal.getTimeInMillis();

        try {
            URL url = new URL(requestUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connect timeout 10 s, read timeout 15 s.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");

            // An HTTP error status makes this call throw an IOException, and the catch below
            // leaves result null.
            InputStream inputStream = urlConnection.getInputStream();

            result = readMatches(inputStream);

            Log.d("ASYNC", "FINE");

        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, so the connection is released whether parsing succeeded or not.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Reads as UTF-8. Closing the reader also closes the connection's stream, even when parsing
     * throws.
     */
    private List<Match> readMatches(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            return parseRoot(reader);
        } finally {
            reader.close();
        }
    }

    private List<Match> parseResults(JsonReader reader, SparseArray<TeamEntry> teams) throws IOException {
        List<Match> matches = new ArrayList<>();
        reader.beginArray();
        // currentGroup is the last sid seen, and currentSeasonId is the last season name emitted
        // as a header. If sids A, A, B arrive, the check runs at the first A and again at B. When
        // A and B map to the same season name, only one header appears.
        String currentGroup = "";
        String currentSeasonId = "";
        while (reader.hasNext()) {
            Match m = parseMatch(reader, teams);
            // A match is left out when either side ends up with both an empty id and an empty
            // name, e.g. its htid or atid was not in the team table.
            if ((m.homeTeam.id.isEmpty() && m.homeTeam.name.isEmpty()) ||
                    (m.awayTeam.id.isEmpty() && m.awayTeam.name.isEmpty())) {
                // A skipped match does not change currentGroup, so it never triggers a header.
                continue;
            }
            // For knock-out rounds the stage name replaces the round text, and roundName is
            // cleared.
            if (m.halfTime != null && m.halfTime.equals("Knock Out")) {
                // Take rnd "Knock Out" with stg "Final": the match ends with halfTime "Final",
                // which HeadToHeadFragment shows after its label.
                m.halfTime = m.roundName;
                m.roundName = null;
            }
            // insert a header row when the season group changes
            if (m.stadium != null && !m.stadium.equals(currentGroup)) {
                currentGroup = m.stadium;
                String seasonId = "";
                League league = LeagueRepository.findLeagueById(m.venue);
                // With no known league the season name stays empty. A change of sid then adds a
                // header only if the previous season name was non-empty.
                if (league != null) seasonId = league.getSeasonName(m.stadium);
                if (!seasonId.equals(currentSeasonId)) {
                    // A header row is a bare Match with minutePeriod 1, carrying the first match's
                    // date and the season name in liveMinute.
                    Match titleMatch = new Match();
                    titleMatch.minutePeriod = 1;
                    // A header takes the date of the first match in its group.
                    titleMatch.date = m.date;
                    if (league != null)
                        titleMatch.liveMinute = league.getSeasonName(m.stadium);
                    matches.add(titleMatch);
                    currentSeasonId = seasonId;
                }
            }
            matches.add(m);
        }
        reader.endArray();
        return matches;
    }

    /**
     * The "teams" member has to come before "results", because every match resolves its team ids
     * against that table. Without a "results" member this returns null.
     */
    private List<Match> parseRoot(JsonReader reader) throws IOException {
        // Stays null when "results" is absent, and doInBackground turns that into an empty list.
        List<Match> matches = null;
        SparseArray<TeamEntry> teams = null;
        // The top level must be an object. An array throws IllegalStateException, which reaches
        // doInBackground.
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("teams")) {
                teams = parseTeams(reader);
            } else if (name.equals("results")) {
                matches = parseResults(reader, teams);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return matches;
    }

    @Override
    protected List<Match> doInBackground(String... urls) {
        // execute() must be given at least one URL, because urls[0] is read before any exception
        // handling.
        Log.d("DEBUG", "AsyncTaskDettaglioTestaTesta:doInBackground: " + urls[0]);
        // Only the first URL is used. An empty URL returns an empty list without any network
        // access.
        String urlJson = urls[0];
        List<Match> matches = new ArrayList<>();
        if (urlJson.isEmpty()) {
            return matches;
        } else {
            try {
                // Runtime exceptions from parsing are caught here, and matches then keeps the
                // empty list created above.
                matches = fetchMatches(urlJson);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ASYNC", "doInBackground: " + e.getMessage());
            }
        }
        // A null from a failed fetch becomes an empty list, so the listener always gets a list.
        if (matches == null) {
            matches = new ArrayList<>();
        }
        return matches;
    }

    /**
     * Nothing is delivered once the task is cancelled. Cancellation is checked again just before
     * the call, and exceptions thrown by the listener are only logged.
     */
    protected synchronized void deliverResult(List<Match> listaPartite) {
        Log.d("ASYNC", "onPostExecute");

        if (isCancelled()) {
            return;
        }

        if (listaPartite == null) {
            Log.e("ASYNC", "onPostExecute - listaPartite null");
            return;
        }

        if (callback != null) {
            try {
                if (isCancelled()) {
                    return;
                }
                // The fragment then stops its spinner and either draws the rows or shows its
                // no-matches message.
                callback.showMatches(listaPartite);
            } catch (Exception e) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + e.getMessage());
            }
        }

    }

    /**
     * Runs on the main thread and leaves all delivery rules to deliverResult.
     */
    protected void onPostExecute(List<Match> listaPartite) {
        deliverResult(listaPartite);
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "onPreExecute");
    }

}
