/*
 * Fetches assist rankings over HTTP on a background thread and passes the parsed list to an
 * AssistsFragment. doInBackground takes the URL and calls fetchJson, which adds a timestamp
 * parameter, opens the connection and hands the stream to parseStream. parseStream wraps the
 * stream in a UTF-8 JsonReader, and readArray turns each element into an AssistEntry through
 * readObject. onPostExecute then calls showAssists with the list, or with null after a failure,
 * unless the task was cancelled. The only state is the fragment reference given to the
 * constructor.
 */
package app.fetch;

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
 * Downloads a JSON array of assist entries and hands it to the fragment. The result is null on any
 * network or parse failure.
 */
public class AssistsTask extends AsyncTask<String, Integer, ArrayList<AssistEntry>> {

    /**
     * Set once in the constructor and read only in onPostExecute, on the UI thread.
     */
    private AssistsFragment listener;

    /**
     * The URL is not taken here. It reaches doInBackground as the argument to execute.
     */
    public AssistsTask(AssistsFragment fragment, boolean cached, String calendarContent) {
        this.listener = fragment;
    }

    /**
     * Consumes exactly one object, from its opening to its closing brace, so readArray can call it
     * once per element. A key seen twice keeps its last value, and a key absent from the object
     * leaves that field unset.
     */
    private AssistEntry readObject(JsonReader reader) throws IOException {
        AssistEntry entry = new AssistEntry();
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // Known keys are read with nextString, which also accepts JSON numbers. A null or
            // nested value throws IllegalStateException; it escapes the IOException catches and
            // turns the result into null in doInBackground.
            if (name.equals("ass")) {
                entry.assists = reader.nextString();
            } else if (name.equals("pid")) {
                entry.playerId = reader.nextString();
            } else if (name.equals("pna")) {
                entry.playerName = reader.nextString();
            } else if (name.equals("tna")) {
                entry.teamName = reader.nextString();
            } else if (name.equals("rkg")) {
                entry.rank = reader.nextString();
            } else {
                // Unknown keys are skipped, so extra server fields do not break parsing.
                reader.skipValue();
            }
        }
        reader.endObject();
        return entry;
    }

    /**
     * Elements keep their JSON order. An empty array [] gives an empty list, which a caller can
     * tell apart from the null of a failure.
     */
    private ArrayList<AssistEntry> readArray(JsonReader reader) throws IOException {
        ArrayList<AssistEntry> m = new ArrayList<AssistEntry>();

        // The top level must be an array. An object there throws IllegalStateException, and the
        // result becomes null.
        reader.beginArray();
        while (reader.hasNext()) {
            m.add(readObject(reader));
        }
        reader.endArray();
        return m;
    }

    private ArrayList<AssistEntry> parseStream(InputStream in) throws IOException {
        // UTF-8 is fixed here, whatever charset the response headers declare.
        JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            return readArray(reader);
        } finally {
            // Closing the reader also closes the connection's input stream.
            reader.close();
        }
    }

    /**
     * Timeouts, a malformed URL and other I/O failures are caught here and give null. An HTTP
     * error status also ends as null, because getInputStream throws an IOException for status 400
     * and above. A parser IllegalStateException is not caught here and reaches doInBackground.
     */
    private ArrayList<AssistEntry> fetchJson(String url) {
        Log.d("TEST", "XmlAsyncTask::parsingJson " + url);

        InputStream is = null;
        // Assigned only after parseStream returns, so any earlier failure leaves it null.
        ArrayList<AssistEntry> events = null;

        HttpURLConnection urlConnection = null;
        try {
            StringBuilder builder = new StringBuilder(url);

            // timestamp parameter to bypass caches
            if (builder.indexOf("?") != -1) {
                // e.g. ".../list?a=1" becomes ".../list?a=1&d=<millis>", so every request URL is
                // distinct.
                builder.append("&d=");
            } else {
                builder.append("?d=");
            }
            // This is the current epoch time in milliseconds, so two requests made in the same
            // millisecond get the same URL.
            builder.append(Calendar.getInstance().getTimeInMillis());

            URL url2 = new URL(builder.toString());
            urlConnection = (HttpURLConnection) url2.openConnection();
            // 10 s to connect and 15 s per read. A timeout ends in the catch below with a null
            // result.
            urlConnection.setConnectTimeout(10000);
            urlConnection.setReadTimeout(15000);

            // Headers must be set before getInputStream opens the connection. Setting one
            // afterwards throws IllegalStateException.
            urlConnection.setRequestProperty(
                    "User-Agent",
                    "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");

            is = urlConnection.getInputStream();

            events = parseStream(is);

            Log.e("ASYNC", "xxx FINE");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after success and failure alike.
            if (urlConnection != null) {
                try {
                    // Frees the connection whether parsing finished or threw. If parseStream was
                    // reached, it has already closed the stream.
                    urlConnection.disconnect();
                } catch (Exception disconnectError) {
                    disconnectError.printStackTrace();
                }
            }
        }
        // null means failure, while an empty JSON array yields an empty list.
        return events;
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "onPreExecute");
    }

    @Override
    protected ArrayList<AssistEntry> doInBackground(String... params) {
        // One URL is required. With no argument, params[0] throws here, outside the try, and the
        // task fails.
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + params[0]);
        String url = params[0];

        ArrayList<AssistEntry> ret = null;
        // Catches what fetchJson lets through, such as a parser IllegalStateException or the
        // NullPointerException a null URL causes in new StringBuilder. The task then ends with
        // null rather than an exception.
        try {
            ret = fetchJson(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    protected void onPostExecute(ArrayList<AssistEntry> result) {
        Log.d("ASYNC", "onPostExecute");

        // A task cancelled before this point delivers nothing, so the fragment is not updated
        // after cancel.
        if (isCancelled()) return;

        if (listener != null) {
            try {
                if (isCancelled()) return;
                // result may be null. An exception thrown by the fragment is logged, not rethrown.
                listener.showAssists(result);
            } catch (Exception ex) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + ex.getMessage());
            }
        }
    }
}
