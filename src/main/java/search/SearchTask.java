/*
 * Runs a search request off the main thread and parses the JSON array into SearchResult objects.
 * The row type comes from the constructor's tipo, not from the data. The list is delivered to the
 * fragment on the main thread, and only while the fragment is attached.
 */
package search;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.belvito.ricerca.RicercaFragment;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Downloads search.do and parses its array: players (tipo "P") {"id","name","team"}, teams (tipo
 * "T") {"id","name","twt","lid","sid"}. Any network or parse failure gives an empty list, never
 * null.
 */
public class SearchTask extends AsyncTask<String, Integer, ArrayList> {
    private final RicercaFragment fragment;
    /**
     * "P" yields PlayerResult rows; any other value yields TeamResult rows.
     */
    private final String tipo;

    public SearchTask(RicercaFragment fragment, String tipo) {
        this.fragment = fragment;
        this.tipo = tipo;
    }

    @Override
    protected ArrayList doInBackground(String... params) {
        // Created up front so the same object can be returned on both success and failure.
        ArrayList results = new ArrayList();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(params[0]).openConnection();
            // Connect waits up to 10 seconds and each read up to 15 seconds; a timeout throws and
            // ends in the catch below.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            InputStream stream = conn.getInputStream();
            // The stream is read as UTF-8 whatever charset the server declares.
            JsonReader reader = new JsonReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
            try {
                reader.beginArray();
                while (reader.hasNext()) {
                    results.add(readResult(reader));
                }
                reader.endArray();
            } finally {
                // Closing the reader also closes the stream underneath it.
                reader.close();
            }
        } catch (Exception e) {
            Log.e("SearchTask", "ricerca fallita: " + e.getMessage());
            // Partial results are dropped, so a failure midway through the array returns an empty
            // list, not the first rows.
            results.clear();
        } finally {
            // Runs on success and on failure, and is skipped only when the connection was never
            // opened.
            if (conn != null) conn.disconnect();
        }
        return results;
    }

    private SearchResult readResult(JsonReader reader) throws java.io.IOException {
        // Both objects are filled from the same keys and only one is returned, so a single pass
        // reads either shape.
        PlayerResult player = new PlayerResult();
        TeamResult team = new TeamResult();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals("id")) {
                // A JSON null here makes nextString throw, which empties the whole result list.
                player.id = team.id = reader.nextString();
            } else if (key.equals("name")) {
                player.name = team.name = reader.nextString();
            } else if (key.equals("team")) {
                player.team = reader.nextString();
            } else if (key.equals("twt")) {
                team.twitterAccount = reader.nextString();
            } else if (key.equals("lid")) {
                team.leagueId = reader.nextString();
            } else {
                // Other keys, sid included, are skipped whole, so the reader stays positioned on
                // the next name.
                reader.skipValue();
            }
        }
        reader.endObject();
        return tipo.equals("P") ? player : team;
    }

    @Override
    protected void onPostExecute(ArrayList results) {
        // showResults uses the fragment's context and resources.
        if (fragment.isAdded()) {
            fragment.showResults(results);
        }
    }
}
