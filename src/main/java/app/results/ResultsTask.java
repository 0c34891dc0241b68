/*
 * Fetches a JSON feed of match results in the background, turns it into a flat list of Match rows
 * with header rows inserted, and hands that list to the owning MatchesFragment. doInBackground
 * either tries a serialized cache file first or goes straight to the network. fetchJson opens the
 * connection, readStream wraps it in a JsonReader, and readRoot sends the teams array to readTeams
 * and the results array to readResults, which calls readMatch for each entry. A fetched list is
 * written back through saveCache, and a failed fetch falls back to loadCache. onPostExecute picks
 * the first row dated today or later as the scroll target before calling finishLoading.
 */
package app.results;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;
import android.util.SparseArray;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.league.League;
import app.league.LeagueRepository;
import app.league.Match;
import app.util.DateFormats;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ResultsTask extends AsyncTask {

    /**
     * Taken once from the owner's activity at construction and used for every cache file open,
     * write and delete.
     */
    private Context context;
    private final MatchesFragment owner;
    /**
     * When false, doInBackground tries the cache first and only goes to the network if the cache
     * yields no rows.
     */
    private boolean loadFromNetwork = true;

    public ResultsTask(MatchesFragment owner, boolean loadFromNetwork) {
        super();
        this.context = owner.getActivity();
        this.owner = owner;
        this.loadFromNetwork = loadFromNetwork;
    }

    /**
     * Lookup entry built from the teams array; the id is kept as a decimal string so it can be
     * copied straight into a Match team id.
     */
    private static class TeamEntry {
        public String id;
        public String name;

        public TeamEntry(String id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Fills the given list from the cache file. A missing file just leaves the list empty, while
     * any other read failure, such as a corrupt file or a failed cast, is recorded, empties the
     * list and deletes the file. Callers in this class always pass a non-null list, so the rows
     * land in the caller's list.
     */
    private synchronized void loadCache(List lista, String cacheFile) {

        Log.e("DEBUG", "XmlAsyncTask::caricaListaLive " + cacheFile);

        FileInputStream fis = null;
        ObjectInputStream ois = null;

        // Clearing first means a partial addAll is never mixed with earlier contents.
        if (lista != null) {
            lista.clear();
        } else {
            lista = new ArrayList();
        }

        boolean reset = false;

        try {
            fis = context.openFileInput(cacheFile);
            ois = new ObjectInputStream(fis);
            SavedResults s = (SavedResults) ois.readObject();
            lista.addAll(s.results);
        } catch (FileNotFoundException e) {
            lista.clear();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            lista.clear();
            reset = true;
        }

        // Both streams are closed before the delete so the file is no longer held open when it is
        // removed.
        try {
            if (ois != null) {
                ois.close();
            }
            if (fis != null) {
                fis.close();
            }
            if (reset) {
                context.deleteFile(cacheFile);
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reads one team object into the table keyed by numeric id. Keys other than id and name are
     * skipped, and an entry whose id is missing or not positive is dropped, so matches that point
     * at it keep their default team fields.
     */
    private void readTeam(JsonReader reader, SparseArray teams) throws IOException {
        String name = "";
        int team_id = -1;
        String team_name = "";
        reader.beginObject();
        while (reader.hasNext()) {
            name = reader.nextName();
            if (name.equals("id")) {
                team_id = reader.nextInt();
            } else if (name.equals("name")) {
                team_name = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        if (team_id > 0) {
            teams.put(team_id, new TeamEntry("" + team_id, team_name));
        }
    }

    /**
     * Reads one result object into a new Match, buffering score, minute and date parts in locals
     * and combining them after the object ends. Team ids are resolved through the teams table, so
     * readRoot must have read the teams array before the results array.
     */
    private Match readMatch(JsonReader reader, SparseArray teams) throws IOException {
        Match m = new Match();
        String name = "";

        String matchDate = "";
        String matchTime = "";
        String status_code = "";
        int et = 0;
        int matchMinute = 0;
        int timeInjury = 0;

        int goalsHome = 0;
        int goalsHomePenalty = 0;
        int goalsAway = 0;
        int goalsAwayPenalty = 0;


        reader.beginObject();
        while (reader.hasNext()) {
            name = reader.nextName();
            if (name.equals("id")) {
                m.round = reader.nextString();
            } else if (name.equals("stdt")) { //matchDate
                matchDate = reader.nextString();
            } else if (name.equals("sttm")) { //matchTime
                matchTime = reader.nextString();
            } else if (name.equals("rnd")) {
                m.halfTime = reader.nextString();
            } else if (name.equals("stg")) {
                m.roundName = reader.nextString();
                // The comparison ignores case, so a stage of this text is blanked and adds no
                // round header in readResults.
                if (m.roundName != null) {
                    if (m.roundName.toLowerCase().equals("regular season")) {
                        m.roundName = "";
                    }
                }
            } else if (name.equals("sid")) { // season id
                // The season id is stored in stadium; when LeagueRepository knows the season, its
                // id goes into venue and its name into liveMinute.
                m.stadium = reader.nextString();
                final League l = LeagueRepository.findLeagueBySeason(m.stadium);
                if (l != null) {
                    m.venue = l.id;
                    m.liveMinute = l.leagueName;
                }
            } else if (name.equals("sts")) { // status code
                status_code = reader.nextString();
            } else if (name.equals("htid")) { // home team
                int team_id = reader.nextInt();
                TeamEntry team = (TeamEntry) teams.get(team_id);
                if (team != null) {
                    m.homeTeam.id = team.id;
                    m.homeTeam.name = team.name;
                }
            } else if (name.equals("atid")) { // away team
                int team_id = reader.nextInt();
                TeamEntry team = (TeamEntry) teams.get(team_id);
                if (team != null) {
                    m.awayTeam.id = team.id;
                    m.awayTeam.name = team.name;
                }
            } else if (name.equals("hsc")) { // home score
                goalsHome = reader.nextInt();
            } else if (name.equals("hscp")) {
                goalsHomePenalty = reader.nextInt();
            } else if (name.equals("asc")) { // away score
                goalsAway = reader.nextInt();
            } else if (name.equals("ascp")) {
                goalsAwayPenalty = reader.nextInt();
            } else if (name.equals("agg")) { // aggregate score
                m.homeColor = reader.nextString();
            } else if (name.equals("mnt")) { // minute
                matchMinute = reader.nextInt();
            } else if (name.equals("it")) { // injury time
                timeInjury = reader.nextInt();
            } else if (name.equals("et")) { //extra
                et = reader.nextInt();
            } else if (name.equals("tvit")) {
                m.awayId = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        // Runs before the score-clearing check below, because that check reads the progress it
        // sets.
        m.setStatusFromCode(status_code, et);
        // Regular and penalty goals are summed, so hsc 1 with hscp 4 stores "5"; the home total
        // goes into awayCode and the away total into homeLogo.
        m.awayCode = "" + (goalsHome + goalsHomePenalty);
        m.homeLogo = "" + (goalsAway + goalsAwayPenalty);

        // Extra minutes are added before the injury check, so mnt 85 with et 5 becomes 90.
        if (et > 0) {
            matchMinute += et;
        }
        m.homeCode = String.valueOf(matchMinute);
        // Injury time is appended only at exactly 45, 90, 105 or 120, so mnt 90 with it 3 gives
        // "90+3" while mnt 88 with it 3 stays "88".
        if (timeInjury > 0 && (matchMinute == 45 || matchMinute == 90 || matchMinute == 105 || matchMinute == 120)) {
            m.homeCode += "+" + timeInjury;
        }

        // Date and time strings are joined with a single space before parsing.
        m.date = DateFormats.parseDateTime(matchDate + " " + matchTime);

        // no score is shown for these states
        if (m.progress == 0 || m.progress == 5
                || m.progress == 9 || m.progress == 10) {
            m.awayCode = "";
            m.homeLogo = "";
        }

        return m;
    }

    /**
     * Builds the id-to-TeamEntry table from the teams array; an empty array gives an empty table.
     */
    private SparseArray readTeams(JsonReader reader) throws IOException {
        SparseArray teams = new SparseArray();
        reader.beginArray();
        while (reader.hasNext()) {
            readTeam(reader, teams);
        }
        reader.endArray();
        return teams;
    }

    /**
     * The object actually serialized to the cache file; loadCache casts back to this type. No
     * serialVersionUID is declared, so changing its fields makes old cache files unreadable, which
     * loadCache handles by deleting them.
     */
    static class SavedResults implements Serializable {
        public List results;
    }

    /**
     * Downloads and parses the feed at addr. Any IO failure, including timeouts and a malformed
     * URL, is printed and leaves the result null, which doInBackground treats as a failed fetch.
     */
    private List fetchJson(String addr) {

        Log.d("TEST", "XmlAsyncTask::parsingJson " + addr);

        InputStream is = null;
        List list = null;
        HttpURLConnection httpConn = null;

        try {
            // Appends the current time as a d parameter, using & when the URL already has a query,
            // so each request has a distinct URL.
            String nocache = (addr.contains("?") ? "&d=" : "?d=") + Calendar.getInstance().getTimeInMillis();
            URL url = new URL(addr + nocache);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(10000);
            httpConn.setReadTimeout(15000);
            httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB; " +
                    "    rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");

            is = httpConn.getInputStream();
            list = readStream(is);

            Log.d("ASYNC", "FINE");


        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Disconnecting in finally releases the connection whether parsing succeeded or threw.
            if (httpConn != null) {
                try {
                    httpConn.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } // finally

        return list;
    }

    /**
     * Closing the JsonReader also closes the reader and connection stream beneath it.
     */
    private List readStream(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            return readRoot(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Turns the results array into display rows. Matches missing either team are dropped. Before a
     * match, a change of round adds a type-4 header, an optional type-2 header and a type-3
     * header; otherwise a change of halfTime adds a type-2 and a type-3 header; otherwise a new
     * calendar day adds a type-3 header. Round, halfTime and liveMinute values are then carried
     * forward into later matches that lack them.
     */
    private List readResults(JsonReader reader, SparseArray teams) throws IOException {

        String halftime = "";
        String round_name = "";
        String liveMinute = "";
        Match match = null;
        Match head = null;
        Match previousHeader = null;
        // Starting at the epoch makes the first match start a new day unless it is itself dated on
        // that day.
        Date prev_date = new Date(0);
        List list = new ArrayList();

        reader.beginArray();
        while (reader.hasNext()) {
            match = readMatch(reader, teams);

            // A side counts as missing only when both its id and name are empty.
            if ((match.homeTeam.id.isEmpty() && match.homeTeam.name.isEmpty()) ||
                    (match.awayTeam.id.isEmpty() && match.awayTeam.name.isEmpty())) {
                continue;
            }

            // For knock-out entries the stage name moves into halfTime and roundName is cleared,
            // so they produce halftime headers rather than round headers.
            if (match.halfTime != null && match.halfTime.equals("Knock Out")) {
                match.halfTime = match.roundName;
                match.roundName = null;
            }

            if (match.roundName != null && !match.roundName.isEmpty() && !match.roundName.equals(round_name)) {
                // notify in case of change of round
                head = new Match();
                head.setStatusWithText(4, match.date, match.halfTime, match.roundName);
                list.add(head);
                // The type-2 header is only added when there is a halfTime value to show.
                if (match.halfTime != null && !match.halfTime.isEmpty()) {
                    head = new Match();
                    head.setStatusWithText(2, match.date, match.halfTime, match.roundName);
                    list.add(head);
                }
                head = new Match();
                head.setStatus(3, match.date, match.halfTime);
                list.add(head);
            } else if (match.halfTime != null && !match.halfTime.isEmpty() && !match.halfTime.equals(halftime)) {
                // notify in case of change of halftime
                head = new Match();
                head.setStatusWithText(2, match.date, match.halfTime, match.roundName);
                // homeGoals records this header's own list index. previousHeader is the previous
                // halftime header. Example: previous header at 3 and this one at 8 gives
                // previousHeader.awayGoals = 8 and previousIndex = 3. At index 4 instead, awayGoals
                // becomes 0, index drops to 3, 3 < 3 fails, and previousIndex becomes 0.
                int index = list.size();
                head.homeGoals = index;
                if (previousHeader != null) {
                    if (index > previousHeader.homeGoals + 1) {
                        previousHeader.awayGoals = index;
                    } else {
                        previousHeader.awayGoals = 0;
                    }
                    index--;
                    if (previousHeader.homeGoals < index) {
                        head.previousIndex = previousHeader.homeGoals;
                    } else {
                        head.previousIndex = 0;
                    }
                } else {
                    head.previousIndex = 0;
                }
                list.add(head);
                // Only headers made in this branch update previousHeader; those added for a round
                // change do not take part in the index chain.
                previousHeader = head;

                head = new Match();
                head.setStatus(3, match.date, match.halfTime);
                list.add(head);

            } else if (!DateFormats.isSameDay(match.date, prev_date)) {
                // notify in case of change of date day
                head = new Match();
                head.setStatus(3, match.date, match.halfTime);
                list.add(head);
            }
            // Empty values are filled from the last non-empty value seen, so a match with no
            // league name shows the previous one.
            if (match.liveMinute != null && !match.liveMinute.isEmpty()) {
                liveMinute = match.liveMinute;
            } else {
                match.liveMinute = liveMinute;
            }
            if ( match.halfTime != null && !match.halfTime.isEmpty()) {
                halftime = match.halfTime;
            } else {
                match.halfTime = halftime;
            }
            if (match.roundName != null && !match.roundName.isEmpty()) {
                round_name = match.roundName;
            } else {
                match.roundName = round_name;
            }

            // Header rows are never compared here; only the last kept match sets the day used by
            // the next day check.
            prev_date = match.date;
            list.add(match);
        } //while

        reader.endArray();
        return list;
    }

    /**
     * Returns null when the object has no results key. Keys other than teams and results are
     * skipped.
     */
    private List readRoot(JsonReader reader) throws IOException {
        String name;
        List list = null;
        SparseArray teams = null;
        reader.beginObject();

        while (reader.hasNext()) {
            name = reader.nextName();
            if (name.equals("teams")) {
                teams = readTeams(reader);
            } else if (name.equals("results")) {
                // The table passed is whatever teams key has been read so far, or null if none
                // has.
                list = readResults(reader, teams);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return list;
    }

    /**
     * Time in milliseconds of the last successful cache write by this task, 0 until one happens;
     * it is passed on to finishLoading.
     */
    private long lastSaved = 0;

    /**
     * Serializes the list inside a SavedResults to a private file, replacing any earlier content,
     * and returns false if building or writing the object stream failed. The streams are still
     * closed afterwards.
     */
    private synchronized boolean saveCache(List list, String cacheFile) {
        Log.d("TEST", "XmlAsyncTask::salvaListaLive " + cacheFile);
        boolean result = true;

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = context.openFileOutput(cacheFile, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            SavedResults s = new SavedResults();
            s.results = list;
            oos.writeObject(s);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            result = false;
        }

        try {
            if (oos != null) {
                oos.close();
            }
            if (fos != null) {
                fos.close();
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return result;
    }

    /**
     * Expects the feed URL in params[0] and the cache file name in params[1]. The result is never
     * null: failures end in an empty list.
     */
    protected List doInBackground(String... params) {

        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + params[0]);

        String urlString = params[0];
        String cacheFile = params[1];

        List listaPartite = new ArrayList();

        // An empty URL returns an empty list without touching the cache or network.
        if (urlString.isEmpty()) {
            return listaPartite;
        }

        try {
            // A cache that loads but holds zero rows still falls through to the network.
            if (!loadFromNetwork) {
                loadCache(listaPartite, cacheFile);
                if (listaPartite.size() > 0) {
                    return listaPartite;
                }
            }
            // Replaces the list object, so anything loaded from the cache above is discarded.
            listaPartite = fetchJson(urlString);
            if (cacheFile != null) {
                // Any non-null fetch result is saved, even an empty one, overwriting the earlier
                // cache content.
                if (listaPartite != null && listaPartite.size() >= 0) {
                    boolean saved = saveCache(listaPartite, cacheFile);
                    if (saved) {
                        lastSaved = Calendar.getInstance().getTimeInMillis();
                    }
                } else {
                    // A failed fetch falls back to the cache; with no cache file name the null
                    // result is turned into an empty list at the return.
                    if (listaPartite == null) {
                        listaPartite = new ArrayList();
                    }
                    loadCache(listaPartite, cacheFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ASYNC", "doInBackground: " + e.getMessage());
        }
        return (listaPartite != null) ? listaPartite : new ArrayList();
    }

    /**
     * Raw AsyncTask bridge that routes to the typed String overload. A raw execute call hands the
     * strings over in an Object[], so they are copied into a String[].
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return doInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    /**
     * Runs on the UI thread with the list from doInBackground and positions the owner's list
     * before handing the data over.
     */
    protected void onPostExecute(List listaPartite) {

        Log.d("ASYNC", "onPostExecute");

        if (isCancelled()) {
            return;
        }

        if (listaPartite == null) {
            Log.e("ASYNC", "onPostExecute - listaPartite null");
            return;
        }

        if ( owner!= null ) {
            try {
                // Midnight of the current day, so any row dated today or later counts as current.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                Date d = c.getTime();
                // For rows [header yesterday, match yesterday, header today, match today] the scan
                // stops at 2. When no row qualifies, scrollPosition keeps its earlier value.
                for (int i = 0; i < listaPartite.size(); i++) {
                    if (((Match) listaPartite.get(i)).date.compareTo(d) >= 0) {
                        owner.scrollPosition = i;
                        break;
                    }
                }
                // An unset or out-of-range position falls back to the last row; an empty list
                // gives -1.
                if (owner.scrollPosition == -1 || owner.scrollPosition >= listaPartite.size()) {
                    owner.scrollPosition = listaPartite.size() - 1;
                }
                // Keeps a valid saved first visible position and only resets one that is negative
                // or past the end.
                if (owner.firstVisiblePosition < 0 || owner.firstVisiblePosition >= listaPartite.size()) {
                    owner.firstVisiblePosition = owner.scrollPosition;
                }
                // Checked again because the task may have been cancelled while positions were
                // being computed.
                if (isCancelled()) {
                    return;
                }
                owner.finishLoading(listaPartite, -1, lastSaved);
            } catch (Exception e) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + e.getMessage());
            }
        }
    }

    /**
     * Raw AsyncTask callback; casts the result back to List and delegates to the typed overload.
     */
    @Override
    protected void onPostExecute(Object result) {
        onPostExecute((List) result);
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "onPreExecute");
    }
}
