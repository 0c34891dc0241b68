/*
 * Fetches one match-statistics JSON document on an AsyncTask worker thread and delivers a
 * MatchStats with home and away TeamStats to a MatchStatsFragment on the UI thread. doInBackground
 * goes through loadStats to fetchStats, which makes the HTTP request. The response then passes to
 * parseStream and parseStatsPair, which calls parseStats for each side's object. Errors are
 * printed or logged and produce a null result, which still reaches the fragment.
 */
package ad.fetch;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import app.league.MatchStats;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public class StatsTask extends AsyncTask<String, Integer, MatchStats> {

    /**
     * Target of showStats in deliver; when it is null, the result is dropped.
     */
    private MatchStatsFragment listener;

    public StatsTask(MatchStatsFragment listener, boolean forLive, String teamId) {
        this.listener = listener;
    }

    /**
     * Maps each short key to one integer counter of TeamStats and skips unknown keys; absent keys
     * leave whatever value a new TeamStats holds. nextInt accepts a number or a numeric string but
     * throws NumberFormatException otherwise, and that exception passes through fetchStats to be
     * caught in loadStats.
     */
    private MatchStats.TeamStats parseStats(JsonReader reader) throws IOException {
        MatchStats.TeamStats retval = new MatchStats.TeamStats( );
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ( name.equals("shontg") ) {
                retval.shotsOnTarget = reader.nextInt();
            } else if ( name.equals("shoftg") ) {
                retval.shotsOffTarget = reader.nextInt();
            } else if ( name.equals("shobl") ) {
                retval.shotsBlocked = reader.nextInt();
            } else if ( name.equals("shoib") ) {
                retval.shotsInsideBox = reader.nextInt();
            } else if ( name.equals("shoob") ) {
                retval.shotsOutsideBox = reader.nextInt();
            } else if ( name.equals("passt") ) {
                retval.passesTotal = reader.nextInt();
            } else if ( name.equals("passa") ) {
                retval.passesAccurate = reader.nextInt();
            } else if ( name.equals("passp") ) {
                retval.passesPercent = reader.nextInt();
            } else if ( name.equals("att") ) {
                retval.attacks = reader.nextInt();
            } else if ( name.equals("fou") ) {
                retval.fouls = reader.nextInt();
            } else if ( name.equals("crn") ) {
                retval.corners = reader.nextInt();
            } else if ( name.equals("off") ) {
                retval.offsides = reader.nextInt();
            } else if ( name.equals("poss") ) {
                retval.possession = reader.nextInt();
            } else if ( name.equals("ycd") ) {
                retval.yellowCards = reader.nextInt();
            } else if ( name.equals("rcd") ) {
                retval.redCards = reader.nextInt();
            } else if ( name.equals("svs") ) {
                retval.saves = reader.nextInt();
            } else if ( name.equals("sub") ) {
                retval.substitutions = reader.nextInt();
            } else if ( name.equals("gck") ) {
                retval.goalKicks = reader.nextInt();
            } else if ( name.equals("fck") ) {
                retval.freeKicks = reader.nextInt();
            } else if ( name.equals("thr") ) {
                retval.throwIns = reader.nextInt();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return retval;
    }

    /**
     * Performs one GET with the same time-based d parameter and the same 10-second connect and
     * 15-second read timeouts. It returns null on a timeout, a malformed URL or an IOException,
     * and disconnects whenever a connection was opened.
     */
    private MatchStats fetchStats(String fetchUrl) {
        InputStream is;

        Log.d("TEST","XmlAsyncTask::parsingJson " + fetchUrl);
        HttpURLConnection urlConnection = null;
        MatchStats retval = null;
        try {
            if (fetchUrl.contains("?")) {
                fetchUrl = fetchUrl + "&d=" + Calendar.getInstance().getTimeInMillis();
            } else {
                fetchUrl = fetchUrl + "?d=" + Calendar.getInstance().getTimeInMillis();
            }
            URL feedUrl = new URL(fetchUrl);
            urlConnection = (HttpURLConnection) feedUrl.openConnection();
            urlConnection.setConnectTimeout(10000 /* milliseconds */);
            urlConnection.setReadTimeout(15000 /* milliseconds */);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
            is = urlConnection.getInputStream();
            retval = parseStream(is);
            Log.e("ASYNC","FINE");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if ( urlConnection != null ) {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retval;
    }

    /**
     * Both sides start as null, so a document lacking hsts or asts yields null for that side
     * rather than an empty TeamStats. If a key repeats, the later object replaces the earlier one.
     */
    private MatchStats parseStatsPair(JsonReader reader) throws IOException {
        MatchStats retval = new MatchStats( );
        retval.homeStats = null;
        retval.awayStats = null;

        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ( name.equals("hsts") ) {
                retval.homeStats = parseStats(reader);
            } else if ( name.equals("asts") ) {
                retval.awayStats = parseStats(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return retval;
    }

    /**
     * Closes the reader in finally so the response stream is released even when parsing throws.
     */
    private MatchStats parseStream(InputStream is) throws IOException {
        MatchStats retval ;
        JsonReader reader = new JsonReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        try {
            retval = parseStatsPair( reader);
        } finally {
            reader.close();
        }
        return retval;
    }
    
    /**
     * Uses only urls[0]. The catch turns runtime parse errors, which fetchStats lets through, into
     * a null result.
     */
    protected MatchStats loadStats(String... urls) {
        MatchStats retval;
        
        Log.d("DEBUG","XmlAsyncTask::doInBackground: " + urls[0]);

        try {
            retval = fetchStats(urls[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
            retval = null;
        }
        return retval;
    }
    
    /** The system calls this to perform work in a worker thread and
      * delivers it the parameters given to AsyncTask.execute() */
    @Override
    protected MatchStats doInBackground(String... urls) {
        return loadStats(urls);
    }


    /**
     * Called from onPostExecute on the UI thread; cancellation is checked first and again just
     * before showStats. A null result is logged and still passed on, and listener exceptions are
     * logged by message only.
     */
    protected synchronized void deliver(MatchStats result) {
        Log.d("ASYNC","onPostExecute");
        if (isCancelled()) return;
        if ( result==null) {
            Log.e("ASYNC","onPostExecute - partita null");
        }

        if (listener != null) {
            try {
                if (isCancelled()) return;
                listener.showStats(result);
            } catch ( Exception ex) {
                Log.e("TEST","XmlAsyncTask:onPostExecute(): " + ex.getMessage());
            }
        }
    }

    /** The system calls this to perform work in the UI thread and delivers
      * the result from doInBackground() */
    @Override
    protected void onPostExecute(MatchStats result) {
        deliver( result);
    }
    
    @Override
    protected void onPreExecute() {
        Log.d("ASYNC","onPreExecute");
    }

}
