/*
 * Downloads a player's per-team, per-league statistics as a JSON array in the background and
 * delivers them to a PlayerStatsFragment as the stats list of a new LineupPlayer. The request path
 * follows PlayerProfileTask: doInBackground calls parsingJson, which fetches with a timestamp
 * parameter and passes the body through parseStream to parseStats. Every failure becomes a null
 * result. Position codes are translated by reusing PlayerProfileTask.roleName with the listener
 * fragment.
 */
package app.matches;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import app.league.LineupPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public class StatsListTask extends AsyncTask<String, Integer, LineupPlayer> {

    /**
     * Receives the result and is also passed to roleName on the background thread, so it must be
     * non-null when any entry carries posx.
     */
    private PlayerStatsFragment listener;

    public StatsListTask(PlayerStatsFragment listener, boolean isStandalone, String fileName) {
        this.listener = listener;
    }

    /**
     * Only urls[0] is fetched. Runtime failures from parsing, such as a value of the wrong JSON
     * type, are caught here and give null.
     */
    protected LineupPlayer doInBackground(String... urls) {
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + urls[0]);
        LineupPlayer player = null;
        try {
            String url = urls[0];
            player = parsingJson(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return player;
    }

    /**
     * A null result is logged but still passed to onPageLoaded, so the fragment must accept null.
     */
    protected void onPostExecute(LineupPlayer result) {
        Log.d("ASYNC", "onPostExecute");
        if (isCancelled()) return;

        if (result == null) {
            Log.e("ASYNC", "onPostExecute - partita null");
        }
        // Cancellation is rechecked just before delivery, and exceptions from onPageLoaded are
        // logged instead of propagating.
        if (listener != null) {
            try {
                if (isCancelled()) return;
                listener.onPageLoaded(result);
            } catch (Exception ex) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + ex.getMessage());
            }
        }
    }

    /**
     * Returns null on a timeout, a bad URL or any IOException, including error HTTP statuses. An
     * opened connection is disconnected in finally.
     */
    private LineupPlayer parsingJson(String url) {
        LineupPlayer player = null;
        Log.d("TEST", "XmlAsyncTask::parsingJson " + url);
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            Calendar cal = Calendar.getInstance();
            String dateTimeString = Long.toString(cal.getTimeInMillis());
            // Adds a d parameter with the current milliseconds so each request URL is unique: "s"
            // becomes "s?d=12345" and "s?id=7" becomes "s?id=7&d=12345".
            if (!url.contains("?")) {
                url += "?d=";
            } else {
                url += "&d=";
            }
            url += dateTimeString;
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            // Timeouts are 10 seconds to connect and 15 seconds per read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
            is = conn.getInputStream();
            player = parseStream(is);
            Log.d("ASYNC", "xxx FINISHED");
        } catch (SocketTimeoutException ex) {
            ex.printStackTrace();
        } catch (MalformedURLException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return player;
    }

    private LineupPlayer parseStream(InputStream in) throws IOException {
        // Closing the JsonReader in finally also closes the network stream, even when parsing
        // throws.
        JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            return parseStats(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Expects a top-level array of objects, and each object becomes one StatLine appended to
     * player.stats in feed order. An empty array yields a player with no added lines, and no other
     * LineupPlayer field is set.
     */
    private LineupPlayer parseStats(JsonReader reader) throws IOException {
        LineupPlayer player = new LineupPlayer();
        reader.beginArray();
        while (reader.hasNext()) {
            // A fresh StatLine per element, so fields missing from one entry keep StatLine's
            // defaults rather than the previous entry's values.
            LineupPlayer.StatLine statLine = new LineupPlayer.StatLine();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if (name.equals("posx")) {
                    statLine.positionX = reader.nextInt();
                    // posx is stored as the raw code and also turned into role text; codes outside
                    // 1 to 5 give "".
                    statLine.position = PlayerProfileTask.roleName(listener, statLine.positionX);
                } else if (name.equals("num")) {
                    statLine.number = reader.nextInt();
                } else if (name.equals("inj")) {
                    statLine.injured = reader.nextBoolean();
                } else if (name.equals("min")) {
                    statLine.minutesPlayed = reader.nextInt();
                } else if (name.equals("app")) {
                    statLine.appearances = reader.nextInt();
                } else if (name.equals("lup")) {
                    statLine.starts = reader.nextInt();
                } else if (name.equals("sin")) {
                    statLine.subbedIn = reader.nextInt();
                } else if (name.equals("sout")) {
                    statLine.subbedOut = reader.nextInt();
                } else if (name.equals("sob")) {
                    statLine.bench = reader.nextInt();
                } else if (name.equals("g")) {
                    statLine.goals = reader.nextInt();
                } else if (name.equals("a")) {
                    statLine.assists = reader.nextInt();
                } else if (name.equals("ycd")) {
                    statLine.yellowCards = reader.nextInt();
                } else if (name.equals("yred")) {
                    statLine.yellowRed = reader.nextInt();
                } else if (name.equals("rcd")) {
                    statLine.redCards = reader.nextInt();
                } else if (name.equals("tid")) {
                    statLine.teamId = reader.nextInt();
                } else if (name.equals("tname")) {
                    statLine.teamName = reader.nextString();
                } else if (name.equals("lname")) {
                    statLine.leagueName = reader.nextString();
                } else {
                    // Unknown keys must be skipped so the reader lands on the next name.
                    reader.skipValue();
                }
            }
            reader.endObject();
            player.stats.add(statLine);
        }
        reader.endArray();
        return player;
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "onPreExecute");
    }
}
