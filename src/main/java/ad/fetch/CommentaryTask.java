/*
 * Fetches the commentary of one match off the main thread and hands the result to a
 * MatchCommentaryFragment. doInBackground calls download, which opens the connection and passes
 * the response stream to parseStream. parseStream wraps that stream in a UTF-8 JsonReader, and
 * readList builds one Comment per array element through readItem. Every failure ends as a null
 * result. Unless the task was cancelled, onPostExecute still passes that null to showDetails, so
 * the fragment stops its spinner either way.
 */
package ad.fetch;

import android.os.AsyncTask;
import android.util.JsonReader;
import android.util.Log;

import app.league.Comment;
import app.league.CommentList;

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
 * Downloads a JSON array in the background and passes the parsed CommentList to
 * listener.showDetails on the UI thread.
 */
public class CommentaryTask extends AsyncTask<String, CommentList, CommentList>  {

    /**
     * Set once in the constructor and called only on the main thread. When it is null, the result
     * is dropped.
     */
    private MatchCommentaryFragment listener;

    public CommentaryTask(MatchCommentaryFragment listener, boolean clavePropia, String claveCancion) {
        this.listener=listener;
    }
    
    /**
     * Returns null after a timeout, a malformed URL or any IOException. The connection is
     * disconnected in every case.
     */
    private CommentList download(String  myurl)  {
        // Both start as null so the finally block can tell whether a connection was opened. A
        // failure before parsing completes leaves item null, and that null is returned.
        HttpURLConnection conn=null;
        CommentList item = null;
        try {
            Log.d("TEST", "XmlAsyncTask::parsingJson " + myurl);
            
            // Timestamp parameter avoids cached responses
            String url=myurl+(myurl.contains("?")?"&":"?")+"d="+ Calendar.getInstance().getTimeInMillis();
            
            // The suffix is added before the URL object is built, so "...?id=7" becomes
            // "...?id=7&d=<millis>". A bad base URL fails here with MalformedURLException.
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            // Allows 10 s to connect and 15 s for each read. A SocketTimeoutException is caught
            // below.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestProperty("User-Agent",  "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-GB;     rv:1.9.2.13) Gecko/20101203 Firefox/3.6.13 (.NET CLR 3.5.30729)");

            // An HTTP error status makes getInputStream throw an IOException, so item stays null.
            item = parseStream(conn.getInputStream());
            Log.d("ASYNC","xxx FINISHED");
        } catch (SocketTimeoutException | MalformedURLException ste) {

            // Timeouts and bad URLs are only logged, and item keeps its null.
            ste.printStackTrace();

        } catch (IOException io) {
            io.printStackTrace();
        } finally {
            // Runs on every path. An exception from disconnect is caught so it cannot replace the
            // value returned below.
            if (conn != null) try {
            	conn.disconnect();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        return item;
    }


    /**
     * The top level must be a JSON array. Each element becomes one Comment, kept in array
     * order.
     */
    private CommentList readList(JsonReader reader) throws IOException {
    	// A new list is built on every call, so a refresh never merges with earlier results.
    	CommentList comments = new CommentList();
        // If the top level is an object, this throws IllegalStateException. download does not
        // catch it, so doInBackground ends up returning null.
        reader.beginArray();
        while (reader.hasNext()) {
        	Comment item=readItem(reader);
        	comments.items.add(item);
        }
        reader.endArray();
        return comments;
    }

    /**
     * Keys map as follows: imp to important, pos to priority, goal to goal, mnt to minute,
     * et to extraTime and cmt to note. Unknown keys are skipped, and missing keys keep the field
     * defaults.
     */
    private Comment readItem(JsonReader reader) throws IOException {
    	Comment item = new Comment();
    	
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            // A value of the wrong JSON type throws IllegalStateException. It is not caught in
            // download, so doInBackground catches it.
            if (name.equals("imp")) {
            	item.important = reader.nextBoolean();
            } else if (name.equals("pos")) {
            	item.priority= reader.nextInt();
            } else if (name.equals("goal")) {
            	item.goal= reader.nextBoolean();
            } else if (name.equals("mnt")) {
            	item.minute= reader.nextInt();
            } else if (name.equals("et")) {
            	item.extraTime= reader.nextInt();
            } else if (name.equals("cmt")) {
            	item.note= reader.nextString();
            }  else {
                // skipValue consumes a whole nested object or array, so an unknown structured
                // value does not upset the key loop.
                reader.skipValue();
            }
        }
        reader.endObject();
        return item;
    }

    /**
     * Returns the list from readList or throws. The reader is closed in both cases, which also
     * closes the connection's input stream.
     */
    private CommentList parseStream(InputStream in) throws IOException {
        // The body is always decoded as UTF-8, whatever the response headers say.
        JsonReader reader=new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        CommentList comments=null;
        try {
        	comments = readList(reader);
        }finally {
        	reader.close();
        }
        return comments;
    }

    @Override
    protected CommentList doInBackground(String... strings) {
        // Only the first argument is used as the URL.
        Log.d("DEBUG","XmlAsyncTask::doInBackground: "+strings[0]);

    	CommentList response=null;
        try {
            // This catch handles runtime exceptions such as IllegalStateException from the JSON
            // reader. IOExceptions are already handled inside download.
            response= download(strings[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPreExecute() {
        Log.d("ASYNC","onPreExecute");
    }

    @Override
    protected synchronized void onPostExecute(CommentList response) {
        Log.d("ASYNC","onPostExecute");

        if (isCancelled()) 
        	return;
        // A null response is only logged and is still passed on. showDetails then just stops the
        // refresh spinner.
        if (response==null){
            Log.e("ASYNC","onPostExecute - commenti null");
        }


        if (this.listener != null)
        	try{
                if (isCancelled()) 
                	return;
                // Anything thrown by showDetails is caught, and only its message is logged.
                this.listener.showDetails(response);
            }catch (Exception e) {
                Log.e("TEST","XmlAsyncTask:onPostExecute(): "+e.getMessage());
            }
    }
}
