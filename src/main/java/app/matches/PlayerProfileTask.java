/*
 * Downloads one player's profile as JSON on a background thread and hands the filled LineupPlayer
 * to a PlayerInfoFragment on the main thread. doInBackground calls parsingJson, which opens the
 * connection and passes the body through parseStream to parseProfile. parseProfile reads the
 * top-level object, hands the nested team object to readTeamName and turns position codes into
 * text with roleName. Any failure ends as a null result, which onPostExecute still forwards to
 * showPlayer unless the task was cancelled.
 */
package app.matches;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.league.LineupPlayer;

import com.belvito.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public class PlayerProfileTask extends AsyncTask<String, Integer, LineupPlayer> {

    /**
     * Receives the result and also supplies the role strings, which parseProfile reads on the
     * background thread.
     */
    private PlayerInfoFragment listener;

    public PlayerProfileTask(PlayerInfoFragment listener, boolean isStandalone, String fileName) {
        this.listener = listener;
    }

    /**
     * Only urls[0] is fetched. Runtime exceptions that parsingJson does not catch, such as
     * JsonReader rejecting a value of an unexpected type, are caught here, so the task yields null
     * instead of failing.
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
     * Cancellation is checked again right before the callback. A null result is logged but still
     * delivered, so showPlayer must accept null, and any exception it throws is logged rather than
     * rethrown.
     */
    protected void onPostExecute(LineupPlayer result) {
        Log.d("ASYNC", "onPostExecute");
        if (isCancelled()) return;

        if (result == null) {
            Log.e("ASYNC", "onPostExecute - partita null");
        }
        if (listener != null) {
            try {
                if (isCancelled()) return;
                listener.showPlayer(result);
            } catch (Exception ex) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + ex.getMessage());
            }
        }
    }

    /**
     * Returns null on a timeout, a malformed URL or any other IOException, including error HTTP
     * statuses, for which getInputStream throws.
     */
    private LineupPlayer parsingJson(String url) {
        LineupPlayer player = null;
        Log.d("TEST", "XmlAsyncTask::parsingJson " + url);
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            Calendar cal = Calendar.getInstance();
            String dateTimeString = Long.toString(cal.getTimeInMillis());
            // Appends the current time in milliseconds as a d parameter so each request URL
            // differs: "p" becomes "p?d=12345" and "p?id=7" becomes "p?id=7&d=12345".
            if (!url.contains("?")) {
                url += "?d=";
            } else {
                url += "&d=";
            }
            url += dateTimeString;
            URL requestUrl = new URL(url);
            conn = (HttpURLConnection) requestUrl.openConnection();
            // The connect may take up to 10 seconds and each read up to 15 seconds before a
            // SocketTimeoutException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
            is = conn.getInputStream();
            // The stream is not closed here because parseStream closes the JsonReader, which
            // closes the wrapped reader and stream.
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
        JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            return parseProfile(reader);
        } finally {
            reader.close();
        }
    }

    /**
     * Expects a single JSON object whose keys may come in any order. Unknown keys are skipped with
     * skipValue so the reader stays on the next name.
     */
    private LineupPlayer parseProfile(JsonReader reader) throws IOException {
        LineupPlayer player = new LineupPlayer();
        reader.beginObject();
        // Birth place and city are held locally and combined below, because either may arrive
        // first.
        String city = "";
        String bplc = "";
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("fnm")) {
                player.fullName = reader.nextString();
            } else if (name.equals("nat")) {
                player.nationality = reader.nextString();
            } else if (name.equals("bdte")) {
                player.birthDate = reader.nextString();
            } else if (name.equals("bplc")) {
                bplc = reader.nextString();
            } else if (name.equals("bcty")) {
                city = reader.nextString();
            } else if (name.equals("shn")) {
                player.shortName = reader.nextString();
            } else if (name.equals("hgt")) {
                player.height = reader.nextString();
            } else if (name.equals("wgt")) {
                player.weight = reader.nextString();
            } else if (name.equals("team")) {
                player.team = readTeamName(reader);
            } else if (name.equals("pos")) {
                // Read as an int. roleName then turns the code into text using the listener's
                // resources.
                player.position = reader.nextInt();
                player.role = roleName(listener, player.position);
            } else {
                reader.skipValue();
            }
            // Recomputed after every key, so the final pass reflects both values. bplc "A" with
            // bcty "B" gives "A (B)", and only one of them gives that one alone. When both are
            // empty, birthPlace keeps its default.
            if (bplc != null && !bplc.isEmpty() && city != null && !city.isEmpty()) {
                player.birthPlace = bplc + " (" + city + ")";
            } else if (bplc != null && !bplc.isEmpty()) {
                player.birthPlace = bplc;
            } else if (city != null && !city.isEmpty()) {
                player.birthPlace = city;
            }
        }
        reader.endObject();
        return player;
    }

    /**
     * The role text for a feed position code: 1 goalkeeper, 2 defender, 3 midfielder, 4 forward,
     * 5 coach. Any other code gives "", which the screens show as unavailable.
     */
    static String roleName(Fragment fragment, int position) {
        switch (position) {
            case 1:
                return fragment.getString(R.string.role_goalkeeper);
            case 2:
                return fragment.getString(R.string.role_defender);
            case 3:
                return fragment.getString(R.string.role_midfielder);
            case 4:
                return fragment.getString(R.string.role_forward);
            case 5:
                return fragment.getString(R.string.coach);
            default:
                return "";
        }
    }

    /**
     * Reads the nested team object and returns only its name value, or "" when that key is absent.
     * All other keys are skipped.
     */
    private String readTeamName(JsonReader reader) throws IOException {
        reader.beginObject();
        String name = "";
        while (reader.hasNext()) {
            String k = reader.nextName();
            if (k.equals("name")) {
                name = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return name;
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "onPreExecute");
    }
}
