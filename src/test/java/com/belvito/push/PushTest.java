/*
 * Tests the app's Firebase push handling by feeding RemoteMessages straight into a service created
 * as Android creates it, after a main screen has started and set up channels and saved matches.
 * The messages pass filters built from stored followed teams, followed matches and the favourite
 * team. The tests read the posted notifications from the shadow NotificationManager and follow
 * their tap intents through MainActivity to the screen it starts. Topic subscriptions are not sent
 * anywhere; topicQueue() and awaitTopics() read what firebase-messaging queues in its own
 * preferences file, and SettingsTest uses them too. Channel creation at start and the
 * saved-matches file, including its older format, are also tested.
 */
package com.belvito.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvito.AppRunner;
import com.belvito.MainActivity;
import com.belvito.R;
import com.belvito.dettaglio.ActivityDettaglio;
import com.belvito.twitter.TwitterActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;

import app.league.Match;
import app.results.MatchesAdapter;
import app.notify.MatchNotificationManager;
import app.notify.NamedTimestamp;

/**
 * Push messages handed to MyFirebaseMessagingService as Android creates it, after the app's
 * own start (channels, saved matches).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private MainActivity main;
    private SharedPreferences prefs;
    private NotificationManager nm;
    /**
     * Created once per test in start(), after the main screen.
     */
    private MyFirebaseMessagingService service;

    @Before
    public void start() {
        // Starting main first creates the channels and loads the saved matches that the service
        // relies on.
        main = AppRunner.startMain();
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
        nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only create() is run, since onMessageReceived and onNewToken are called directly.
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * The topic operations ("S!topic", "U!topic") firebase-messaging has queued so far, read from
     * the preferences file it writes them to (no Play services here, so they stay queued).
     */
    public static String topicQueue() {
        // The path of firebase-messaging's preferences file inside the app's data directory.
        File file = new File(FirebaseApp.getInstance().getApplicationContext().getDataDir(),
                "shared_prefs/com.google.android.gms.appid.xml");
        try {
            String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            int from = xml.indexOf("\"topic_operation_queue\">");
            // 24 is the length of "\"topic_operation_queue\">", so the substring starts just after
            // the tag and ends at the next '<'; a missing entry gives "".
            return from < 0 ? "" : xml.substring(from + 24, xml.indexOf('<', from));
        } catch (IOException e) {
            // A missing file means nothing has been queued yet, so this returns "".
            return "";
        }
    }

    /** Waits until the operations are queued after the given earlier state of the queue. */
    public static void awaitTopics(String since, String... operations) {
        String added = "";
        // 300 rounds of idling plus a 10 ms sleep give at least three seconds.
        for (int i = 0; i < 300; i++) { // up to a few seconds: the library queues them on its own threads
            String queue = topicQueue();
            // Takes what follows the earlier snapshot; Math.min keeps substring from throwing when
            // the queue has become shorter than the snapshot.
            added = "," + queue.substring(Math.min(since.length(), queue.length()));
            // The queue must still begin with the snapshot, or earlier entries were changed and
            // the suffix would be wrong.
            boolean all = queue.startsWith(since);
            // The leading comma lets the first added entry match; each operation must be followed
            // by a comma in the queue text, so "S!8" does not match "S!84".
            for (String op : operations) all &= added.contains("," + op + ",");
            if (all) return;
            // Runs main-looper tasks so that work the library posts back can go on.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        // The message shows what was added, to tell a missing operation from a wrong one.
        fail("topic operations " + Arrays.toString(operations) + " not queued, added: " + added);
    }

    /** A live event of match 1001, Juventus (101) - Lazio (106), 1-0, in the 23rd minute. */
    private static RemoteMessage live(String topic, String evt, String... more) {
        // The keys carry the match id, season, team names, ids, goals, event minute and scorer;
        // evt picks the event type.
        RemoteMessage.Builder b = new RemoteMessage.Builder("belvito@fcm.googleapis.com")
                .addData("from", "/topics/" + topic).addData("evt", evt).addData("idp", "1001").addData("ids", "21818")
                .addData("sqc", "Juventus").addData("sqt", "Lazio").addData("gsqc", "1").addData("gsqt", "0")
                .addData("sqcid", "101").addData("sqtid", "106").addData("evttm", "23")
                .addData("scr", "Mario Rossi").addData("scrtm", "Juventus").addData("scrtmid", "101");
        // Extra keys must come in key/value pairs, or more[i + 1] throws.
        for (int i = 0; i < more.length; i += 2) b.addData(more[i], more[i + 1]);
        return b.build();
    }

    private void follow(String league, String... teams) {
        // commit() writes synchronously, so the service sees the teams at once.
        prefs.edit().putStringSet("pref_push_campionato_" + league, new HashSet<>(Arrays.asList(teams))).commit();
    }

    private int posted() {
        return shadowOf(nm).getAllNotifications().size();
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing extra into "null" and not an exception, so the assertion
        // reports it.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n, String extra) {
        return String.valueOf(n.extras.getCharSequence(extra));
    }

    /** Builds MainActivity from a notification's tap intent and returns the intent it starts. */
    private static Intent tap(Notification n) {
        // The saved intent of the PendingIntent must target MainActivity, which then forwards to
        // the real screen.
        Intent intent = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Returns the activity that MainActivity starts from that intent.
        return shadowOf(opened).getNextStartedActivity();
    }

    @Test
    public void liveEventOfAFollowedTeamIsPostedAndOpensTheMatch() {
        follow("384", "101");
        // Event 10 is a goal; the extra "ass" supplies the assist shown as sub text.
        service.onMessageReceived(live("384", "10", "ass", "Luca Bianchi"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("23' Gol di Mario Rossi (Juventus)", title(n));
        assertEquals("Juventus 1 - 0 Lazio", text(n, Notification.EXTRA_TEXT));
        assertEquals("Assist: Luca Bianchi", text(n, Notification.EXTRA_SUB_TEXT));
        assertEquals("ID_CANALE_2_GOAL", n.getChannelId());
        Intent detail = tap(n);
        assertEquals(ActivityDettaglio.class.getName(), detail.getComponent().getClassName());
        // The forwarded intent carries a Match built from the message, with the match id in round
        // and the away team's name.
        Match m = (Match) detail.getSerializableExtra("dati_dettaglio");
        assertEquals("1001", m.round);
        assertEquals("Lazio", m.awayTeam.name);
    }

    @Test
    public void onlyFollowedTeamsAndMatchesPassTheFilters() {
        // Follows a team that is in neither side of the match.
        follow("384", "102");
        service.onMessageReceived(live("384", "1"));
        assertEquals(0, posted()); // neither team followed, match not followed

        // Following the match itself lets the same event through.
        MatchNotificationManager.addMatch(main, "1001", "384", new Date());
        service.onMessageReceived(live("384", "1"));
        assertEquals(1, posted());

        RemoteMessage noTeamIds = new RemoteMessage.Builder("x").addData("from", "/topics/384").addData("evt", "1").addData("idp", "1001").build();
        service.onMessageReceived(noTeamIds);
        // A message without team ids leaves the count at one.
        assertEquals(1, posted());
    }

    @Test
    public void titleAndChannelFollowTheEventType() {
        follow("384", "101");
        prefs.edit().putString("pref_raggruppa", "2").commit(); // one notification, id 0
        // Each entry is "event code|expected title|channel suffix"; goals and cards put the minute
        // and player in the title.
        String[] expected = {"1|Inizio partita|INIZIO", "2|Fine primo tempo|FINE_PRIMO_TEMPO", "3|Fine partita|FINE",
                "4|23' Partita sospesa|ALTRO", "5|23' Partita rinviata|ALTRO", "6|Inizio secondo tempo|INIZIO_SECONDO_TEMPO",
                "7|Fine tempi regolamentari|FINE_PRIMO_TEMPO", "8|Inizio calci di rigore|INIZIO",
                "9|Inizio tempi supplementari|FINE_PRIMO_TEMPO", "10|23' Gol di Mario Rossi (Juventus)|GOAL",
                "11|23' Autogol di Mario Rossi (Juventus)|GOAL", "12|23' Gol su rigore di Mario Rossi (Juventus)|GOAL",
                "16|23' Rigore sbagliato da Mario Rossi (Juventus)|ALTRO", "19|23' Espulso Mario Rossi (Juventus)|ALTRO"};
        for (String e : expected) {
            String[] type = e.split("\\|");
            service.onMessageReceived(live("384", type[0]));
            // With grouping "2" every event replaces notification 0, so each one is read there.
            assertEquals(type[1], title(shadowOf(nm).getNotification(0)));
            assertEquals(type[0], "ID_CANALE_2_" + type[2], shadowOf(nm).getNotification(0).getChannelId());
        }
        // nrsho is a shoot-out kick number, which then takes the place of the minute in the title.
        service.onMessageReceived(live("384", "11", "nrsho", "2"));
        assertEquals("2° Autogol di Mario Rossi (Juventus)", title(shadowOf(nm).getNotification(0)));
        prefs.edit().putString("pref_ext_idsquadrapreferita", "101").commit();
        service.onMessageReceived(live("384", "10"));
        // A goal by the favourite team uses the scored channel, and the same goal against it uses
        // the conceded channel.
        assertEquals("ID_CANALE_2_PREFERITA_GOAL_FATTO", shadowOf(nm).getNotification(0).getChannelId());
        prefs.edit().putString("pref_ext_idsquadrapreferita", "106").commit();
        service.onMessageReceived(live("384", "10"));
        assertEquals("ID_CANALE_2_PREFERITA_GOAL_SUBITO", shadowOf(nm).getNotification(0).getChannelId());
        // Cleared so the count below reflects only the unknown event code 99, which posts nothing.
        nm.cancelAll();
        service.onMessageReceived(live("384", "99"));
        assertEquals(0, posted());
    }

    @Test
    public void groupingPrefGivesOneNotificationPerEventPerMatchOrInAll() {
        follow("384", "101");
        service.onMessageReceived(live("384", "1"));
        service.onMessageReceived(live("384", "10"));
        assertEquals(2, posted()); // "0", the default: per event
        // Each notification keeps its own PendingIntent, so posting a newer one does not cancel an
        // older one.
        for (Notification n : shadowOf(nm).getAllNotifications()) // the newer one leaves the older one's tap working
            assertFalse(shadowOf(n.contentIntent).isCanceled());
        nm.cancelAll();
        prefs.edit().putString("pref_raggruppa", "1").commit();
        service.onMessageReceived(live("384", "1"));
        service.onMessageReceived(live("384", "10"));
        assertEquals(1, posted());
        // Grouping "1" reuses the match id, 1001, as the notification id, so the goal replaces the
        // kick-off.
        assertEquals("23' Gol di Mario Rossi (Juventus)", title(shadowOf(nm).getNotification(1001)));

        prefs.edit().putString("pref_raggruppa", "2").commit();
        service.onMessageReceived(live("384", "3"));
        assertEquals("Fine partita", title(shadowOf(nm).getNotification(0)));
    }

    @Test
    public void textMessagesPassForFollowedLeaguesOrTuttiTopics() {
        // The builder is reused, so later addData calls add keys or overwrite them and each
        // build() keeps the earlier ones.
        RemoteMessage.Builder text = new RemoteMessage.Builder("x").addData("evt", "98")
                .addData("titolo", "Mercato").addData("testo", "Ufficiale il nuovo allenatore");
        // A text message on a league topic with no followed team is dropped.
        service.onMessageReceived(text.addData("from", "/topics/384").build());
        assertEquals(0, posted());
        // The "tutti" topic bypasses the league filter.
        service.onMessageReceived(text.addData("from", "/topics/tutti").build());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Mercato", title(n));
        assertEquals("Ufficiale il nuovo allenatore", text(n, Notification.EXTRA_TEXT));
        assertEquals("ID_CANALE_2_ALTRO", n.getChannelId());
        follow("384", "101");
        // With the team followed and its id added to the message, the league-topic message is now
        // posted.
        service.onMessageReceived(text.addData("from", "/topics/384").addData("sqcid", "101").addData("titolo", "Convocati").build());
        assertEquals(2, posted());
    }

    @Test
    public void teamTwitterMessageIsAnInboxThatOpensTheStream() {
        // The notification id is the team id in idsq, and "||" separates the lines of the text.
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("from", "/topics/twt101")
                .addData("idsq", "101").addData("nsq", "Juventus").addData("acc", "juventusfc")
                .addData("text", "Allenamento alle 11||Conferenza alle 14").build());
        Notification n = shadowOf(nm).getNotification(101);
        assertEquals("Juventus", title(n));
        assertEquals("Allenamento alle 11", text(n, Notification.EXTRA_TEXT));
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        // Each inbox line after the first is prefixed with "- ".
        assertEquals("- Conferenza alle 14", lines[1].toString());
        Intent stream = tap(n);
        assertEquals(TwitterActivity.class.getName(), stream.getComponent().getClassName());
        assertEquals("Juventus", stream.getStringExtra("DATI_NOME_FLUSSO"));
        assertEquals("juventusfc", stream.getStringExtra("DATI_ACCOUNT_TWITTER"));
    }

    @Test
    public void testTopicGivesTheTestNotificationOrBypassesTheFilters() {
        // The TEST topic posts a notification with a fixed id of 10000 and the text given.
        service.onMessageReceived(new RemoteMessage.Builder("x").addData("from", "/topics/TEST").addData("text", "prova").build());
        Notification n = shadowOf(nm).getNotification(10000);
        assertEquals("TEST", title(n));
        assertEquals("ID_CANALE_2_ALTRO", n.getChannelId());
        // A live event on the TEST topic is posted even though no team or match is followed.
        service.onMessageReceived(live("TEST", "3")); // no team followed
        assertEquals(2, posted());
    }

    @Test
    public void newTokenRestoresSubscriptionsAndIsSaved() {
        follow("384", "101");
        follow("387");
        MatchNotificationManager.addMatch(main, "2001", "387", new Date());
        String since = topicQueue();
        // The new token is saved and the subscriptions for followed leagues and matches are queued
        // again.
        service.onNewToken("token-1");
        assertEquals("token-1", prefs.getString("pref_token", null));
        // 384 has a followed team and 387 a followed match.
        awaitTopics(since, "S!384", "S!387");
    }

    private static View find(View v, Class<?> type) {
        // Unlike the helper in DettaglioTest, this does not check isShown.
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens a row's menu and returns the list of the popup it shows. */
    private static ListView menuOf(MatchesAdapter.MatchViewHolder row) {
        row.menuButton.performClick();
        AppRunner.idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // The last root view name is the newest window, which is the popup the click just opened.
        String[] roots = windows.getViewRootNames();
        return (ListView) find(windows.getRootView(roots[roots.length - 1]), ListView.class);
    }

    @Test
    public void matchIsFollowedAndUnfollowedFromTheMainScreen() {
        // The pager's RecyclerView holds the pages; its first child is the current page, whose own
        // RecyclerView lists the matches.
        RecyclerView page = (RecyclerView) find(((RecyclerView) find(main.findViewById(R.id.pager), RecyclerView.class)).getChildAt(0), RecyclerView.class);
        MatchesAdapter.MatchViewHolder row = null;
        ListView menu = null;
        // Rows are tried until one whose menu's first item is enabled; header holders are skipped.
        for (int i = 0; i < page.getChildCount() && row == null; i++) {
            if (!(page.getChildViewHolder(page.getChildAt(i)) instanceof MatchesAdapter.MatchViewHolder)) continue;
            MatchesAdapter.MatchViewHolder candidate = (MatchesAdapter.MatchViewHolder) page.getChildViewHolder(page.getChildAt(i));
            menu = menuOf(candidate);
            if (((MenuItem) menu.getItemAtPosition(0)).isEnabled()) row = candidate; // "Segui la partita"
        }
        Match match = row.item;
        String since = topicQueue();
        // The first item follows the match; its topic is the match's venue.
        shadowOf(menu).performItemClick(0);
        assertEquals(View.VISIBLE, row.favoriteIcon.getVisibility());
        // Reloading from the file shows that the follow was saved, not just kept in memory.
        MatchNotificationManager.loadMatches(main); // read back from the saved-matches file
        assertTrue(MatchNotificationManager.isMatchScheduled(main, match.round));
        awaitTopics(since, "S!" + match.venue);
        // The same item on the row's menu, opened again, now unfollows.
        shadowOf(menuOf(row)).performItemClick(0);
        assertFalse(MatchNotificationManager.containsMatch(match.round));
        assertEquals(View.GONE, row.favoriteIcon.getVisibility());
        awaitTopics(since, "S!" + match.venue, "U!" + match.venue);
    }

    @Test
    public void matchesOlderThanADayAreDropped() throws IOException {
        Calendar old = Calendar.getInstance();
        // 25 hours back is past the one-day limit, while the match dated now is kept.
        old.add(Calendar.HOUR, -25);
        MatchNotificationManager.addMatch(main, "3002", "564", old.getTime());
        MatchNotificationManager.addMatch(main, "3003", "564", new Date());
        MatchNotificationManager.removeOldMatches(main);
        MatchNotificationManager.loadMatches(main);
        assertFalse(MatchNotificationManager.containsMatch("3002"));
        assertTrue(MatchNotificationManager.containsMatch("3003"));

        // a file of the old format, a bare map, is read at start and still there at the next one
        Hashtable<String, NamedTimestamp> bare = new Hashtable<>();
        bare.put("3004", new NamedTimestamp("564", new Date()));
        // Writes a bare Hashtable straight to the saved-matches file, in place of the current
        // format.
        try (ObjectOutputStream out = new ObjectOutputStream(main.openFileOutput("FILE_LISTA_NOTIFICHE_PARTITE", 0))) {
            out.writeObject(bare);
        }
        AppRunner.startMain();
        // The second start reads the file the first one wrote back, so the match must survive
        // both.
        AppRunner.startMain();
        assertTrue(MatchNotificationManager.containsMatch("3004"));
    }

    @Test
    public void channelsAreCreatedAtStartWithLabelsAndSounds() {
        assertEquals(8, nm.getNotificationChannels().size());
        NotificationChannel goal = nm.getNotificationChannel("ID_CANALE_2_GOAL");
        assertEquals("Gol", goal.getName().toString());
        // The goal channel plays the app's raw sound and has high importance.
        assertEquals("android.resource://com.belvito/raw/suono_goal", goal.getSound().toString());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, goal.getImportance());
        assertEquals("Altre notifiche", nm.getNotificationChannel("ID_CANALE_2_ALTRO").getName().toString());
        // A channel with an id outside the current set of channels is created by hand; the next
        // start deletes it.
        nm.createNotificationChannel(new NotificationChannel("ID_CANALE_GOAL", "vecchio", NotificationManager.IMPORTANCE_HIGH));
        AppRunner.startMain();
        assertNull(nm.getNotificationChannel("ID_CANALE_GOAL"));
    }
}
