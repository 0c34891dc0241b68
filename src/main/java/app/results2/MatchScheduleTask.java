/*
 * Works as a raw AsyncTask. doInBackground passes the URL to loadMatches, which calls fetchJson to
 * open the connection and parseStream to read the body as UTF-8 JSON. parseDocument walks the
 * top-level object: the teams array becomes a SparseArray of TeamEntry keyed by numeric id, and
 * that map goes to parseResults, which builds each MatchInfo through parseMatch and filters them.
 * onPostExecute casts the list back, and deliverResults passes it to the CalendarReminder.
 */
package app.results2;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;
import android.util.SparseArray;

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

/**
 * Fetches a JSON schedule in the background and hands upcoming matches of one team to the callback
 * on the main thread. teamId is compared with the ids of both teams.
 */
public class MatchScheduleTask extends AsyncTask {
	private final CalendarReminder callback;
	private final String teamId;

	public MatchScheduleTask(CalendarReminder callback, String teamId) {
		this.callback = callback;
		this.teamId = teamId;
	}

	/**
	 * Unknown keys are skipped. A team whose id is missing (left at -1) or zero is not stored.
	 */
	private void parseTeam(JsonReader reader, SparseArray out) throws IOException {
		reader.beginObject();
		int id = -1;
		String sName = "";
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("id")) {
				id = reader.nextInt();
			} else if (name.equals("name")) {
				sName = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		if (id > 0) {
			out.put(id, new TeamEntry(String.valueOf(id), sName));
		}
	}

	/**
	 * Reads stdt, sts, sttm, htid and atid in any order. Each team id is resolved through
	 * scrapedTeams, which must already hold it.
	 */
	private MatchInfo parseMatch(JsonReader reader, SparseArray scrapedTeams) throws IOException {
		MatchInfo m = new MatchInfo();
		reader.beginObject();
		String status = "";
		String date = "";
		String time = "";
		String homeTeamName = "";
		String awayTeamName = "";
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("stdt")) {
				date = reader.nextString();
			} else if (name.equals("sts")) {
				status = reader.nextString();
			} else if (name.equals("sttm")) {
				time = reader.nextString();
			} else if (name.equals("htid")) {
				int id = reader.nextInt();
				TeamEntry t = (TeamEntry) scrapedTeams.get(id);
				// Ids were stored as String.valueOf(int), so teamId must hold the plain decimal
				// id, e.g. "42".
				if (t.id.equals(teamId)) {
					m.involvesPreferredTeam = true;
				}
				homeTeamName = t.name;
			} else if (name.equals("atid")) {
				int id = reader.nextInt();
				TeamEntry t = (TeamEntry) scrapedTeams.get(id);
				if (t.id.equals(teamId)) {
					m.involvesPreferredTeam = true;
				}
				awayTeamName = t.name;
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		String timeStr;
		// Only a status of exactly TBA replaces the time: stdt "X" with sts "TBA" is parsed as "X
		// 13:00:00". Any other status keeps sttm, even if it is empty.
		if (status == null || !status.equals("TBA")) {
			timeStr = time;
		} else {
			timeStr = "13:00:00";
		}
		m.date = DateFormats.parseDateTime(date + " " + timeStr);
		// Home name "A" and away name "B" give "A-B".
		m.matchup = homeTeamName + "-" + awayTeamName;
		return m;
	}

	/**
	 * Maps each int id to its TeamEntry; if an id repeats, the later entry replaces the earlier
	 * one.
	 */
	private SparseArray parseTeams(JsonReader reader) throws IOException {
		SparseArray parsedTeams = new SparseArray();
		reader.beginArray();
		while (reader.hasNext()) {
			parseTeam(reader, parsedTeams);
		}
		reader.endArray();
		return parsedTeams;
	}

	/**
	 * Returns null when opening, reading or parsing throws an IOException, timeouts and malformed
	 * URLs included. The connection is disconnected in every case.
	 */
	private ArrayList fetchJson(String urlString) {
		Log.d("TEST", "AsyncTaskPartiteSquadraPreferita::parsingJson " + urlString);
		HttpURLConnection urlConnection = null;
		ArrayList parsedMatches = null;
		try {
			// appends the current time as the d parameter
			String str = urlString.contains("?") ? urlString + "&d=" : urlString + "?d=";
			// A URL without "?" gets "?d=" plus the epoch milliseconds; one that already has a
			// query gets "&d=".
			urlConnection = (HttpURLConnection) new URL(str + Calendar.getInstance().getTimeInMillis()).openConnection();
			// Connecting gives up after 10 s and each read after 15 s, throwing
			// SocketTimeoutException.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(15000);
			urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
			parsedMatches = parseStream(urlConnection.getInputStream());
			Log.d("ASYNC", "FINE");
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		} finally {
			try {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			} catch (Exception e4) {
				e4.printStackTrace();
			}
		}
		return parsedMatches;
	}

	/**
	 * Closing the JsonReader in finally also closes the wrapped stream when parsing fails.
	 */
	private ArrayList parseStream(InputStream inputStream) throws IOException {
		JsonReader reader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
		try {
			return parseDocument(reader);
		} finally {
			reader.close();
		}
	}

	/**
	 * Keeps a match only if it has a non-empty matchup, a parsed date and involves teamId, and
	 * that date is not before the moment it is checked. A match of teamId that began one hour ago
	 * is dropped; one starting at this instant is kept.
	 */
	private ArrayList parseResults(JsonReader reader, SparseArray scrapedTeams) throws IOException {
		ArrayList upcomingMatches = new ArrayList();
		reader.beginArray();
		while (reader.hasNext()) {
			MatchInfo match = parseMatch(reader, scrapedTeams);
			if (match.matchup != null && !match.matchup.isEmpty() && match.date != null && match.involvesPreferredTeam && !match.date.before(Calendar.getInstance().getTime())) {
				upcomingMatches.add(match);
			}
		}
		reader.endArray();
		return upcomingMatches;
	}

	/**
	 * The teams key has to come before results, because parseResults looks up ids in the map that
	 * teams fills. If results is absent, this returns null.
	 */
	private ArrayList parseDocument(JsonReader reader) throws IOException {
		SparseArray storedTeams = null;
		ArrayList upcomingMatches = null;
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("teams")) {
				storedTeams = parseTeams(reader);
			} else if (name.equals("results")) {
				upcomingMatches = parseResults(reader, storedTeams);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();
		return upcomingMatches;
	}

	/**
	 * Only the first query is used. An empty string returns an empty list without any network
	 * call. A null from fetchJson, or an exception such as a JSON structure error, also ends as an
	 * empty list.
	 */
	protected ArrayList loadMatches(String... queries) {
		Log.d("DEBUG", "XmlAsyncTask::doInBackground: " + queries[0]);
		String query = queries[0];
		ArrayList<MatchInfo> listaPartite = new ArrayList<>();
		if (query.isEmpty()) {
			return listaPartite;
		}
		try {
			listaPartite = fetchJson(query);
		} catch (Exception e) {
            e.printStackTrace();
            Log.e("ASYNC", "doInBackground: " + e.getMessage());
		}
		if (listaPartite == null) {
			listaPartite = new ArrayList<>();
		}
		return listaPartite;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The raw execute(Object...) hands over an Object[], so the URL is taken from it, not the array cast.
		return loadMatches((String) params[0]);
	}

	/**
	 * Cancellation is checked on entry and again just before the callback. A null list is logged
	 * and ignored, a null callback does nothing, and an exception from insertReminders is logged,
	 * not thrown.
	 */
	protected void deliverResults(ArrayList result) {
		Log.d("ASYNC", "onPostExecute");
		if (isCancelled()) {
			return;
		}
		if (result == null) {
            Log.e("ASYNC", "onPostExecute - listaPartite null");
			return;
		}
		if (this.callback != null) {
			try {
				Calendar informationCalendar = Calendar.getInstance();
				informationCalendar.set(Calendar.HOUR_OF_DAY, 0);
				informationCalendar.set(Calendar.MINUTE, 0);
				informationCalendar.set(Calendar.SECOND, 0);
				informationCalendar.set(Calendar.MILLISECOND, 0);
				informationCalendar.getTime();
				if (isCancelled()) {
					return;
				}
				this.callback.insertReminders(result);
			} catch (Exception e) {
				Log.e("TEST", "XmlAsyncTask:onPostExecute(): " + e.getMessage());
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResults((ArrayList) result);
	}

	@Override
	protected void onPreExecute() {
		Log.d("ASYNC", "onPreExecute");
	}

	/**
	 * Id stored as the decimal String of the JSON int, with the name left empty if absent.
	 */
	static class TeamEntry {
		public String id;
		public String name;

		public TeamEntry(String id, String name) {
			this.id = id;
			this.name = name;
		}
	}
}
