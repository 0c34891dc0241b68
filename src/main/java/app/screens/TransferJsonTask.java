/*
 * Downloads a transfer list as JSON on a background thread and hands the parsed RosterData to a
 * RosterFragment on the UI thread. doInBackground calls fetchJson, which adds a timestamp query
 * parameter, opens an HTTP connection with fixed timeouts and streams the body through readStream
 * into parseTransfers. parseTransfers fills the incoming list from the "tin" array and the
 * outgoing list from the "tout" array, tagging each entry with a kind code. Any exception along
 * the way yields null, which onPostExecute still passes to setTransfers unless the task was
 * cancelled.
 */
package app.screens;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import app.util.DateFormats;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

public class TransferJsonTask extends AsyncTask<String, Integer, RosterData> {
	private static final String TAG = "DEBUG";
	/**
	 * Receives the result in onPostExecute; when null, the result is dropped.
	 */
	private RosterFragment listener;

	public TransferJsonTask(RosterFragment listener, boolean bSampleUrl, String sSquadraId) {
		this.listener = listener;
	}

	@Override
	protected RosterData doInBackground(String... params) {
		// execute must be given at least one string, the URL; any extra ones are ignored.
		Log.d(TAG, "XmlAsyncTask::doInBackground: "+params[0]);
		RosterData list = null;
		String sUrl = params[0];
		// Exceptions not caught inside fetchJson land here and become a null result, such as the
		// IllegalStateException JsonReader throws on an unexpected token type.
		try {
			return fetchJson(sUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onPreExecute() {
		Log.d("ASYNC","onPreExecute" );
	}

	@Override
	protected void onPostExecute(RosterData listaDettagli) {
		Log.d("ASYNC","onPostExecute" );
		// Checked so that a task cancelled during the download never reaches the listener.
		if (this.isCancelled())
			return;
		if (listener != null) {
			try {
				if (this.isCancelled())
					return;
				// listaDettagli is null when the download or parse failed, so setTransfers must
				// handle null; its exceptions are logged, not rethrown.
				listener.setTransfers(listaDettagli);
			} catch (Exception e) {
				Log.e("TEST", "XmlAsyncTask:onPostExecute(): "+e.getMessage());
			}
		}
	}

	/**
	 * Returns null on a timeout, a bad URL or any IOException, including JSON syntax errors, since
	 * each is only printed. Once a connection was opened, it is disconnected in every case.
	 */
	private RosterData fetchJson(String urlString)
	{
		Log.d("TEST", "XmlAsyncTask::parsingJson "+urlString);
		HttpURLConnection conn = null;
		RosterData result = null;
		try {
			// aggiunge un timestamp all'url per fare in modo che siano tutti
			// diversi e non venga usato la cache
			if (urlString.contains("?"))
				urlString += "&d=";
			else
				urlString += "?d=";
			// For example, .../t.json becomes .../t.json?d=123 and .../t?id=7 becomes
			// .../t?id=7&d=123, where 123 stands for the current epoch milliseconds; choosing "&"
			// keeps an existing query valid.
			urlString+=Calendar.getInstance().getTimeInMillis();
			URL url = new URL(urlString);

			conn = (HttpURLConnection) url.openConnection();

			// Starts the query
			conn.setConnectTimeout(10000);
			// Connecting may take up to 10 s and each read up to 15 s; going past either raises
			// the SocketTimeoutException caught below.
			conn.setReadTimeout(15000);

			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
			// HttpURLConnection throws an IOException here for HTTP error statuses, so a 404 or
			// 500 response also ends in a null result.
			InputStream stream = conn.getInputStream();
			result = readStream(stream);
			Log.e("ASYNC","xxx FINE" );
		} catch(SocketTimeoutException ex){
			ex.printStackTrace();
		} catch(MalformedURLException ex){
			ex.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the connection when done.
			if (conn != null) {
				try {
					conn.disconnect();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return (result);
	}

	/**
	 * Decodes the body as UTF-8. Closing the JsonReader also closes the underlying reader and
	 * stream, whether parsing succeeds or throws.
	 */
	private RosterData readStream(InputStream in) throws IOException {
		JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		try {
			return parseTransfers(reader);
		} finally {
			reader.close();
		}
	}

	/**
	 * Expects a top-level object; either array may be absent, and then nothing is added to that
	 * list. Both arrays read the same fields except the other team, which is "ftid"/"ftname" for
	 * incoming and "ttid"/"ttname" for outgoing. Known fields go through nextString, which accepts
	 * numbers as their string form but throws on a JSON null, ending in a null result.
	 */
	private RosterData parseTransfers(JsonReader reader) throws IOException {
		RosterData transferData = new RosterData();
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals("tin")) {
				reader.beginArray();
				while (reader.hasNext()) {
					reader.beginObject();
					TransferEntry td = new TransferEntry();
					while (reader.hasNext()) {
						name = reader.nextName();
						if (name.equals("pid")) {
							td.playerId = reader.nextString();
						} else if (name.equals("pcn")) {
							td.playerName = reader.nextString();
						} else if (name.equals("ppos")) {
							td.playerPosition = reader.nextString();
						} else if (name.equals("tid")) {
							td.teamId = reader.nextString();
						} else if (name.equals("ftid")) {
							td.otherTeamId = reader.nextString();
						} else if (name.equals("ftname")) {
							td.otherTeamName = reader.nextString();
						} else if (name.equals("sid")) {
							td.seasonId = reader.nextString();
						} else if (name.equals("trs")) {
							td.transferType = reader.nextString();
						} else if (name.equals("dt")) {
							td.date = DateFormats.parseToDisplayDate(reader.nextString());
						} else if (name.equals("am")) {
							td.amount = reader.nextString();
						} else {
							// skipValue consumes the whole value, nested objects or arrays
							// included, so unknown fields don't unbalance the begin/end calls.
							reader.skipValue();
						}
					}
					reader.endObject();
					// The kind follows the list and the keyword: 1 arriving, 2 on loan; "tout" gives 3 or 4.
					td.kind = "LOAN".equalsIgnoreCase(td.transferType) ? "2" : "1";
					transferData.incoming.add(td);
				}
				reader.endArray();
			}
			else if (name.equals("tout")) {
				reader.beginArray();
				while (reader.hasNext()) {
					reader.beginObject();
					TransferEntry td = new TransferEntry();
					while (reader.hasNext()) {
						name = reader.nextName();
						if (name.equals("pid")) {
							td.playerId = reader.nextString();
						} else if (name.equals("pcn")) {
							td.playerName = reader.nextString();
						} else if (name.equals("ppos")) {
							td.playerPosition = reader.nextString();
						} else if (name.equals("tid")) {
							td.teamId = reader.nextString();
						} else if (name.equals("ttid")) {
							td.otherTeamId = reader.nextString();
						} else if (name.equals("ttname")) {
							td.otherTeamName = reader.nextString();
						} else if (name.equals("sid")) {
							td.seasonId = reader.nextString();
						} else if (name.equals("trs")) {
							td.transferType = reader.nextString();
						} else if (name.equals("dt")) {
							td.date = DateFormats.parseToDisplayDate(reader.nextString());
						} else if (name.equals("am")) {
							td.amount = reader.nextString();
						} else {
							reader.skipValue();
						}
					}
					reader.endObject();
					// equalsIgnoreCase is called on the literal, so a missing or null transfer
					// type gives 3 instead of throwing; "loan" in any letter case gives 4.
					td.kind = "LOAN".equalsIgnoreCase(td.transferType) ? "4" : "3";
					transferData.outgoing.add(td);
				}
				reader.endArray();
			}
			else {
				// Top-level keys other than the two arrays are skipped whole.
				reader.skipValue();
			}
		}
		reader.endObject();
		return transferData;
	}
}
