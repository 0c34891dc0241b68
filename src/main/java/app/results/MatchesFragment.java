/*
 * Shows one league's matches in a swipe-to-refresh RecyclerView, driven by the League in query,
 * which onCreate reads from the fragment arguments. onViewCreated calls loadMatches, which picks a
 * URL and starts MatchListLoadTask for live queries or ResultsTask otherwise. finishLoading
 * installs a fresh MatchesAdapter, restores scroll, stores query.lastUpdate and reports a count to
 * the activity's PairListener. Refresh, swipe, season and date changes lead back to loadMatches,
 * and filtering goes to MatchesAdapter.applyFilter. onCreateView must have run before loadMatches,
 * because that method uses the views it creates.
 */
package app.results;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvito.MainActivity;
import com.belvito.R;
import com.belvito.classifica.ActivityClassifica;
import com.belvito.dettaglio.ActivityDettaglio;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.league.League;
import app.league.Match;
import app.util.DateFormats;
import ui.PairListener;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MatchesFragment extends ChampionshipTab {

    private SwipeRefreshLayout m_swipeRefresh;
    private RecyclerView m_list;
    private LinearLayoutManager m_layoutManager;
    private TextView m_textNessunaPartita;
    /**
     * Set to -1 whenever the season changes or a live query moves to another day.
     */
    public int scrollPosition = -1;
    /**
     * Recorded by reload(false) from the layout manager before reloading.
     */
    public int firstVisiblePosition = -1;
    private PairListener m_listenerToolbar;

    /**
     * Null when no arguments were given, in which case loadMatches does nothing.
     */
    public League query = null;

    private void applyAdapter(MatchesAdapter adapter) {
        m_list.setAdapter(adapter);
        // Saved scroll is restored only when the query has no date or the date is today.
        if(query.date == null || DateUtils.isToday(query.date.getTime())) { // scrolla alla posizione salvata solo per la data odierna
            if(m_layoutManager != null) m_layoutManager.scrollToPositionWithOffset(scrollPosition,10);
        }

        // The "no matches" message and the first-page state are handled only for live queries.
        if(query.live) {
            // se l'adapter è vuoto mostra il messaggio "nessuna partita"
            if(m_list.getAdapter().getItemCount() == 0) {
                ((MainActivity)getActivity()).showFirstPage(true);
                m_textNessunaPartita.setVisibility(View.VISIBLE);
            } else
                ((MainActivity)getActivity()).showFirstPage(false);
        }
    }

    /**
     * Returns -1 when there is no list or adapter, or when the text equals the adapter's current
     * filter. Otherwise it returns the visible row count. Clearing the text also scrolls back to
     * the saved position.
     */
    private int filterAdapter(String newText) {
        if(m_list == null)
            return -1;
        MatchesAdapter adapter = (MatchesAdapter) m_list.getAdapter();
        if(adapter == null)
            return -1;
        if(newText.equals(adapter.currentFilter))
            return -1;
        else {
            int count = adapter.applyFilter(newText);
            if(newText.isEmpty())
                // se il filtro è vuoto scrolla alla posizione salvata
                scrollToSavedPosition();
            return count;
        }
    }

    @Override
    public void refresh() {
        reload(false);
    }

    @Override
    public void onFilterChanged(String changedText) {
        filterAdapter(changedText);
    }

    @Override
    public void onSeasonSelected(String seasonName) {
        // Nothing happens when the same season is picked again. A new season resets both saved
        // positions and reloads.
        if(!query.selectedSeason.equals(seasonName)) {
            query.selectedSeason = seasonName;
            scrollPosition = -1;
            firstVisiblePosition = -1;
            reload(true);
        }
    }

    @Override
    public void onDateChanged(Date date) {
        // A null date leaves includeHour unchanged, and live loading then falls back to the
        // current time.
        if(date != null) {
            if(DateUtils.isToday(date.getTime()))
                query.includeHour = true;
            else
                query.includeHour = false;
        }
        loadMatches(true, date);
    }

    @Override
    public boolean isLiveQuery() {
        return query != null && query.live;
    }

    @Override
    public void openRanking() {
        // Live queries have no ranking or statistics. The two screens differ only in
        // DATI_I_TIPO_STATISTICA, 1 or 2.
        if(query.live) return;
        Intent intent = new Intent(getActivity(), ActivityClassifica.class);
        intent.putExtra("DATI_S_ID_STAGIONE", query.getSelectedSeasonId());
        intent.putExtra("DATI_S_LEGA", query.leagueName);
        intent.putExtra("DATI_I_TIPO_STATISTICA", 1);
        startActivity(intent);
    }

    @Override
    public void openStatistics() {
        if(query.live) return;
        Intent intent = new Intent(getActivity(), ActivityClassifica.class);
        intent.putExtra("DATI_S_ID_STAGIONE", query.getSelectedSeasonId());
        intent.putExtra("DATI_S_LEGA", query.leagueName);
        intent.putExtra("DATI_I_TIPO_STATISTICA", 2);
        startActivity(intent);
    }

    @Override
    public void reload(boolean alwaysLoadFromNetwork) {
        if(!alwaysLoadFromNetwork)
            firstVisiblePosition = m_layoutManager.findFirstVisibleItemPosition();
        loadMatches(true, query.date); // forza il caricamento da rete
    }

    @Override
    public void scrollToSavedPosition() {
        if(m_layoutManager != null) {
            m_layoutManager.scrollToPositionWithOffset(scrollPosition,10);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            query = (League) getArguments().getSerializable(ChampionshipTab.ARG_LEAGUE);
            tabIndex = getArguments().getInt(ChampionshipTab.ARG_INDEX);
        }
        m_listenerToolbar = (PairListener) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.recycler_view, container, false);

        m_swipeRefresh = rootView.findViewById(R.id.swipe_refresh);

        m_list = rootView.findViewById(R.id.recycler);
        m_layoutManager = new LinearLayoutManager(m_list.getContext());
        m_list.setLayoutManager(m_layoutManager);
        m_textNessunaPartita = rootView.findViewById(R.id.textView2);

        m_swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload(false);
            }
        });
        // Touches go to the list first, and reach the refresh layout only if the list does not
        // consume them.
        m_swipeRefresh.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(m_list.onTouchEvent(motionEvent)) return true;
                return view.onTouchEvent(motionEvent);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load is not forced, so a recent cached result may be used.
        loadMatches(false, null); // carica le partite quando il layout è stato caricato
    }

    public void loadMatches(boolean alwaysLoadFromNetwork, Date date) {
        if(query == null) return;

        // nasconde il messaggio "nessuna partita", lo ripristina successivamente se necessario
        m_textNessunaPartita.setVisibility(View.GONE);

        m_swipeRefresh.setRefreshing(true); // mostra che è in corso un caricamento

        boolean loadFromNetwork;
        // Example: with lastUpdate 4 minutes ago the gap is 240000 ms, which is under 300000, so
        // the cache is used. At 6 minutes (360000 ms) the network is used. Live loads ignore this
        // flag.
        if(alwaysLoadFromNetwork || query.live || query.lastUpdate <= 0) { // ignora il meccanismo di aggiornamento rate limited
            loadFromNetwork = true; // carica sempre da rete in queste condizioni
        } else { // carica da rete in base all'ultimo aggiornamento
            // se sono passati meno di 5 minuti dall'ultimo aggiornamento usa la cache
            if(Calendar.getInstance().getTimeInMillis() - query.lastUpdate < 300000L)
                loadFromNetwork = false; // utilizza la cache
            else
                loadFromNetwork = true;
        }

        // avvia il caricamento dei risultati
        if(query.live) { // risultati live
            // The current time is used when no date is given or includeHour is set, so a live view
            // dated today always reloads at the present moment.
            if(date == null || query.includeHour) date = Calendar.getInstance().getTime(); // senza data o con l'orario usa la data attuale
            if(query.date == null || !DateFormats.isSameDay(query.date,date)) {
                scrollPosition = -1; // resetta la posizione dello scroll
                firstVisiblePosition = -1;
            }
            query.date = date;
            if(DateUtils.isToday(date.getTime())) query.includeHour = true;
            else query.includeHour = false;
            // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
            // waiting in the serial queue.
            new MatchListLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query.getUrl(date), query.getFileName());
        } else { // risultati prepartita
            new ResultsTask(this, loadFromNetwork).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query.getUrl(null), query.getFileName());
        }
    }

    public void openDetail(Match dati) {
        Intent intent = new Intent(getActivity(), ActivityDettaglio.class);
        intent.putExtra("dati_dettaglio", dati); // passa i dati della partita alla nuova activity
        startActivity(intent);
    }

    public void onMatchesLoaded(List<Match> matches, int pair) {
        finishLoading(matches,pair,0);
    }

    /**
     * A new adapter is built on every load, so the current search query is applied again in its
     * constructor. The method is synchronized so that two loads finishing together do not
     * interleave.
     */
    synchronized public void finishLoading(List<Match> matches, int pair, long time) {
        // imposta l'adapter con i risultati caricati e aggiorna la grafica
        applyAdapter(new MatchesAdapter(matches, this));

        // onMatchesLoaded passes 0, which leaves lastUpdate unchanged.
        if(time > 0) query.lastUpdate = time; // aggiorna l'ultimo aggiornamento dati
        if(pair >= 0) { // aggiorna il numero delle partite
            if(m_listenerToolbar != null)
                m_listenerToolbar.notifyPair(tabIndex, pair);
            else
                try {
                    // The exception is thrown only so that Crashlytics records a stack trace.
                    throw new Exception("E - PartiteFragment: fineCaricamentoPartite: m_listenerToolbar NULL");
                } catch(Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
        }
        m_swipeRefresh.setRefreshing(false); // nasconde il progress bar di caricamento
    }

    public void openDetailTab(Match dati, int tabDettaglio) {
        Intent intent = new Intent(getActivity(), ActivityDettaglio.class);
        intent.putExtra("dati_dettaglio", dati); // passa i dati della partita alla nuova activity
        intent.putExtra("tab_selezionato", tabDettaglio); // scheda da selezionare nella schermata dettaglio
        startActivity(intent);
    }

    /**
     * The offset of 10 pixels matches the other scroll calls in this class.
     */
    public void scrollTo(int position) {
        if(m_layoutManager != null) m_layoutManager.scrollToPositionWithOffset(position,10);
    }
}
