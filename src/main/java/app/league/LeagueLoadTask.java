/*
 * Runs the league list load off the UI thread. doInBackground receives a URL and a cache file
 * name. caricaListaCampionati reads the serialized file, downloads when needed, and parses the
 * JSON array into League objects preceded by a synthetic Live entry. A downloaded list is written
 * back to the same file, and the server's ETag is kept in preferences so that a later request can
 * be answered with 304. onPreExecute must run before the background work because it sets prefs,
 * which the ETag calls read.
 */
package app.league;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.belvito.MainActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import api.AppConfig;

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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Loads the league list in the background. It uses the cached file unless forceRefresh is set,
 * and downloads otherwise. The result is sorted and handed to the activity on the UI thread.
 */
public class LeagueLoadTask extends AsyncTask<String, Void, ArrayList> {

    /**
     * Set once in the constructor. When true, a non-empty cache is still read first but is then
     * followed by a download.
     */
    private boolean forceRefresh;

    /**
     * Assigned in onPreExecute and read in the background for the ETag. The download timestamp is
     * written through activity.prefs instead.
     */
    private SharedPreferences prefs;

    /**
     * Supplies file access, preferences and the onLeaguesLoaded callback. It is held for the whole
     * life of the task.
     */
    private MainActivity activity;
    private String prefsKey;

    /**
     * forceRefresh skips the cached list. prefsKey names the preference that stores the time of
     * the last non-empty download.
     */
    public LeagueLoadTask(MainActivity activity, boolean forceRefresh, String prefsKey){
        this.activity = activity;
        this.forceRefresh = forceRefresh;
        this.prefsKey=prefsKey;
    }



    /**
     * Order matters: the cached file comes first, and unless forced a non-empty cache returns at
     * once with no download. This method never returns null; an exception yields whatever list was
     * built so far, or an empty one.
     */
    private ArrayList caricaListaCampionati(final String urlTarget, final String nomeFile){
        ArrayList listaCampionati = new ArrayList();
        try{

            caricaListaCampionatiFile(listaCampionati, nomeFile);
            if (!forceRefresh && listaCampionati.size() > 0)
            {
                return listaCampionati;
            }
            // The stored ETag stands for the cached file: with no usable file the request goes out
            // without it, so a 304 cannot leave the list empty.
            if (listaCampionati.isEmpty())
            {
                AppConfig.setEtag(prefs, "");
            }

            // A 304 reply makes parsingJson return null, and so does any IOException during the
            // request or the parse.
            listaCampionati = parsingJson(urlTarget);

            // Only a non-empty result updates the last-download time under prefsKey.
            if(listaCampionati != null && listaCampionati.size()>0){
                SharedPreferences.Editor editor = activity.prefs.edit();
                editor.putLong(this.prefsKey, Calendar.getInstance().getTimeInMillis());
                editor.apply();
            }


            if(nomeFile != null)
            {
                // size() is never negative, so any non-null result is saved, even one holding only
                // the Live entry. A null result, from a 304 or a failed download, reloads the file
                // instead.
                if (listaCampionati != null && listaCampionati.size() >= 0)
                {
                    salvaListaCampionati(listaCampionati, nomeFile);
                }
                else
                {
                    if (listaCampionati == null)
                    {
                        listaCampionati = new ArrayList();
                    }
                    // Clearing the ETag makes the next request unconditional, so the server must
                    // send a full body.
                    AppConfig.setEtag(prefs,"");
                    // Reloads the file, because the cached list read earlier was replaced by the
                    // null download result.
                    caricaListaCampionatiFile(listaCampionati, nomeFile);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.e("ASYNC", "doInBackground: "+e.getMessage());
        }


        return listaCampionati == null ? new ArrayList() : listaCampionati;
    }


    @Override
    protected ArrayList doInBackground(String... urls) {
        Log.d("DEBUG", "AsyncTaskCampionati::doInBackground: "+urls[0]);
        String urlTarget = urls[0];
        String nomeFile = urls[1];

        return caricaListaCampionati(urlTarget, nomeFile);
    }

    /**
     * Runs on the UI thread. Cancellation is checked both before and after the null check, so a
     * cancelled task never reaches the activity.
     */
    protected void onPostExecute(ArrayList lista) {

        Log.d("ASYNCTEST", "AsyncTaskCampionati onPostExecute");
        if (isCancelled()) return;


        if(lista==null){
            Log.e("ASYNC", "AsyncTaskCampionati onPostExecute - listaCampionati null");
            return;
        }

        if(activity != null){
            try{
                if (isCancelled()) return;
                // Sorts the list in place and resets each League's enabled flag before the
                // callback sees the list.
                LeagueRepository.sortLeagues(lista);
                activity.onLeaguesLoaded(lista);
            }catch(Exception e){
                // Failures in sorting or in the activity's callback are logged and dropped.
                Log.e("TEST", "AsyncTaskCampionati:onPostExecute(): "+e.getMessage() );
            }
        }
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "AsyncTaskCampionati onPreExecute");
        // Must be set before doInBackground touches the ETag. AsyncTask runs onPreExecute first,
        // on the thread that calls execute.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Fills the caller's list instead of returning a new one. The list is cleared only after the
     * file opens, so a missing file leaves it as it was. A corrupt file, or an object of the wrong
     * type, leaves it empty.
     */
    private void caricaListaCampionatiFile(List listaCampionati, String nomeFile)
    {
        Log.d("TEST", "XmlAsyncTask::caricaListaLive " + nomeFile);
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        try
        {
            fis = activity.openFileInput(nomeFile);
            ois = new ObjectInputStream(fis);
            listaCampionati.clear();
            Object oggettoLetto = ois.readObject();
            // Only the wrapper type is accepted. Any other object is reported to Crashlytics and
            // the already-cleared list stays empty.
            if (oggettoLetto instanceof LeagueLoadTask.ListaCampionatiPerLetturaScritturaFile)
            {
                listaCampionati.addAll(((LeagueLoadTask.ListaCampionatiPerLetturaScritturaFile)oggettoLetto).list);
            }
            else
            {
                FirebaseCrashlytics.getInstance().recordException(new Exception("caricaListaCampionati(): oggetto letto non di tipo ListaCampionatiPerLetturaScritturaFile"));
            }
        }
        catch (FileNotFoundException e)
        {
            // nessun file salvato: la lista resta com'è
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (listaCampionati != null)
            {
                listaCampionati.clear();
            }
        }
        // Closing happens in its own block, so it runs after success and after any handled
        // failure.
        try
        {
            if (ois != null)
            {
                ois.close();
            }
            if (fis != null)
            {
                fis.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The single object written to and read from each cache file. Its list holds League objects,
     * so they and the Team objects in their maps must stay Serializable.
     */
    static class ListaCampionatiPerLetturaScritturaFile implements Serializable
    {

        public List list;

    }

    /**
     * Write errors are printed and not rethrown, so the caller cannot tell that a save failed.
     */
    private void salvaListaCampionati(List listaCampionati, String nomeFile)
    {
        Log.d("TEST", "XmlAsyncTask::salvaListaCampionati " + nomeFile);
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try
        {
            // MODE_PRIVATE overwrites any earlier file of the same name.
            fos = activity.openFileOutput(nomeFile, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            LeagueLoadTask.ListaCampionatiPerLetturaScritturaFile oggettoDaScrivere = new LeagueLoadTask.ListaCampionatiPerLetturaScritturaFile();
            oggettoDaScrivere.list = listaCampionati;

            os.writeObject(oggettoDaScrivere);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            if (os != null)
            {
                os.close();
            }
            if (fos != null)
            {
                fos.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }




    /**
     * Returns null on a 304 or on any IOException; otherwise it returns the parsed list, which
     * starts with the Live entry.
     */
    private ArrayList parsingJson(String urlTarget){

        Log.d("TEST", "AsyncTaskCampionati::parsingJson "+urlTarget);
        ArrayList listaCampionati = null;
        HttpURLConnection urlConnection = null;
        try	{
            //Insert cache defeater
            if(urlTarget.contains("?")){
                // Appends the current time in milliseconds as the d parameter. For example,
                // ...?a=1 becomes ...?a=1&d=<millis>, so every request URL differs.
                urlTarget += "&d="+Calendar.getInstance().getTimeInMillis();
            }else{
                urlTarget += "?d="+Calendar.getInstance().getTimeInMillis();
            }

            URL url = new URL(urlTarget);

            urlConnection = (HttpURLConnection)url.openConnection();
            // Connect and read limits are 10 and 15 seconds. Either expiry is caught below as
            // SocketTimeoutException.
            urlConnection.setConnectTimeout(10000); //set timeout to 10 seconds
            urlConnection.setReadTimeout(15000);

            urlConnection.setRequestProperty("User-Agent","Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB; " +
                    "    rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
            // The stored ETag is sent only when it is non-empty. Reading the response code is what
            // sends the request.
            String etag = AppConfig.getEtag(prefs);
            if(etag != null && !etag.isEmpty())
            {
                urlConnection.setRequestProperty("If-None-Match", etag);
                // A 304 means the server copy has not changed since that ETag was issued. Nothing
                // is parsed, and the caller falls back to its file.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    return null;
                }
            }
            // Stores the header value before the body is read; getHeaderField returns null when
            // the server sends no ETag. When no ETag was sent, this call is also what sends the
            // request.
            AppConfig.setEtag(prefs, urlConnection.getHeaderField("ETag"));

            listaCampionati = parseStream(urlConnection.getInputStream());

            Log.d("ASYNC", "xxx FINISHED");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            // disconnect runs in every case, including the early return on 304.
            if(urlConnection != null){
                try{
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        return listaCampionati;

    }


    /**
     * Decodes the body as UTF-8 and always closes the JsonReader, which also closes the wrapped
     * stream.
     */
    private ArrayList parseStream(InputStream inputStream) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

        try{
            return parseLeagues(reader);
        }finally{
            reader.close();
        }
    }

    /**
     * Expects a top-level JSON array of league objects. The result always starts with a synthetic
     * Live league at position 0, so even an empty array gives a one-element list.
     */
    private ArrayList parseLeagues(JsonReader reader) throws IOException {

        int posizione = 0;
        ArrayList listaCampionati = new ArrayList();

        listaCampionati.add(new League(0, "", "", "Live", "", true));

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            try {
                League lega = new League();
                // The default position is the running array index, replaced by a position field
                // when one is present.
                lega.position = posizione++;

                while (reader.hasNext()) {
                    String nome = reader.nextName();
                    if (nome.equals("id")) {
                        lega.setLeagueId(reader.nextString());
                    } else if (nome.equals("name")) {
                        lega.leagueName = reader.nextString();
                    } else if (nome.equals("position")) {
                        lega.position = reader.nextInt();
                    } else if (nome.equals("twitter")) {
                        lega.twitter = reader.nextString();
                    } else if (nome.equals("currentSeason")) {
                        lega.currentSeason = reader.nextString();
                    } else if (nome.equals("teams")) {
                        lega.teams = readTeams(reader);
                    } else if (nome.equals("seasons")) {
                        lega.seasons = readSeasons(reader);
                    } else if (nome.equals("country")) {
                        // country is a nested object and only its id is kept. The value 41 is used
                        // when that id is missing or empty.
                        lega.countryId = readStringField(reader, "id");
                        if (lega.countryId == null || lega.countryId.isEmpty())
                            lega.countryId = "41";
                    } else {
                        reader.skipValue();
                    }
                }

                // Chooses selectedSeason: the name whose id equals currentSeason, else firstKey.
                // For example, with seasons {B=7, A=5} and currentSeason 5, the first entry B=7
                // does not match and the loop picks A. A league with null or empty seasons throws
                // here, so the catch below leaves it out.
                if (!lega.seasons.firstEntry().getValue().equals(lega.currentSeason)) {
                    // impostane una che di sicuro c'è
                    for(Map.Entry<String, String> s : (Set<Map.Entry<String, String>>) lega.seasons.entrySet()) {
                        if (s.getValue().equals(lega.currentSeason)) {
                            lega.selectedSeason = s.getKey();
                            break;
                        }
                    }
                    // non ha trovato niente
                    if (lega.selectedSeason == null || lega.selectedSeason.isEmpty()) lega.selectedSeason = (String) lega.seasons.firstKey();
                } else {
                    lega.selectedSeason = (String) lega.seasons.firstKey();
                }

                listaCampionati.add(lega);

            } catch (Exception e) {
                // The failure is reported and the league is not added to the list.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            reader.endObject();
        }
        reader.endArray();

        return listaCampionati;
    }

    /**
     * Builds a map from team id to Team in array order. visible turns false when isp is 0 or when
     * dnot is 1; other values leave it true. A repeated id keeps the later team, and a team
     * without an id is keyed by the empty string.
     */
    private LinkedHashMap readTeams(JsonReader reader) throws IOException {

        LinkedHashMap listaTeams = new LinkedHashMap();

        reader.beginArray();
        while (reader.hasNext()) {

            Team g = new Team();

            reader.beginObject();
            while (reader.hasNext()) {
                String nome = reader.nextName();
                if (nome.equals("id")) {
                    g.id = reader.nextString();
                } else if (nome.equals("name")) {
                    g.name = reader.nextString();
                } else if (nome.equals("twt")) {
                    g.twitter = reader.nextString();
                } else if (nome.equals("isp")) {
                    if (reader.nextInt() == 0) g.visible = false;
                } else if (nome.equals("dnot")) {
                    if (reader.nextInt() == 1) g.visible = false;
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            listaTeams.put(g.id, g);
        }
        reader.endArray();

        return listaTeams;
    }

    /**
     * Maps season name to id, with names in reverse natural order so that firstKey is the greatest
     * name. A repeated name keeps the later id, and a missing field stays an empty string.
     */
    private TreeMap readSeasons(JsonReader reader) throws IOException {

        TreeMap listaStagioni = new TreeMap(Collections.reverseOrder());

        reader.beginArray();
        while (reader.hasNext()) {

            String id = "";
            String name = "";

            reader.beginObject();
            while (reader.hasNext()) {
                String nome = reader.nextName();
                if (nome.equals("id")) {
                    id = reader.nextString();
                } else if (nome.equals("name")) {
                    name = reader.nextString();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();

            listaStagioni.put(name, id);
        }
        reader.endArray();

        return listaStagioni;
    }

    /**
     * Consumes one JSON object and returns the string value of nomeCampo, or an empty string when
     * the field is absent. A repeated field keeps its last value.
     */
    private String readStringField(JsonReader reader, String nomeCampo) throws IOException {

        String risultato = "";

        reader.beginObject();
        while (reader.hasNext()) {
            String nome = reader.nextName();
            if (nome.equals(nomeCampo)) {
                risultato = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return risultato;
    }


}
