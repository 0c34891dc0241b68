/*
 * Tests the settings screens, reached from the main screen's drawer and menus, and checks their
 * effects on stored preferences, push topic subscriptions and the main screen. Each test starts a
 * fresh main screen, and next() builds whichever activity was started last, checking its class
 * first. Push effects are read through PushTest's topic queue: a snapshot is taken before the
 * action and awaited afterwards. Several tests depend on static state in AppConfig,
 * LeagueRepository and MatchNotificationManager, and on AppCompatDelegate's night mode, which one
 * test resets by hand.
 */
package com.belvito.impostazioni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belvito.AppRunner;
import com.belvito.MainActivity;
import com.belvito.MainApplication;
import com.belvito.R;
import com.belvito.impostazioni.api26.ImpostazioniNotificheCanaliActivityApi26;
import com.belvito.impostazioni.campionati.CampionatiAdapter;
import com.belvito.impostazioni.campionati.ImpostazioniCampionatiActivity;
import com.belvito.push.PushTest;
import com.belvito.squadra.ActivitySquadra;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import api.AppConfig;
import api.PrefKeys;
import app.league.League;
import app.league.LeagueRepository;
import app.notify.MatchNotificationManager;
import reorder.ItemMoveCallback;

/** The settings screens, from the drawer's "settings" item of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * A fresh main screen per test, built in start().
     */
    private MainActivity main;
    /**
     * The default preferences of the app, which the settings screens write to.
     */
    private SharedPreferences prefs;

    @Before
    public void start() {
        main = AppRunner.startMain();
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
    }

    /** Builds the activity that {@code from} started last, which must be of {@code type}. */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // Takes the intent from the shadow's queue of started activities, so each call uses up one
        // start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, and idle lets posted work
        // finish before the caller reads views.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        AppRunner.idle();
        return controller;
    }

    private ActivityController<ImpostazioniActivity> openSettings() {
        // Calls the drawer's selection handler with the settings item rather than tapping the
        // drawer open.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nv)).getMenu().findItem(R.id.settings));
        return next(main, ImpostazioniActivity.class);
    }

    private static PreferenceFragmentCompat screen(AppCompatActivity activity) {
        // Every settings activity here shows its preference fragment in contentFrame.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame);
    }

    @Test
    public void favouriteTeamIsChosenAndItsSwitchesFollow() {
        ActivityController<ImpostazioniActivity> settings = openSettings();
        PreferenceFragmentCompat f = screen(settings.get());
        Preference highlight = f.findPreference("pref_squadra_preferita_evidenziata");
        SwitchPreferenceCompat twitter = f.findPreference("pref_squadra_preferita_pushtwitter");
        // Both team switches stay disabled while no favourite team is stored.
        assertFalse(highlight.isEnabled());
        assertFalse(twitter.isEnabled());
        assertFalse(f.findPreference("pref_consensi").isVisible()); // no consent required here
        f.findPreference("pref_campionati_preferencescreen").performClick();
        // Opening the competitions screen here only needs it to start; its controller is not kept.
        next(settings.get(), ImpostazioniCampionatiActivity.class);
        // Snapshot of the topic queue, so the later waits look only at operations added after this
        // point.
        String since = PushTest.topicQueue();
        // The settings screen is paused here so that resume() below reruns its refresh after the
        // picker has saved.
        settings.pause();
        f.findPreference("pref_squadra_preferita_preferencescreen").performClick();
        ActivityController<ImpostazioniSquadraPreferitaActivity> picker = next(settings.get(), ImpostazioniSquadraPreferitaActivity.class);
        ListView list = picker.get().findViewById(R.id.listSquadraPreferita);
        // The picker first lists leagues; clicking one replaces the list with that league's teams.
        assertEquals("Serie A", list.getItemAtPosition(0));
        shadowOf(list).performItemClick(0);
        assertEquals("Juventus", list.getItemAtPosition(0));
        // Picking a team saves it and closes the picker.
        shadowOf(list).performItemClick(0);
        assertTrue(picker.get().isFinishing());
        assertEquals("101", prefs.getString("pref_ext_idsquadrapreferita", ""));
        assertEquals("Juventus", prefs.getString("pref_ext_nomesquadrapreferita", ""));
        assertEquals("384", prefs.getString("pref_ext_idlegapreferito", ""));
        // Picking the favourite also follows that team for push in its league, stored under the
        // league's key.
        assertEquals(Collections.singleton("101"), prefs.getStringSet("pref_push_campionato_384", null));
        PushTest.awaitTopics(since, "S!384");
        settings.resume();
        // After resume, the title names the chosen team and the switches are enabled.
        assertEquals("Squadra preferita: Juventus", f.findPreference("pref_squadra_preferita_preferencescreen").getTitle().toString());
        assertTrue(highlight.isEnabled());
        twitter.performClick();
        // Turning the switch on and then off subscribes to the team's topic and then unsubscribes
        // from it.
        twitter.performClick();
        PushTest.awaitTopics(since, "S!384", "S!twt101", "U!twt101");
        highlight.performClick();
        // Toggling the highlight switch sets a static flag that the main screen reads.
        assertTrue(AppConfig.highlightChanged);
        // back on the main screen: the drawer's team item is the favourite and opens its page
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
        // Restarting and resuming main consumes the flag and rebuilds the drawer with the
        // favourite team.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertFalse(AppConfig.highlightChanged);
        NavigationView drawer = main.findViewById(R.id.nv);
        assertEquals("Juventus", drawer.getMenu().findItem(R.id.team).getTitle().toString());
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.team));
        assertEquals("101", next(main, ActivitySquadra.class).get().getIntent().getStringExtra("DATI_S_ID_SQUADRA"));
    }

    @Test
    public void themeIsAppliedAtOnceAndAtTheNextStart() {
        ListPreference theme = screen(openSettings().get()).findPreference("pref_tema_scuro");
        assertEquals("Tema: Chiaro", theme.getTitle().toString());
        // Setting the value applies the dark theme at once and updates the title.
        theme.setValue("1");
        assertEquals("Tema: Scuro", theme.getTitle().toString());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Clears the static value so the next step shows that the application's onCreate reads it
        // back from the preferences.
        AppConfig.themeMode = 0;
        ((MainApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(1, AppConfig.themeMode);
        UiModeManager ui = (UiModeManager) main.getSystemService(Context.UI_MODE_SERVICE);
        // At start the app also sets the dark mode on the UiModeManager.
        assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(ui).getApplicationNightMode());
        // The default night mode is static process state, so it is put back for the later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void leagueOrderAndEnabledSetAreSavedAndReadBack() {
        // from the competitions dialog's setup button
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_setup).performClick();
        ActivityController<ImpostazioniCampionatiActivity> c = next(main, ImpostazioniCampionatiActivity.class);
        RecyclerView rv = c.get().findViewById(R.id.recyclerView);
        CampionatiAdapter adapter = (CampionatiAdapter) rv.getAdapter();
        // a drag of Serie A onto the third row, then Premier League switched off
        new ItemMoveCallback(adapter).onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(2));
        AppRunner.idle();
        // After the move, position 1 holds a different league, and its switch is turned off.
        rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.swiEnabled).performClick();
        // Back saves the order and the enabled set, then finishes the screen.
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        // The order is stored as ids, each preceded by a comma, with the moved league now third.
        assertEquals(",387,8,384,564,2", prefs.getString(PrefKeys.LEAGUE_LIST, null));
        // The set ends up holding only the id "8".
        assertEquals(Collections.singleton("8"), prefs.getStringSet(PrefKeys.LEAGUE_SET, null));
        // Saving marks the league list for reloading, and the main screen's resume rebuilds the
        // pager and clears the mark.
        assertTrue(LeagueRepository.loading);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertFalse(LeagueRepository.loading); // the pager was rebuilt
        AppRunner.startMain();
        StringBuilder pages = new StringBuilder();
        for (Object o : LeagueRepository.cache) if (!((League) o).live) pages.append(((League) o).leagueName).append(',');
        // Five ids are stored but only four pages are built, because the switched-off league gets
        // no page; live pages are skipped by the loop.
        assertEquals("Serie B,Serie A,La Liga,Champions League,", pages.toString());
    }

    @Test
    public void pushTeamsPerLeagueAreSyncedOnStop() {
        PreferenceFragmentCompat settings = screen(openSettings().get());
        settings.findPreference("pref_notifiche_preferencescreen").performClick();
        ActivityController<ImpostazioniNotificheActivity> c = next(settings.getActivity(), ImpostazioniNotificheActivity.class);
        PreferenceFragmentCompat f = screen(c.get());
        // On API 26 and above the event-type screen is replaced by the channels entry.
        assertNull(f.findPreference("pref_push_tipo_notifiche")); // API 26+: channels instead
        assertNotNull(f.findPreference("pref_push_canali_api26"));
        // Grouping defaults to "0", which gives one notification per event.
        assertEquals("0", ((ListPreference) f.findPreference("pref_raggruppa")).getValue());
        // One push entry per league of the league list.
        assertEquals(5, ((PreferenceGroup) f.findPreference("pref_push_gruppo_listacampionati")).getPreferenceCount());
        MultiSelectListPreference serieA = f.findPreference("pref_push_campionato_384");
        assertEquals("Serie A", serieA.getTitle().toString());
        assertEquals("Juventus", serieA.getEntries()[0].toString());
        serieA.setValues(new HashSet<>(Arrays.asList("104")));
        // The summary lists the names of the teams chosen, here the one whose id is "104".
        assertEquals("Napoli", serieA.getSummary().toString());
        // a league with no team but a followed match keeps its topic, one with neither loses it
        MatchNotificationManager.addMatch(main, "9001", "8", new Date());
        String since = PushTest.topicQueue();
        // Pausing and stopping the screen is what syncs the topics and sets the highlight flag.
        c.pause().stop();
        assertTrue(AppConfig.highlightChanged);
        // The chosen teams are copied into MatchNotificationManager's static map, keyed by league
        // id.
        assertEquals(Collections.singleton("104"), MatchNotificationManager.pushTopics.get("384"));
        // The league with a followed team subscribes, the league with only a followed match
        // subscribes, and a league with neither unsubscribes.
        PushTest.awaitTopics(since, "S!384", "S!8", "U!387");
    }

    @Test
    public void typeSwitchesHaveTheDefaultsThePushCodeAssumes() {
        // below API 26 only: settings_notifiche links it there
        AppCompatActivity a = Robolectric.buildActivity(ImpostazioniTipoNotificheActivity.class).setup().get();
        PreferenceFragmentCompat f = screen(a);
        String[] on = {"iniziopartita", "finepartita", "supplementari", "goal", "norigore"};
        // These event types default to on and the two below default to off; the push filter relies
        // on the same defaults when nothing is stored.
        for (String k : on) assertTrue(k, ((SwitchPreferenceCompat) f.findPreference("pref_push_tipo_" + k)).isChecked());
        assertFalse(((SwitchPreferenceCompat) f.findPreference("pref_push_tipo_fineprimotempo")).isChecked());
        assertFalse(((SwitchPreferenceCompat) f.findPreference("pref_push_tipo_iniziosecondotempo")).isChecked());
    }

    @Test
    public void soundScreenShowsFiveRingtonesWithTheirTitles() {
        // below API 26 only: settings_notifiche links it there
        Activity a = Robolectric.buildActivity(ImpostazioniNotificheSuonoActivity.class).setup().get();
        // This screen uses the framework PreferenceFragment, so it is found through
        // getFragmentManager and not the support manager.
        PreferenceFragment f = (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.contentFrame);
        assertEquals(5, f.getPreferenceScreen().getPreferenceCount());
        // Each title appends the chosen ringtone's name, and the default ringtone is shown when
        // none is stored.
        assertEquals("Gol: Suoneria predefinita", f.findPreference("pref_push_suono_goal").getTitle().toString());
        assertEquals("Gol subito dalla squadra preferita: Suoneria predefinita",
                f.findPreference("pref_push_suono_squadra_preferita_goal_subito").getTitle().toString());
    }

    @Test
    public void channelsScreenOpensTheSystemSettingsOfEachChannel() {
        PreferenceFragmentCompat settings = screen(openSettings().get());
        settings.findPreference("pref_notifiche_preferencescreen").performClick();
        PreferenceFragmentCompat push = screen(next(settings.getActivity(), ImpostazioniNotificheActivity.class).get());
        push.findPreference("pref_push_canali_api26").performClick();
        AppCompatActivity a = next(push.getActivity(), ImpostazioniNotificheCanaliActivityApi26.class).get();
        PreferenceFragmentCompat f = screen(a);
        // One preference per notification channel, eight in all.
        assertEquals(8, f.getPreferenceScreen().getPreferenceCount());
        Preference goal = f.findPreference("ID_CANALE_2_GOAL");
        assertEquals("Gol", goal.getTitle().toString());
        goal.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        // Clicking a channel opens the system settings of that channel, given its id and the app
        // package.
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals("ID_CANALE_2_GOAL", intent.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        assertEquals("com.belvito", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
