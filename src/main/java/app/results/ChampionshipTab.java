/*
 * Base class for the pager's pages. Because the public entry points are final, a subclass cannot
 * change which hook each one reaches; it only supplies the hooks. onCreate takes the page position
 * back from the arguments. The two receivers are bound to the view's lifetime: they are registered
 * in onViewCreated and removed in onDestroyView.
 */
package app.results;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Date;

/**
 * A page of the championship pager. MainActivity talks to the current page through the final
 * methods below; each page kind implements the abstract ones. While its view exists the page
 * listens to the local broadcasts MainActivity sends: "TAG_REFRESH" reloads it, and
 * "TAG_RICERCA" filters its rows by the text in "EXTRA_TEST".
 */
public abstract class ChampionshipTab extends Fragment {

    // argomenti: il campionato (League) e la posizione della pagina nel pager
    public static final String ARG_LEAGUE = "ARG_LEAGUE";
    public static final String ARG_INDEX = "ARG_INDEX";

    /**
     * Page position, the key under which the pager adapter keeps this page. The adapter sets it
     * on creation; pages restored by the fragment manager take it back from the arguments.
     */
    public int index = 0;

    // posizione del tab a cui inviare il numero delle partite in corso
    protected int tabIndex = 0;

    /**
     * Kept as fields and created once per fragment, so onDestroyView can unregister the very
     * instances that onViewCreated registered.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    private final BroadcastReceiver searchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String text = intent.getStringExtra("EXTRA_TEST");
            // A broadcast without the extra passes "", so onFilterChanged never receives null.
            onFilterChanged(text == null ? "" : text);
        }
    };

    public abstract void refresh();

    public abstract void onFilterChanged(String text);

    public abstract void onSeasonSelected(String seasonName);

    public abstract void onDateChanged(Date date);

    public abstract boolean isLiveQuery();

    public abstract void openRanking();

    public abstract void openStatistics();

    public abstract void reload(boolean alwaysLoadFromNetwork);

    public abstract void scrollToSavedPosition();

    // true per la pagina live/giornaliera
    public final boolean isLive() {
        return isLiveQuery();
    }

    // null torna alla data odierna
    public final void setDate(Date date) {
        onDateChanged(date);
    }

    // nome della stagione scelta nella tendina
    public final void selectSeason(String seasonName) {
        onSeasonSelected(seasonName);
    }

    /**
     * The four FAB options map in order to openRanking, openStatistics, scrollToSavedPosition and
     * reload.
     */
    public final void onFabOptionA() {
        openRanking();
    }

    public final void onFabOptionB() {
        openStatistics();
    }

    public final void onFabOptionC() {
        scrollToSavedPosition();
    }

    public final void onFabOptionD(boolean alwaysLoadFromNetwork) {
        reload(alwaysLoadFromNetwork);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getInt falls back to the current index, so a page whose arguments lack ARG_INDEX keeps
        // what the adapter set; for example, index 2 stays 2.
        if (getArguments() != null) index = getArguments().getInt(ARG_INDEX, index);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view's context is used here and requireContext on teardown.
        // LocalBroadcastManager.getInstance returns one shared instance per application, so both
        // reach the same manager.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(view.getContext());
        lbm.registerReceiver(refreshReceiver, new IntentFilter("TAG_REFRESH"));
        lbm.registerReceiver(searchReceiver, new IntentFilter("TAG_RICERCA"));
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super matches each registration in onViewCreated, so a recreated
        // view does not add second copies of the receivers and no broadcast reaches a page without
        // a view.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(requireContext());
        lbm.unregisterReceiver(refreshReceiver);
        lbm.unregisterReceiver(searchReceiver);
        super.onDestroyView();
    }
}
