/*
 * Fetches a JSON array of scorer rows in the background and hands the parsed PlayerList to a
 * TopScorersFragment on the UI thread. doInBackground calls download, which makes the URL unique,
 * opens an HttpURLConnection and feeds the body through parseStream, parseGoals and parseGoal in
 * turn. Failures caught inside download, and any other exception reaching doInBackground, both end
 * as a null result that onPostExecute still passes on unless the task was cancelled.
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
import java.util.Calendar;

/**
 * Downloads a JSON array of goal entries and passes the parsed PlayerList to the listener. The
 * result is null when the download, the connection or the parsing fails.
 */
public class GoalsTask extends AsyncTask<String, Integer, PlayerList> {
	private TopScorersFragment listener;
	
	public GoalsTask(
			TopScorersFragment listener,
			boolean indeterminate,
			String noLinkString)
	{
		super();
		this.listener = listener;
	}

	@Override
    protected void onPreExecute() {
        Log.d("ASYNC", "onPreExecute");
    }

	@Override
	protected PlayerList doInBackground(String... params) {
		// Only the first execute() argument is used, and it is read outside the try, so calling
		// execute() with no URL throws here instead of producing null.
		Log.d("DEBUG", "XmlAsyncTask::doInBackground: " +params[0]);
		String url = params[0];
		
		PlayerList res = null;
		try {
			res = download(url);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return res;
	}
	
	@Override
    protected void onPostExecute(PlayerList result) {
        Log.d("ASYNC", "onPostExecute");
        
        if(isCancelled())
        	return;

        // Mostro il risultato all'utente
        if(listener != null) {
			try {
				if(isCancelled())
					return;
				
				// result may be null; an exception thrown by showPlayers is logged and swallowed.
				listener.showPlayers(result);
			} catch(Exception ex) {
				Log.e("TEST", "XmlAsyncTask:onPostExecute(): " +ex.getMessage());
			}
		}
    }

	private PlayerList download(String urlString)
	{		
		InputStream is = null;
		PlayerList res = null;
		HttpURLConnection urlConnection = null;
		
		try {			
			Log.d("TEST", "XmlAsyncTask::parsingJson " +urlString);
			
			// Appends a d parameter holding the current time in milliseconds, using & when a query
			// already exists, so goals.json?x=1 becomes goals.json?x=1&d=<millis> and every
			// request has a distinct URL.
			if(urlString.contains("?"))
				urlString += "&d=";
			else
				urlString += "?d=";
			urlString += Calendar.getInstance().getTimeInMillis();
			
			URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			
			// Starts the query
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(15000);
			urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");
			
			is = urlConnection.getInputStream();
			
			// Gestione download completato
			res = parseStream(is);
			
			Log.e("ASYNC", "xxx FINE");
		}
		
		catch (SocketTimeoutException ste) {
			// SocketTimeoutException and MalformedURLException are subclasses of IOException, so
			// these handlers must stay ahead of the IOException one; each only prints the trace.
			ste.printStackTrace();
		}
		
		catch (MalformedURLException mue) {
			mue.printStackTrace();
		}
		
		catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			// Chiusura connessione
			if (urlConnection != null) {
				try {
					urlConnection.disconnect();	
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}				
		}

		return res;
	}
	
	/**
	 * The body must be a top-level array; an empty array yields an empty PlayerList, and any other
	 * value makes beginArray throw, so the task result becomes null.
	 */
	private PlayerList parseGoals(JsonReader reader) throws IOException {
		PlayerList res = new PlayerList();
		
		reader.beginArray();
		while(reader.hasNext()) {
			ScorerEntry entry = parseGoal(reader);
			res.players.add(entry);
		}
		reader.endArray();
		
		return res;
	}
	
	/**
	 * Each object becomes one ScorerEntry; missing keys leave the field at its default, a repeated
	 * key keeps the last value, and a JSON null on a known key makes nextString throw.
	 */
	private ScorerEntry parseGoal(JsonReader reader) throws IOException {
		ScorerEntry res = new ScorerEntry();
		
		reader.beginObject();
	     while (reader.hasNext()) {
	       String name = reader.nextName();
	       
	       if(name.equals("goals"))
	    	   res.goals = reader.nextString();
	       else if(name.equals("pid"))
	    	   res.id = reader.nextString();
	       else if(name.equals("pgoals"))
	    	   res.penaltyGoals = reader.nextString();
	       else if(name.equals("pna"))
	    	   res.name = reader.nextString();
	       else if(name.equals("tid"))
	    	   res.teamId = reader.nextString();
	       else if(name.equals("tna"))
	    	   res.nickname = reader.nextString();
	       else if(name.equals("rkg"))
	    	   res.rank = reader.nextString();
	       else {
	    	   reader.skipValue();
	       }
	     }
	     reader.endObject();
		
		return res;
	}
	
	private PlayerList parseStream(InputStream in) throws IOException {		
		// Decodes as UTF-8 regardless of any charset the server declares.
		JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));

		try {
			return parseGoals(reader);
		}  finally {
			reader.close();
		}
	}
}
