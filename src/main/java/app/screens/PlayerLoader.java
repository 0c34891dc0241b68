/*
 * Downloads a JSON player list on a background thread, turns it into PlayerRecord objects and
 * hands the list to a SquadPlayersFragment on the main thread. The flow is doInBackground, then
 * loadPlayers, fetchPlayers, readPlayers and parsePlayers, and finally onPostExecute calls
 * deliverResult, which calls showPlayers. The URL comes from the first execute argument. Network
 * or parse failures are logged rather than thrown, so the fragment can receive null instead of a
 * list.
 */
package app.screens;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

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

/**
 * Loads the player list from a JSON endpoint in the background.
 */
public class PlayerLoader extends AsyncTask<String, Void, ArrayList> {

    /**
     * Set once by the constructor and only read in deliverResult, which runs on the main thread.
     */
    private SquadPlayersFragment listener;

    /**
     * The URL actually requested is the first argument passed to execute, not a constructor
     * argument.
     */
    public PlayerLoader(SquadPlayersFragment fragment, boolean leverage, String urlStr) {
        listener = fragment;
    }

    /**
     * Returns the parsed list, or null when an IOException (including timeouts and malformed URLs)
     * is caught, because players keeps its initial null.
     */
    private ArrayList fetchPlayers(String url) {
        Log.d("TEST", "XmlAsyncTask::parsingJson " + url);
        HttpURLConnection connection = null;
        ArrayList players = null;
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
            // Waits up to 10 s to connect and up to 15 s between reads; exceeding either raises
            // SocketTimeoutException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
            // getInputStream sends the request; readPlayers closes the stream when parsing ends.
            players = readPlayers(connection.getInputStream());
            Log.e("ASYNC", "xxx FINE");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so the connection is released even when parsing
            // throws.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return players;
    }

    /**
     * Expects a top-level JSON object; only the "players" array is read, and every other key's
     * value is skipped whole.
     */
    private ArrayList parsePlayers(JsonReader reader) throws IOException {
        ArrayList players = new ArrayList();
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if (key.equals("players")) {
                reader.beginArray();
                // Sentinel for the duplicate check below: only back-to-back repeats are dropped,
                // so ids A, A, B, A yield A, B, A.
                String lastId = "NO_ID";
                while (reader.hasNext()) {
                    PlayerRecord p = new PlayerRecord();
                    reader.beginObject();
                    while (reader.hasNext()) {
                        key = reader.nextName();
                        if (key.equals("id")) {
                            p.id = reader.nextString();
                        } else if (key.equals("fnm")) {
                            p.fullName = reader.nextString();
                        } else if (key.equals("shn")) {
                            p.shortName = reader.nextString();
                        } else if (key.equals("nat")) {
                            p.nationality = reader.nextString();
                        } else if (key.equals("pos")) {
                            // Must be a JSON number or numeric string, because nextInt rejects
                            // other values.
                            p.positionX = reader.nextInt();
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    // Skip consecutive entries with the same id
                    if (!p.id.equals(lastId)) {
                        players.add(p);
                    }
                    lastId = p.id;
                }
                reader.endArray();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return players;
    }

    /**
     * Decodes the body as UTF-8; closing the reader in finally also closes the underlying stream.
     */
    private ArrayList readPlayers(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            return parsePlayers(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * The empty list survives only if fetchPlayers throws an unchecked exception, because I/O
     * failures already come back from it as null.
     */
    protected ArrayList loadPlayers(String... url) {
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + url[0]);
        ArrayList result = new ArrayList();
        try {
            result = this.fetchPlayers(url[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs on the main thread after the background work; a cancelled task delivers nothing, and
     * exceptions thrown by showPlayers are logged, not rethrown.
     */
    protected void deliverResult(ArrayList result) {
        Log.d("ASYNC", "onPostExecute");
        if (isCancelled()) return;
        if (listener != null) {
            try {
                if (isCancelled()) return;
                listener.showPlayers(result);
            } catch (Exception ex) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + ex.getMessage());
            }
        }
    }

    @Override
    protected ArrayList doInBackground(String... url) {
        return loadPlayers(url);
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
