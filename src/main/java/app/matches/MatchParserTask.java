/*
 * Downloads a JSON match feed on a background thread, turns it into one flat list of header rows
 * and matches, and hands that list to a PlayerFeedFragment on the main thread. doInBackground
 * passes the URL to loadMatches, which calls fetchJson, then readStream, then parseRoot. parseRoot
 * reads the "teams" array into a SparseArray keyed by numeric team id. parseResults then uses that
 * map while building each DetailedMatch through parseMatch and parseEvents, and it inserts
 * separator rows whenever the league, group, stage or day changes. Network or parsing failures end
 * up as an empty list, which onPostExecute delivers unless the task has been cancelled.
 */
package app.matches;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;
import android.util.SparseArray;

import app.league.DetailedMatch;
import app.league.League;
import app.league.LeagueRepository;
import app.league.Match;
import app.league.MatchEvent;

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

public class MatchParserTask
        extends AsyncTask {

    /**
     * Receives the finished list in deliverList; parseResults also uses its resources to resolve
     * flag drawables.
     */
    private final PlayerFeedFragment listener;

    public MatchParserTask(PlayerFeedFragment fragment) {
        this.listener = fragment;
    }

    /**
     * Holds the id as a string so parseMatch can copy it into the team objects, and parseEvent can
     * compare it with the string "tid" of each event.
     */
    static class TeamEntry {
        public String teamId;
        public String teamName;
        public TeamEntry(String id, String name) { teamId = id; teamName = name; }
    }

    /**
     * Keeps only events whose type is non-negative; parseEvent turns type 18 into -1, so those
     * entries are read but dropped.
     */
    private ArrayList parseEvents(JsonReader reader, String teamIdStr) throws IOException {
        ArrayList events = new ArrayList();
        reader.beginArray();
        while (reader.hasNext()) {
            MatchEvent evento = parseEvent(reader, teamIdStr);
            if (evento.type >= 0)
                events.add(evento);
        }
        reader.endArray();
        return events;
    }

    private MatchEvent parseEvent(JsonReader reader, String teamIdStr) throws IOException {
        int type;
        int min, emin;
        String player_name, player_id;
        String assist_name;
        String vurl, score;
        int my_team_code;

        // Defaults apply when a key is absent: type stays 100, and my_team_code stays 0 when there
        // is no "tid" (1 means the home team passed in, 2 any other team).
        type = 100;
        my_team_code = 0;
        min = 0;
        emin = 0;
        player_name = "";
        player_id = "";
        assist_name = "";
        vurl = "";
        score = "";

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();

            if (name.equals("type")) {
                String ty = reader.nextString();
                // The type arrives as a string; a non-numeric value throws NumberFormatException,
                // which is not an IOException, so it escapes fetchJson and loadMatches returns an
                // empty list.
                type = Integer.parseInt(ty);
                if (type == 18)
                    type = -1;
            } else if (name.equals("min")) {
                min = reader.nextInt();
            } else if (name.equals("emin")) {
                emin = reader.nextInt();
            } else if (name.equals("pna")) {
                player_name = reader.nextString();
            } else if (name.equals("pid")) {
                player_id = reader.nextString();
            } else if (name.equals("pinid")) {
                // "pid"/"pinid", "pna"/"pinna" and "apna"/"pouna" each write the same variable, so
                // if both keys appear, the later key in the object wins.
                player_id = reader.nextString();
            } else if (name.equals("apna")) {
                assist_name = reader.nextString();
            } else if (name.equals("pinna")) {
                player_name = reader.nextString();
            } else if (name.equals("pouna")) {
                assist_name = reader.nextString();
            } else if (name.equals("vurl")) {
                vurl = reader.nextString();
            } else if (name.equals("psco")) {
                score = reader.nextString();
            } else if (name.equals("tid")) {
                String tid = reader.nextString();
                if (tid.equals(teamIdStr))
                    my_team_code = 1;
                else
                    my_team_code = 2;
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        // Builds the label from the minute plus an apostrophe and adds stoppage time on a second
        // line only at 45, 90, 105 or 120: min 90 with emin 3 gives "90'\n+3", while min 60 with
        // emin 2 gives just "60'".
        String min_s = String.valueOf(min) + "'";
        if (emin > 0 && (min == 45 || min == 90 || min == 105 || min == 120))
            min_s += "\n+" + emin;

        MatchEvent e = new MatchEvent(type, min_s, player_name, player_id, assist_name, my_team_code, vurl, score);
        // The numeric minute is stored beside the text label so code can use it without parsing
        // the label.
        e.minute = min;
        return e;
    }

    /**
     * Only ids greater than zero are registered; a team without "id" keeps -1 and is skipped, so a
     * later htid/atid lookup for it returns null.
     */
    private void parseTeam(JsonReader reader, SparseArray teams) throws IOException {

        int teamId;
        String name;

        teamId = -1;
        name = "";

        reader.beginObject();
        while (reader.hasNext()) {
            String teamFieldName = reader.nextName();

            if (teamFieldName.equals("id")) {
                teamId = reader.nextInt();
            } else if (teamFieldName.equals("name")) {
                name = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        if (teamId > 0)
            teams.put(teamId, new TeamEntry(""+teamId, name));
    }

    /**
     * Maps feed keys onto DetailedMatch fields as they stand (for example "rnd" goes to halfTime,
     * "stg" to roundName, "lid" to venue); keys may come in any order, so derived values are
     * computed after endObject.
     */
    private DetailedMatch parseMatch(JsonReader reader, SparseArray teams) throws IOException {

        DetailedMatch m;
        int homeGoalStart, homeGoalPoints, awayGoalStart, awayGoalPoints, extraTime;
        String dateString, timeString, status;

        m = new DetailedMatch();
        homeGoalPoints = 0;
        homeGoalStart = 0;
        awayGoalPoints = 0;
        awayGoalStart = 0;
        extraTime = 0;
        status = "";
        dateString = "";
        timeString = "";

        reader.beginObject();
        while (reader.hasNext()) {
            String matchName = reader.nextName();
            if (matchName.equals("id"))
                m.round = reader.nextString();
            else if (matchName.equals("stdt"))
                dateString = reader.nextString();
            else if (matchName.equals("sttm"))
                timeString = reader.nextString();
            else if (matchName.equals("rnd"))
                m.halfTime = reader.nextString();
            else if (matchName.equals("stg")) {
                m.roundName = reader.nextString();
                // A stage of "regular season", in any letter case, is cleared so that parseResults
                // emits no stage row for it.
                if (m.roundName != null && m.roundName.toLowerCase().equals("regular season"))
                    m.roundName = "";
            }
            else if (matchName.equals("sid")) {
                m.stadium = reader.nextString();
            } else if (matchName.equals("lid")) {
                m.venue = reader.nextString();
                // The league name lands in liveMinute only when the repository knows the "lid";
                // otherwise liveMinute keeps whatever DetailedMatch starts with.
                League l = LeagueRepository.findLeagueById(m.venue);
                if (l != null) {
                    m.liveMinute = l.leagueName;
                }
            }
            else if (matchName.equals("sts"))
                status = reader.nextString();
            else if (matchName.equals("htid")) {
                // The team is looked up in the map built by parseTeams; an unknown id leaves the
                // home team fields untouched, which parseResults later uses to skip the match.
                TeamEntry t = (TeamEntry) teams.get(reader.nextInt());
                if (t != null) {
                    m.homeTeam.id = t.teamId;
                    m.homeTeam.name = t.teamName;
                }
            }
            else if (matchName.equals("atid")) {
                TeamEntry t = (TeamEntry) teams.get(reader.nextInt());
                if (t != null) {
                    m.awayTeam.id = t.teamId;
                    m.awayTeam.name = t.teamName;
                }
            }
            else if (matchName.equals("hsc"))
                homeGoalStart = reader.nextInt();
            else if (matchName.equals("hscp"))
                homeGoalPoints = reader.nextInt();
            else if (matchName.equals("asc"))
                awayGoalStart = reader.nextInt();
            else if (matchName.equals("ascp"))
                awayGoalPoints = reader.nextInt();
            else if (matchName.equals("agg")) {
                m.homeColor = reader.nextString();
            }
            else if (matchName.equals("events"))
            {
                // Events are tagged against homeTeam.id, which holds the "htid" value only if that
                // key came earlier in the same object.
                if (m.homeTeam != null)
                    m.timeline = parseEvents(reader, m.homeTeam.id);
            }
            else if (matchName.equals("et"))
                extraTime = reader.nextInt();
            else {
                reader.skipValue();
            }
        }
        reader.endObject();

        // Totals add start and extra points: hsc 1 with hscp 2 stores "3" in awayCode, and the
        // away total goes to homeLogo the same way.
        m.setStatusFromCode(status, extraTime);
        m.awayCode = "" + (homeGoalStart + homeGoalPoints);
        m.homeLogo = "" + (awayGoalStart + awayGoalPoints);
        m.date = DateFormats.parseDateTime(dateString + " " + timeString);

        // For progress values 0, 5, 9 and 10, both score strings are blanked after being computed.
        if (m.progress == 0 || m.progress == 5 || m.progress == 9 || m.progress == 10) {
            m.awayCode = "";
            m.homeLogo = "";
        }
        return m;
    }

    private SparseArray parseTeams(JsonReader reader) throws IOException {
        SparseArray teams = new SparseArray();

        reader.beginArray();
        while (reader.hasNext())
            parseTeam(reader, teams);
        reader.endArray();
        return teams;
    }

    /**
     * Appends d=<current milliseconds> to defeat caching, using "&" when the URL already has a
     * query; it allows 10 s to connect and 15 s to read, and it returns null on any IOException.
     * The connection is disconnected in every case.
     */
    private List fetchJson(String url) {
        InputStream is = null;
        List result;

        HttpURLConnection conn = null;

        result = null;
        try {
            Log.d("TEST", "AsyncTaskDettaglioTestaTesta::parsingJson " + url);

            // il parametro d evita le risposte in cache
            String urlSinCache = url.contains("?") ? url + "&d=" : url + "?d=";
            urlSinCache += Calendar.getInstance().getTimeInMillis();
            conn = (HttpURLConnection) new URL(urlSinCache).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            final String USER_AGENT = "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)";
            conn.setRequestProperty("User-Agent", USER_AGENT);
            is = conn.getInputStream();
            result = readStream(is);
            Log.d("ASYNC", "FINE");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Decodes the body as UTF-8; closing the JsonReader in finally also closes the wrapped stream,
     * even when parsing throws.
     */
    private List readStream(InputStream in) throws IOException {
        List result;
        InputStreamReader isr= new InputStreamReader(in, StandardCharsets.UTF_8);

        JsonReader reader = new JsonReader(isr);
        try {
            result = parseRoot(reader);
        } finally {
            reader.close();
        }
        return result;
    }

    /**
     * State carried between matches: last_league is the league name, last_round is the group and
     * last_stage is the stage. A row is emitted only when one of these changes. Starting at epoch
     * time means the first match always differs in date.
     */
    private List parseResults(JsonReader reader, SparseArray teams) throws IOException {

        // Collects header rows (bare DetailedMatch objects set through
        // setStatus/setStatusWithText) interleaved with the real matches, in feed order.
        List matches = new ArrayList();
        Match prox;
        String last_league = "";
        String last_round = "";
        String last_stage = "";
        Date last_date = new Date(0); // 1970

        reader.beginArray();
        while (reader.hasNext()) {
            // A match is skipped when either team has an empty id and name, meaning its htid/atid
            // was not found; the carried state is left untouched.
            prox = parseMatch(reader, teams);

            // La parseMatch può tornare match non inizializzati
            if ((prox.homeTeam.id.isEmpty() && prox.homeTeam.name.isEmpty()) || (prox.awayTeam.id.isEmpty() && prox.awayTeam.name.isEmpty()))
                continue;

            // For "Knock Out" rounds the stage text moves into halfTime and roundName is cleared,
            // so the stage is shown as a group row with no separate stage row.
            if (prox.halfTime != null && prox.halfTime.equals("Knock Out")) {
                prox.halfTime = prox.roundName;
                prox.roundName = null;
            }

            // Nuovo campionato: riga d'intestazione
            if (prox.liveMinute != null && !prox.liveMinute.equals(last_league))
            {
                // The flag is resolved by drawable name "b_" + countryId; getIdentifier gives 0
                // when the name is missing, and any exception also leaves 0.
                Match partitaLega = new DetailedMatch();

                // Imposto la bandiera della nazione
                League l = LeagueRepository.findLeagueBySeason(prox.stadium);
                if (l != null) {
                    try {
                        partitaLega.score = listener.getResources().getIdentifier("b_" + l.countryId, "drawable", api.AppConfig.packageName);
                    } catch (Exception e) {
                        partitaLega.score = 0;
                    }
                }

                partitaLega.setStatus(1, prox.date, prox.liveMinute);

                matches.add(partitaLega);

                // Resetting the state guarantees that the first match of the new league gets its
                // group or stage row and a day row.
                last_stage = ""; // ho cambiato campionato quindi azzero tutto
                last_round = "";
                last_date = new Date(0);
            }

            // Precedence: a new group gives a group row, an optional stage row and a day row;
            // otherwise a new stage gives a stage row and a day row; otherwise a new day gives
            // only a day row. Two matches in the same group and stage on different days therefore
            // add just one day row before the second.
            if (prox.halfTime != null && !prox.halfTime.isEmpty() && !prox.halfTime.equals(last_round))
            {
                Match giornata;
                Match girone = new DetailedMatch();

                girone.setStatusWithText(2, prox.date, prox.halfTime, prox.roundName);

                matches.add(girone);

                // Potrebbe accadere che ci sia roundName e ci sia halftime
                // Quindi crea separatamente la riga (con halftime e roundName)
                if (prox.roundName != null && !prox.roundName.equals(last_stage) && !prox.roundName.isEmpty()) {
                    giornata = new DetailedMatch();
                    giornata.setStatusWithText(4, prox.date, prox.halfTime, prox.roundName);
                    matches.add(giornata);
                }

                giornata = new DetailedMatch();
                giornata.setStatus(3, prox.date, prox.halfTime);
                matches.add(giornata);
            }
            else if (prox.roundName != null && !prox.roundName.isEmpty() && !prox.roundName.equals(last_stage)) {
                Match giornata = new DetailedMatch();
                giornata.setStatusWithText(4, prox.date, prox.halfTime, prox.roundName);
                matches.add(giornata);

                giornata = new DetailedMatch();
                giornata.setStatus(3, prox.date, prox.halfTime);
                matches.add(giornata);
            }
            else if (!DateFormats.isSameDay(prox.date, last_date))
            {
                Match giornata = new DetailedMatch();
                giornata.setStatus(3, prox.date, prox.halfTime);
                matches.add(giornata);
            }

            // Blank fields inherit the previous match's values and non-blank ones become the new
            // state, so a match without a league name is listed under the previous league.
            if (prox.liveMinute == null || prox.liveMinute.isEmpty()) prox.liveMinute = last_league;
            else last_league = prox.liveMinute;

            if (prox.halfTime == null || prox.halfTime.isEmpty()) prox.halfTime = last_round;
            else last_round = prox.halfTime;

            if (prox.roundName == null || prox.roundName.isEmpty()) prox.roundName = last_stage;
            else last_stage = prox.roundName;

            last_date = prox.date;

            matches.add(prox);
        }
        reader.endArray();
        return matches;
    }

    /**
     * Team lookups in parseResults use only teams read so far, so the feed must list "teams"
     * before "results"; with no "results" key the method returns null.
     */
    private List parseRoot(JsonReader reader) throws IOException {

        List results = null; // can return null
        SparseArray teams = null;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("teams"))
                teams = parseTeams(reader);
            else if (name.equals("results"))
                results = parseResults(reader, teams);
            else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return results;
    }

    /**
     * Only url[0] is used. An empty URL returns an empty list without touching the network, and an
     * exception or null result also becomes an empty list, so the caller never receives null.
     */
    protected List loadMatches(String... url) {

        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + url[0]);
        String file = url[0];
        List result = new ArrayList();

        if (file.isEmpty()) {
            return result;
        }

        try {
            result = fetchJson(url[0]);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ASYNC", "doInBackground: " + e.getMessage());
        }

        if (result == null) result = new ArrayList();
        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The raw execute(...) call passes an Object[], so the URL is taken out of it rather than
        // casting the array to String[].
        return loadMatches((String) params[0]);
    }

    /**
     * Cancellation is checked again just before the callback; exceptions thrown by onPageLoaded
     * are logged and not propagated.
     */
    protected void deliverList(List listaPartite) {
        Log.d("ASYNC", "onPostExecute");
        if (isCancelled()) return;
        if (listaPartite == null) {
            Log.e("ASYNC", "onPostExecute - listaPartite null");
            return;
        }

        if (listener != null) {
            try {
                if (isCancelled()) return;
                listener.onPageLoaded(listaPartite);
            } catch (Exception e) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + e.getMessage());
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        // The cast relies on doInBackground always returning the List produced by loadMatches.
        deliverList((List) result);
    }

    @Override
    protected void onPreExecute() {

        Log.d("ASYNC", "onPreExecute");
    }

}
