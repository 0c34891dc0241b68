/*
 * Drives the player screen and the lineup-player screen under Robolectric against the local feed
 * server that AppRunner starts, and checks the texts each tab shows. Every player test goes
 * through open, which first starts the main activity so the leagues are loaded, then builds
 * ActivityGiocatore from the same intent extras its callers send and idles until background loads
 * are done. The helpers fragment and page reach tab fragments through the pager fragment's child
 * fragment manager. page also selects the tab first, because a tab's fragment and view only exist
 * once the pager has shown it.
 */
package app.matches;

import static com.belvito.AppRunner.texts;
import static com.belvito.AppRunner.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.belvito.AppRunner;
import com.belvito.MainActivity;
import com.belvito.R;
import com.belvito.giocatore.ActivityGiocatore;
import com.belvito.giocatore.GiocatoreFormazioneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.league.DetailedMatch;
import app.league.LineupPlayer;
import app.league.MatchEvent;

/** ActivityGiocatore with its three tabs and GiocatoreFormazioneActivity, against the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {

    @Test
    public void profileTab() {
        // Id "10109" has a full record in the feed data; the expected list is the flattened order
        // that texts returns, so each label is followed by its value, and a missing shirt number
        // shows the fallback text.
        ActivityGiocatore a = open("10109", "Nikola Markovic");
        assertEquals("Nikola Markovic", a.getSupportActionBar().getTitle());
        assertEquals("[Nikola Markovic, Squadra, Juventus, Data di nascita, 28-01-1998, Nazionalità, Serbia, Ruolo, "
                + "Attaccante, Numero, Non disponibile]", texts(a.findViewById(R.id.content)).toString());
    }

    /** A profile with nothing to show gives the empty view; an unparsable birth date is shown as sent. */
    @Test
    public void profileRules() {
        // Id "99999" with a null name is a player the feed has nothing for, so tab 0 shows its
        // empty view and hides the content.
        ActivityGiocatore a = open("99999", null);
        View profile = fragment(a, 0).getView();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.content).getVisibility());

        // showPlayer is called directly with a hand-made record, so rendering is tested without
        // the feed: team and nationality are unset and show only their labels because texts drops
        // empty views, while role and number show the fallback.
        LineupPlayer p = new LineupPlayer();
        p.fullName = "Anna Neri";
        p.birthDate = "1998";
        ((PlayerInfoFragment) fragment(a, 0)).showPlayer(p);
        assertEquals("[Anna Neri, Squadra, Data di nascita, 1998, Nazionalità, Ruolo, Non disponibile, Numero, "
                + "Non disponibile]", texts(profile.findViewById(R.id.content)).toString());

        // The career stats tab of the same unknown player reports no data as well.
        assertEquals(View.VISIBLE, page(a, 1).findViewById(R.id.playerstats_no_data).getVisibility());
    }

    @Test
    public void careerStatsTab() {
        ActivityGiocatore a = open("10109", "Nikola Markovic");
        List<String> t = texts(page(a, 1).findViewById(R.id.playerstats_container));
        // one block per season: team, role, appearances, then the grouped figures
        assertEquals("[Squadra, Juventus, Ruolo, Attaccante, Presenze, 4, Minuti giocati, Da titolare, 4, "
                + "Minuti giocati, 319, Gol, 4, Assist, 1]", t.subList(0, 15).toString());
        // The player's record has three season blocks, counted by their team label.
        assertEquals(3, t.stream().filter("Squadra"::equals).count());
    }

    @Test
    public void seasonEventsTabPages() {
        ActivityGiocatore a = open("10109", "Nikola Markovic");
        View feed = page(a, 2);
        ViewGroup list = feed.findViewById(R.id.playerfeed_container_matches);
        List<String> t = texts(list);
        // league, round and day rows, then each match and the player's events in it
        assertEquals("[Serie A, Giornata 4]", t.subList(0, 2).toString());
        // Index 2, the day row, is skipped so the assertion does not depend on its text.
        assertEquals("[Juventus, 2, 1, Inter, 39', Nikola Markovic, ass: Mario Rossi, 1-1, Giornata 3]",
                t.subList(3, 12).toString());
        // The child count after the first page is the baseline for checking that loading more
        // appends rows rather than replacing them.
        int first = list.getChildCount();
        View more = feed.findViewById(R.id.feed_load);
        assertEquals(View.VISIBLE, more.getVisibility());

        // Each click asks for the next page; idle waits for the background load and the
        // main-thread update that follows it.
        more.performClick();
        AppRunner.idle();
        int second = list.getChildCount();
        // The message carries both counts so a failure shows how many rows each page produced.
        assertTrue(first + " " + second, second > first);
        more.performClick();
        AppRunner.idle();
        // the empty page ends the list: no more button, and no "no data" under the rows shown
        assertEquals(second, list.getChildCount());
        assertEquals(View.INVISIBLE, more.getVisibility());
        assertEquals(View.GONE, feed.findViewById(R.id.playerfeed_no_data).getVisibility());

        // A new unknown player gets an empty first page, and only then is the no-data view shown.
        View none = page(open("99999", null), 2);
        assertEquals(View.VISIBLE, none.findViewById(R.id.playerfeed_no_data).getVisibility());
    }

    /** Event rows: the side picks the layout (home on the left, away on the right, others centred), the type the texts. */
    @Test
    public void eventRowsBySideAndType() {
        ActivityGiocatore a = open("99999", null);
        // Selecting tab 2 makes the pager create the feed fragment, so fragment(a, 2) is non-null
        // and has a view.
        page(a, 2);
        PlayerFeedFragment f = (PlayerFeedFragment) fragment(a, 2);
        DetailedMatch m = new DetailedMatch();
        // Judging by the gravities asserted below, the sixth argument is the side (1 left, 2
        // right, 0 centred), and the first picks the texts: type 10 prefixes the second name with
        // "ass:", 12 adds "(aut.)" and drops it, 15 shows it plainly.
        m.timeline.add(new MatchEvent(10, "12'", "Rossi", "7", "Bianchi", 1, "", "1-0"));
        m.timeline.add(new MatchEvent(12, "30'", "Verdi", "8", "", 2, "", "1-1"));
        m.timeline.add(new MatchEvent(15, "60'", "Neri", "9", "Gialli", 1, "", ""));
        m.timeline.add(new MatchEvent(99, "", "Fine primo tempo", "", "1-1", 0, "", ""));
        List<DetailedMatch> page = new ArrayList<>();
        page.add(m);
        // onPageLoaded is fed directly, bypassing the feed; one match gives one header row plus
        // one row per event, hence 5 children.
        f.onPageLoaded(page);

        ViewGroup list = f.getView().findViewById(R.id.playerfeed_container_matches);
        assertEquals(5, list.getChildCount());
        assertEquals("[12', Rossi, ass: Bianchi, 1-0]", texts(list.getChildAt(1)).toString());
        assertEquals("[30', Verdi (aut.), 1-1]", texts(list.getChildAt(2)).toString());
        assertEquals("[60', Neri, Gialli]", texts(list.getChildAt(3)).toString());
        assertEquals("[Fine primo tempo, 1-1]", texts(list.getChildAt(4)).toString());
        // Rows 1 to 4 are compared with these; the mask drops the vertical bits, so only the
        // horizontal choice is compared.
        int[] sides = {Gravity.START, Gravity.END, Gravity.START, Gravity.CENTER_HORIZONTAL};
        for (int i = 0; i < 4; i++)
            assertEquals(sides[i], ((LinearLayout) list.getChildAt(i + 1)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void lineupPlayerFromTheMatchDetail() {
        // Path: tap the match row on the main pager, build the detail activity from its intent,
        // switch to its lineup tab, tap the player row, then build the lineup-player activity.
        MainActivity main = startMain();
        row(main.findViewById(R.id.pager), "Juventus").performClick();
        android.app.Activity detail = AppRunner.startNext(main);
        ViewPager2 pager = detail.findViewById(R.id.pager);
        // false skips the smooth scroll, so the lineup page is current as soon as the looper runs.
        pager.setCurrentItem(1, false);
        AppRunner.idle();
        row(detail.findViewById(R.id.prima_squadra_detail_list), "Mario Rossi").performClick();
        GiocatoreFormazioneActivity p = AppRunner.startNext(detail);
        assertEquals("Mario Rossi", p.getSupportActionBar().getTitle());
        List<String> t = texts(p.findViewById(R.id.formazione_container));
        // The sublists skip entries whose values this test does not assert.
        assertEquals("[Numero, 10, Minuti giocati]", t.subList(0, 3).toString());
        assertEquals("[Gol, 1, Assist, 1, Ammonizioni]", t.subList(4, 9).toString());
        // the feed's figures for him in this match (stubs/feed/data F record): shots on + off, passes, ...
        assertEquals("[Tiri, 1, Passaggi, 46, Parate, 0, Falli, 1, Fuorigioco, 0]", t.subList(12, 22).toString());
    }

    /** The app's start; a new process has no etag in memory, so the leagues are downloaded again. */
    private static MainActivity startMain() {
        return AppRunner.startMain();
    }

    /** The player screen as its callers start it, once the main screen has loaded the leagues. */
    private static ActivityGiocatore open(String id, String name) {
        // The leagues must be loaded before the player screen starts, as they are when the user
        // reaches it from the main screen.
        startMain();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGiocatore.class)
                .putExtra("dati_idgiocatore", id).putExtra("dati_nomegiocatore", name);
        // setup runs the activity through create, start and resume; idle then lets the player's
        // background loads finish.
        ActivityGiocatore a = Robolectric.buildActivity(ActivityGiocatore.class, intent).setup().get();
        AppRunner.idle();
        return a;
    }

    private static androidx.fragment.app.Fragment fragment(ActivityGiocatore a, int i) {
        // The pager fragment is tagged "PAGER_GIOCATORE"; ViewPager2's adapter tags each page
        // fragment "f" followed by its item id, which here is the position.
        return a.getSupportFragmentManager().findFragmentByTag("PAGER_GIOCATORE").getChildFragmentManager()
                .findFragmentByTag("f" + i);
    }

    private static View page(ActivityGiocatore a, int i) {
        ((ViewPager2) a.findViewById(R.id.my_pager)).setCurrentItem(i, false);
        AppRunner.idle();
        return fragment(a, i).getView();
    }
}
