/*
 * Fetches one team's details as JSON on a background thread and passes the resulting VenueInfo to
 * a VenueFragment on the main thread. doInBackground calls loadTeam, which calls fetchTeam to send
 * an HTTP GET with a timestamp parameter, timeouts and a User-Agent. parseTeamStream and parseTeam
 * then read the top-level fields directly and use readFields for the nested venue, country and
 * ranking objects. A network or parse failure gives a null result, and deliverTeam passes that
 * null to showVenue as it is.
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
import java.util.Calendar;

public class TeamTask extends AsyncTask<String, Void, VenueInfo> {

    /**
     * Set once in the constructor; only the fragment argument is kept.
     */
    private VenueFragment listener;

    public TeamTask(VenueFragment fragment, boolean showListener, String source) {
        this.listener = fragment;
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC", "onPreExecute");
    }

    // Reads the values of the given fields of an object, in the given order; other fields are skipped
    private String[] readFields(JsonReader r, String[] fields) throws IOException {
        // Fields not found stay null in the returned array, and the array is never null itself.
        String[] data = new String[fields.length];
        r.beginObject();
        int count = 0;
        while (r.hasNext()) {
            String name = r.nextName();
            // Matching is positional: a name is taken only if it is the next expected one. For
            // fields {"id","name"} and an object {"name":"N","id":"7"}, "name" is skipped, "id" is
            // matched, and the result is {"7", null}. Numeric values are returned in string form
            // by nextString.
            if (count < fields.length && name.equals(fields[count])) {
                data[count] = r.nextString();
                count++;
            } else {
                r.skipValue(); // skip fields that are not needed
            }
        }
        r.endObject();
        return data;
    }

    private VenueInfo parseTeam(JsonReader r) throws IOException {
        VenueInfo info = new VenueInfo();

        r.beginObject(); // consume "{"
        while (r.hasNext()) {
            String fieldname = r.nextName();

            if(fieldname.equals("id")) {
                info.id = r.nextString();
            } else if(fieldname.equals("name")) {
                info.name = r.nextString();
            } else if(fieldname.equals("coach")) {
                info.coach = r.nextString();
            } else if(fieldname.equals("twt")) {
                info.twitter = r.nextString();
            } else if(fieldname.equals("fou")) {
                info.founded = r.nextString();
            } else if(fieldname.equals("vnu")) {
                // Array positions follow the requested order, so "sts" fills capacity and "fty"
                // fills surface.
                String[] data = readFields(r, new String[] {"id", "name", "city", "addr", "sts", "fty"});
                if(data != null) {
                    info.venueId = data[0];
                    info.venueName = data[1];
                    info.city = data[2];
                    info.venueAddress = data[3];
                    info.capacity = data[4];
                    info.surface = data[5];
                }
            } else if(fieldname.equals("country")) {
                String[] data = readFields(r, new String[] {"id", "name"});
                if(data != null) {
                    info.countryId = data[0];
                    info.countryName = data[1];
                }
            } else if(fieldname.equals("rkg")) {
                // Ranking fields map in the same positional way: pts, coe, pos, pst become points,
                // coefficient, position and status.
                String[] data = readFields(r, new String[] {"pts", "coe", "pos", "pst"});
                if(data != null) {
                    info.rankPoints = data[0];
                    info.rankCoefficient = data[1];
                    info.rankPosition = data[2];
                    info.rankStatus = data[3];
                }
            } else {
                r.skipValue(); // skip fields that are not needed
            }
        }
        // Consume the "}" object end token
        r.endObject();

        return info;
    }

    private VenueInfo parseTeamStream(InputStream in) throws IOException {
        VenueInfo message = null;

        // Closing the reader in finally also closes the connection stream, even when parsing
        // throws.
        JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            message = parseTeam(reader);
        } finally {
            reader.close();
        }
        return message;
    }

    /**
     * Only urls[0] is read, and any exception that escapes fetchTeam becomes a null result.
     */
    protected VenueInfo loadTeam(String... urls) {
        Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + urls[0]);

        String url = urls[0];
        VenueInfo all;

        try {
            all = fetchTeam(url);
        } catch (Exception e) {
            e.printStackTrace();
            all = null;

        }

        return all;
    }

    private VenueInfo fetchTeam(String stringUrl) throws IOException {
        Log.d("TEST", "XmlAsyncTask::parsingJson " + stringUrl);
        VenueInfo result = null;

        HttpURLConnection urlConnection = null;
        try {
            // add the current time as a parameter to the URL
            if(!stringUrl.contains("?"))
                stringUrl += "?";
            else
                stringUrl += "&";
            // Adding a millisecond timestamp as parameter d makes every request URL distinct,
            // using "?" or "&" depending on whether a query is already present.
            stringUrl += "d=" + Calendar.getInstance().getTimeInMillis();

            // Create URL
            URL url = new URL(stringUrl);

            // The connection must be made within 10 seconds, and each read must return data within
            // 15 seconds.
            int timeout = 10000;
            int readtimeout = 15000;
            String useragent = "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)";

            // Create connection
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(timeout);
            urlConnection.setReadTimeout(readtimeout);
            urlConnection.setRequestProperty("User-Agent", useragent);

            InputStream in = urlConnection.getInputStream();
            result = parseTeamStream(in);

            Log.e("ASYNC", "xxx FINE");

        } catch (SocketTimeoutException e) {
            e.printStackTrace();

        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            // The disconnect runs after success or failure, and errors while disconnecting are
            // only printed.
            try {
                if (urlConnection != null)
                    // Disconnect the connection.
                    urlConnection.disconnect();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }


    /**
     * No null check is done here, so after a failed load showVenue receives null; exceptions from
     * it are logged, not rethrown.
     */
    protected void deliverTeam(VenueInfo result) {
        Log.d("ASYNC", "onPostExecute");

        if(isCancelled())
            return;

        if(listener != null) {
            try {
                // Checked again inside the try so that a task cancelled after the first check
                // never reaches showVenue.
                if(isCancelled())
                    return;

                listener.showVenue(result);
            } catch (Exception e) {
                Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + e.getMessage());
            }
        }
    }

    @Override
    protected VenueInfo doInBackground(String... params) {
        return loadTeam(params);
    }

    @Override
    protected void onPostExecute(VenueInfo result) {
        deliverTeam(result);
    }
}
