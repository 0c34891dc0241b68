/*
 * Robolectric tests that open the standings and statistics screen either from the main screen's
 * floating menu or by a direct intent with a season id. They read rendered rows as lists of texts.
 * They check tab titles and the starting tab, row values, zone labels and legend, favourite
 * highlighting and striping, group headers, the empty views, and the extras a tapped row sends on.
 * Preferences and AppConfig flags are set before each screen is built, because the screen reads
 * them while rendering.
 */
package app.fetch;

import static com.belvito.AppRunner.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.belvito.AppRunner;
import com.belvito.MainActivity;
import com.belvito.R;
import com.belvito.classifica.ActivityClassifica;
import com.belvito.giocatore.ActivityGiocatore;
import com.belvito.squadra.ActivitySquadra;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import api.AppConfig;

/** ActivityClassifica and its four tabs, against the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StatsScreensTest {

    /**
     * A phone-sized configuration with native graphics gives real text measurement and view
     * widths, which the name-width assertion below needs.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void standingsFromTheLeaguePage() {
        // commit writes synchronously, so the favourite id is in place before the screen starts
        // reading it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_ext_idsquadrapreferita", "102").commit();
        // Option A opens on the first tab, index 0.
        ActivityClassifica a = open(R.id.option_layout_a);
        assertEquals("Serie A", a.getSupportActionBar().getTitle());
        TabLayout tabs = a.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals("[Classifica, Marcatori, Assist, Cartellini]", titles.toString());
        assertEquals(0, ((ViewPager2) a.findViewById(R.id.stats_pager)).getCurrentItem());

        // one group without a header: column titles, six teams, the legend of the zones that occur
        ViewGroup list = a.findViewById(R.id.stats_team_list_content);
        // One header, six team rows and one legend row make eight children.
        assertEquals(8, list.getChildCount());
        assertEquals("[#, Squadra, Pt, G, V, N, P, GF, GS, DR, Forma]", texts(list.getChildAt(0)).toString());
        // The zone label sits between the position and the name. The goal difference is goals for
        // minus against: 5 - 1 = 4 here, and 2 - 6 = -4 for the sixth row.
        assertEquals("[1, CL, Juventus, 9, 3, 3, 0, 0, 5, 1, 4, VVV]", texts(list.getChildAt(1)).toString());
        assertEquals("[6, R, Napoli, 1, 3, 0, 1, 2, 2, 6, -4, PNP]", texts(list.getChildAt(6)).toString());
        // The legend lists only the three zones that occur in this table, each once.
        assertEquals("[CL, Champions League, EL, Europa League, R, Retrocessione]", texts(list.getChildAt(7)).toString());
        // on a phone-width screen the team column holds the whole name beside the number columns
        TextView juventus = list.getChildAt(1).findViewById(R.id.team_team);
        // The column must be at least as wide as the name's measured pixel width, or the name
        // would be cut off.
        assertTrue(juventus.getWidth() >= juventus.getPaint().measureText("Juventus"));

        // the favourite team (Inter) is bold on its own background; other even rows are striped
        View inter = list.getChildAt(2);
        // Row 2 is the favourite (id 102), so its colour replaces the stripe an even row would
        // get. Row 4 is striped and odd row 3 has no background.
        assertTrue(bold(inter));
        assertEquals(color(R.color.theme_background_favorite_team), ((ColorDrawable) inter.getBackground()).getColor());
        assertEquals(color(R.color.theme_background), ((ColorDrawable) list.getChildAt(4).getBackground()).getColor());
        assertEquals(null, list.getChildAt(3).getBackground());

        inter.performClick();
        ActivitySquadra team = AppRunner.startNext(a);
        Intent in = team.getIntent();
        // Four extras are joined into one string, so a failure shows all of them together.
        assertEquals("102 Inter 21818 Inter", in.getStringExtra("DATI_S_ID_SQUADRA") + " " + in.getStringExtra("DATI_S_SQUADRA")
                + " " + in.getStringExtra("DATI_S_ID_STAGIONE") + " " + in.getStringExtra("DATI_S_ACCOUNT_TWITTER"));
    }

    @Test
    public void statisticsOpenOnTheScorers() {
        ActivityClassifica a = open(R.id.option_layout_b);
        // Option B opens on the scorers tab, index 1.
        assertEquals(1, ((ViewPager2) a.findViewById(R.id.stats_pager)).getCurrentItem());
        ViewGroup list = a.findViewById(R.id.stats_player_list_content);
        assertEquals("[#, Giocatore (squadra), Gol]", texts(list.getChildAt(0)).toString());
        assertEquals("[1, Nikola Markovic (Juventus), 4]", texts(list.getChildAt(1)).toString());
        assertEquals("[2, Joaquin Martinez (Inter), 3]", texts(list.getChildAt(2)).toString());

        list.getChildAt(1).performClick();
        // The tapped scorer's id and name arrive as extras, and the name becomes the player
        // screen's title.
        ActivityGiocatore player = AppRunner.startNext(a);
        assertEquals("10109", player.getIntent().getStringExtra("dati_idgiocatore"));
        assertEquals("Nikola Markovic", player.getSupportActionBar().getTitle());
        TabLayout tabs = player.findViewById(R.id.tab_layout);
        assertEquals("Profilo Statistiche Stagione", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());
    }

    @Test
    public void assistsAndCards() {
        ActivityClassifica a = open(R.id.option_layout_b);
        ViewGroup assists = a.findViewById(R.id.seasonPlayersContainer);
        assertEquals("[Assist, Giocatore (squadra)]", texts(assists.getChildAt(0)).toString());
        assertEquals("[3, Mario Rossi (Juventus)]", texts(assists.getChildAt(1)).toString());
        ViewGroup cards = a.findViewById(R.id.seasonScorersContainer);
        assertEquals("[Gialli, Rossi, Giocatore (squadra)]", texts(cards.getChildAt(0)).toString());
        assertEquals("[2, 0, Riccardo Morelli (Roma)]", texts(cards.getChildAt(1)).toString());
        assertEquals("[1, 1, Marko Babic (Napoli)]", texts(cards.getChildAt(2)).toString());

        assists.getChildAt(1).performClick();
        assertEquals("10110 Mario Rossi", extras(AppRunner.startNext(a)));
        // peekNextStartedActivity leaves the intent queued, so the following
        // getNextStartedActivity reads the same intent.
        cards.getChildAt(2).performClick();
        assertEquals(ActivityGiocatore.class.getName(), shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
        assertEquals("Marko Babic", shadowOf(a).getNextStartedActivity().getStringExtra("dati_nomegiocatore"));
    }

    @Test
    public void groupsGetAHeaderEach() {
        // This season's table has two groups, each introduced by its own header row.
        ActivityClassifica a = direct("21638");
        List<String> t = texts(a.findViewById(R.id.stats_team_list_content));
        assertEquals("Girone A", t.get(0));
        assertEquals(2, t.stream().filter(s -> s.startsWith("Girone ")).count());
        assertTrue(t.toString(), t.contains("Girone B"));
    }

    @Test
    public void unknownSeasonShowsTheEmptyViews() {
        // ViewPager2's fragment adapter tags its pages "f" plus the item id. The first two tabs
        // show progressbar_error and the last two show noResultsLayout.
        Fragment pager = direct("1").getSupportFragmentManager().findFragmentByTag("PAGER_CLASSIFICHE");
        int[] empty = {R.id.progressbar_error, R.id.progressbar_error, R.id.noResultsLayout, R.id.noResultsLayout};
        for (int i = 0; i < 4; i++)
            assertEquals(View.VISIBLE, pager.getChildFragmentManager().findFragmentByTag("f" + i).getView()
                    .findViewById(empty[i]).getVisibility());
    }

    /** Status phrases to labels and legend rows, the form, and the favourite only while highlighting is on. */
    @Test
    public void statusFormAndFavouriteRules() {
        ActivityClassifica a = direct("1");
        // Calling showTeams directly on the standings page renders a hand-built group without
        // loading anything.
        StandingsFragment f = (StandingsFragment) a.getSupportFragmentManager().findFragmentByTag("PAGER_CLASSIFICHE")
                .getChildFragmentManager().findFragmentByTag("f0");
        // Each status phrase is paired with its expected label; "Mid table" maps to an empty label
        // that is still visible.
        String[][] rows = {
                {"Promotion - Champions League (Group Stage)", "CL"}, {"Promotion - Champions League (Qualification)", "QCL"},
                {"UEFA Champions League play-off", "CL"}, {"Promotion - Europa League (Group Stage)", "EL"},
                {"Promotion - Europa League (Qualification)", "QEL"}, {"Europa League", "EL"},
                {"Conference League (Qualification)", "CFL"}, {"Promotion", "PR"}, {"Promotion Play-off", "PO"},
                {"Championship Round", "PO"}, {"Relegation Play-off", "PT"}, {"Relegation Round", "PT"},
                {"Relegation - Serie B", "R"}, {"16th finals", "16"}, {"8th finals", "8"}, {"4th finals", "4"},
                {"Play-off", "PO"}, {"Mid table", ""}};
        TeamGroup group = new TeamGroup();
        for (int i = 0; i < rows.length; i++) {
            GroupTeamEntry e = new GroupTeamEntry();
            // The ids are "0" to "17", so the favourite "3" is team 3, which lands at child 4
            // after the header.
            e.id = "" + i;
            e.name = "T" + i;
            e.status = rows[i][0];
            // Only the first team has a form. Its first three letters W, D, L are expected to
            // display as VNP, and an empty form as "-".
            e.form = i == 0 ? "WDLWW" : "";
            group.teams.add(e);
        }
        // A team without a status gets an INVISIBLE label, which keeps its column space.
        GroupTeamEntry noStatus = new GroupTeamEntry();
        noStatus.id = "99";
        group.teams.add(noStatus);
        ArrayList<TeamGroup> groups = new ArrayList<>();
        groups.add(group);
        AppConfig.highlightFavoriteTeam = true;
        AppConfig.favoriteTeamId = "3";
        f.showTeams(groups);

        ViewGroup list = a.findViewById(R.id.stats_team_list_content);
        for (int i = 0; i < rows.length; i++) {
            TextView status = list.getChildAt(i + 1).findViewById(R.id.team_status);
            assertEquals(rows[i][0], rows[i][1], status.getText().toString());
            assertEquals(View.VISIBLE, status.getVisibility());
        }
        // Child 19: the header plus the 18 rows above place the extra team right after them.
        TextView none = list.getChildAt(rows.length + 1).findViewById(R.id.team_status);
        assertEquals(View.INVISIBLE, none.getVisibility());
        assertEquals("VNP", ((TextView) list.getChildAt(1).findViewById(R.id.team_form)).getText().toString());
        assertEquals("-", ((TextView) list.getChildAt(2).findViewById(R.id.team_form)).getText().toString());
        // The legend has a fixed order and lists each code once, even though PO and PT come from
        // several phrases.
        assertEquals("[4, Quarti di finale, 8, Ottavi di finale, 16, Spareggi per gli ottavi, CL, Champions League, "
                        + "QCL, Qualificazioni di Champions League, EL, Europa League, QEL, Qualificazioni di Europa League, "
                        + "CFL, Conference League, PR, Promozione, PO, Play-off, PT, Play-out, R, Retrocessione]",
                texts(list.getChildAt(list.getChildCount() - 1)).toString());
        assertTrue(bold(list.getChildAt(4)));

        // The list is emptied so that the indexes below refer only to the second rendering.
        list.removeAllViews();
        AppConfig.highlightFavoriteTeam = false;
        f.showTeams(groups);
        // With highlighting off, team 3 is plain and gets the same stripe as any even row.
        assertFalse(bold(list.getChildAt(4)));
        assertEquals(color(R.color.theme_background), ((ColorDrawable) list.getChildAt(4).getBackground()).getColor());
    }

    /** Serie A's page of the main screen, then the FAB menu's option (A standings, B statistics). */
    private static ActivityClassifica open(int option) {
        // a new process has no etag in memory: the leagues are downloaded again (static state outlives a test)
        MainActivity main = AppRunner.startMain();
        ((ViewPager2) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        // Lets the league download and page setup finish before the menu is used.
        AppRunner.idle();
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.menuFab).performClick();
        main.findViewById(option).performClick();
        // Builds and returns the activity from the intent the option click started.
        return AppRunner.startNext(main);
    }

    /** The screen as the detail screen's buttons start it, for a season. */
    private static ActivityClassifica direct(String seasonId) {
        // The app is prepared first, because the screen depends on data loaded at startup.
        AppRunner.startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityClassifica.class)
                .putExtra("DATI_S_ID_STAGIONE", seasonId).putExtra("DATI_S_LEGA", "Lega");
        // setup runs create, start and resume, and the idle call that follows lets the screen's
        // loads complete.
        ActivityClassifica a = Robolectric.buildActivity(ActivityClassifica.class, intent).setup().get();
        AppRunner.idle();
        return a;
    }

    private static String extras(ActivityGiocatore g) {
        return g.getIntent().getStringExtra("dati_idgiocatore") + " " + g.getIntent().getStringExtra("dati_nomegiocatore");
    }

    private static boolean bold(View row) {
        TextView team = row.findViewById(R.id.team_team);
        // A TextView may have no typeface set, and that counts as not bold.
        return team.getTypeface() != null && (team.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    private static int color(int id) {
        // Resolves the colour against the application's resources, in the same form as the
        // backgrounds compared above.
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }
}
