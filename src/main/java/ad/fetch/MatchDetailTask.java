/*
 * Downloads a match's detail JSON and, optionally, a list of TV channels on an AsyncTask worker
 * thread, then hands the resulting DetailedMatch to a MatchSummaryFragment on the UI thread.
 * doInBackground calls loadMatch, which calls fetchJson once per URL. fetchJson opens the HTTP
 * connection, and parseStream picks the parser by fetch code: 1 for parseMatch and 2 for
 * parseTvChannels. parseMatch walks the match object with nested helpers for teams, weather and
 * the event array. Failures are printed or logged and leave null values rather than being thrown,
 * and onPostExecute passes whatever came back to deliver.
 */
package ad.fetch;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import app.league.Team;

import app.league.DetailedMatch;
import app.league.MatchEvent;
import app.league.SavedMatches;
import app.league.Weather;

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

public class MatchDetailTask extends AsyncTask<String, Integer, DetailedMatch> {

    /**
     * Receives the parsed match through showDetails; it is read only in deliver, which skips the
     * call when it is null.
     */
    private final MatchSummaryFragment listener;

    public MatchDetailTask(MatchSummaryFragment listener, boolean forLive, String teamId) {
        this.listener = listener;
    }

    /**
     * Reads one weather object into a Weather, mapping the short keys to fields and the nested
     * temp and wind objects through parseFields. Any exception, including a value of the wrong
     * JSON type, is caught and turns the whole result into null, so parseMatch then stores null in
     * m.stats.
     */
    private Weather parseWeather(JsonReader reader) {
        Weather w = new Weather();

        try {
            reader.beginObject();
            while (reader.hasNext()) {
                final String name = reader.nextName();
                if (name.equals("code")) {
                    w.code = reader.nextString();
                } else if (name.equals("type")) {
                    w.type = reader.nextString();
                } else if (name.equals("icon")) {
                    w.icon = reader.nextString();
                } else if (name.equals("cds")) {
                    w.description = reader.nextString();
                } else if (name.equals("hum")) {
                    w.humidity = reader.nextString();
                } else if (name.equals("temp")) {
                    // temp is itself an object; parseFields returns its temp and unit values in
                    // that order, with null for a key that is missing or comes out of order.
                    String[] fields = parseFields(reader, new String[]{"temp","unit"});
                    if ( fields != null) {
                        w.temperature = fields[0];
                        w.unit = fields[1];
                    }
                } else if (name.equals("wind")) {
                    String[] fields = parseFields(reader, new String[]{"spd","deg"});
                    if ( fields != null) {
                        w.windSpeed = fields[0];
                        w.windDirection = fields[1];
                    }
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            return w;
        } catch (Exception ex) {
            return null;
        }
    }

    // parse array of event
    private ArrayList parseEvents(JsonReader reader, String homeTeamId) throws IOException {
        ArrayList<MatchEvent> events = new ArrayList<>();

        reader.beginArray();
        while (reader.hasNext()) {
            MatchEvent event = parseEvent(reader, homeTeamId);
            if ( event.type>=0) {
                events.add(event);
            }
        }
        reader.endArray();
        return events;
    }

    /**
     * Reads one event object into local defaults and builds the MatchEvent only after the object
     * is closed, so keys may come in any order. The defaults are type 100, minute 0, side 0 and
     * empty strings. When both pid and pinid, pna and pinna, or apna and pouna appear, the later
     * key in the object wins because each pair writes the same variable.
     */
    private MatchEvent parseEvent(JsonReader reader, String homeTeamId) throws IOException {
        int type = 100;
        int min = 0;
        int side = 0; int emin=0;
        String teamId="";
        String psco ="";
        String time="";
        String vurl ="";
        String pna ="", pid="";
        String apna ="";
        String ordinal="";

        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals("type")) {
                // type arrives as a JSON string and is parsed to an int. A non-numeric value
                // throws NumberFormatException, which nothing in this class catches until
                // loadMatch, so the whole match then comes back null and no TV channels are
                // fetched.
                type = Integer.parseInt(reader.nextString() );
                if ( type==18) {
                    type = -1;
                }
            } else if (name.equals("min")) {
                min = reader.nextInt();
            } else if (name.equals("emin")) {
                emin = reader.nextInt();
            } else if (name.equals("pna")) {
                pna = reader.nextString();
            } else if (name.equals("pid")) {
                pid = reader.nextString();
            } else if (name.equals("pinid")) {
                pid = reader.nextString();
            } else if (name.equals("apna")) {
                apna = reader.nextString();
            } else if (name.equals("pinna")) {
                pna = reader.nextString();
            } else if (name.equals("pouna")) {
                apna = reader.nextString();
            } else if (name.equals("vurl")) {
                vurl = reader.nextString();
            } else if (name.equals("psco")) {
                psco= reader.nextString();
            } else if (name.equals("tid")) {
                // side stays 0 if tid is absent; a tid equal to homeTeamId gives 1 and any other
                // value gives 2.
                teamId = reader.nextString();
                // solo "1" casa, "2" ospiti
                side = teamId.equals(homeTeamId) ? 1 : 2;
            } else if (name.equals("nrsho")) {
                ordinal = reader.nextString();
            } else {
            reader.skipValue();
            }
        }
        reader.endObject();

        // Added time is shown only at the end of a period. For example, min 90 with emin 3 yields
        // 90' then a line break and +3, while min 30 with emin 2 yields just 30'.
        if ( emin>0 && (min==45||min==90||min==105||min==120) ) {
            time = String.valueOf(min) + "'\n+" + String.valueOf( emin );
        } else {
            time = String.valueOf(min) + "'";
        }
        MatchEvent event = new MatchEvent(type,time,pna,pid,apna,side, vurl, psco);
        // minute keeps the bare minute as an int, without the added time.
        event.minute=min;
        event.ordinal = ordinal;
        return event;
    }

    /**
     * Returns the tvs string of one channel object, or an empty string when the key is missing;
     * every other key is skipped so the reader ends past the object.
     */
    private String parseTvs(JsonReader reader) throws IOException {
        reader.beginObject();
        String channel="";
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals("tvs")) {
                channel = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return channel;
    }

    /**
     * Collects values whose keys match propName strictly in order, because each key is compared
     * only with the next expected name. For propName {temp, unit} and the object {unit: C, temp:
     * 20}, unit is skipped while temp is expected, then temp matches, and the result is {20,
     * null}. Slots that are never matched stay null.
     */
    private String[] parseFields(JsonReader reader, String[]propName) throws IOException {
        String[] values = new String[ propName.length];
        reader.beginObject();
        int index = 0;
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ( index < propName.length && name.equals( propName[index] ) ) {
                values[index] = reader.nextString();
                index ++;
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return values;
    }

    /**
     * Consumes a whole object and returns the string under fieldName, or an empty string if it is
     * absent; if the key repeats, the last value is kept. Used for the coach name inside a team
     * and the venue name inside the match.
     */
    private String readStringField(JsonReader reader, String fieldName) throws IOException {
        String retval ="";
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if ( name.equals( fieldName ) ) {
                retval = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return retval;
    }

    /**
     * Reads id, name and the nested coach object's name. The id read here is what parseMatch later
     * passes to parseEvents as the home team id.
     */
    private Team parseTeam(JsonReader reader) throws IOException {
        Team team = new Team();

        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals("id")) {
                team.id = reader.nextString();
            } else if (name.equals("name")) {
                team.name = reader.nextString();
            } else if (name.equals("coach")) {
                team.coach = readStringField(reader, "name");
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return team;
    }

    /**
     * Performs one GET and returns parseStream's result for the fetch code, or null when
     * connecting or reading fails or parsing raises an IOException. Runtime exceptions from the
     * parsers are not caught here and reach loadMatch. The connection is disconnected whenever it
     * was opened.
     */
    private Object fetchJson(String fetchUrl, int fetch) {
        InputStream is;

        Log.d("TEST","AsyncTaskDettaglioLive::parsingJson " + fetchUrl);
        HttpURLConnection urlConnection = null;
        Object retval = null;
        try {
            // Appends the current time in milliseconds as parameter d, using & when the URL
            // already has a query, so each request URL differs from the previous one.
            if (fetchUrl.contains("?")) {
                fetchUrl = fetchUrl + "&d=" + Calendar.getInstance().getTimeInMillis();
            } else {
                fetchUrl = fetchUrl + "?d=" + Calendar.getInstance().getTimeInMillis();
            }
            URL feedUrl = new URL(fetchUrl);
            urlConnection = (HttpURLConnection) feedUrl.openConnection();
            // Connecting waits at most 10 seconds and each read at most 15; a timeout surfaces as
            // SocketTimeoutException and yields null.
            urlConnection.setConnectTimeout(10000 /* milliseconds */);
            urlConnection.setReadTimeout(15000 /* milliseconds */);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
            is = urlConnection.getInputStream();
            retval = parseStream(is, fetch);
            Log.d("ASYNC","xxx FINISHED");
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
     * Reads the match object into a DetailedMatch, holding scores, minutes and status in locals
     * and deriving the display strings once the object is closed. The derived strings go to
     * awayCode (the home total, hsc plus hscp), homeLogo (the away total, asc plus ascp) and
     * homeCode (the minute label).
     */
    private DetailedMatch parseMatch(JsonReader reader) throws IOException {
        DetailedMatch m = new DetailedMatch();
        int homeCode = 0;
        int awayCode = 0;
        int homeCodePen = 0;
        int awayCodePen = 0;
        int min = 0;
        int injuryMinutes = 0;
        int extraCode = 0;
        String date ="";
        String time ="";
        String status="";
        reader.beginObject();
        while (reader.hasNext()) {
            final String name = reader.nextName();
            if (name.equals("id")) {
                m.round = reader.nextString();
            } else if (name.equals("stdt")) {
                date = reader.nextString();
            } else if (name.equals("sttm")) {
                time = reader.nextString();
            } else if (name.equals("ref")) {
                m.statusText = reader.nextString();
            } else if (name.equals("vnu")) {
                m.extraInfo = readStringField(reader, "name");
            } else if (name.equals("wth")) {
                m.stats = parseWeather(reader);
            } else if (name.equals("rnd")) {
                m.halfTime = reader.nextString();
            } else if (name.equals("stg")) {
                m.roundName = reader.nextString();
                // A stage named regular season, in any letter case, is blanked, so only other
                // stage names reach roundName.
                if (m.roundName.toLowerCase().equals("regular season")) {
                    m.roundName = "";
                }
            } else if (name.equals("sts")) {
                status = reader.nextString();
            }
            else if (name.equals("ht")) {
                m.homeTeam = parseTeam(reader);
            } else if (name.equals("at")) {
                m.awayTeam = parseTeam(reader);
            } else if (name.equals("hsc")) {
                homeCode = reader.nextInt();
            } else if (name.equals("hscp")) {
                homeCodePen = reader.nextInt();
            } else if (name.equals("asc")) {
                awayCode = reader.nextInt();
            } else if (name.equals("ascp")) {
                awayCodePen = reader.nextInt();
            } else if (name.equals("hts")) {
                m.awayLogo = reader.nextString();
            } else if (name.equals("agg")) {
                m.homeColor = reader.nextString();
            } else if (name.equals("fts")) {
                m.awayColor = reader.nextString();
            } else if (name.equals("ets")) {
                m.homeId = reader.nextString();
            } else if (name.equals("mnt")) {
                min = reader.nextInt();
            } else if (name.equals("it")) {
                injuryMinutes = reader.nextInt();
            } else if (name.equals("et")) {
                extraCode = reader.nextInt();
            } else if (name.equals("spt")) {
                m.lastUpdate = reader.nextString();
            } else if (name.equals("events")) {
                // Events need the home team id to set each event's side, so they are parsed only
                // if ht came earlier in the object. Otherwise the array is skipped and timeline
                // keeps its default.
                if ( m.homeTeam!=null) {
                    m.timeline = parseEvents(reader, m.homeTeam.id);
                } else {
                    reader.skipValue();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // status and et go to setStatusFromCode before m.progress is read below, so the checks
        // that follow see whatever that call leaves in progress.
        m.setStatusFromCode(status,extraCode);

        // Each side's displayed score includes its penalty count; for example, hsc 1 with hscp 4
        // gives 5.
        m.awayCode = "" + (homeCode+homeCodePen);
        m.homeLogo = "" + (awayCode+awayCodePen);

        // past the first half or status code 2: mark as finished
        if ( min>45 || m.progress == 2  ) {
            m.finished = true;
        }
        // The finished test above uses mnt alone, and et is added only afterwards. With mnt 90, et
        // 15 and it 2, min becomes 105 and homeCode is 105+2; with it 0, homeCode is 105.
        if ( extraCode>0 ) {
            min = min + extraCode;
        }
        if ( injuryMinutes>0 && (min==45||min==90||min==105||min==120) ) {
            m.homeCode = String.valueOf( min ) + "+" + String.valueOf( injuryMinutes );
        } else {
            m.homeCode = String.valueOf( min );
        }

        // Date and time are joined with one space; if either key was absent, its part of the
        // string is empty.
        m.date = DateFormats.parseDateTime( date + " " + time);

        // no score is shown for these status codes
        if ( m.progress == 0 ||
                m.progress == 5 ||
                m.progress == 9 ||
                m.progress == 10 ) {
            // This overwrites the totals computed above, so for these codes both score strings are
            // empty even when scores were sent.
            m.awayCode = "";
            m.homeLogo = "";
        }
        return m;
    }

    /**
     * Reads an array of channel objects and keeps each non-empty tvs value in items, in array
     * order; an empty array yields an empty SavedMatches.
     */
    private SavedMatches parseTvChannels(JsonReader reader) throws IOException {
        SavedMatches channels = new SavedMatches();
        reader.beginArray();
        while (reader.hasNext()) {
            String channel = parseTvs( reader);
            if ( channel != null && !channel.isEmpty() ) {
                channels.items.add(channel);
            }
        }
        reader.endArray();
        return channels;
    }

    /**
     * Wraps the stream as UTF-8 JSON and dispatches on fetch: 1 parses a match, 2 parses TV
     * channels, and any other value returns null without reading. The reader, and with it the
     * wrapped stream, is closed even when parsing throws.
     */
    private Object parseStream(InputStream is, int fetch) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        Object retval = null;
        try {
            if ( fetch == 1) {
                retval = parseMatch(reader);
            } else if ( fetch == 2) {
                retval = parseTvChannels(reader);
            }
        } finally {
            reader.close();
        }
        return retval;
    }
    
    /**
     * Requires at least one URL: urls[0] is the match detail and an optional non-null urls[1] is
     * the TV channel list. The second request runs only after the match has parsed, and its
     * result, possibly null, goes into m.events. A failed channel request never discards the
     * match.
     */
    protected DetailedMatch loadMatch(String... urls) {
        DetailedMatch retval;
        
        Log.d("TEST","AsyncTaskDettaglioLive::doInBackground: " + urls[0]);
        if ( urls.length>1 && urls[1]!=null ) {
            Log.d("TEST","AsyncTaskDettaglioLive::doInBackground: " + urls[1]);
        }
        
        // let's fetch match detail first
        DetailedMatch m = null;
        retval = null;
        try {
            m = (DetailedMatch) fetchJson(urls[0],1);
            retval = m;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // next get also tv channels
        try {
            if ( urls.length>1 && urls[1]!=null && m!=null ) {
                m.events = (SavedMatches) fetchJson(urls[1],2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return retval;
    }
    
    /** The system calls this to perform work in a worker thread and
      * delivers it the parameters given to AsyncTask.execute() */
    @Override
    protected DetailedMatch doInBackground(String... urls) {
        return loadMatch(urls);
    }
    

    /**
     * Runs on the UI thread through onPostExecute. It returns early if the task was cancelled, and
     * checks again right before the callback. A null match is only logged and is still passed to
     * showDetails. Exceptions thrown by the listener are logged by message and not rethrown.
     */
    protected void deliver(DetailedMatch m) {
        Log.d("TEST","AsyncTaskDettaglioLive:onPostExecute");
        if (isCancelled()) return;
        if ( m==null) {
            Log.e("ASYNC","AsyncTaskDettaglioLive:onPostExecute - partita null");
        }
        if (listener != null) {
            try {
                if (isCancelled()) return;
                listener.showDetails(m);
            } catch ( Exception ex) {
                Log.e( "TEST","AsyncTaskDettaglioLive:onPostExecute(): " + ex.getMessage());
            }
        }
    }

    /** The system calls this to perform work in the UI thread and delivers
      * the result from doInBackground() */
    @Override
    protected void onPostExecute(DetailedMatch x) {
        deliver(x);
    }
    
    @Override
    protected void onPreExecute() {
        Log.d("TEST","AsyncTaskDettaglioLive:onPreExecute");
    }
}
