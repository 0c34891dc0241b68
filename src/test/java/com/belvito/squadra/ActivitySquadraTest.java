/*
 * Tests the team screen reached from the main screen's toolbar after a favourite team, its league
 * and its name are stored in the default preferences. Helpers select a pager tab, run pending work
 * and fetch that tab's fragment, so each test reads views that are already filled. Tabs are
 * checked by position: Twitter, venue and info, squad, results, stats and transfers, with a team
 * that has no Twitter account losing the first. The tests also cover the favourite-only menu,
 * opening player and match screens, the feed being unreachable and the Twitter web view's link
 * handling and scroll button.
 */
package com.belvito.squadra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;

import com.belvito.AppRunner;
import com.belvito.MainActivity;
import com.belvito.R;
import com.belvito.dettaglio.ActivityDettaglio;
import com.belvito.giocatore.ActivityGiocatore;
import com.belvito.push.PushTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import app.league.Match;
import app.screens.TeamMatchesFragment;

/** The team screen and its Twitter tab, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySquadraTest {

    /** The main screen with the given favourite team, then its toolbar "team" item. */
    private static ActivitySquadra openFavourite(String teamId, String name, String leagueId) {
        return AppRunner.startNext(mainWithFavourite(teamId, name, leagueId));
    }

    /** The main screen with the given favourite team, after a tap on its toolbar "team" item. */
    private static MainActivity mainWithFavourite(String teamId, String name, String leagueId) {
        // a new process holds no ETag in memory (static state outlives a test): the leagues are downloaded
        prefs().edit().putString("pref_ext_idsquadrapreferita", teamId).putString("pref_ext_nomesquadrapreferita", name)
                .putString("pref_ext_idlegapreferito", leagueId).commit();
        // commit writes synchronously, so the favourite is stored before the main screen starts
        // and reads it.
        MainActivity main = AppRunner.startMain();
        // The toolbar's team item makes the main screen start the team screen, which callers bring
        // up with startNext.
        shadowOf(main).clickMenuItem(R.id.squadra);
        return main;
    }

    private static SharedPreferences prefs() {
        // The same default preferences the app reads, so tests can both seed them and check what
        // the menu actions wrote.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Selects a tab and returns its page's fragment once its load is done. */
    private static Fragment page(ActivitySquadra a, int position) {
        ((ViewPager2) a.findViewById(R.id.pager)).setCurrentItem(position, false);
        // Running pending work lets the tab's page load its data before its views are read.
        AppRunner.idle();
        // The pager lives inside the fragment tagged PAGER_SQUADRA, so its pages are in that
        // fragment's child manager; ViewPager2's FragmentStateAdapter tags each page "f" plus its
        // item id, which here is the position.
        return a.getSupportFragmentManager().findFragmentByTag("PAGER_SQUADRA").getChildFragmentManager()
                .findFragmentByTag("f" + position);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Texts of the views with this id, in screen order. */
    private static List<String> texts(View v, int id, List<String> out) {
        // Visits a view before its children, depth first, so texts come out in layout order; a
        // matching view that is not a TextView would throw ClassCastException.
        if (v.getId() == id) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), id, out);
        return out;
    }

    @Test
    public void shellShowsTitleTabsBannerAndFavouriteMenu() {
        ActivitySquadra a = openFavourite("101", "Juventus", "384");
        assertEquals("Juventus", a.getSupportActionBar().getTitle());
        TabLayout tabs = a.findViewById(R.id.tabs);
        // The favourite has a Twitter account, so there are six tabs from Twitter at 0 to
        // transfers at 5.
        assertEquals(6, tabs.getTabCount());
        assertEquals("Twitter", tabs.getTabAt(0).getText());
        assertEquals("Trasferimenti", tabs.getTabAt(5).getText());
        assertNotNull(a.findViewById(R.id.piv_PublicidadBanner_bottom));

        Menu menu = ((androidx.appcompat.widget.Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.menu_calendar).isVisible());
        assertTrue(menu.findItem(R.id.menu_push_twitter_enable).isVisible());
        assertFalse(menu.findItem(R.id.menu_push_twitter_disable).isVisible());

        // A snapshot of the topic queue is taken before each click so awaitTopics waits for the
        // change that click causes: "S!twt101" for enabling, "U!twt101" for disabling.
        String queued = PushTest.topicQueue();
        shadowOf(a).clickMenuItem(R.id.menu_push_twitter_enable);
        PushTest.awaitTopics(queued, "S!twt101");
        // The default false only passes if the enable item stored true; the disable check below
        // uses default true for the same reason.
        assertTrue(prefs().getBoolean("pref_squadra_preferita_pushtwitter", false));
        assertEquals("Notifiche Twitter della squadra attivate", ShadowToast.getTextOfLatestToast());
        // The enable and disable items swap visibility, so only the action that can still be taken
        // is offered.
        assertFalse(menu.findItem(R.id.menu_push_twitter_enable).isVisible());
        assertTrue(menu.findItem(R.id.menu_push_twitter_disable).isVisible());
        queued = PushTest.topicQueue();
        shadowOf(a).clickMenuItem(R.id.menu_push_twitter_disable);
        PushTest.awaitTopics(queued, "U!twt101");
        assertFalse(prefs().getBoolean("pref_squadra_preferita_pushtwitter", true));
        assertEquals("Notifiche Twitter della squadra disattivate", ShadowToast.getTextOfLatestToast());

        // The calendar item must open a dialog that is showing straight away.
        shadowOf(a).clickMenuItem(R.id.menu_calendar);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }

    @Test
    public void venueTabShowsTheTeamOrItsEmptyView() throws Exception {
        ActivitySquadra a = openFavourite("101", "Juventus", "384");
        View v = page(a, 1).getView();
        assertEquals("Juventus", text(v, R.id.team_name));
        assertEquals("Torino", text(v, R.id.venue_city));
        assertEquals("41507", text(v, R.id.venue_capacity));
        assertEquals("Italia", text(v, R.id.venue_year));
        assertEquals("juventusfc", text(v, R.id.venue_twitter));
        assertEquals("1897", text(v, R.id.squad_founded));
        assertEquals("Paolo Ferri", text(v, R.id.squad_coach));
        assertEquals("Erba naturale", text(v, R.id.squad_surface));
        assertEquals("N/D", text(v, R.id.squad_website));
        // The logo is checked by the resource the drawable was built from.
        assertEquals(R.drawable.b_251, shadowOf(((ImageView) v.findViewById(R.id.team_logo)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, v.findViewById(R.id.venue_empty).getVisibility());

        // the feed cannot be reached: the tab shows its empty view instead of the data
        MainActivity main = mainWithFavourite("204", "Spezia", "387");
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 takes a free port, and try-with-resources closes it at once, so nothing
        // listens there; pointing http.proxyPort at it makes the feed requests made while the
        // screen starts fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            // main has already had its team item clicked for the second favourite, so this brings
            // up that team's screen while the proxy port is still broken.
            a = AppRunner.startNext(main);
            v = page(a, 0).getView();
        } finally {
            // The original port is restored in finally so that later tests can reach the feed
            // again even if loading fails.
            System.setProperty("http.proxyPort", port);
        }
        // no Twitter account: no Twitter tab, the info tab comes first
        assertEquals(5, ((TabLayout) a.findViewById(R.id.tabs)).getTabCount());
        // With no data, only the empty view is shown and both the data layout and the Twitter line
        // are hidden.
        assertEquals(View.VISIBLE, v.findViewById(R.id.venue_empty).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.venue_twitter).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.data_layout).getVisibility());
    }

    @Test
    public void squadTabGroupsPlayersByRoleAndOpensThePlayer() {
        ActivitySquadra a = openFavourite("101", "Juventus", "384");
        View v = page(a, 2).getView();
        assertEquals(List.of("Portieri", "Difensori", "Centrocampisti", "Attaccanti", "Allenatore"),
                texts(v, R.id.sectionTitle, new ArrayList<>()));
        ViewGroup list = v.findViewById(R.id.container);
        // striping restarts under each header: the first row of a section is tinted, the second not
        assertTrue(list.getChildAt(3).getBackground() instanceof ColorDrawable);
        assertFalse(list.getChildAt(4).getBackground() instanceof ColorDrawable);
        assertTrue(list.getChildAt(5).getBackground() instanceof ColorDrawable);
        View defender = list.getChildAt(3);
        String name = text(defender, R.id.player_country);
        defender.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityGiocatore.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, intent.getStringExtra("dati_nomegiocatore"));
        // Player ids in the intent start with the team's id, here "101".
        assertTrue(intent.getStringExtra("dati_idgiocatore").startsWith("101"));
    }

    @Test
    public void resultsTabScrollsToTheLiveMatchAndOpensItsDetail() {
        ActivitySquadra a = openFavourite("101", "Juventus", "384");
        TeamMatchesFragment f = (TeamMatchesFragment) page(a, 3);
        RecyclerView list = f.getView().findViewById(R.id.recycler_view);
        // the first live or future match is at the scroll position and is shown
        View live = list.getLayoutManager().findViewByPosition(f.scrollPosition);
        assertEquals("Juventus", text(live, R.id.home));
        assertEquals("Inter", text(live, R.id.away));
        assertTrue(text(live, R.id.matchStatus).endsWith("'"));
        assertEquals("2", text(live, R.id.odds));
        // The odds value on a live match is drawn in red.
        assertEquals(Color.RED, ((TextView) live.findViewById(R.id.odds)).getCurrentTextColor());

        live.performClick();
        // peekNextStartedActivity leaves the intent queued, so the startNext call below can still
        // bring up the detail screen.
        Intent intent = shadowOf(a).peekNextStartedActivity();
        assertEquals(ActivityDettaglio.class.getName(), intent.getComponent().getClassName());
        assertEquals("Inter", ((Match) intent.getSerializableExtra("dati_dettaglio")).awayTeam.name);
        // the detail's away team link opens Inter's screen: not the favourite, so no menu items
        ActivityDettaglio detail = AppRunner.startNext(a);
        detail.findViewById(R.id.idtextlink2).performClick();
        ActivitySquadra inter = AppRunner.startNext(detail);
        assertEquals("Inter", inter.getSupportActionBar().getTitle());
        assertEquals("Twitter", ((TabLayout) inter.findViewById(R.id.tabs)).getTabAt(0).getText());
        Menu menu = ((androidx.appcompat.widget.Toolbar) inter.findViewById(R.id.toolbar)).getMenu();
        // Inter is not the stored favourite, so the calendar and both Twitter push items stay
        // hidden.
        for (int id : new int[]{R.id.menu_calendar, R.id.menu_push_twitter_enable, R.id.menu_push_twitter_disable})
            assertFalse(menu.findItem(id).isVisible());

        // above it: the league header, then round and day headers and played matches
        List<String> rows = new ArrayList<>();
        // Rows above the scroll position may be off screen with no views, so row() binds a fresh
        // holder for each position instead of reading children.
        for (int i = 0; i < f.scrollPosition; i++) rows.add(row(list, i));
        // league, numeric round, stage, then the day and the match
        assertEquals(List.of("Champions League", "Giornata 1", "Group A"), rows.subList(0, 3));
        // Index 3 is the day header, which is not checked; index 4 is a played match whose status
        // reads "Finale".
        assertEquals("Finale", rows.get(4));
        assertTrue(rows.contains("Serie A"));
        // No row above the scroll position may be live (a minute ending in a quote mark) or
        // upcoming (an HH:MM kick-off time); the row text is the failure message.
        for (String row : rows) assertFalse(row, row.endsWith("'") || row.matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void statsTabShowsOneBlockPerSeasonWithDashesForMissingValues() {
        ActivitySquadra a = openFavourite("101", "Juventus", "384");
        View v = page(a, 4).getView();
        // One block per season, each titled "league - season", in the feed's order.
        assertEquals(List.of("Serie A - 2024/2025", "Champions League - 2024/2025"),
                texts(v, R.id.id_team, new ArrayList<>()));
        View block = ((ViewGroup) v.findViewById(R.id.containerSquadra)).getChildAt(0);
        // The block's goals scored must equal home plus away goals, for example 30 at home and 25
        // away give 55.
        assertEquals(Integer.parseInt(text(block, R.id.gol_fatti)),
                Integer.parseInt(text(block, R.id.goal_casa)) + Integer.parseInt(text(block, R.id.goal_fuori)));
        assertTrue(text(block, R.id.vittorie).matches("\\d+"));
        assertTrue(text(block, R.id.clean_sheet).matches("\\d+"));
        // The goals-by-minute cells read as a count and its percentage, such as "4 (20%)".
        assertTrue(text(block, R.id.ul_percentuale_15gol_45min).matches("\\d+ \\(\\d+%\\)"));
        // values the feed does not send
        assertEquals("-", text(block, R.id.partite));
        assertEquals("-", text(block, R.id.mediacartierá));
    }

    @Test
    public void transfersTabShowsBothSectionsWithTypesAndFees() {
        ActivitySquadra a = openFavourite("101", "Juventus", "384");
        View v = page(a, 5).getView();
        assertEquals(List.of("In entrata", "In uscita"), texts(v, R.id.testo_transferimento_header, new ArrayList<>()));
        assertEquals(List.of("Arrivo in prestito", "Arrivo", "Arrivo", "Ceduto", "Ceduto"),
                texts(v, R.id.transferimento_tipo, new ArrayList<>()));
        // A release shows an empty fee, so the list keeps five entries lined up with the types
        // above.
        assertEquals(List.of("Prestito (1.5M)", "A titolo definitivo (18M)", "Svincolato", "A titolo definitivo (4M)", ""),
                texts(v, R.id.transferimento_tassi, new ArrayList<>()));
        assertEquals(List.of("Roma", "Olympique Lione", "Lagos United", "Sampdoria", "Svincolato"),
                texts(v, R.id.transferimento_dettagli, new ArrayList<>()));

        // a team with no transfers in the season
        v = page(openFavourite("103", "Milan", "384"), 5).getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.transferimenti_no_data).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.layout_lista_transferimenti).getVisibility());
    }

    @Test
    public void twitterTabLoadsTheTeamTimelineAndScrollsBackUp() {
        ActivitySquadra a = openFavourite("101", "Juventus", "384");
        View v = page(a, 0).getView();
        WebView web = v.findViewById(R.id.twitter_web_view);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("https://twitter.com", page.baseUrl);
        assertTrue(page.data.contains("class=\"twitter-timeline\""));
        assertTrue(page.data.contains("data-theme=\"light\" href=\"https://twitter.com/juventusfc\""));
        assertTrue(page.data.contains("https://platform.twitter.com/widgets.js"));

        // a link goes to an app that can view it, or a toast says there is none
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://twitter.com/juventusfc/status/1");
        assertEquals("Nessuna app disponibile per aprire il link", ShadowToast.getTextOfLatestToast());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/juventusfc/status/1"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.packageName = browser.activityInfo.applicationInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        // Registering a resolver for that same VIEW intent lets the package manager find a
        // handler, so the next call starts an activity with the link's URI.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(view, browser);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://twitter.com/juventusfc/status/1");
        assertEquals(view.getData(), shadowOf(a).getNextStartedActivity().getData());

        // once the timeline is taller than the screen: scrolling shows the button, which scrolls back up
        web.setMinimumHeight(5000);
        AppRunner.idle();
        NestedScrollView scroll = v.findViewById(R.id.scroll_lista_twitter);
        View up = v.findViewById(R.id.vai_cima_twitter);
        // Scrolling down makes the back-to-top button visible; a click scrolls to 0 and hides it
        // again.
        scroll.scrollTo(0, 300);
        assertEquals(View.VISIBLE, up.getVisibility());
        up.performClick();
        assertEquals(0, scroll.getScrollY());
        assertEquals(View.GONE, up.getVisibility());
    }

    /** The text a row of the match list shows first: its header title or its match status. */
    private static String row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The view type for the position picks the holder, so header rows have a headerTitle view
        // and match rows fall back to matchStatus.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        View v = holder.itemView;
        return text(v, v.findViewById(R.id.headerTitle) != null ? R.id.headerTitle : R.id.matchStatus);
    }
}
