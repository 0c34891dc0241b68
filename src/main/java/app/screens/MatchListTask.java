/*
 * Downloads a JSON document of teams and matches on a background thread and hands a flat row list
 * to a TeamMatchesFragment on the main thread. doInBackground goes through loadMatches and
 * fetchMatches, which opens the HTTP connection, then parseMatchesStream and parseRoot, which walk
 * the root object. The "teams" array is read into a SparseArray keyed by numeric id, and each
 * entry of "results" resolves its home and away ids against that map. That means "teams" must
 * precede "results" in the document, or the map is still null when matches are read. readResults
 * inserts header rows whenever league, stage, sub-round or day changes, and onPostExecute picks a
 * scroll position before calling showMatches.
 */
package app.screens;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;
import android.util.SparseArray;

import app.league.League;
import app.league.LeagueRepository;
import app.league.Match;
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
import java.util.Date;
import java.util.List;

public class MatchListTask
        extends AsyncTask<String, Void, List> {

    /**
     * Receives the scroll position and the finished list; it is only touched from deliverMatches
     * on the main thread.
     */
    private final TeamMatchesFragment listener;

    public MatchListTask(TeamMatchesFragment fragment) {
        this.listener = fragment;
    }

    /**
     * Holds a team's id already converted to a string, so readMatch can copy it straight into the
     * Match team fields.
     */
    static class TeamInfo {
        public String teamId;
        public String teamName;
        public TeamInfo(String id, String name) {
            teamId = id;
            teamName = name;
        }
    }

    /**
     * Reads one team object and stores it under its numeric id, so {"id":17,"name":"X"} becomes
     * key 17 with TeamInfo("17","X"); a later duplicate id replaces the earlier entry.
     */
    private void readTeam(JsonReader r, SparseArray<TeamInfo> teams) throws IOException {
        int teamId = -1;
        String teamName = "";

        r.beginObject(); // consume "{"
        while (r.hasNext()) {
            String fieldname = r.nextName();

            if(fieldname.equals("id")) {
                teamId = r.nextInt();
            } else if(fieldname.equals("name")) {
                teamName = r.nextString();
            } else {
                r.skipValue(); // skip fields that are not needed
            }
        }
        // Consume the "}" object end token
        r.endObject(); // consume "}"

        // A missing id leaves -1, and ids of zero or below are not stored, so matches that refer
        // to them find no team.
        if(teamId > 0) {
            TeamInfo team = new TeamInfo("" + teamId, teamName);
            teams.put(teamId, team);
        }
    }

    /**
     * Field values that must be combined (date with time, scores with penalties, minute with extra
     * and injury time) go into locals first, because they can arrive in any order and are only
     * merged after the object is closed.
     */
    private Match readMatch(JsonReader r, SparseArray<TeamInfo> teams) throws IOException {
        String datepartita = "";
        String orapartita = "";
        int scoreHome = 0;
        int scoreHomePen = 0;
        int scoreAway = 0;
        int scoreAwayPen = 0;
        int minute = 0;
        int injurytime = 0;
        int extratime = 0;
        String status = "";
        Match match = new Match();

        r.beginObject(); // consume "{"
        while (r.hasNext()) {
            String fieldname = r.nextName();

            if(fieldname.equals("id")) {
                match.round = r.nextString();
            } else if(fieldname.equals("stdt")) {
                datepartita = r.nextString();
            } else if(fieldname.equals("sttm")) {
                orapartita = r.nextString();
            } else if(fieldname.equals("rnd")) {
                match.halfTime = r.nextString();
            } else if(fieldname.equals("stg")) {
                match.roundName = r.nextString();
                // A "regular season" stage in any letter case is cleared to empty, so readResults
                // treats such matches as having no sub-round and emits no sub-round header for
                // them.
                if(match.roundName != null && match.roundName.toLowerCase().equals("regular season"))
                    match.roundName = "";
            } else if(fieldname.equals("sid")) {
                match.stadium = r.nextString();
                // The season id is looked up in LeagueRepository; on a hit, venue gets the league
                // id and liveMinute gets the league name, which readResults then uses as the
                // league grouping key.
                League league = LeagueRepository.findLeagueBySeason(match.stadium);
                if(league != null) {
                    match.venue = league.id;
                    match.liveMinute = league.leagueName;
                }

            } else if(fieldname.equals("sts")) {
                status = r.nextString();
            } else if(fieldname.equals("htid")) {
                int key = r.nextInt();
                // An id missing from the teams map leaves this side's id and name as the Match
                // defaults; readResults skips matches whose side has both empty.
                TeamInfo team = teams.get(key);
                if(team != null) {
                    match.homeTeam.id = team.teamId;
                    match.homeTeam.name = team.teamName;
                }
            } else if(fieldname.equals("atid")) {
                int key = r.nextInt();
                TeamInfo team = teams.get(key);
                if(team != null) {
                    match.awayTeam.id = team.teamId;
                    match.awayTeam.name = team.teamName;
                }
            } else if(fieldname.equals("hsc")) {
                scoreHome = r.nextInt();
            } else if(fieldname.equals("hscp")) {
                scoreHomePen = r.nextInt();
            } else if(fieldname.equals("asc")) {
                scoreAway = r.nextInt();
            } else if(fieldname.equals("ascp")) {
                scoreAwayPen = r.nextInt();
            } else if(fieldname.equals("agg")) {
                match.homeColor = r.nextString();
            } else if(fieldname.equals("mnt")) {
                minute = r.nextInt();
            } else if(fieldname.equals("it")) {
                injurytime = r.nextInt();
            } else if(fieldname.equals("et")) {
                extratime = r.nextInt();
            } else {
                r.skipValue(); // skip fields that are not needed
            }
        }
        // Consume the "}" object end token
        r.endObject(); // consume "}"

        // Runs before the progress checks below, which read match.progress, and receives extratime
        // together with the status code.
        match.setStatusFromCode(status, extratime);

        // Penalty goals are added to the regular score, so hsc 1 with hscp 4 gives "5"; awayCode
        // receives the home total and homeLogo the away total.
        match.awayCode = "" + (scoreHome + scoreHomePen);
        match.homeLogo = "" + (scoreAway + scoreAwayPen);
        // Extra time is added to the minute, so minute 30 with et 15 gives 45, and injury time is
        // then appended only at 45, 90, 105 or 120: 90 with it 4 shows "90+4", while 60 with it 2
        // stays "60".
        int matchTime = minute;
        if(extratime > 0)
            matchTime += extratime;
        match.homeCode = String.valueOf(matchTime);
        if(injurytime > 0) {
            // e.g. 45+10, 90+4
            if(matchTime == 45 || matchTime == 90 || matchTime == 105 || matchTime == 120) {
                match.homeCode += "+" + injurytime;
            }
        }

        // Date and time strings are joined with a space, so DateFormats.parseDateTime must accept
        // exactly that combined form.
        match.date = DateFormats.parseDateTime(datepartita + " " + orapartita);

        // for these progress codes the scores stay empty
        if(match.progress == 0 || match.progress == 5
                || match.progress == 9 || match.progress == 10) {
            // For progress codes 0, 5, 9 and 10 both score strings are blanked, even if the feed
            // sent numbers.
            match.awayCode = "";
            match.homeLogo = "";
        }

        return match;
    }

    /**
     * Builds the id-to-team map from the "teams" array, calling readTeam once per element.
     */
    private SparseArray<TeamInfo> readTeams(JsonReader r) throws IOException {
        // teams by id
        SparseArray<TeamInfo> teams = new SparseArray<>();

        r.beginArray(); //  "["

        while(r.hasNext()) {
            readTeam(r, teams);
        }
        r.endArray(); // "]"

        return teams;
   }

    /**
     * Any IOException, including timeouts and a malformed URL, is printed and leaves the result
     * null; loadMatches turns null into an empty list.
     */
    private List fetchMatches(String stringUrl) throws IOException {
        Log.d("TEST", "XmlAsyncTask::parsingJson " + stringUrl);
        List result = null;

        HttpURLConnection urlConnection = null;
        try {
            // add the current time as a parameter to the URL
            if(!stringUrl.contains("?"))
                stringUrl += "?";
            else
                stringUrl += "&";
            // A millisecond timestamp is added as parameter d, with "?" when the URL has no query
            // yet, so "x" becomes "x?d=…" and "x?a=1" becomes "x?a=1&d=…", making every request
            // URL distinct.
            stringUrl += "d=" + Calendar.getInstance().getTimeInMillis();

            // Create URL
            URL url = new URL(stringUrl);

            // The connection must be established within 10 seconds, and each read must return data
            // within 15 seconds.
            int timeout = 10000;
            int readtimeout = 15000;
            String useragent = "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)";

            // Create connection
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(readtimeout);
            urlConnection.setRequestProperty("User-Agent", useragent);

            InputStream in = urlConnection.getInputStream();
            result = parseMatchesStream(in);

            Log.d("ASYNC", "FINE");

        } catch (SocketTimeoutException e) {
            e.printStackTrace();

        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // The disconnect runs whether parsing succeeded or not, and its own failures are only
            // printed, so they never replace the result.
            try {
                if (urlConnection != null)
                    // Disconnect the connection.
                    urlConnection.disconnect();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private List parseMatchesStream(InputStream in) throws IOException {

        List results = null;

        // The body is decoded as UTF-8; closing the reader in finally also closes the connection's
        // input stream.
        JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            results = parseRoot(reader);
        } finally {
            reader.close();
        }
        return results;
    }

    /**
     * Returns null when the root object has no "results" key; keys other than "teams" and
     * "results" are skipped.
     */
    private List parseRoot(JsonReader reader) throws IOException {
        List results = null;
        SparseArray<TeamInfo> teams = null;

        reader.beginObject(); // consume "{"

        while (reader.hasNext()) {
            String fieldname = reader.nextName();

            if(fieldname.equals("teams")) {
                teams = readTeams(reader);
            } else if(fieldname.equals("results")) {
                results = readResults(reader, teams);
            } else {
                reader.skipValue(); // skip fields that are not needed
            }
        }
        // Consume the "}" object end token
        reader.endObject(); // consume "}"

        return results;
    }

    /**
     * Produces a mixed list in which header rows are plain Match objects built with setStatus or
     * setStatusWithText, and real matches follow their headers. The old* variables carry the
     * previous match's league, stage, sub-round and date between iterations.
     */
    private List readResults(JsonReader r, SparseArray<TeamInfo> teams) throws IOException {
        List rows = new ArrayList();

        r.beginArray(); //  "["

        String oldleague = "";
        String oldsubcup = "";
        String oldstg = "";
        // Starting at the epoch makes the first match compare as a new day unless it falls on that
        // date.
        Date oldDate = new Date(0);

        while(r.hasNext()) {
            Match m = readMatch(r, teams);
            // Because && binds tighter than ||, a match is dropped when either side has both id
            // and name empty.
            if(m.homeTeam.id.isEmpty() && m.homeTeam.name.isEmpty() || m.awayTeam.id.isEmpty() && m.awayTeam.name.isEmpty())
                continue;
            // For a "Knock Out" round the stage text takes the stg value and the sub-round is
            // cleared, so knockout matches are grouped under their stage name alone.
            if(m.halfTime != null && m.halfTime.equals("Knock Out")) {
                m.halfTime = m.roundName;
                m.roundName = null;
            }
            // A new league adds a code-1 row and resets stage, sub-round and date, which forces
            // the checks below to emit fresh headers for the first match of that league.
            if(m.liveMinute != null && !m.liveMinute.equals(oldleague)) {
                // new league name
                Match sm = new Match();
                sm.setStatus(1, m.date, m.liveMinute);
                rows.add(sm);
                oldstg = "";
                oldsubcup = "";
                oldDate = new Date(0);
            }

            // A new stage adds a code-2 row, then a code-4 row if the sub-round also changed, then
            // a code-3 row. For example, a stage change from "" to "Groups" with sub-round "A"
            // yields rows 2, 4 and 3 before the match.
            if(m.halfTime != null && !m.halfTime.isEmpty() && !m.halfTime.equals(oldstg)) {
                // new round name (stage)
                Match sm = new Match();
                sm.setStatusWithText(2, m.date, m.halfTime, m.roundName);
                rows.add(sm);

                if(m.roundName != null && !m.roundName.equals(oldsubcup) && !m.roundName.isEmpty()) {
                    sm = new Match();
                    sm.setStatusWithText(4, m.date, m.halfTime, m.roundName);
                    rows.add(sm);
                }

                sm = new Match();
                sm.setStatus(3, m.date, m.halfTime);
                rows.add(sm);
            } else if(m.roundName != null && !m.roundName.isEmpty() && !m.roundName.equals(oldsubcup)) {
                Match sm = new Match();
                sm.setStatusWithText(4, m.date, m.halfTime, m.roundName);
                rows.add(sm);

                sm = new Match();
                sm.setStatus(3, m.date, m.halfTime);
                rows.add(sm);
            } else if(!DateFormats.isSameDay(m.date, oldDate)) {
                // new day
                Match sm = new Match();
                sm.setStatus(3, m.date, m.halfTime);
                rows.add(sm);
            }

            // Empty or null league, stage and sub-round values are filled from the previous match,
            // so later rows always carry the grouping they were shown under.
            if(m.liveMinute != null && !m.liveMinute.isEmpty()) {
                oldleague = m.liveMinute;
            } else {
                m.liveMinute = oldleague;
            }

            if(m.halfTime != null && !m.halfTime.isEmpty()) {
                oldstg = m.halfTime;
            } else {
                m.halfTime = oldstg;
            }

            if(m.roundName != null && !m.roundName.isEmpty()) {
                oldsubcup = m.roundName;
            } else {
                m.roundName = oldsubcup;
            }

            oldDate = m.date;

            rows.add(m);
        }

        r.endArray(); // "]"

        return rows;
    }

    /**
     * Only urls[0] is used; an empty URL or any failure yields an empty list, so onPostExecute
     * never receives null from this path.
     */
    protected List loadMatches(String... urls) {
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + urls[0]);

        String url = urls[0];
        List all = new ArrayList();

        if (!url.isEmpty()) {
            try {
                all = fetchMatches(url);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ASYNC", "doInBackground: " + e.getMessage());
            }
        }

        // never return null
        if(all == null)
            all = new ArrayList();

        return all;
    }

    /**
     * Scrolls to the first row that is live or not yet in the past; header rows take part because
     * they carry the date passed to setStatus.
     */
    protected void deliverMatches(List result) {
        Log.d("ASYNC", "onPostExecute");

        if(isCancelled())
            return;

        if(result == null) {
            Log.e("ASYNC", "onPostExecute - listaPartite null");
            return;
        }

        if(listener != null) {
            try {
                Date now = Calendar.getInstance().getTime();

                // position of the first live or upcoming match
                for (int i = 0; i < result.size(); i++) {
                    Match m = (Match) result.get(i);
                    if(Match.isLiveStatus(m.progress) || m.date.compareTo(now) >= 0) {
                        listener.scrollPosition = i;
                        break;
                    }
                }

                // If no row matched, the previous scrollPosition is kept and then clamped: out of
                // range means the last row, and an empty list gives -1.
                if (listener.scrollPosition < 0 || listener.scrollPosition >= result.size())
                    listener.scrollPosition = result.size() - 1;

                // Checked again because cancellation can happen while the loop runs; without this
                // check, a cancelled task could still push rows to the fragment.
                if(isCancelled())
                    return;

                listener.showMatches(result);
            } catch (Exception e) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + e.getMessage());
            }
        }
    }

    @Override
    protected List doInBackground(String... params) {
        return loadMatches(params);
    }

    @Override
    protected void onPostExecute(List result) {
        deliverMatches(result);
    }
}
