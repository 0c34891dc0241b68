/*
 * Downloads team-season statistics JSON on a background thread, parses it into TeamSeasonStats
 * records and hands the list to a SquadStatsFragment on the main thread. Control goes
 * doInBackground, then loadStats, fetchStats, readStats and parseStats, which uses
 * parseFieldValues for the total/home/away groups; onPostExecute then calls deliverResult, which
 * calls showStats. Each season's display title is resolved through LeagueRepository while parsing,
 * so that lookup also runs on the background thread. Failures are logged and the fragment receives
 * null instead of a list.
 */
package app.screens;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import app.league.League;
import app.league.LeagueRepository;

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

public class StatsLoader extends AsyncTask<String, Void, ArrayList> {

    /**
     * Set once by the constructor and only read in deliverResult, on the main thread.
     */
    private SquadStatsFragment listener;

    /**
     * The URL actually requested is the first execute argument, read by doInBackground.
     */
    public StatsLoader(SquadStatsFragment fragment, boolean leverage, String urlStr) {
        listener = fragment;
    }

    /**
     * Reads one JSON object and returns one slot per field name, matching names only in the given
     * order: index advances only when the current key equals fields[index]. With fields t, h, a
     * and input {"h":"3","t":"5","a":"2"}, "h" is skipped, "t" fills slot 0, and "a" is skipped
     * because "h" is now expected, giving ["5", null, null]. Unmatched slots stay null; android's
     * nextString also accepts JSON numbers.
     */
    private String[] parseFieldValues(JsonReader r, String[] fields) throws IOException {
        String[] out = new String[fields.length];
        int index = 0;
        r.beginObject();
        while (r.hasNext()) {
            String key = r.nextName();
            if (index < fields.length && key.equals(fields[index])) {
                out[index++] = r.nextString();
            } else {
                r.skipValue();
            }
        }
        r.endObject();
        return out;
    }

    /**
     * Returns the parsed list, or null when an IOException (timeouts and malformed URLs included)
     * is caught, since stats keeps its initial null.
     */
    private ArrayList fetchStats(String url) {
        Log.d("TEST", "XmlAsyncTask::parsingJson " + url);
        HttpURLConnection connection = null;
        ArrayList stats = null;
        try {
            // Cache-busting
            if (url.contains("?")) {
                url += "&d=";
            } else {
                url += "?d=";
            }
            Calendar c = Calendar.getInstance();
            url += c.getTimeInMillis();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take up to 10 s and each read up to 15 s before
            // SocketTimeoutException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
            // getInputStream sends the request; readStats closes the stream once parsing ends.
            stats = readStats(connection.getInputStream());
            Log.e("ASYNC", "xxx FINE");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Releases the connection whether parsing succeeded or threw.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return stats;
    }

    /**
     * Expects a top-level object whose "stats" array holds one object per team and season; other
     * top-level keys are skipped. Every array element becomes a record, with no duplicate
     * filtering, and the list keeps the array order.
     */
    private ArrayList parseStats(JsonReader reader) throws IOException {
        ArrayList stats = new ArrayList();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals("stats")) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // Keys the switch below does not recognise are skipped, so absent groups leave
                    // the matching fields unset.
                    TeamSeasonStats record = new TeamSeasonStats();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        key = reader.nextName();
                        if (key.equals("tid")) {
                            record.teamId = reader.nextString();
                        } else if (key.equals("sid")) {
                            record.seasonId = reader.nextString();
                            // The title is built as soon as "sid" is read, from the league
                            // LeagueRepository associates with that season, in the form
                            // "<leagueName> - <getSeasonName(sid)>".
                            League associatedLeague = LeagueRepository.findLeagueBySeason(record.seasonId);
                            record.title = associatedLeague.leagueName + " - " + associatedLeague.getSeasonName(record.seasonId);
                        } else if (key.equals("w")) {
                            // Each group such as "w", "d", "l", "gf" or "ga" is an object with a
                            // total under "t", a home value under "h" and an away value under "a",
                            // filled in that order into the three fields.
                            String[] vals = parseFieldValues(reader, new String[]{"t", "h", "a"});
                            if (vals != null) { record.vittorie = vals[0]; record.winsHome = vals[1]; record.winsAway = vals[2]; }
                        } else if (key.equals("d")) {
                            String[] vals = parseFieldValues(reader, new String[]{"t", "h", "a"});
                            if (vals != null) { record.pareggi = vals[0]; record.drawsHome = vals[1]; record.drawsAway = vals[2]; }
                        } else if (key.equals("l")) {
                            String[] vals = parseFieldValues(reader, new String[]{"t", "h", "a"});
                            if (vals != null) { record.sconfitte = vals[0]; record.lossesHome = vals[1]; record.lossesAway = vals[2]; }
                        } else if (key.equals("gf")) {
                            String[] vals = parseFieldValues(reader, new String[]{"t", "h", "a"});
                            if (vals != null) { record.golFatti = vals[0]; record.goalProCasa = vals[1]; record.goalProFuori = vals[2]; }
                        } else if (key.equals("ga")) {
                            String[] vals = parseFieldValues(reader, new String[]{"t", "h", "a"});
                            if (vals != null) { record.golSubiti = vals[0]; record.goalSubCasa = vals[1]; record.goalSubFuori = vals[2]; }
                        } else if (key.equals("cs")) {
                            String[] vals = parseFieldValues(reader, new String[]{"t", "h", "a"});
                            if (vals != null) { record.cleanSheet = vals[0]; record.cleanSheetsHome = vals[1]; record.cleanSheetsAway = vals[2]; }
                        } else if (key.equals("gpgs")) {
                            String[] vals = parseFieldValues(reader, new String[]{"t", "h", "a"});
                            if (vals != null) { record.goalsPerGameScoredTotal = vals[0]; record.goalsPerGameScoredHome = vals[1]; record.goalsPerGameScoredAway = vals[2]; }
                        } else if (key.equals("gpgc")) {
                            String[] vals = parseFieldValues(reader, new String[]{"t", "h", "a"});
                            if (vals != null) { record.goalsPerGameConcededTotal = vals[0]; record.goalsPerGameConcededHome = vals[1]; record.goalsPerGameConcededAway = vals[2]; }
                        } else if (key.equals("fgs")) {
                            String[] vals = parseFieldValues(reader, new String[]{"t", "h", "a"});
                            if (vals != null) { record.firstGoalScoredTotal = vals[0]; record.firstGoalScoredHome = vals[1]; record.firstGoalScoredAway = vals[2]; }
                        } else if (key.equals("fgc")) {
                            String[] vals = parseFieldValues(reader, new String[]{"t", "h", "a"});
                            if (vals != null) { record.firstGoalConcededTotal = vals[0]; record.firstGoalConcededHome = vals[1]; record.firstGoalConcededAway = vals[2]; }
                        } else if (key.equals("fts")) {
                            String[] vals = parseFieldValues(reader, new String[]{"t", "h", "a"});
                            if (vals != null) { record.failedToScoreTotal = vals[0]; record.failedToScoreHome = vals[1]; record.failedToScoreAway = vals[2]; }
                        } else if (key.equals("sm")) {
                            // "sm" is an array of objects; each becomes a StatEntry taking "m" as
                            // code, "c" as label and "p" as percent, appended to intervalStats in
                            // array order.
                            reader.beginArray();
                            while (reader.hasNext()) {
                                reader.beginObject();
                                StatEntry entry = new StatEntry();
                                while (reader.hasNext()) {
                                    key = reader.nextName();
                                    if (key.equals("m")) { entry.code = reader.nextString(); }
                                    else if (key.equals("c")) { entry.label = reader.nextString(); }
                                    else if (key.equals("p")) { entry.percent = reader.nextString(); }
                                    else { reader.skipValue(); }
                                }
                                reader.endObject();
                                // Entries are added even when some keys were missing, leaving
                                // those StatEntry fields unset.
                                record.intervalStats.add(entry);
                            }
                            reader.endArray();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    stats.add(record);
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return stats;
    }

    /**
     * Decodes the body as UTF-8, and closing the reader in finally also closes the stream.
     */
    private ArrayList readStats(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            return parseStats(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Returns null when fetchStats fails or throws, so showStats must cope with a null list.
     */
    protected ArrayList loadStats(String... url) {
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + url[0]);
        ArrayList result = null;
        try {
            result = this.fetchStats(url[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on the main thread; nothing is delivered after cancellation, and exceptions from
     * showStats are logged instead of propagating.
     */
    protected void deliverResult(ArrayList result) {
        Log.d("ASYNC", "onPostExecute");
        if (isCancelled()) return;
        if (listener != null) {
            try {
                if (isCancelled()) return;
                listener.showStats(result);
            } catch (Exception ex) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + ex.getMessage());
            }
        }
    }

    @Override
    protected ArrayList doInBackground(String... url) {
        return loadStats(url);
    }

    @Override
    protected void onPostExecute(ArrayList result) {
        deliverResult(result);
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "onPreExecute");
    }
}
