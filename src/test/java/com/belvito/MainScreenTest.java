/*
 * Drives MainActivity under Robolectric on a 400 by 1000 dp screen against the feed started by
 * AppRunner. It first covers the user's jobs on the main screen, then the rules they rest on:
 * league list caching, league sorting, the live day URL and the match status codes. Each job test
 * begins with launch, which starts the app, sets up a fresh activity and runs the main looper
 * idle. The helpers then find pages, rows and menus, and they idle the looper after every click,
 * page change or back press, so assertions see a settled screen. Preferences, saved files and
 * LeagueRepository statics carry over between launches within one test, and the caching tests
 * depend on that.
 */
package com.belvito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.belvito.classifica.ActivityClassifica;
import com.belvito.dettaglio.ActivityDettaglio;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import api.AppConfig;
import api.PrefKeys;
import app.league.League;
import app.league.LeagueRepository;
import app.league.Match;
import app.notify.MatchNotificationManager;
import app.results.MatchesFragment;
import ui.ChampionshipPagerAdapter;

/** The jobs of the main screen from the app's own start against the feed stand-in, then their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class MainScreenTest {

    /**
     * Preference keys that the app writes: the time of the last league list download in
     * milliseconds, and the ETag stored with it. The caching test reads and sets them directly.
     */
    static final String LAST_LOAD = "pref_campionati_millisecondi", ETAG = "SERVER_ETAG_CAMPIONATI";
    /**
     * Kept so later steps can pause, resume or send new intents to the same activity; every launch
     * replaces both fields.
     */
    ActivityController<MainActivity> controller;
    MainActivity a;

    /**
     * These are the default preferences of the application, the same store the app reads its
     * league order, disabled leagues and favourite team from.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts the app again and builds a new activity; setup runs create, start and resume and
     * makes it visible, and the idle lets the first loads finish. A second call in the same test
     * keeps the preferences and files of the first run.
     */
    void launch(Intent intent) {
        AppRunner.startApp();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppRunner.idle();
        a = controller.get();
    }

    /**
     * Points the HTTP proxy at port 1 while r runs, so requests fail as with no network. The
     * previous port is restored in finally, even if r throws.
     */
    static void offline(Runnable r) {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            r.run();
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    ViewPager2 pager() {
        return a.findViewById(R.id.pager);
    }

    /**
     * Page 0 is the live day and page i belongs to tab i. The cast holds for every page these
     * tests read.
     */
    MatchesFragment page(int i) {
        return (MatchesFragment) ((ChampionshipPagerAdapter) pager().getAdapter()).getFragment(i);
    }

    /**
     * The page must already have a view, so its fragment has to be created before this is called.
     */
    RecyclerView list(int i) {
        return page(i).getView().findViewById(R.id.recycler);
    }

    /**
     * Switches without the smooth scroll so the page is selected at once, and the idle lets its
     * fragment load.
     */
    void goTo(int i) {
        pager().setCurrentItem(i, false);
        AppRunner.idle();
    }

    void click(View v) {
        v.performClick();
        AppRunner.idle();
    }

    void back() {
        a.onBackPressed();
        AppRunner.idle();
    }

    /**
     * Takes the next started intent off Robolectric's queue, so each call consumes one. Tests that
     * need the intent itself peek first and call opened afterwards.
     */
    Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Only the simple class name is compared: the regex drops everything up to the last dot, so
     * com.belvito.classifica.ActivityClassifica becomes ActivityClassifica.
     */
    void opened(String activity) {
        assertEquals(activity, next().getComponent().getClassName().replaceAll(".*\\.", ""));
    }

    /**
     * The resource id Robolectric recorded when the drawable was loaded, so icons and backgrounds
     * can be compared by resource.
     */
    static int res(android.graphics.drawable.Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    MenuItem toolbarItem(int id) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /**
     * Runs the drawer item's action as a tap would, without opening the drawer.
     */
    void drawer(int item) {
        ((NavigationView) a.findViewById(R.id.nv)).getMenu().performIdentifierAction(item, 0);
        AppRunner.idle();
    }

    /** The texts of the shown views under {@code view}, in order; the list views go to {@code lists}. */
    static List<String> texts(View view, List<String> texts, List<View> lists) {
        // Only views whose own visibility is VISIBLE are walked. GONE or INVISIBLE subtrees add
        // nothing, but views scrolled off screen still count, unlike in Launcher's print.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof ListView) lists.add(view);
        // Buttons and other TextView subclasses add their text too.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts, lists);
        return texts;
    }

    static List<String> texts(View view) {
        return texts(view, new ArrayList<>(), new ArrayList<>());
    }

    /**
     * Tab titles are trimmed. The live tab's title is empty for today and becomes an ISO date when
     * another day is chosen.
     */
    List<String> tabs() {
        TabLayout tabs = a.findViewById(R.id.tabs);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) names.add(tabs.getTabAt(i).getText().toString().trim());
        return names;
    }

    /**
     * Looks only at the rows currently attached to the RecyclerView, so the row must be laid out.
     * The first row whose view with that id has exactly this text is returned.
     */
    static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null && t.getText().toString().equals(text)) return list.getChildAt(i);
        }
        // A row that is scrolled away or filtered out fails here with its text, instead of
        // returning null.
        throw new AssertionError(text + " not shown");
    }

    /** A round header, asserting it sits where the app scrolls to: 10 px from the top. */
    static View header(RecyclerView list, String title) {
        View header = row(list, R.id.title, title);
        // getTop is measured from the top of the RecyclerView, so this checks the scroll position
        // and not only that the header exists.
        assertEquals(10, header.getTop());
        return header;
    }

    /**
     * Opens the row's overflow menu, takes the newest window, clicks the entry at index in that
     * window's first ListView, then idles. The tests use 0 to follow or unfollow, 1 for a
     * reminder, 2 for the detail on its last tab and 3 to share.
     */
    void popupItem(View row, int index) {
        click(row.findViewById(R.id.menuButton));
        // The window list is in the order the windows were added, so the last one is the popup
        // just opened.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews(), lists = new ArrayList<>();
        texts(windows.get(windows.size() - 1), new ArrayList<>(), lists);
        ((ListView) lists.get(0)).performItemClick(null, index, index);
        AppRunner.idle();
    }

    @Test
    public void leagueTabsFollowTheUsersOrderAndEnabledSet() {
        // The empty first id stands for the live page, and the set holds the leagues turned off.
        // The expected tabs follow this stored order rather than the feed's, and drop the one id
        // in the set, leaving four leagues after the live tab.
        prefs().edit().putString(PrefKeys.LEAGUE_LIST, ",8,384,387,564,2")
                .putStringSet(PrefKeys.LEAGUE_SET, new HashSet<>(List.of("387"))).commit();
        launch(null);
        assertEquals(List.of("", "Premier League", "Serie A", "La Liga", "Champions League"), tabs());
    }

    @Test
    public void livePageShowsTodaysMatchesUnderTheirLeagues() {
        launch(null);
        list(0).scrollToPosition(0); // it opens on the first match live or still to play
        AppRunner.idle();
        List<String> rows = texts(list(0));
        // On the live page, each league header is followed by its round header before the matches.
        assertEquals(List.of("Serie A", "Giornata 4"), rows.subList(0, 2));
        int juve = rows.indexOf("Juventus");
        // A live row reads: minute, home name, home goals, away name, away goals. That is why the
        // window starts one entry before the home name.
        assertEquals(List.of("67'", "Juventus", "2", "Inter", "1"), rows.subList(juve - 1, juve + 4));
        assertTrue(rows.toString(), rows.containsAll(List.of("Intervallo", "Serie B", "Finale", "Premier League")));
        View juventus = row(list(0), R.id.homeNameText, "Juventus");
        assertEquals(R.drawable.ic_sky, res(((android.widget.ImageView) juventus.findViewById(R.id.broadcasterIcon)).getDrawable()));
        // The live tab carries a numbered badge, which is 4 for this feed's day.
        assertEquals(4, ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(0).getBadge().getNumber());
    }

    @Test
    public void noMatchesShowsTheTextAndMovesToTheFirstLeague() {
        launch(null);
        // With the saved live file deleted, an offline launch has no matches for page 0, while the
        // league tabs still build.
        a.deleteFile("lista-live");
        offline(() -> launch(null)); // the leagues come from the saved file
        assertEquals(View.VISIBLE, page(0).getView().findViewById(R.id.textView2).getVisibility());
        // Once the live page turns out to be empty, the pager moves on to page 1, the first
        // league.
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void dateChoiceReloadsTheLivePageForThatDayAndBackReturnsToToday() {
        launch(null);
        // The date FAB opens a DatePickerDialog; choosing a day one week ahead and confirming
        // reloads page 0 for that day.
        click(a.findViewById(R.id.dateFab));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 7);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        List<String> rows = texts(list(0));
        assertTrue(rows.toString(), rows.containsAll(List.of("Milan", "Juventus", "Inter", "Lazio")));
        assertFalse(rows.toString(), rows.contains("Napoli")); // plays the day after
        // Only today's query carries the hour flag, which becomes il=1 in the URL, as the day
        // window test shows.
        assertFalse(page(0).query.includeHour);
        // While another day is shown, the live tab's title is that date in ISO form and the menu
        // FAB is hidden.
        assertEquals(app.util.DateFormats.formatIsoDateLocal(day.getTime()), tabs().get(0));
        assertFalse(a.findViewById(R.id.menuFab).isShown());

        // Back from a chosen day returns to today, bringing back the live minute, the hour flag,
        // the empty tab title and the menu FAB.
        back();
        assertTrue(texts(list(0)).contains("67'"));
        assertTrue(page(0).query.includeHour);
        assertEquals("", tabs().get(0));
        assertTrue(a.findViewById(R.id.menuFab).isShown());
    }

    @Test
    @Config(qualifiers = "w400dp-h500dp")
    public void leaguePageShowsTheSeasonJumpsRoundsAndChangesSeason() {
        launch(null);
        goTo(1);
        AppCompatSpinner seasons = a.findViewById(R.id.titlespinner);
        assertTrue(seasons.isShown());
        assertEquals("2024/2025", seasons.getSelectedItem());
        RecyclerView list = list(1);
        // The league page opens already scrolled so that the current round's header sits at the 10
        // px mark.
        header(list, "Giornata 4"); // today's round
        list.scrollToPosition(0);
        AppRunner.idle();
        // Each arrow moves by one round, and the header that lands at the top shows where the jump
        // went.
        click(list.getChildAt(0).findViewById(R.id.buttonRight));
        click(header(list, "Giornata 2").findViewById(R.id.buttonRight));
        click(header(list, "Giornata 3").findViewById(R.id.buttonLeft));
        header(list, "Giornata 2");

        // The second season entry reloads the page for the season before, whose match dates
        // include last year.
        seasons.setSelection(1);
        AppRunner.idle();
        assertEquals("2023/2024", page(1).query.selectedSeason);
        String lastYear = "" + (Calendar.getInstance().get(Calendar.YEAR) - 1);
        assertTrue(texts(list(1)).toString().contains(lastYear));
        // Back while an older season is selected returns the spinner and the query to the first
        // season rather than leaving the screen.
        back();
        assertEquals(0, seasons.getSelectedItemPosition());
        assertEquals("2024/2025", page(1).query.selectedSeason);
    }

    @Test
    public void searchFiltersEveryPageAndCollapsingClearsIt() {
        launch(null);
        // The count before any query, used to check that collapsing the search restores the full
        // list.
        int all = list(0).getAdapter().getItemCount();
        MenuItem search = toolbarItem(R.id.search);
        // setQuery with submit false filters as typing would. The league page is filtered as well,
        // down to its own five items.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("juv", false);
        AppRunner.idle();
        assertEquals(List.of("67'", "Juventus", "2", "Inter", "1"), texts(list(0)));
        assertEquals(5, list(1).getAdapter().getItemCount()); // Juventus' five matches of the season
        ((SearchView) search.getActionView()).setQuery("Premier", false); // live rows match their league too
        AppRunner.idle();
        // A team query keeps only the match row. A league name query also keeps the league header,
        // and round headers are dropped in both cases.
        assertEquals(List.of("Premier League", "23'", "Arsenal", "0", "Manchester City", "1"), texts(list(0)));
        // Collapsing the search view clears the query, so every row counted before comes back.
        search.collapseActionView();
        AppRunner.idle();
        assertEquals(all, list(0).getAdapter().getItemCount());
    }

    @Test
    public void swipeFabAndRefreshBroadcastReloadThePage() {
        launch(null);
        // Every reload installs a new adapter, so a different adapter instance shows that the page
        // was loaded again.
        RecyclerView.Adapter<?> before = list(0).getAdapter(), league = list(1).getAdapter();
        SwipeRefreshLayout swipe = page(0).getView().findViewById(R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        AppRunner.idle();
        // Java evaluates the first argument before the assignment inside the second, so the old
        // adapter is compared and the new one is kept for the next check.
        assertNotSame(before, before = list(0).getAdapter());
        click(a.findViewById(R.id.menuFab));
        // Entry d of the FAB menu reloads the current page.
        click(a.findViewById(R.id.option_layout_d));
        assertNotSame(before, before = list(0).getAdapter());
        // The TAG_REFRESH local broadcast reloads the league page as well as the current one.
        LocalBroadcastManager.getInstance(a).sendBroadcast(new Intent("TAG_REFRESH"));
        AppRunner.idle();
        assertNotSame(before, list(0).getAdapter());
        assertNotSame(league, list(1).getAdapter());
    }

    @Test
    @Config(qualifiers = "w400dp-h500dp")
    public void fabMenuOpensStandingsAndStatisticsOfTheSeasonAndScrollsBack() {
        launch(null);
        click(a.findViewById(R.id.menuFab));
        // On the live page the standings entry a is hidden; back closes the menu before the move
        // to page 1.
        assertEquals(View.GONE, a.findViewById(R.id.option_layout_a).getVisibility());
        back();
        goTo(1);
        click(a.findViewById(R.id.menuFab));
        // On a league page, entries a and b open ActivityClassifica with the statistic type extra
        // set to 1 and 2, both for the page's season value 21818.
        assertEquals(View.VISIBLE, a.findViewById(R.id.option_layout_b).getVisibility());
        click(a.findViewById(R.id.option_layout_a));
        // AppRunner.startNext returns the ActivityClassifica that the last click started, so its
        // extras and toolbar title can be read.
        ActivityClassifica standings = AppRunner.startNext(a);
        assertEquals("21818", standings.getIntent().getStringExtra("DATI_S_ID_STAGIONE"));
        assertEquals(1, standings.getIntent().getIntExtra("DATI_I_TIPO_STATISTICA", 0));
        assertEquals("Serie A", standings.getSupportActionBar().getTitle());
        click(a.findViewById(R.id.menuFab));
        click(a.findViewById(R.id.option_layout_b));
        assertEquals(2, next().getIntExtra("DATI_I_TIPO_STATISTICA", 0));
        // Scrolling to the top first lets entry c prove that it scrolls back to the current
        // round's header.
        list(1).scrollToPosition(0);
        AppRunner.idle();
        click(a.findViewById(R.id.menuFab));
        click(a.findViewById(R.id.option_layout_c));
        header(list(1), "Giornata 4");
    }

    @Test
    public void matchRowOpensTheDetailAndItsMenuFollowsRemindsAndShares() {
        launch(null);
        View juve = row(list(0), R.id.homeNameText, "Juventus");
        // The detail receives the Match as a Serializable extra. Its round value, 1010, is also
        // the key that MatchNotificationManager uses for the followed match below.
        click(juve);
        ActivityDettaglio detail = AppRunner.startNext(a);
        assertEquals("1010", ((Match) detail.getIntent().getSerializableExtra("dati_dettaglio")).round);

        popupItem(juve, 0); // follow
        assertTrue(MatchNotificationManager.describeState(), MatchNotificationManager.describeState().contains("1010(384,"));
        // Following the match shows the favourite icon on its row and the msg_match_set toast; the
        // next follow entry undoes it.
        assertEquals(View.VISIBLE, juve.findViewById(R.id.favoriteIcon).getVisibility());
        assertEquals(a.getString(R.string.msg_match_set), ShadowToast.getTextOfLatestToast());
        popupItem(juve, 0); // unfollow
        assertFalse(MatchNotificationManager.containsMatch("1010"));
        popupItem(row(list(0), R.id.homeNameText, "Roma"), 1); // a reminder, for a match still to play
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        popupItem(juve, 2);
        // Entry 2 opens the detail on ActivityDettaglio.lastSelectedTab.
        assertEquals(ActivityDettaglio.lastSelectedTab, next().getIntExtra("tab_selezionato", -1));
        popupItem(juve, 3);
        // The share intent is a chooser wrapping the send intent in EXTRA_INTENT. Its text starts
        // with the minute and score line, then a blank line and the share_text string.
        String shared = ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("67': Juventus 2 - 1 Inter \n\n" + a.getString(R.string.share_text)));
    }

    @Test
    public void competitionsDialogListsTheLeaguesAndMovesThePager() {
        launch(null);
        // The refresh menu item opens the competitions dialog, one entry per page, each a map with
        // a nome and a bandiera key.
        shadowOf(a).clickMenuItem(R.id.refresh);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView leagues = dialog.findViewById(R.id.lista_competizioni);
        assertEquals(6, leagues.getAdapter().getCount());
        Map<?, ?> premier = (Map<?, ?>) leagues.getAdapter().getItem(3);
        // The flag is stored as the drawable resource id in text form, so it is compared with the
        // id turned into a String.
        assertEquals(List.of("Premier League", "" + R.drawable.b_462), List.of(premier.get("nome"), premier.get("bandiera")));
        // Clicking an entry moves the pager to the same position and dismisses the dialog.
        leagues.performItemClick(null, 3, 3);
        AppRunner.idle();
        assertEquals(3, pager().getCurrentItem());
        assertFalse(dialog.isShowing());
        shadowOf(a).clickMenuItem(R.id.refresh);
        // The dialog's button_setup opens the league settings screen.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.button_setup));
        opened("ImpostazioniCampionatiActivity");
    }

    @Test
    public void drawerOpensSettingsPickerSearchMailShareRateAndExits() {
        launch(null);
        int[] items = {R.id.settings, R.id.team, R.id.nav_search}; // no favourite team yet: its picker
        String[] screens = {"ImpostazioniActivity", "ImpostazioniSquadraPreferitaActivity", "RicercaActivity"};
        // Each drawer item starts one activity, and opened consumes its intent before the next
        // item is checked.
        for (int i = 0; i < items.length; i++) {
            drawer(items[i]);
            opened(screens[i]);
        }
        drawer(R.id.feedback);
        // Feedback is a chooser around a mailto intent. The subject starts with the app name and
        // version, and the body starts with five blank lines, then the token line and an ID line.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Belvito - ver. "));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("\n\n\n\n\nToken: NO Token\nID: "));
        drawer(R.id.share);
        assertEquals(a.getString(R.string.share_app), ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        drawer(R.id.vota);
        // Rating first tries the market: link to the app's package.
        assertEquals("market://details?id=com.belvito", next().getDataString());

        // a device with no mail app and no store, only a browser
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        String web = "http://play.google.com/store/apps/details?id=com.belvito";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        drawer(R.id.feedback);
        // With no mail app, feedback shows the nofeed toast instead of starting anything.
        assertEquals(a.getString(R.string.nofeed), ShadowToast.getTextOfLatestToast());
        drawer(R.id.vota);
        // With no store, rating falls back to the web link, which the browser resolves.
        assertEquals(web, next().getDataString());
        drawer(R.id.exit);
        assertTrue(a.isFinishing());
    }

    @Test
    public void notificationIntentsOpenTwitterOrTheMatchAfterRefreshingThePages() {
        // A text notification intent opens TwitterActivity, passing the account as
        // DATI_ACCOUNT_TWITTER and the stream name as DATI_NOME_FLUSSO.
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("type", "text").putExtra("nsq", "Serie A").putExtra("acc", "SerieA"));
        // Peeking leaves the intent on the queue, so opened can still consume it.
        Intent twitter = shadowOf(a).peekNextStartedActivity();
        opened("TwitterActivity");
        assertEquals(List.of("SerieA", "Serie A"),
                List.of(twitter.getStringExtra("DATI_ACCOUNT_TWITTER"), twitter.getStringExtra("DATI_NOME_FLUSSO")));

        RecyclerView.Adapter<?> before = list(0).getAdapter();
        // A live notification delivered as a new intent first reloads the pages, which shows as a
        // new adapter, then opens the detail. The Match is built from the extras: idp goes to
        // round, ids to stadium, and the sqc and sqt pairs to the home and away team id and name.
        controller.newIntent(new Intent(a, MainActivity.class).putExtra("type", "live").putExtra("idp", "1010")
                .putExtra("ids", "21818").putExtra("sqcid", "101").putExtra("sqc", "Juventus")
                .putExtra("sqtid", "102").putExtra("sqt", "Inter"));
        AppRunner.idle();
        assertNotSame(before, list(0).getAdapter());
        ActivityDettaglio detail = AppRunner.startNext(a);
        Match m = (Match) detail.getIntent().getSerializableExtra("dati_dettaglio");
        assertEquals(List.of("1010", "21818", "101", "Juventus", "102", "Inter"),
                List.of(m.round, m.stadium, m.homeTeam.id, m.homeTeam.name, m.awayTeam.id, m.awayTeam.name));

        // reopened from recents, then a notification arrives: it still opens the match
        launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        // Only idp and ids are sent; an activity launched from history must still act on the new
        // intent.
        controller.newIntent(new Intent(a, MainActivity.class).putExtra("type", "live").putExtra("idp", "1010")
                .putExtra("ids", "21818"));
        AppRunner.idle();
        opened("ActivityDettaglio");
    }

    @Test
    public void favouriteTeamShowsInDrawerAndToolbarHighlightsItsRowsAndOpensItsPage() {
        // These keys hold a favourite team's id and name and its league id; the drawer item, the
        // toolbar icon and the row backgrounds all follow from them.
        prefs().edit().putString("pref_ext_idsquadrapreferita", "101").putString("pref_ext_nomesquadrapreferita", "Juventus")
                .putString("pref_ext_idlegapreferito", "384").commit();
        launch(null);
        MenuItem team = ((NavigationView) a.findViewById(R.id.nv)).getMenu().findItem(R.id.team);
        assertEquals("Juventus", team.getTitle());
        assertEquals(R.drawable.ic_drawer_team, res(team.getIcon()));
        assertEquals(R.drawable.ic_teamstrip, res(toolbarItem(R.id.squadra).getIcon()));
        // Rows with the favourite team get selected_cell_background, and every other row gets
        // cell_background.
        assertEquals(R.drawable.selected_cell_background, res(row(list(0), R.id.homeNameText, "Juventus").getBackground()));
        assertEquals(R.drawable.cell_background, res(row(list(0), R.id.homeNameText, "Napoli").getBackground()));

        // With a favourite set, the drawer team item opens ActivitySquadra instead of the picker.
        // Its DATI_S_ extras carry the team, the season value 21818 and a Twitter account.
        drawer(R.id.team);
        Intent squad = shadowOf(a).peekNextStartedActivity();
        opened("ActivitySquadra");
        for (String[] extra : new String[][] {{"ID_SQUADRA", "101"}, {"SQUADRA", "Juventus"}, {"ID_STAGIONE", "21818"},
                {"ACCOUNT_TWITTER", "juventusfc"}})
            assertEquals(extra[1], squad.getStringExtra("DATI_S_" + extra[0]));
    }

    @Test
    public void backClosesDrawerFabSearchAndSeasonThenExits() {
        launch(null); // with the banner and the review prompt
        goTo(1);
        AppCompatSpinner seasons = a.findViewById(R.id.titlespinner);
        seasons.setSelection(1);
        AppRunner.idle();
        MenuItem search = toolbarItem(R.id.search);
        search.expandActionView();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        AppRunner.idle();

        // Back removes one layer per press in a fixed order: drawer, FAB menu, search, season.
        // Only after that does it finish the activity.
        back();
        // The drawer closes with an animation, so the looper clock moves on a second before the
        // state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the frame that ends the closing slide
        AppRunner.idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        click(a.findViewById(R.id.menuFab));
        back();
        // fabMenuOpen is a private field of MainActivity, read by reflection. The search is still
        // expanded because only the outer FAB layer closed.
        assertFalse((Boolean) ReflectionHelpers.getField(a, "fabMenuOpen"));
        assertFalse(((SearchView) search.getActionView()).isIconified());
        back();
        assertTrue(((SearchView) search.getActionView()).isIconified());
        assertEquals(1, seasons.getSelectedItemPosition());
        back();
        assertEquals(0, seasons.getSelectedItemPosition());
        // Back on the first season still does not finish the activity; only the next press does.
        assertFalse(a.isFinishing());
        back();
        assertTrue(a.isFinishing());
    }

    // --- the rules the jobs rest on

    @Test
    public void leagueListIsReadFromItsFileForTwoHoursAndAfterA304() {
        // The first launch saves the league file, the timestamp and an ETag. The later launches
        // differ only in the age written to LAST_LOAD.
        launch(null);
        // hourAgo is one hour back, under the two-hour limit; old is three hours back, over it.
        long hourAgo = System.currentTimeMillis() - 3600_000, old = hourAgo - 2 * 3600_000;
        prefs().edit().putLong(LAST_LOAD, hourAgo).commit();
        launch(null); // fresh: no request
        assertEquals(hourAgo, prefs().getLong(LAST_LOAD, 0));
        prefs().edit().putLong(LAST_LOAD, old).commit();
        launch(null); // stale: asked with the ETag, 304, the file is read and the ETag dropped
        assertEquals(old, prefs().getLong(LAST_LOAD, 0));
        // After a 304 the ETag preference is set to an empty string, so the next stale launch
        // downloads in full and stores a new ETag.
        assertEquals("", prefs().getString(ETAG, null));
        assertEquals(6, tabs().size());
        launch(null); // stale, no ETag: downloaded
        // A full download rewrites LAST_LOAD with the current time, which is later than old.
        assertTrue(prefs().getLong(LAST_LOAD, 0) > old);
        assertEquals(6, tabs().size());
        assertFalse(prefs().getString(ETAG, "").isEmpty());
        a.deleteFile("campionati-locale");
        launch(null); // fresh, with an ETag but no file: downloaded without the ETag, not a 304
        assertEquals(6, tabs().size());
    }

    @Test
    public void failedLeagueDownloadShowsRetryWhichLoadsAgain() {
        // A new test has no saved league file, so an offline first launch fails and the empty view
        // with its retry button shows.
        offline(() -> launch(null));
        assertEquals(View.VISIBLE, a.findViewById(R.id.empty).getVisibility());
        // Retry runs after offline has restored the proxy, so the second load succeeds and hides
        // the empty view.
        click(a.findViewById(R.id.retry));
        assertEquals(View.GONE, a.findViewById(R.id.empty).getVisibility());
        assertEquals(6, tabs().size());
    }

    @Test
    public void leaguePageReusesItsSavedListForFiveMinutes() {
        launch(null);
        // cache.get(1) is the league behind page 1; its lastUpdate decides between the saved list
        // and a download.
        League serieA = LeagueRepository.cache.get(1);
        long recent = System.currentTimeMillis() - 60_000;
        serieA.lastUpdate = recent;
        LeagueRepository.loading = true; // the pager is rebuilt, as after the league settings
        // Pausing and resuming with loading set rebuilds the pager, and the rebuilt page reads its
        // list at that point.
        controller.pause().resume();
        AppRunner.idle();
        assertEquals(recent, serieA.lastUpdate); // read from "lista-21818"
        assertTrue(texts(list(1)).contains("Giornata 4"));
        // recent is one minute old, so moving it back five more minutes makes it six minutes old,
        // past the five-minute window.
        serieA.lastUpdate = recent - 5 * 60_000;
        LeagueRepository.loading = true;
        controller.pause().resume();
        AppRunner.idle();
        assertTrue(serieA.lastUpdate > recent); // downloaded again
    }

    /**
     * Passes the id as both the second and fourth arguments, with empty strings between. The last
     * argument is id.isEmpty(), which is true only for the live entry.
     */
    static League league(int position, String id) {
        return new League(position, id, "", id, "", id.isEmpty());
    }

    @Test
    public void leaguesSortLiveFirstThenByTheUsersOrderUnlessTheFeedRanksThemHigher() {
        // The user's order is live, 8, 384, 2, and the set turns off id 2.
        AppConfig.setLeagueIndex(new String[] {"", "8", "384", "2"}, new HashSet<>(List.of("2")));
        League live = league(0, ""), a = league(0, "384"), b = league(0, "8"), c = league(0, "2"),
                unlisted = league(0, "564"), first = league(1, "387");
        ArrayList<League> leagues = new ArrayList<>(List.of(a, unlisted, c, live, b, first));
        LeagueRepository.sortLeagues(leagues);
        // Expected order: the live league first; then first, the only league with a non-zero
        // position; then b, a and c in the user's order; then 564, which the list lacks, last.
        assertEquals(List.of(live, first, b, a, c, unlisted), leagues);
        // two live leagues rank between themselves like any others
        League live1 = new League(1, "", "", "", "", true), live2 = new League(2, "", "", "", "", true);
        leagues = new ArrayList<>(List.of(a, live1, live2));
        LeagueRepository.sortLeagues(leagues);
        // Two live leagues keep their positions, 1 before 2, and both stay ahead of a.
        assertEquals(List.of(live1, live2, a), leagues);
        // After sorting, only the league whose id is in the set is disabled, whether or not the
        // other leagues are in the list.
        assertFalse(c.enabled);
        assertTrue(a.enabled && unlisted.enabled);
    }

    @Test
    public void liveDayWindowIsLocalMidnightInUtcWithTheHourFlagForToday() {
        TimeZone device = TimeZone.getDefault();
        // Rome is fixed so the expected UTC values hold on any machine; the previous default is
        // restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Rome"));
        try {
            League live = league(0, "");
            Calendar day = Calendar.getInstance();
            // Trace: 10 May 2024 at 15:00 in Rome is on summer time, UTC+2. Local midnight is
            // 22:00 UTC on 9 May, so the URL gets dt=2024-05-09 and tm=21:59, one minute before
            // it.
            day.set(2024, Calendar.MAY, 10, 15, 0);
            assertTrue(live.getUrl(day.getTime()).contains("live_daily.do?dt=2024-05-09&tm=21:59&il=1&l="));
            // Clearing includeHour removes only the il=1 parameter.
            live.includeHour = false;
            assertTrue(live.getUrl(day.getTime()).contains("live_daily.do?dt=2024-05-09&tm=21:59&l="));
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void statusCodesMapToProgressAndLiveness() {
        String[] codes = {"NS", "DELAYED", "LIVE", "ET", "HT", "FT", "AET", "FT_PEN", "AWARDED", "INT", "ABAN", "SUSP",
                "POSTP", "PEN_LIVE", "TBA", "CANCL", "DELETED", "?"};
        // Several codes share one value: FT, AET, FT_PEN and AWARDED all give 3, and the unknown
        // code "?" falls back to 0 like NS.
        int[] progress = {0, 0, 1, 1, 2, 3, 3, 3, 3, 4, 4, 4, 5, 8, 9, 10, 10, 0};
        for (int i = 0; i < codes.length; i++) {
            Match m = new Match();
            m.setStatusFromCode(codes[i], 0);
            assertEquals(codes[i], progress[i], m.progress);
            // Exactly the codes giving 1, 2 or 8 count as live: LIVE, ET, HT and PEN_LIVE.
            assertEquals(codes[i], List.of(1, 2, 8).contains(progress[i]), Match.isLiveStatus(m.progress));
        }
        Match pause = new Match(), extra = new Match();
        // BREAK depends on the second argument: 0 gives 7, while 15 gives 1, the same value as
        // LIVE and ET.
        pause.setStatusFromCode("BREAK", 0);
        extra.setStatusFromCode("BREAK", 15);
        assertEquals(List.of(7, 1), List.of(pause.progress, extra.progress));
    }
}
