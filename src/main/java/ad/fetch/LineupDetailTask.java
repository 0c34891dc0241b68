/*
 * Fetches a match's lineups as JSON on a background thread and hands the parsed result to a
 * MatchLineupsFragment on the main thread. The constructor parses the two team ids that later
 * decide which side each player joins, and cancels the task if either is not an integer.
 * doInBackground goes through loadDetails to fetchLineup, which opens an HTTP connection and
 * streams the body into parseStream. readLineups, readTeams, readPlayer and readStringFields then
 * walk the body with one shared JsonReader, each consuming exactly the object or array it begins.
 * A failed fetch or parse yields null, which onPostExecute still passes on through deliverLineup.
 */
package ad.fetch;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.league.LineupPlayer;
import app.league.MatchLineups;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public class LineupDetailTask extends AsyncTask<String, String, MatchLineups> {

    private MatchLineupsFragment listener;
    /**
     * Compared with each player's tid in readTeams. If homeId fails to parse both stay 0; if only
     * awayId fails, homeTeamId is set and awayTeamId stays 0.
     */
    private int homeTeamId = 0, awayTeamId = 0;

    public LineupDetailTask(MatchLineupsFragment listener, boolean wifionly, String matchId, String homeId, String awayId){
        this.listener = listener;
        try {
            homeTeamId = Integer.parseInt(homeId);
            awayTeamId = Integer.parseInt(awayId);
        }catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            // Marks the task cancelled, so deliverLineup's isCancelled check keeps the listener
            // from being called for it.
            cancel(true);
        }
    }

    @Override
    protected void onPreExecute() {
        Log.d("TEST", "AsyncTaskDettaglioFormazioni:onPreExecute");
    }

    @Override
    protected MatchLineups doInBackground(String... strings) {
        return loadDetails(strings);
    }

    @Override
    protected void onPostExecute(MatchLineups result) {
        deliverLineup(result);
    }

    private MatchLineups fetchLineup(String urlString) {
        Log.d("TEST", "AsyncTaskDettaglioFormazioni:parsingJson " + urlString);
        HttpURLConnection urlConnection = null;
        MatchLineups lineups = null;

        try {
            // Append a timestamp so the response is not served from a cache
            String url = urlString;
            // A query string decides the separator: "a/l?x=1" becomes "a/l?x=1&d=" and "a/l"
            // becomes "a/l?d=", each followed by the current time in milliseconds.
            if (url.contains("?")) url = url + "&d=";
            else url = url + "?d=";
            url = url + Calendar.getInstance().getTimeInMillis();

            URL u = new URL(url);
            urlConnection = (HttpURLConnection) u.openConnection();
            // Timeouts are in milliseconds; hitting either throws SocketTimeoutException, which is
            // caught below and leaves the result null.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");

            // An HTTP error status makes this throw IOException, so the method returns null rather
            // than a partial lineup.
            InputStream in = urlConnection.getInputStream();
            lineups = parseStream(in);

            Log.d("ASYNC", "xxx FINISHED");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs whether parsing finished or threw, so the connection is released on every path.
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return lineups;
    }

    // Reads the given keys in the given order; any other key is skipped
    private String[] readStringFields(JsonReader jsonReader, String[] keys) throws IOException {
        String[] result = new String[keys.length];
        int currKey = 0;

        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            // Matching only advances forward: with keys home then away and a body of
            // {"away":"4-3-3","home":"4-4-2"}, "away" is skipped while "home" is awaited, "home"
            // fills slot 0, and slot 1 stays null.
            if (currKey < keys.length && name.equals(keys[currKey])){
                result[currKey] = jsonReader.nextString();
                currKey++;
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return result;
    }

    private MatchLineups parseStream(InputStream in) throws IOException {
        // The body is decoded as UTF-8, and closing the reader in finally also closes the
        // underlying stream.
        JsonReader jsonReader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            return readLineups(jsonReader);
        } finally {
            jsonReader.close();
        }
    }

    private MatchLineups readLineups(JsonReader jsonReader) throws IOException {
        MatchLineups lineups = new MatchLineups();

        // The top level must be an object; any other token makes beginObject throw
        // IllegalStateException, which only loadDetails catches. Keys may come in any order.
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            if (name.equals("lineup")) {
                readTeams(jsonReader, lineups);
            } else if (name.equals("fmt")) {
                // For "fmt":{"home":"4-4-2","away":"3-5-2"} the home formation becomes "4-4-2" and
                // the away one "3-5-2"; a missing key leaves its formation null.
                String[] values = readStringFields(jsonReader, new String[]{"home", "away"});
                if (values != null) {
                    // The home side is stored in home and the away side in away,
                    // here and for title and players.
                    lineups.home.formation = values[0];
                    lineups.away.formation = values[1];
                }
            } else if (name.equals("htc")) {
                // nextString throws if the value is JSON null, which aborts the whole parse.
                lineups.home.title = jsonReader.nextString();
            } else if (name.equals("atc")) {
                lineups.away.title = jsonReader.nextString();
            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return lineups;
    }

    private MatchLineups readTeams(JsonReader jsonReader, MatchLineups lineups) throws IOException {
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            LineupPlayer giocatore = readPlayer(jsonReader);
            // A player whose tid matches neither id is dropped. If both ids are equal, every
            // matching player goes to the home side.
            if (giocatore.teamId == homeTeamId) {
                lineups.home.players.add(giocatore);
            } else if (giocatore.teamId == awayTeamId) {
                lineups.away.players.add(giocatore);
            }
        }
        jsonReader.endArray();
        return lineups;
    }

    private LineupPlayer readPlayer(JsonReader jsonReader) throws IOException {
        // Keys absent from the object leave the corresponding field at whatever LineupPlayer sets
        // by default.
        LineupPlayer pl = new LineupPlayer();
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String name = jsonReader.nextName();
            if (name.equals("tid")) {
                // nextInt throws NumberFormatException for a fractional or non-numeric value. That
                // is not an IOException, so it passes fetchLineup's catches and is caught in
                // loadDetails.
                pl.teamId = jsonReader.nextInt();
            } else if (name.equals("pid")) {
                pl.playerId = jsonReader.nextString();
            } else if (name.equals("pna")) {
                pl.playerName = jsonReader.nextString();
            } else if (name.equals("shn")) {
                pl.shirtNumber = jsonReader.nextString();
            } else if (name.equals("ass")) {
                pl.assists = jsonReader.nextInt();
            } else if (name.equals("fcom")) {
                pl.foulsCommitted = jsonReader.nextInt();
            } else if (name.equals("fdra")) {
                pl.foulsDrawn = jsonReader.nextInt();
            } else if (name.equals("offs")) {
                pl.offsides = jsonReader.nextInt();
            } else if (name.equals("mpen")) {
                pl.missedPenalties = jsonReader.nextInt();
            } else if (name.equals("spen")) {
                pl.savedPenalties = jsonReader.nextInt();
            } else if (name.equals("svs")) {
                pl.saves = jsonReader.nextInt();
            } else if (name.equals("shontg")) {
                pl.shotsOnTarget = jsonReader.nextInt();
            } else if (name.equals("shoftg")) {
                pl.shotsOffTarget = jsonReader.nextInt();
            } else if (name.equals("goals")) {
                pl.goals = jsonReader.nextInt();
            } else if (name.equals("ogoal")) {
                pl.ownGoals = jsonReader.nextInt();
            } else if (name.equals("goalsc")) {
                pl.goalsConceded = jsonReader.nextInt();
            } else if (name.equals("ycd")) {
                pl.yellowCards = jsonReader.nextInt();
            } else if (name.equals("rcd")) {
                pl.redCard = jsonReader.nextInt();
            } else if (name.equals("posx")) {
                pl.rowGroup = jsonReader.nextInt();
            } else if (name.equals("type")) {
                pl.slot = jsonReader.nextInt();
            } else if (name.equals("cro")) {
                pl.crosses = jsonReader.nextInt();
            } else if (name.equals("croa")) {
                pl.crossesAccurate = jsonReader.nextInt();
            } else if (name.equals("pas")) {
                pl.passes = jsonReader.nextInt();
            } else if (name.equals("pasa")) {
                pl.passesAccurate = jsonReader.nextInt();
            } else if (name.equals("thr")) {
                pl.throwIns = jsonReader.nextInt();
            } else if (name.equals("tck")) {
                pl.tackles = jsonReader.nextInt();
            } else if (name.equals("bck")) {
                pl.blocks = jsonReader.nextInt();
            } else if (name.equals("cle")) {
                pl.clearances = jsonReader.nextInt();
            } else if (name.equals("int")) {
                pl.interceptions = jsonReader.nextInt();
            } else if (name.equals("mpla")) {
                pl.minutesPlayed = jsonReader.nextInt();
            } else if (name.equals("sub")) {
                pl.substitutionText = jsonReader.nextString();
            } else {
                // Unknown keys are skipped together with any nested object or array they hold, so
                // new server fields do not break parsing.
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
        return pl;
    }

    protected MatchLineups loadDetails(String... urls) {
        // Only the first URL is used; calling with no arguments throws here, before the try below.
        Log.d("TEST", "AsyncTaskDettaglioFormazioni:doInBackground: " + urls[0]);
        MatchLineups lineups = null;
        String url = urls[0];
        try {
            // Catches the runtime exceptions from parsing that fetchLineup lets through, so the
            // task still returns null instead of failing.
            lineups = fetchLineup(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lineups;
    }

    /**
     * Runs on the main thread through onPostExecute; a null result reaches the listener too, a
     * cancelled task reaches none, and an exception from the listener is only logged.
     */
    protected synchronized void deliverLineup(MatchLineups lineups) {
        Log.d("TEST", "AsyncTaskDettaglioFormazioni:onPostExecute");
        if (isCancelled()) return;

        if (lineups == null) {
            Log.e("ASYNC", "onPostExecute - partita null");
        }

        if (listener != null) {
            try {
                // Checked again inside the try, so a cancel that lands between the two checks
                // still stops delivery.
                if (isCancelled()) return;
                listener.showLineups(lineups);
            } catch (Exception e) {
                // Only the message is logged, so a failing listener does not take down the main
                // thread.
                Log.e("TEST", "AsyncTaskDettaglioFormazioni:onPostExecute(): " + e.getMessage());
            }
        }
    }
}
