/*
 * Fetches group standings as a JSON object in the background, splits its teams array into
 * TeamGroup sections and passes the list to a StandingsFragment on the UI thread. doInBackground
 * calls download, which timestamps the URL and opens the connection as GoalsTask does, then
 * parseStream, parseGroups, parseGroupTeam and parseTeam read the body. Section names are built
 * with listener.getString during parsing, so the background work relies on the listener being
 * non-null even though onPostExecute checks for null.
 */
package app.fetch;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import com.belvito.R;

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
 * Downloads group standings and returns a raw list of TeamGroup, one per group, in server
 * order.
 */
public class GroupsTask extends AsyncTask<String, Integer, ArrayList> {
	private StandingsFragment listener;
	
	public GroupsTask(
			StandingsFragment listener,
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
	protected ArrayList doInBackground(String... params) {
		Log.d("DEBUG", "XmlAsyncTask::doInBackground: " +params[0]);
		String url = params[0];
		
		// Starts as an empty list but download replaces it: caught IO failures give null, while a
		// runtime exception thrown during download, such as from an unexpected JSON shape, leaves
		// the empty list.
		ArrayList res = new ArrayList();
		try {
			res = download(url);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		// The null check is needed because download can return null; when exactly one section came
		// back its name is cleared, e.g. rows all in Group A yield a single TeamGroup with an
		// empty name.
		if(res != null && res.size() == 1) {
			TeamGroup section = (TeamGroup) res.get(0);
			section.name = "";
		}
		
		return res;
	}
	
	@Override
    protected void onPostExecute(ArrayList result) {
        Log.d("ASYNC", "onPostExecute");
        
        if(isCancelled())
        	return;

        // Mostro il risultato all'utente
        if(listener != null) {
			try {
				if(isCancelled())
					return;
				
				// result may be null, empty or a list of TeamGroup; exceptions from showTeams are
				// only logged.
				listener.showTeams(result);
			} catch(Exception ex) {
				Log.e("TEST", "XmlAsyncTask:onPostExecute(): " +ex.getMessage());
			}
		}
    }

	private ArrayList download(String urlString)
	{		
		InputStream is = null;
		ArrayList res = null;
		HttpURLConnection urlConnection = null;
		
		try {
			
			if (urlString.contains("?"))
				urlString += "&d=";
			else
				urlString += "?d=";
			urlString += Calendar.getInstance().getTimeInMillis();
			
			Log.d("TEST", "XmlAsyncTask::parsingJson " +urlString);
			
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
	 * Expects a top-level object and reads only its teams key; rows are grouped by consecutive
	 * runs of equal grp, so the server must send them sorted: grp values A, A, B, A give three
	 * sections A, B, A.
	 */
	private ArrayList parseGroups(JsonReader reader) throws IOException {
		ArrayList res = new ArrayList();
		
		reader.beginObject();
	     while (reader.hasNext()) {
	       String name = reader.nextName();
	       if (name.equals("teams")) {
	    	   
	    	   TeamGroup section = null;
			   reader.beginArray();
			   String lastGroup = "";
			   while(reader.hasNext()) {
				   GroupTeamEntry e = parseGroupTeam(reader);
				   
				   if(section == null) {
					   lastGroup = e.group;
					   section = new TeamGroup();
					   // replace swaps every occurrence of Group for the text of R.string.girone;
					   // a row without grp leaves e.group null, and this call or the equals in the
					   // else branch then throws, ending the parse.
					   section.name = e.group.replace("Group", listener.getString(R.string.girone));
				   } else {
					   if(!e.group.equals(lastGroup)) {
						   lastGroup = e.group;
						   // A finished section is added only when the group changes, so the last
						   // open one needs the flush after the loop.
						   res.add(section);
						   section = new TeamGroup();
						   section.name = e.group.replace("Group", listener.getString(R.string.girone));
					   }
				   }
				   
				   section.teams.add(e);
			   }
			   reader.endArray();
			   // An empty teams array leaves section null and adds nothing.
			   if(section != null)
				   res.add(section);
	       } else
	         reader.skipValue();
	     }
	     reader.endObject();
		
		return res;
	}
	
	/**
	 * Fills name and id of the enclosing entry from the nested team object; the returned string is
	 * always empty, so the caller reads outer instead.
	 */
	private String parseTeam(JsonReader reader, GroupTeamEntry outer) throws IOException {
		String res = "";
		
		reader.beginObject();
	     while (reader.hasNext()) {
	       String name = reader.nextName();
	       if (name.equals("name")) {
	    	   outer.name = reader.nextString();
	       } else if (name.equals("id")) {
	    	   outer.id = reader.nextString();
	       } else
	         reader.skipValue();
	     }
	     reader.endObject();
		
		return res;
	}
	
	/**
	 * Maps each abbreviated key to a String field in any key order; the nested team object goes to
	 * parseTeam, which writes into the same entry, and absent keys keep their defaults.
	 */
	private GroupTeamEntry parseGroupTeam(JsonReader reader) throws IOException {
		GroupTeamEntry res = new GroupTeamEntry();
		
		reader.beginObject();
	     while (reader.hasNext()) {
	       String name = reader.nextName();
	       
	       if(name.equals("grp"))
	    	   res.group = reader.nextString();
	       else if(name.equals("pos"))
	    	   res.position = reader.nextString();
	       else if(name.equals("pts"))
	    	   res.points = reader.nextString();
	       else if(name.equals("ovrp"))
	    	   res.played = reader.nextString();
	       else if(name.equals("ovrw"))
	    	   res.won = reader.nextString();
	       else if(name.equals("ovrd"))
	    	   res.drawn = reader.nextString();
	       else if(name.equals("ovrl"))
	    	   res.lost = reader.nextString();
	       else if(name.equals("ovrgs"))
	    	   res.goalsFor = reader.nextString();
	       else if(name.equals("ovrga"))
	    	   res.goalsAgainst = reader.nextString();
	       else if(name.equals("res"))
	    	   res.status = reader.nextString();
	       else if(name.equals("gd"))
	    	   res.goalDiff = reader.nextString();
	       else if(name.equals("rfrm"))
	    	   res.form = reader.nextString();
	       else if(name.equals("homw"))
	    	   res.homeWon = reader.nextString();
	       else if(name.equals("homd"))
	    	   res.homeDrawn = reader.nextString();
	       else if(name.equals("homl"))
	    	   res.homeLost = reader.nextString();
	       else if(name.equals("homp"))
	    	   res.homePlayed = reader.nextString();
	       else if(name.equals("homgs"))
	    	   res.homeGoalsFor = reader.nextString();
	       else if(name.equals("homga"))
	    	   res.homeGoalsAgainst = reader.nextString();
	       else if(name.equals("awaw"))
	    	   res.awayWon = reader.nextString();
	       else if(name.equals("awad"))
	    	   res.awayDrawn = reader.nextString();
	       else if(name.equals("awal"))
	    	   res.awayLost = reader.nextString();
	       else if(name.equals("awap"))
	    	   res.awayPlayed = reader.nextString();
	       else if(name.equals("awags"))
	    	   res.awayGoalsFor = reader.nextString();
	       else if(name.equals("awaga"))
	    	   res.awayGoalsAgainst = reader.nextString();
	       else if(name.equals("team"))
	    	   parseTeam(reader, res);
	       else {
	    	   // Unknown keys are skipped whole, nested objects and arrays included, so the reader
	    	   // stays on the next key.
	    	   reader.skipValue();
	       }
	     }
	     reader.endObject();
		
		return res;
	}
	
	private ArrayList parseStream(InputStream in) throws IOException {		
		// Decodes as UTF-8 and closes the reader, and with it the response stream, in the finally
		// block even if parsing throws.
		JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));

		try {
			return parseGroups(reader);
		}  finally {
			reader.close();
		}
	}
}
