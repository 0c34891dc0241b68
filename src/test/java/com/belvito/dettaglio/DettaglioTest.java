/*
 * Tests the match detail screen end to end under Robolectric, against stubbed feed data. Each test
 * opens the screen either by tapping a row of the main screen's live list or by building it
 * straight from a Match. It then reads the header views and the ViewPager2 tabs: summary, lineups,
 * commentary, stats and head-to-head. The calendar tests go through the list row's popup menu and
 * the team page's menu, and read back the events and reminders from the calendar provider. Helpers
 * turn a tab into its shown texts and a lineup list into a shape string, so each assertion can
 * compare one string.
 */
package com.belvito.dettaglio;

import static com.belvito.AppRunner.texts;
import static com.belvito.AppRunner.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.belvito.AppRunner;
import com.belvito.MainActivity;
import com.belvito.R;
import com.belvito.classifica.ActivityClassifica;
import com.belvito.giocatore.ActivityGiocatore;
import com.belvito.giocatore.GiocatoreFormazioneActivity;
import com.belvito.squadra.ActivitySquadra;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.league.LineupPlayer;
import app.league.Match;

/** The match detail screen, from the main screen's live list and the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DettaglioTest {

    /**
     * Clears the calendar reminder's static account lists before every test, because static fields
     * outlive a single test. The cast and clear() assume both fields are static List instances,
     * and getDeclaredField throws if either is renamed, which fails every test at setup.
     */
    @Before
    public void newProcess() throws Exception {
        // a new process starts with no calendars cached by the reminders
        for (String name : new String[]{"accountNames", "accountIds"}) {
            java.lang.reflect.Field f = app.results2.CalendarReminder.class.getDeclaredField(name);
            f.setAccessible(true);
            ((List<?>) f.get(null)).clear();
        }
    }

    // --- jobs

    @Test
    public void liveMatchHeaderAndSummary() {
        // Opens a fresh main screen and taps the live row of the home team, so the screen gets its
        // Match as the list passes it.
        ActivityDettaglio a = open("Juventus");
        // Reads every text of the header row that holds the home team link, in layout order, so
        // team names and the score are checked together.
        assertEquals("[Juventus, 2, -, 1, Inter]", texts(a.findViewById(R.id.idtextlink1).getParent()).toString());
        assertEquals("67'", text(a, R.id.idtextminute));
        assertEquals(Color.RED, ((TextView) a.findViewById(R.id.idtexthome)).getCurrentTextColor());
        assertEquals("Arbitro: Simone Baldini", text(a, R.id.idtextreferee));
        assertEquals("Juventus Stadium (41120)", text(a, R.id.idtextstats));
        assertEquals(R.drawable.ic_tv_pay_logo, shadowOf(((android.widget.ImageView) a.findViewById(R.id.idimgchannel))
                .getDrawable()).getCreatedFromResId());
        // Tab 0 is the summary; page() switches the pager to it and returns its list.
        List<String> summary = texts(page(a, 0));
        // newest first; the half-time score above the first half
        assertEquals("[64', Mario Rossi, 2-1, 61', Gabriele Leone, Marco Amato, Felix Koch, 58', Fine primo tempo, 1-1]",
                summary.subList(0, 10).toString());
        // containsAll checks the weather, attendance and TV entries anywhere in the summary, and
        // the failure message prints the whole list.
        assertTrue(summary.toString(), summary.containsAll(List.of("Poco nuvoloso", "17 °C", "55%", "In TV", "Sky Sport Uno", "DAZN")));

        // Tapping a scorer's row must start the player page with that player's id and name as
        // extras.
        row(page(a, 0), "Mario Rossi").performClick();
        ActivityGiocatore player = AppRunner.startNext(a);
        assertEquals("10110", player.getIntent().getStringExtra("dati_idgiocatore"));
        assertEquals("Mario Rossi", player.getIntent().getStringExtra("dati_nomegiocatore"));
    }

    @Test
    public void lineupsTab() {
        MainActivity main = AppRunner.startMain();
        // Goes through tap() rather than open() so that the same main screen can later open the
        // row popup menu.
        ActivityDettaglio a = tap(main, "Juventus");
        View lineups = page(a, 1);
        List<String> t = texts(lineups);
        // The lineup page begins with two names, then the home team, its formation in brackets,
        // and the first shirt number and name.
        assertEquals("[Paolo Ferri, Luca Moretti, Juventus, (3-5-2), 1, Pietro Gallo]", t.subList(0, 6).toString());
        // goalkeeper, the formation's lines, then the substitutes after row 11
        assertEquals("R|RRR|RRRRR|RR:RR", shape(a.findViewById(R.id.prima_squadra_detail_list)));

        // A player row of the lineup starts the lineup player page with the LineupPlayer passed as
        // a serializable extra.
        row(lineups, "Mario Rossi").performClick();
        GiocatoreFormazioneActivity player = AppRunner.startNext(a);
        LineupPlayer p = (LineupPlayer) player.getIntent().getSerializableExtra("dati_formazione_giocatore");
        // Shirt number, name, goals and assists are joined into one string so that a single
        // assertion shows all four values.
        assertEquals("10 Mario Rossi 1 1", p.shirtNumber + " " + p.playerName + " " + p.goals + " " + p.assists);

        // the row menu's "details" opens the detail on the tab last shown
        popup(main, "Juventus", R.id.action_details);
        ActivityDettaglio again = AppRunner.startNext(main);
        // Index 1 is expected only because page(a, 1) above made the lineups tab the last one
        // shown, so another page() call in between would change it.
        assertEquals(1, ((ViewPager2) again.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void commentaryTab() {
        // Tab 2 is the commentary: minute, text, then the next minute, newest first.
        List<String> t = texts(page(open("Juventus"), 2));
        assertEquals("[64', Gol! Segna Mario Rossi (Juventus). 2-1, 61']", t.subList(0, 3).toString());
        // A stoppage-time minute such as "+1'" must appear as its own entry.
        assertTrue(t.toString(), t.contains("+1'"));
    }

    @Test
    public void statsTab() {
        // Tab 3 is the stats: each row gives the home value, the label and then the away value.
        List<String> t = texts(page(open("Juventus"), 3));
        // shontg is shots on target, shoftg off target (stubs/feed/data X record: 5 and 3, 3 and 4)
        assertEquals("[52%, Possesso palla, 48%, 8, Tiri totali, 7, 5, Tiri in porta, 3, 3, Tiri fuori, 4]",
                t.subList(0, 12).toString());
    }

    @Test
    public void headToHeadTab() {
        // Tab 4 is the head-to-head list.
        List<String> t = texts(page(open("Juventus"), 4));
        // one header per season, newest first, each over its matches (date, league, round, teams, score)
        int old = t.indexOf("2023/2024");
        assertEquals("2024/2025", t.get(0));
        // Entry 1 is the match date, so the league, round, teams and score are read from index 2
        // to 8.
        assertEquals("[Serie A, Giornata 4, Juventus, 2, -, 1, Inter]", t.subList(2, 9).toString());
        assertEquals("[Serie A, Giornata 4, Juventus, 0, -, 0, Inter]", t.subList(old + 2, old + 9).toString());
    }

    @Test
    public void fabMenuSharesAndOpensStandings() {
        ActivityDettaglio a = open("Juventus");
        // The floating button only opens its menu, and the share button must be shown before it
        // can be clicked.
        a.findViewById(R.id.fab).performClick();
        assertTrue(a.findViewById(R.id.button_share).isShown());
        a.findViewById(R.id.button_share).performClick();
        // Share starts a chooser, which wraps the actual send intent under EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Condividi con", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The shared text ends with the minute, teams and score, followed by the app's closing
        // line.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("67': Juventus 2 - 1 Inter \n\nRisultati e cronaca in diretta con l'app Belvito"));

        // The menu is opened again before the standings button is clicked.
        a.findViewById(R.id.fab).performClick();
        a.findViewById(R.id.button_rank).performClick();
        ActivityClassifica standings = AppRunner.startNext(a);
        // The standings open on the match's season id, with the league name as the action bar
        // title.
        assertEquals("21818", standings.getIntent().getStringExtra("DATI_S_ID_STAGIONE"));
        assertEquals("Serie A", standings.getSupportActionBar().getTitle());
    }

    @Test
    public void teamNameOpensTeamPage() {
        ActivityDettaglio a = open("Juventus");
        // idtextlink2 is the away team's name, and clicking it opens that team's page.
        a.findViewById(R.id.idtextlink2).performClick();
        ActivitySquadra team = AppRunner.startNext(a);
        Intent i = team.getIntent();
        // Team id, name, season id and the team's social account extra are joined into one string;
        // in the stub data the account equals the team name.
        assertEquals("102 Inter 21818 Inter", i.getStringExtra("DATI_S_ID_SQUADRA") + " " + i.getStringExtra("DATI_S_SQUADRA")
                + " " + i.getStringExtra("DATI_S_ID_STAGIONE") + " " + i.getStringExtra("DATI_S_ACCOUNT_TWITTER"));
    }

    @Test
    public void reminderForOneMatch() {
        MainActivity main = AppRunner.startMain();
        Application app = RuntimeEnvironment.getApplication();
        // The permissions in the order the reminder code requests them; the assertion below
        // compares that order.
        String[] perms = {Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR, Manifest.permission.GET_ACCOUNTS};

        // Each step below depends on the state left by the one before: denied, then granted with
        // no calendar, then with a calendar, then a duplicate.
        shadowOf(app).denyPermissions(perms);
        remind(main, "Roma");
        assertEquals("Accesso al calendario non consentito", ShadowToast.getTextOfLatestToast());
        // Denial must both show a toast and request all three permissions.
        assertEquals(List.of(perms), List.of(shadowOf(main).getLastRequestedPermission().requestedPermissions));

        shadowOf(app).grantPermissions(perms);
        press(remind(main, "Roma"), AlertDialog.BUTTON_POSITIVE);
        // Without a calendar of the Google account type there is nowhere to add the event, even
        // after the dialog is confirmed.
        assertEquals("Nessun calendario Google disponibile", ShadowToast.getTextOfLatestToast());

        addCalendar();
        press(remind(main, "Roma"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Promemoria aggiunto", ShadowToast.getTextOfLatestToast());
        // The event carries the match as its title, the title with the app name as its
        // description, and the device time zone.
        assertEquals("[Roma - Lazio|Roma - Lazio (Belvito)|" + TimeZone.getDefault().getID() + "]", rows(
                CalendarContract.Events.CONTENT_URI, "title", "description", "eventTimezone"));
        // One reminder 15 minutes ahead, with method 1, which is
        // CalendarContract.Reminders.METHOD_ALERT.
        assertEquals("[15|1]", rows(CalendarContract.Reminders.CONTENT_URI, "minutes", "method"));

        // A second request for the same match is recognised and no duplicate event is added.
        press(remind(main, "Roma"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Promemoria già presente nel calendario", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void teamReminders() {
        // The favourite team is stored before the main screen starts, so its drawer item and the
        // team page are for that team; commit() writes synchronously.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_ext_idsquadrapreferita", "101").putString("pref_ext_nomesquadrapreferita", "Juventus")
                .putString("pref_ext_idlegapreferito", "384").commit();
        MainActivity main = AppRunner.startMain();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.GET_ACCOUNTS);
        addCalendar();
        // The drawer's team item opens the favourite team's page.
        shadowOf(main).clickMenuItem(R.id.squadra);
        ActivitySquadra team = AppRunner.startNext(main);

        shadowOf(team).clickMenuItem(R.id.menu_calendar);
        // The positive button adds reminders for the team's matches still to be played.
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Promemoria aggiunti per le partite da giocare", ShadowToast.getTextOfLatestToast());
        String events = rows(CalendarContract.Events.CONTENT_URI, "title");
        // Only the favourite team's fixtures are added, and no match of another club appears.
        assertTrue(events, events.contains("Milan-Juventus") && !events.contains("Inter"));

        shadowOf(team).clickMenuItem(R.id.menu_calendar);
        // The negative button of the same dialog removes every reminder the team added.
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Promemoria della squadra eliminati", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", rows(CalendarContract.Events.CONTENT_URI, "title"));
    }

    // --- rules

    @Test
    public void statusAndEmptyTimelineByProgress() {
        AppRunner.startMain();
        // not started: the kick-off time in place of a status
        String[][] cases = {{"1011", "Intervallo", null}, {"1012", "\\d\\d:\\d\\d", "La partita non è ancora iniziata"},
                {"4005", "Rinviata", "Partita rinviata"}, {"4007", "Orario da definire", "Data e ora da definire"}};
        for (String[] c : cases) {
            ActivityDettaglio a = openDirect(c[0]);
            assertTrue(text(a, R.id.idtextstatus), text(a, R.id.idtextstatus).matches(c[1]));
            // Not-started, postponed and undated matches put a message in place of the empty
            // timeline.
            if (c[2] != null) assertEquals(c[2], texts(page(a, 0)).get(0));
        }
    }

    @Test
    public void penaltyShootoutSeparatorsAndScore() {
        AppRunner.startMain();
        // Match 5007 in the table of openDirect is one decided on penalties.
        ActivityDettaglio a = openDirect("5007");
        // Each score shows its shoot-out goals in brackets, the minute view says penalties and the
        // status says the match has ended.
        assertEquals("5 (4) 4 (3) Rigori Finale", text(a, R.id.idtexthome) + " " + text(a, R.id.idtextaway) + " "
                + text(a, R.id.idtextminute) + " " + text(a, R.id.idtextstatus));
        List<String> t = texts(page(a, 0));
        // The shoot-out block comes first, headed by a separator with the final shoot-out score,
        // with each kick numbered.
        assertEquals("[Rigori, 4-3, 4°, Sebastian Rodriguez (rig.), 4-3]", t.subList(0, 5).toString());
        int extra = t.indexOf("Fine tempi regolamentari"), half = t.indexOf("Fine primo tempo");
        // Separators for the end of normal time and of the first half fall between the minutes of
        // the periods they close, newest first.
        assertTrue(t.toString(), t.indexOf("95'") < extra && extra < t.indexOf("56'") && t.indexOf("56'") < half
                && half < t.indexOf("34'"));
        // a home event reads from the minute, an away one ends with it
        assertEquals("34'", texts(row(page(a, 0), "Nathan Girard")).get(0));
        List<String> away = texts(row(page(a, 0), "Sander Hansen"));
        assertEquals("56'", away.get(away.size() - 1));
    }

    @Test
    public void matchNotStartedShowsTheEmptyMessages() {
        AppRunner.startMain();
        ActivityDettaglio a = openDirect("4005");
        // A postponed match has no lineups yet, so the lineup tab shows its message.
        assertTrue(texts(page(a, 1)).contains("Formazioni non ancora disponibili"));
        // The commentary and stats tabs hold only their empty message, so the whole list is
        // compared.
        assertEquals("[Nessun commento per questa partita]", texts(page(a, 2)).toString());
        assertEquals("[Statistiche non disponibili]", texts(page(a, 3)).toString());
    }

    @Test
    public void failedLoadsReachTheTabs() {
        AppRunner.startMain();
        // Keeps the current proxy port so the finally block can restore it.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // nothing listens there: every load fails
        try {
            ActivityDettaglio a = openDirect("1011");
            assertTrue(texts(page(a, 1)).contains("Formazioni non ancora disponibili"));
            // A failed commentary load must not leave the pull-to-refresh spinner running.
            assertFalse(((SwipeRefreshLayout) page(a, 2)).isRefreshing());
            // back online, a pull on the lineups shows them and no longer the error
            System.setProperty("http.proxyPort", port);
            SwipeRefreshLayout lineups = (SwipeRefreshLayout) page(a, 1);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(lineups, "mListener")).onRefresh();
            AppRunner.idle();
            List<String> t = texts(lineups);
            assertTrue(t.toString(), t.contains("Antonio Esposito") && !t.contains("Formazioni non ancora disponibili"));
        } finally {
            // Restores the port even when an assertion fails, so later tests are not left offline.
            System.setProperty("http.proxyPort", port);
        }
    }

    // --- helpers

    private static ActivityDettaglio open(String team) {
        // Starts a new main screen for every call, so each test begins from a freshly loaded list.
        return tap(AppRunner.startMain(), team);
    }

    /** Taps the row of the live list that shows {@code team}. */
    private static ActivityDettaglio tap(MainActivity main, String team) {
        // row() finds the list row showing the team inside the main screen's pager.
        row(main.findViewById(R.id.pager), team).performClick();
        ActivityDettaglio a = AppRunner.startNext(main);
        // Lets the detail screen's loads finish before the caller reads its views.
        AppRunner.idle();
        return a;
    }

    /** Opens the detail as the list does, with the match as the feed lists it (id, season, teams). */
    private static ActivityDettaglio openDirect(String id) {
        String[] m = null;
        // Each entry is "id season home away", space separated; the last entry that starts with
        // the given id wins, and an unknown id leaves m null so the next line throws.
        for (String e : "1011 21818 104 103,1012 21818 105 106,4005 21694 404 403,4007 21694 403 401,5007 21638 401 303".split(","))
            if (e.startsWith(id)) m = e.split(" ");
        Match match = new Match();
        match.round = m[0];
        match.stadium = m[1];
        match.homeTeam.id = m[2];
        match.awayTeam.id = m[3];
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDettaglio.class).putExtra("dati_dettaglio", match);
        // setup() runs the activity through create, start and resume.
        ActivityDettaglio a = Robolectric.buildActivity(ActivityDettaglio.class, intent).setup().get();
        AppRunner.idle();
        return a;
    }

    /** Opens the list row's popup on {@code team} and picks "add to calendar"; returns the dialog. */
    private static AlertDialog remind(MainActivity main, String team) {
        // Picks the popup's schedule item; the confirmation dialog it opens is the latest one
        // shown.
        popup(main, team, R.id.action_schedule);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void popup(MainActivity main, String team, int item) {
        View row = row(main.findViewById(R.id.pager), team);
        row.findViewById(R.id.menuButton).performClick();
        // The popup's content is searched for its ListView, which holds the menu items.
        ListView list = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // The whole list is scanned and the item whose id matches is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((android.view.MenuItem) list.getAdapter().getItem(i)).getItemId() == item)
                list.performItemClick(null, i, 0);
        AppRunner.idle();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppRunner.idle();
    }

    /**
     * Inserts one calendar of Google account type; the reminder code finds no calendar without it,
     * as the second step of reminderForOneMatch shows.
     */
    private static void addCalendar() {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Calendars.ACCOUNT_NAME, "tifoso@example.com");
        v.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
        v.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Partite");
        // 700 is CalendarContract.Calendars.CAL_ACCESS_OWNER.
        v.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, 700);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, v);
    }

    /** What the calendar holds under {@code uri}, one "|"-joined entry per row. */
    private static String rows(Uri uri, String... columns) {
        List<String> out = new ArrayList<>();
        // Queries with no selection, so every row under the uri is returned; try-with-resources
        // closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns, null, null, null)) {
            while (c.moveToNext()) {
                // Columns come back in the requested order, so a row of title, description and
                // zone reads as "title|description|zone".
                StringBuilder r = new StringBuilder(c.getString(0));
                for (int i = 1; i < columns.length; i++) r.append('|').append(c.getString(i));
                out.add(r.toString());
            }
        }
        // List.toString gives the "[a|b, c|d]" form the assertions compare, and "[]" when the uri
        // holds no rows.
        return out.toString();
    }

    private static View page(ActivityDettaglio a, int index) {
        ViewPager2 pager = a.findViewById(R.id.pager);
        // Switches without smooth scrolling and idles, so the new page is laid out before the
        // search.
        pager.setCurrentItem(index, false);
        AppRunner.idle();
        // Only a shown SwipeRefreshLayout is returned, which is the current tab's page and not an
        // offscreen one.
        return find(pager, SwipeRefreshLayout.class);
    }

    private static String text(AppCompatActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Rows (R) and separators (| and the small one :) of a lineup list. */
    private static String shape(ViewGroup list) {
        // For example, a goalkeeper row, a thick separator and three rows give "R|RRR".
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // Player rows are ViewGroups; separators are plain Views, where a height above one
            // pixel is a line separator "|" and anything thinner is the small ":".
            s.append(v instanceof ViewGroup ? "R" : v.getLayoutParams().height > 1 ? "|" : ":");
        }
        return s.toString();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // isShown also checks the ancestors, so nothing under a hidden view is returned and the
        // depth-first search goes on to the next sibling.
        if (type.isInstance(v) && v.isShown()) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }
}
