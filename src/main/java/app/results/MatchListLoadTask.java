/*
 * Downloads a JSON array of matches on a background thread, turns it into one flat list of match
 * rows with header rows between them, and hands that list to the owning MatchesFragment.
 * loadInBackground calls fetchMatchesJson, which sends a conditional request using the static
 * AppConfig.matchListEtag; parseStream, parseMatches, parseMatch and parseTeam then read the body.
 * When a save path is given, a parsed list is written to a private file. A null result is replaced
 * by the list last saved there. showResults then sets the owner's scroll positions, counts live
 * rows and calls onMatchesLoaded on the UI thread.
 */
package app.results;

import android.content.Context;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import api.AppConfig;

import app.league.Team;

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

public class MatchListLoadTask extends AsyncTask<String, Void, List<Match>> {
    /**
     * Activity of the fragment, taken at construction and used to open private files and look up
     * drawables, so the fragment must already be attached when the task is created.
     */
    private Context context;
    private MatchesFragment owner;


    public MatchListLoadTask(MatchesFragment fragment) {

        context = fragment.getActivity();
        owner = fragment;
    }

    //carica file
    @SuppressWarnings("unchecked")
    private synchronized void readListFromFile(List<Match> target, String pathFile) {
        Log.d("DEBUG", "XmlAsyncTask::caricaListaLive " + pathFile);
        FileInputStream inputStream = null;
        ObjectInputStream objectInputStream = null;
        if (target == null)
            target = new ArrayList<>();
        target.clear();
        try {
            inputStream = context.openFileInput(pathFile);
            objectInputStream = new ObjectInputStream(inputStream);

            Object obj = objectInputStream.readObject();
            if (obj instanceof SerializedList)
                target.addAll(((SerializedList)obj).matches);
            else
                FirebaseCrashlytics.getInstance().recordException(new Exception("caricaListaCampionati(): oggetto letto non di tipo ListaCampionatiPerLetturaScritturaFile"));
        } catch (FileNotFoundException e1) {
            target.clear();
        } catch (Exception e2) {
            FirebaseCrashlytics.getInstance().recordException(e2);
            target.clear();
        }

        // Closing happens outside the try, so streams opened before a caught failure are still
        // released; the object stream is closed before the file stream beneath it.
        try {
            if (objectInputStream != null)
                objectInputStream.close();
            if (inputStream != null)
                inputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the file's content with the list wrapped in SerializedList. It returns true once
     * writeObject completes, which needs every Match to be serializable; any failure is sent to
     * Crashlytics and gives false.
     */
    private synchronized boolean saveListToFile(List<Match> list, String pathFile) {
        Log.d("DEBUG", "XmlAsyncTask::salvaListaLive " + pathFile);
        FileOutputStream outputStream = null;
        ObjectOutputStream objectOutputStream = null;
        boolean resp = false;
        try {
            outputStream = context.openFileOutput(pathFile, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(outputStream);

            SerializedList matches = new SerializedList();
            matches.matches = list;
            objectOutputStream.writeObject(matches);
            resp = true;
        } catch (Exception e2) {
            FirebaseCrashlytics.getInstance().recordException(e2);
        }
        try {
            if (objectOutputStream != null)
                objectOutputStream.close();
            if (outputStream != null)
                outputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return resp;
    }


    /**
     * Gives null after a timeout, a bad URL, any other I/O error or a body that fails to parse, as
     * well as in the conditional case below. The connection is disconnected in every case.
     */
    private List<Match> fetchMatchesJson(String urlString) {

        Log.d("TEST", "XmlAsyncTask::parsingJson " + urlString);
        HttpURLConnection urlConnection = null;
        List<Match> result = null;
        try {
            //evito la versione cache
            if (urlString.contains("?"))
                urlString += "&d=";
            else
                urlString += "?d=";
            urlString += Calendar.getInstance().getTimeInMillis();
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(15000);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");

            // AppConfig.matchListEtag holds the last ETag; a 304 reply returns null, so the
            // caller restores the saved list.
            if (AppConfig.matchListEtag != null && !AppConfig.matchListEtag.isEmpty()) {
                urlConnection.setRequestProperty("If-None-Match", AppConfig.matchListEtag);
                // getResponseCode sends the request, so If-None-Match must be set before it; the
                // header and body reads below reuse that same response.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    return null;
                }
            }
            String etag = urlConnection.getHeaderField("ETag");
            // For error statuses such as 404, getInputStream throws IOException, which the catch
            // below turns into a null result.
            result = parseStream(urlConnection.getInputStream());
            // Kept only for a body that parsed; null turns off the conditional request on the next
            // call.
            AppConfig.matchListEtag = result != null ? etag : null;
            Log.d("ASYNC", "FINE");
        } catch (SocketTimeoutException e1) {
            e1.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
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
     * Any exception while parsing, including malformed JSON, is sent to Crashlytics and becomes
     * null. The reader, and with it the stream, is closed either way, so only an IOException from
     * close reaches the caller.
     */
    private List<Match> parseStream(InputStream inputStream) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        try {
            return parseMatches(reader);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } finally {
            reader.close();
        }
        return null;
    }

    /**
     * liveMinute, roundName, halfTime and the match date are tracked from row to row in
     * leagueName, roundName, halfTime and lastDate. A change in any of them emits header rows
     * before the match, and a match missing a value inherits the tracked one. For example, two
     * matches of one league on one day with no round give a status-1 header, a status-3 header and
     * the first match, then the second match alone.
     */
    private List<Match> parseMatches(JsonReader reader) throws IOException {
        List<Match> list = new ArrayList<>();
        Match match;
        String halfTime = "";
        String roundName = "";
        String leagueName = "";
        Date lastDate = new Date(0);

        reader.beginArray();
        while (reader.hasNext()) {
            match = parseMatch(reader);
            // A halfTime of "Knock Out" takes the roundName text, and roundName is cleared, so the
            // row falls into the halfTime branch below instead of the round branch.
            if (match.halfTime != null && match.halfTime.equals("Knock Out")) {
                match.halfTime = match.roundName;
                match.roundName = null;
            }
            // new league: add a league header and reset the tracked round and day
            if (match.liveMinute != null && !match.liveMinute.equals(leagueName)) {
                Match header = new Match();
                League league = LeagueRepository.findLeagueBySeason(match.stadium);
                if (league != null) {
                    try {
                        // getIdentifier returns 0 when no drawable named b_ plus countryId exists;
                        // an unknown league leaves score unset on the header.
                        header.score = context.getResources().getIdentifier("b_" + league.countryId, "drawable", AppConfig.packageName);
                    } catch (Exception e) {
                        header.score = 0;
                    }
                }
                header.setStatus(1, match.date, match.liveMinute);
                list.add(header);
                // Resetting the trackers makes the first match of each league emit a round or
                // halfTime header when it has one, and otherwise a day header.
                lastDate = new Date(0);
                roundName = "";
                halfTime = "";
            }
            // A new non-empty roundName emits a status-4 header, a status-2 header if halfTime is
            // set, and then a status-3 day header. Matches with an empty roundName never end a
            // round.
            if (match.roundName != null && !match.roundName.isEmpty() && !match.roundName.equals(roundName)) {
                Match header = new Match();
                header.setStatusWithText(4, match.date, match.halfTime, match.roundName);
                list.add(header);
                if (match.halfTime != null && !match.halfTime.isEmpty()) {
                    Match subHeader = new Match();
                    subHeader.setStatusWithText(2, match.date, match.halfTime, match.roundName);
                    list.add(subHeader);
                }
                Match dayHeader = new Match();
                dayHeader.setStatus(3, match.date, match.halfTime);
                list.add(dayHeader);
            } else if (match.halfTime != null && !match.halfTime.isEmpty() && !match.halfTime.equals(halfTime)) {
                Match header = new Match();
                header.setStatusWithText(2, match.date, match.halfTime, match.roundName);
                list.add(header);
                Match dayHeader = new Match();
                dayHeader.setStatus(3, match.date, match.halfTime);
                list.add(dayHeader);
            } else if (!DateFormats.isSameDay(match.date, lastDate)) {
                Match dayHeader = new Match();
                dayHeader.setStatus(3, match.date, match.halfTime);
                list.add(dayHeader);
            }

            // This runs after the header checks, so those compare against the previous match. A
            // match with no liveMinute that follows one in league A is stored with A.
            if (match.liveMinute == null || match.liveMinute.isEmpty())
                match.liveMinute = leagueName;
            else
                leagueName = match.liveMinute;
            if (match.halfTime == null || match.halfTime.isEmpty())
                match.halfTime = halfTime;
            else
                halfTime = match.halfTime;
            if (match.roundName == null || match.roundName.isEmpty())
                match.roundName = roundName;
            else
                roundName = match.roundName;
            lastDate = match.date;
            list.add(match);
        }
        reader.endArray();
        return list;
    }

    /**
     * Unknown keys are skipped. Scores, penalties and minutes are held in locals and only turned
     * into strings after the object ends, since key order is not fixed.
     */
    private Match parseMatch(JsonReader reader) throws IOException {
        Match match = new Match();
        String status = "";
        String startDate = "";
        String startTime = "";
        int homeScore = 0;
        int awayScore = 0;
        int homePenalty = 0;
        int awayPenalty = 0;
        int minutes = 0;
        int extraTime = 0;
        int injuryTime = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                match.round = reader.nextString();
            } else if (name.equals("stdt")) {
                startDate = reader.nextString();
            } else if (name.equals("sttm")) {
                startTime = reader.nextString();
            } else if (name.equals("rnd")) {
                match.halfTime = reader.nextString();
            } else if (name.equals("stg")) {
                match.roundName = reader.nextString();
                if (match.roundName != null && match.roundName.toLowerCase().equals("regular season"))
                    match.roundName = "";
            } else if (name.equals("sid")) {
                match.stadium = reader.nextString();
                // For an unknown season id, liveMinute stays null and parseMatches fills it from
                // the previous match.
                League league = LeagueRepository.findLeagueBySeason(match.stadium);
                if (league != null) {
                    match.venue = league.id;
                    match.liveMinute = league.leagueName;
                }
            } else if (name.equals("sts")) {
                status = reader.nextString();
            } else if (name.equals("ht")) {
                match.homeTeam = parseTeam(reader);
            } else if (name.equals("at")) {
                match.awayTeam = parseTeam(reader);
            } else if (name.equals("hsc")) {
                homeScore = reader.nextInt();
            } else if (name.equals("hscp")) {
                homePenalty = reader.nextInt();
            } else if (name.equals("asc")) {
                awayScore = reader.nextInt();
            } else if (name.equals("ascp")) {
                awayPenalty = reader.nextInt();
            } else if (name.equals("agg")) {
                match.homeColor = reader.nextString();
            } else if (name.equals("mnt")) {
                minutes = reader.nextInt();
            } else if (name.equals("it")) {
                injuryTime = reader.nextInt();
            } else if (name.equals("et")) {
                extraTime = reader.nextInt();
            } else if (name.equals("tvit")) {
                match.awayId = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        match.setStatusFromCode(status, extraTime);
        // awayCode gets home score plus home penalties and homeLogo gets away score plus away
        // penalties; hsc 1 with hscp 4 gives "5".
        match.awayCode = (homeScore + homePenalty) + "";
        match.homeLogo = (awayScore + awayPenalty) + "";
        // Extra time is added to minutes, and injury time is appended only at 45, 90, 105 or 120.
        // For example, mnt 90 with it 3 gives "90+3", mnt 90 with et 15 and it 2 gives "105+2",
        // and mnt 60 with it 2 gives "60".
        if (extraTime > 0)
            minutes = minutes + extraTime;
        match.homeCode = minutes + "";
        if (injuryTime > 0 && (minutes == 45 || minutes == 90 || minutes == 105 || minutes == 120))
            match.homeCode = match.homeCode+"+"+injuryTime;
        match.date = DateFormats.parseDateTime(startDate + " " + startTime);
        if (match.progress == 0 || match.progress == 5 || match.progress == 9 || match.progress == 10) {
            match.awayCode = "";
            match.homeLogo = "";
        }
        return match;
    }

    private Team parseTeam(JsonReader reader) throws IOException {
        reader.beginObject();
        Team team = new Team();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("name")) {
                team.name = reader.nextString();
            } else if (name.equals("id")) {
                team.id = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return team;
    }

    @Override
    protected List<Match> doInBackground(String... args) {
        return loadInBackground(args);
    }

    /**
     * args[0] is the URL and args[1] the save file name, which may be null. An empty URL returns
     * an empty list without a request, and the result is never null.
     */
    protected List<Match> loadInBackground(String... args) {
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: "+args[0]);
        String pathName = args[0];
        String pathSave = args[1];
        List<Match> listaPartite = new ArrayList<>();
        if (pathName.isEmpty())
            return listaPartite;

        try {
            // With no save path there is no saved list for a 304 to stand for, so the request is
            // unconditional.
            if (pathSave == null)
                AppConfig.matchListEtag = null;
            listaPartite = fetchMatchesJson(pathName);
            // A fresh list overwrites the saved file. A null fetch falls back to the file, while
            // without a save path it becomes an empty list below.
            if (pathSave != null) {
                if (listaPartite != null) {
                    saveListToFile(listaPartite, pathSave);
                } else {
                    listaPartite = new ArrayList<>();
                    // nothing downloaded: fall back to the last saved list
                    readListFromFile(listaPartite, pathSave);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ASYNC", "doInBackground: " + e.getMessage());
        }
        if (listaPartite == null)
            listaPartite = new ArrayList<>();
        return listaPartite;
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "onPreExecute");
    }

    @Override
    protected void onPostExecute(List<Match> listaPartite) {
        showResults(listaPartite);
    }

    /**
     * On the owner, scrollPosition and firstVisiblePosition are only replaced when negative or out
     * of range, so values kept from an earlier load stay.
     */
    protected void showResults(List<Match> listaPartite) {
        Log.d("ASYNC", "onPostExecute");
        if (isCancelled())
            return;
        if (listaPartite == null) {
            Log.e("ASYNC", "onPostExecute - listaPartite null");
            return;
        }

        if (owner != null) {
            try {
                Date now = Calendar.getInstance().getTime();
                int numLive = 0;
                // Counts live rows whose minutePeriod is 10. While scrollPosition is negative, it
                // takes the first index that is live or starts now or later; once set, later rows
                // do not move it.
                for (int i = 0; i < listaPartite.size(); i++) {
                    if (listaPartite.get(i).minutePeriod == 10 && Match.isLiveStatus(listaPartite.get(i).progress))
                        numLive++;
                    if (owner.scrollPosition < 0 && (Match.isLiveStatus(listaPartite.get(i).progress) || listaPartite.get(i).date.compareTo(now) >= 0))
                        owner.scrollPosition = i;
                }
                // Falls back to the last index; for an empty list that is -1, which
                // firstVisiblePosition then copies.
                if (owner.scrollPosition < 0 || owner.scrollPosition >= listaPartite.size()) {
                    owner.scrollPosition = listaPartite.size() - 1;//non siamo in grado di stabilire la posizione
                }
                if (owner.firstVisiblePosition < 0 || owner.firstVisiblePosition >= listaPartite.size())
                    owner.firstVisiblePosition = owner.scrollPosition;

                if (isCancelled())
                    return;

                owner.onMatchesLoaded(listaPartite, numLive);
            } catch (Exception ex) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + ex.getMessage());
            }
        }

    }

    /**
     * readListFromFile accepts only this wrapper type as the stored object.
     */
    static class SerializedList implements Serializable {
        public List<Match> matches;
    }
}
