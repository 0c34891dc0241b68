package ui;

import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.league.League;
import app.league.LeagueRepository;

import app.results.ChampionshipTab;
import app.results.MatchesFragment;

/**
 * One page per cached league. The tab fragments currently attached are tracked by their
 * index so they can be looked up by position.
 */
public class ChampionshipPagerAdapter extends FragmentStateAdapter {

    /**
     * Keyed by each tab's own index field, not by adapter position. It is filled only by the
     * transaction callback, and only between register() and release().
     */
    private final SparseArray<ChampionshipTab> fragmentsById = new SparseArray<>();

    public ChampionshipPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    /**
     * Drops the cached fragment references.
     */
    public synchronized void clearFragments() {
        fragmentsById.clear();
    }

    @NonNull
    @Override
    public Fragment createFragment(int index) {
        Log.d("TEST2", "createFragment: " + index);
        MatchesFragment fragment = new MatchesFragment();
        // The callback keys the lookup by this field, so it must equal the page position. The same
        // value also goes into the arguments bundle.
        fragment.index = index;

        Bundle bundle = new Bundle();
        // The page position indexes LeagueRepository.cache directly, the same list getItemCount()
        // sizes. Both must describe the same list.
        League league = (League) LeagueRepository.cache.get(index);
        bundle.putSerializable(ChampionshipTab.ARG_LEAGUE, league);

        bundle.putInt(ChampionshipTab.ARG_INDEX, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Unregisters the callback registered in {@link #register()} and drops the cached fragments.
     */
    public synchronized void release() {
        unregisterFragmentTransactionCallback(transactionCallback);
        fragmentsById.clear();
    }

    /**
     * Returns the tab fragment currently attached at {@code position}, or {@code null} if there is none.
     */
    public synchronized ChampionshipTab getFragment(int position) {
        return fragmentsById.get(position);
    }

    /**
     * Stale references from an earlier registration are dropped before tracking starts again. Pair
     * every register() with a release().
     */
    public synchronized void register() {
        fragmentsById.clear();
        registerFragmentTransactionCallback(transactionCallback);
    }

    @Override
    public int getItemCount() {
        // Page count follows the cache size, so positions 0 to size-1 are valid in createFragment.
        return LeagueRepository.cache.size();
    }

    FragmentTransactionCallback transactionCallback =
            new FragmentTransactionCallback() {

                /** Used to update fragment references when the max lifecycle changes */
                @NonNull
                @Override
                public OnPostEventListener onFragmentMaxLifecyclePreUpdated(
                        @NonNull Fragment fragment, @NonNull Lifecycle.State maxLifecycleState) {
                    // save cached fragments for fast lookup by getFragment
                    ChampionshipTab tab = (ChampionshipTab) fragment;
                    // Every fragment this adapter hosts must be a ChampionshipTab; any other type
                    // throws ClassCastException here. put replaces by key, so repeated lifecycle
                    // updates keep one entry per index.
                    fragmentsById.put(tab.index, tab);

                    return super.onFragmentMaxLifecyclePreUpdated(fragment, maxLifecycleState);
                }

                /** Used to add fragment references to the lookup list */
                @NonNull
                @Override
                public OnPostEventListener onFragmentPreAdded(@NonNull Fragment fragment) {
                    // save cached fragments for fast lookup by getFragment
                    ChampionshipTab tab = (ChampionshipTab) fragment;
                    fragmentsById.put(tab.index, tab);
                    return super.onFragmentPreAdded(fragment);
                }

                /** Used to remove fragment references from the lookup list */
                @NonNull
                @Override
                public OnPostEventListener onFragmentPreRemoved(@NonNull Fragment fragment) {
                    // remove fragments from cache lookup
                    ChampionshipTab tab = (ChampionshipTab) fragment;
                    // The reference is dropped before removal, so getFragment returns null for a
                    // page being torn down.
                    fragmentsById.remove(tab.index);
                    return super.onFragmentPreRemoved(fragment);
                }
            };
}
