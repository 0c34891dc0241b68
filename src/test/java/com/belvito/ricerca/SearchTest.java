/*
 * Exercises the search screen from start to finish. Each test starts the main screen and opens
 * search from the navigation drawer. The search helper picks teams or players, types the query,
 * fires the keyboard's search action and waits for the progress bar to go before it returns the
 * result list. Tests then read rows and check the intent a tap starts, or the toast shown when no
 * list is filled.
 */
package com.belvito.ricerca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvito.AppRunner;
import com.belvito.MainActivity;
import com.belvito.R;
import com.belvito.giocatore.ActivityGiocatore;
import com.belvito.squadra.ActivitySquadra;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The search screen, from the drawer's "search" item, against the feed's search.do. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The search screen under test, opened afresh for each test by start.
     */
    private RicercaActivity screen;

    @Before
    public void start() {
        MainActivity main = AppRunner.startMain();
        // Selecting the drawer's search item through the listener, as a tap would, makes
        // MainActivity start the search screen, which startNext then brings up.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nv)).getMenu().findItem(R.id.nav_search));
        screen = AppRunner.startNext(main);
    }

    /**
     * The radio button is checked before the action fires because it picks whether teams or
     * players are searched; the progress-bar check makes every call wait until loading has ended,
     * whether it led to a list or a toast.
     */
    private RecyclerView search(String text, boolean players) {
        ((RadioButton) screen.findViewById(players ? R.id.rdbPlayers : R.id.rdbTeams)).setChecked(true);
        EditText field = screen.findViewById(R.id.editText_Ricerca);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Runs pending work so the search's result is delivered before the checks below.
        AppRunner.idle();
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        return screen.findViewById(R.id.listView);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void teamIsFoundByTwoWordsAndOpensItsPage() {
        RecyclerView list = search("real madrid", false);
        assertEquals(1, list.getAdapter().getItemCount());
        // With a single result, the first laid-out child is that one row.
        View row = list.getChildAt(0);
        assertEquals("Real Madrid", text(row, R.id.txtNomeRisultato));
        row.performClick();
        // getNextStartedActivity hands back the intent the click fired without bringing up the
        // team screen.
        Intent team = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivitySquadra.class.getName(), team.getComponent().getClassName());
        assertEquals("401", team.getStringExtra("DATI_S_ID_SQUADRA"));
        assertEquals("Real Madrid", team.getStringExtra("DATI_S_SQUADRA"));
        assertEquals("realmadrid", team.getStringExtra("DATI_S_ACCOUNT_TWITTER"));
        assertEquals("21694", team.getStringExtra("DATI_S_ID_STAGIONE"));
    }

    @Test
    public void playerIsFoundAndOpensItsPage() {
        RecyclerView list = search("Pietro Gallo", true);
        View row = list.getChildAt(0);
        assertEquals("Pietro Gallo", text(row, R.id.txtNomeRisultato));
        assertEquals("Juventus", text(row, R.id.txtDettaglioRisultato));
        row.performClick();
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityGiocatore.class.getName(), player.getComponent().getClassName());
        assertEquals("10101", player.getStringExtra("dati_idgiocatore"));
        assertEquals("Pietro Gallo", player.getStringExtra("dati_nomegiocatore"));
    }

    @Test
    public void shortQueryAndNoResultsShowTheirToasts() {
        // "ju" has two characters, fewer than the three the toast asks for, so no adapter is ever
        // set; "zzzz" is long enough but matches nothing, which also leaves the list without an
        // adapter.
        assertNull(search("ju", false).getAdapter());
        assertEquals("Scrivi almeno 3 caratteri", ShadowToast.getTextOfLatestToast());
        assertNull(search("zzzz", true).getAdapter());
        assertEquals("Nessun risultato", ShadowToast.getTextOfLatestToast());
    }
}
