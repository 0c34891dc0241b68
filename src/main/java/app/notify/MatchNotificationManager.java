package app.notify;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.belvito.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import app.league.League;
import app.league.LeagueRepository;

import api.PushSettingsFragment;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public abstract class MatchNotificationManager {

    // mappa campionato (stringa id) - squadre preferite (set stringhe id)
    public static HashMap pushTopics = new HashMap();
    // mappa id partita (stringa id) - campionato e data partita (oggetto Data)
    private static Hashtable scheduledMatches = null;


    /**
     * scheduledMatches must be loaded first; if it is null, put() throws and the catch shows the
     * error toast.
     */
    public synchronized static void addMatch(Context context, String matchId, String leagueName, Date startDate)
    {
        try {

            NamedTimestamp nt = new NamedTimestamp(leagueName, startDate);

            // aggiorna mappa id partita - 'oggetto' timestamped
            scheduledMatches.put(matchId, nt);
            saveMatches(context);

            // When the league already has followed teams, its topic is assumed to be subscribed
            // already, so only the team-less case subscribes here.
            Set teams = (Set) pushTopics.get(leagueName);

            // se nessuna squadra seguita allora registra la notifica
            if ((teams == null || teams.isEmpty())) {
                FirebaseMessaging.getInstance().subscribeToTopic(leagueName);
                Log.d("TEST", "Push ON : " + leagueName);
            }


        }
        catch(Exception e){
            Log.e("GestoreNotifiche", "aggiungiPartita(): " + e.getMessage());
            FirebaseCrashlytics.getInstance().log("aggiungiPartita(): " + e.getMessage());
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    }


    public synchronized static void loadMatches(Context context) {
        Log.d("DEBUG", "GestoreNotificaPartita::caricaListaNotifichePartite");

        // pulisce la mappa in memoria
        if (scheduledMatches != null) scheduledMatches.clear();

        boolean isCleanRequired = false;
        FileInputStream fin = null;
        ObjectInputStream ois = null;
        Object lettoDaFile = null;

        try {
            fin = context.openFileInput("FILE_LISTA_NOTIFICHE_PARTITE");
            ois = new ObjectInputStream(fin);

            // lettura dati da file
            try {
                lettoDaFile = ois.readObject(); // non sono sicuro che questo oggetto sia del tipo previsto

                if (lettoDaFile != null) // se è diverso da zero allora è stato letto qualcosa
                {
                    // se oggetto letto da file di tipo ListaNotifichePartitePerLetturaScritturaFile allora va bene così
                    if (lettoDaFile instanceof MatchRecord) {
                        scheduledMatches = ((MatchRecord) lettoDaFile).matches;
                    } else { // oggetto letto di tipo diverso oppure di tipo mappa (quindi siamo dopo un aggiornamento) e va trasformato del tipo corretto

                        FirebaseCrashlytics.getInstance().recordException(new Exception("caricaListaNotifichePartite(): oggetto letto non di tipo ListaNotifichePartitePerLetturaScritturaFile"));

                        // A bare Hashtable is accepted as the matches map and rewritten in the
                        // wrapped format, which replaces the old file; the finally block still
                        // runs after this return.
                        scheduledMatches = (Hashtable) lettoDaFile;

                        // salva nel formato corretto
                        saveMatches(context);
                        return;
                    }
                }

            } catch (Exception e) {

                // Any read or cast failure marks the file for deletion, and the map is left empty.
                isCleanRequired = true;

                FirebaseCrashlytics.getInstance().recordException(e);

                if (scheduledMatches != null) scheduledMatches.clear();

            }
        } catch (FileNotFoundException notFoundEx) {
            // No file yet is a normal first run, so nothing is recorded and nothing is deleted.
            if (scheduledMatches != null) scheduledMatches.clear();

        } catch (Exception e) {

            FirebaseCrashlytics.getInstance().recordException(e);
            if (scheduledMatches != null) scheduledMatches.clear();

        } finally {
            // chiusura file
            try {
                if (ois != null) ois.close();
                if (fin != null) fin.close();

                // ripulitura file (dopo un errore di lettura)
                if (isCleanRequired) context.deleteFile("FILE_LISTA_NOTIFICHE_PARTITE");

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // se la mappa è NULL, allora crea una mappa in memoria
        if (scheduledMatches == null) {
            Log.e("DEBUG", "s_hashPushPartite NULL");

            scheduledMatches = new Hashtable();
        }

    }


    public synchronized static void removeOldMatches(Context context)
    {
        Log.d("DEBUG", "GestoreNotifiche::eliminaNotifichePartiteVecchie");

        try {
            if (scheduledMatches == null)
                return;

            // Cutoff is now minus one day: a match that started 25 hours ago is removed, one that
            // started 23 hours ago is kept.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -1);
            Date dataYesterday = c.getTime();

            Set<Map.Entry<String, NamedTimestamp>> set = scheduledMatches.entrySet();
            Iterator<Map.Entry<String, NamedTimestamp>> it = set.iterator();
            while(it.hasNext()) {
                Map.Entry<String, NamedTimestamp> me = it.next();

                NamedTimestamp match = me.getValue();
                // Removing through the iterator is required; removing from the map inside this
                // loop would fail the iteration.
                if (match.timestamp.before(dataYesterday)) it.remove();
            }

            // Topic subscriptions are not recalculated here, only the file is rewritten.
            saveMatches(context);

        }
        catch(Exception e){
            FirebaseCrashlytics.getInstance().log("GestoreNotifiche::eliminaNotifichePartiteVecchie: fallita eliminazione vecchie partite");
        }

    }


    /**
     * Reads the file into a separate map and never touches scheduledMatches; an unreadable or
     * missing file gives an empty map, never null.
     */
    private synchronized static Hashtable readMatchesFromFile(Context context)
    {
        Log.d("DEBUG", "GestoreNotificaPartita::caricaListaNotifichePartite");

        Hashtable res = new Hashtable();

        FileInputStream fin = null;
        ObjectInputStream ois = null;

        try {
            fin = context.openFileInput("FILE_LISTA_NOTIFICHE_PARTITE");

            ois = new ObjectInputStream(fin);
            Object lettoDaFile = ois.readObject(); // non sono sicuro che questo oggetto sia del tipo previsto

            if (lettoDaFile != null) // se è diverso da zero allora è stato letto qualcosa
            {
                // se oggetto letto da file di tipo ListaNotifichePartitePerLetturaScritturaFile allora va bene così
                if (lettoDaFile instanceof MatchRecord) {
                    res = ((MatchRecord) lettoDaFile).matches;
                } else { // oggetto letto di tipo diverso oppure di tipo mappa (quindi siamo dopo un aggiornamento) e va trasformato del tipo corretto

                    FirebaseCrashlytics.getInstance().recordException(new Exception("getListaNotifichePartiteDopoAggiornamentoToken(): oggetto letto non di tipo ListaNotifichePartitePerLetturaScritturaFile"));

                    res = (Hashtable) lettoDaFile;

                }
            }
        }
        catch(FileNotFoundException e){
            // ignora sostanzialmente e lascia creare la struttura con un nuovo oggetto
            res.clear();
        }
        catch(Exception ex){
            FirebaseCrashlytics.getInstance().log("GestoreNotifiche: getListaNotifichePartiteDopoAggiornamentoToken(): " + ex.getMessage());
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();

            // ignora sostanzialmente e lascia creare la struttura con un nuovo oggetto
            res.clear();
        }
        finally {
            // chiusura file
            try {
                if (ois != null) ois.close();
                if (fin != null) fin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // se la mappa è NULL, allora crea una mappa in memoria
        if (res == null) {
            Log.e("DEBUG", "s_hashPushPartite NULL");

            res = new Hashtable();
        }

        return res;
    }

    /**
     * Only championships that have a stored preference key, even an empty set, are passed on; a
     * league with saved matches but no key is not resubscribed.
     */
    public static void restoreSubscriptions(Context context)
    {
        String[] championships = context.getResources().getStringArray(R.array.championships);

        if (championships.length > 0)
        {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            HashMap championshipsHashMap = new HashMap();
            for (String champ : championships)
            {
                String key = PushSettingsFragment.CHAMPIONSHIP_KEY_PREFIX + champ;
                Set favoriteTeams = pref.getStringSet(key, null);
                if (favoriteTeams != null) {
                    championshipsHashMap.put(champ, favoriteTeams);
                }
            }

            subscribeTopics(context, championshipsHashMap);
        }
    }


    // un campionato è cercato sia nelle partite future sia nelle squadre preferite
    public synchronized static void syncPushSubscriptions(SharedPreferences pref)
    {

        for (League league : (List<League>) LeagueRepository.leagues)
        {
            // Live leagues are skipped entirely: neither their pushTopics entry nor their
            // subscription is changed.
            if (league.live) {
                continue;
            }

            Set teams = pref.getStringSet(PushSettingsFragment.CHAMPIONSHIP_KEY_PREFIX + league.id, null);
            // pushTopics keeps only non-empty team sets; other code still handles both null and
            // empty.
            if (teams != null && !teams.isEmpty()) {
                pushTopics.put(league.id, teams);
            } else {
                pushTopics.remove(league.id);
            }

            if (teams == null || teams.isEmpty()) {
                // controlla nei campionati seleionati dalle partite future
                if (scheduledMatches == null || !scheduledMatches.contains(new NamedTimestamp(league.id, null))) {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(league.id);
                    Log.d("TEST", "Push OFF: " + league.leagueName + " - id=" + league.id);
                    continue;
                }
            }

            FirebaseMessaging.getInstance().subscribeToTopic(league.id);
            Log.d("TEST", "Push ON : " + league.leagueName + " - id=" + league.id);
        }
    }


    public synchronized static void addFavoriteTeam(SharedPreferences pref, String championship, String tid)
    {
        // The set returned by getStringSet must not be modified, so a copy is edited and written
        // back.
        Set oldSelectedTeams = new HashSet(pref.getStringSet(PushSettingsFragment.CHAMPIONSHIP_KEY_PREFIX + championship, new HashSet()));
        // Adding a team that is already followed changes nothing and makes no subscribe call.
        if (oldSelectedTeams.contains(tid)) { // potrebbe succedere quando l'utente riprova ad impostare la preferita
            return;
        }

        oldSelectedTeams.add(tid);

        // aggiorna settings
        pref.edit().putStringSet(PushSettingsFragment.CHAMPIONSHIP_KEY_PREFIX + championship, oldSelectedTeams).apply();

        // aggiorna mappa di push
        pushTopics.put(championship, oldSelectedTeams);
        FirebaseMessaging.getInstance().subscribeToTopic(championship);
        Log.d("TEST", "Push ON (da impostazione squadra preferita): id campionato = " + championship + " - id squadra = " + tid);
    }


    // registra i campionati con squadre seguite o con partite future salvate
    private synchronized static void subscribeTopics(Context context, HashMap championshipHashMap)
    {
        // controlla anche tra le partite future, in caso le preferenze sono vuote
        Hashtable scheduledMatchesTemp = readMatchesFromFile(context);

        for (Object o : championshipHashMap.entrySet())
        {
            Map.Entry current = (Map.Entry) o;

            Set teams = (Set) current.getValue();
            // Subscribes when the league has followed teams or at least one saved match in the
            // file.
            if (teams != null && !teams.isEmpty()) { // ok registra
                FirebaseMessaging.getInstance().subscribeToTopic((String) current.getKey());
                Log.d("TEST", "Push ON : " + current.getKey());

            } else if (scheduledMatchesTemp != null && scheduledMatchesTemp.contains(new NamedTimestamp((String) current.getKey(),null))) { // ok registra
                FirebaseMessaging.getInstance().subscribeToTopic((String) current.getKey());
                Log.d("TEST", "Push ON : " + current.getKey());
            }
        }
    }


    /**
     * Topics are the id prefixed with "twt", so id "123" gives topic "twt123".
     */
    public synchronized static void updateTwitterPush(boolean turnOn, String newTwitterId, String oldTwitterId)
    {
        if (turnOn)
        {
            // subscribe
            if (newTwitterId != null && !newTwitterId.isEmpty()) {
                FirebaseMessaging.getInstance().subscribeToTopic("twt" + newTwitterId);
                Log.d("TEST", "Push Twitter ON : twt" + newTwitterId);
            }

            // unsubscribe
            if (oldTwitterId != null && !oldTwitterId.isEmpty() && !oldTwitterId.equals(newTwitterId)) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("twt" + oldTwitterId);
                Log.d("TEST", "Push Twitter OFF : twt" + oldTwitterId);
            }
        }
        else
        {
            if (newTwitterId != null && !newTwitterId.isEmpty()) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("twt" + newTwitterId);
                Log.d("TEST", "Push Twitter OFF : twt" + newTwitterId);
            }

            // When both ids are equal, the topic is unsubscribed only once, in the block above.
            if (oldTwitterId != null && !oldTwitterId.isEmpty() && !oldTwitterId.equals(newTwitterId)) {
                FirebaseMessaging.getInstance().unsubscribeFromTopic("twt" + oldTwitterId);
                Log.d("TEST", "Push Twitter OFF : twt" + oldTwitterId);
            }
        }
    }


    /**
     * Like addMatch, this needs scheduledMatches loaded; a null map ends in the catch.
     */
    public synchronized static void removeMatch(Context context, String matchId, String championship)
    {
        try {
            //  rimuovi id e contemporaneamente lo stato nell'oggetto 'notifiche'
            scheduledMatches.remove(matchId);
            saveMatches(context);

            // controlla
            Set teams = (Set) pushTopics.get(championship);

            // The league topic is dropped only when it has no followed teams and no saved match
            // remains; this must run after the remove above so the match just dropped is not
            // counted.
            if ((teams == null || teams.isEmpty()) && !scheduledMatches.contains(new NamedTimestamp(championship, null))) {
                // NON ci sono partite salvate E nessuna squadra di resto allora togli la notifica
                FirebaseMessaging.getInstance().unsubscribeFromTopic(championship);
                Log.d("TEST", "Push OFF : " + championship);
            }

        }
        catch(Exception e){
            Log.e("GestoreNotifiche", "rimuoviPartita(): " + e.getMessage());
            FirebaseCrashlytics.getInstance().log("rimuoviPartita(): " + e.getMessage());
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    }


    // scrittura su file della mappa di partite
    private synchronized static boolean saveMatches(Context context)
    {
        Log.d("DEBUG", "GestoreNotificaPartita::salvaListaNotifichePartite");

        if (scheduledMatches == null)
            return false;

        // Returns false when there is no map to save or when writing throws; MODE_PRIVATE replaces
        // the previous file contents.
        boolean result = false;

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = context.openFileOutput("FILE_LISTA_NOTIFICHE_PARTITE", Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);

            // Wrapping the map lets the loaders tell the current format from a file that holds a
            // bare Hashtable.
            MatchRecord record = new MatchRecord();
            record.matches = scheduledMatches;

            oos.writeObject(record);
            result = true; // se non lancia eccezioni allora la scrittura è andata a buon fine

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        finally {
            // chiusura file
            try {
                if (oos != null) oos.close();
                if(fos != null) fos.close();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }


    // stringa con contenuto delle preferenze e delle partite
    public static String describeState()
    {
        String push = "Campionati:";

        // Leagues with no teams are left out of the output.
        for (Object o : pushTopics.keySet()) {
            String key = (String) o;
            Set value = (Set) pushTopics.get(key);

            if (value == null || value.isEmpty())
                continue;

            push += " " + key + "(";

            for (Object s : value)
                push += (String) s + " ";

            push += ")";
        }

        push += "\n";
        push += "Partite:";

        SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        Set<Map.Entry<String, NamedTimestamp>> set = scheduledMatches.entrySet();
        for(Map.Entry<String, NamedTimestamp> me : set){
            push += " " + me.getKey() + "(" + me.getValue().name + "," + formatDate.format(me.getValue().timestamp) + ")";
        }

        push += "\n";

        return push;
    }


    /**
     * A match counts as notified if it was saved individually or either team is followed in its
     * league.
     */
    public synchronized static boolean isNotified(String matchId, String homeTeamId, String awayTeamId, String championshipId)
    {
        if (containsMatch(matchId) || isTeamFollowed(homeTeamId, awayTeamId, championshipId))
            return true;
        else
            return false;
    }

    public synchronized static boolean containsMatch(String matchId)
    {
        if (scheduledMatches == null)
            return false;
        return scheduledMatches.containsKey(matchId);
    }

    /**
     * Loads lazily from the file on first use, so callers need not call loadMatches themselves.
     */
    public synchronized static boolean isMatchScheduled(Context context, String matchId)
    {
        if (scheduledMatches == null) {
            loadMatches(context);
        }

        return containsMatch(matchId);
    }

    // la partita corrente viene contrassegnata come notificata se la squadra di casa o ospiti è contenuta tra le squadre seguite.
    public synchronized static boolean isTeamFollowed(String homeTeamId, String awayTeamId, String championshipId)
    {
        // gli id sono vuoti se con i dati a disposizione non è possibile trovare una squadra
        if (championshipId == null || championshipId.isEmpty()) {
            return false;
        }

        Set teams = (Set) pushTopics.get(championshipId);

        // Either team being followed is enough; an unknown league gives false.
        if (teams == null
                ||
                !teams.contains(homeTeamId) && !teams.contains(awayTeamId)) {

            return false;
        }

        return true;
    }


    // Support

    static class MatchRecord implements Serializable
    {
        public Hashtable matches;
    }

}
