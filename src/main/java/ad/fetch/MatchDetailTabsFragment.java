/*
 * Builds the match detail screen as a ViewPager2 of five pages with a tab strip. onCreateView sets
 * a DetailPagerAdapter that creates one page fragment per position, jumps to the requested tab and
 * links the tabs through TabLayoutMediator. A page-change callback closes the host's FAB menu and
 * records the position in ActivityDettaglio.lastSelectedTab. onDestroy unregisters that callback.
 */
package ad.fetch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.belvito.R;
import com.belvito.dettaglio.ActivityDettaglio;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.league.Match;

/**
 * Hosts the match detail tabs. It reads the Match from "dati_dettaglio" and an optional starting
 * tab from "tab_selezionato".
 */
public class MatchDetailTabsFragment extends Fragment {
    /**
     * These three are created in onCreateView. pager and pageListener are kept so onDestroy can
     * unregister the callback from the same pager.
     */
    private DetailPagerAdapter adapter;
    private ViewPager2 pager;
    private ViewPager2.OnPageChangeCallback pageListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_partita, container, false);
        Match m = (Match) getArguments().getSerializable("dati_dettaglio");
        // Defaults to 0, the summary page, when the argument is absent.
        int tabSelected = getArguments().getInt("tab_selezionato", 0);
        pager = root.findViewById(R.id.pager);
        // The FragmentStateAdapter(Fragment) constructor ties the pages to this fragment's
        // lifecycle and its child FragmentManager.
        adapter = new DetailPagerAdapter(this, m);
        pager.setAdapter(adapter);
        // This must come after setAdapter, because ViewPager2 clamps the index to the adapter's
        // item count. A value above 4 opens the last page.
        if (tabSelected != 0) pager.setCurrentItem(tabSelected);
        
        // Every page change closes the host's FAB menu. The host activity must be an
        // ActivityDettaglio, or the cast throws.
        pageListener = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                ((ActivityDettaglio) getActivity()).closeFabMenu();
                // lastSelectedTab is static, so the last selected position outlives this fragment
                // instance.
                ActivityDettaglio.lastSelectedTab = position;
            }
        };
        pager.registerOnPageChangeCallback(pageListener);
        
        TabLayout tabLayout = root.findViewById(R.id.tabLayout);
        // Titles follow createFragment's order. Only positions 0–4 get tabs, since the mediator
        // uses getItemCount().
        new TabLayoutMediator(tabLayout, pager, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int pos) {
                    switch (pos) {
                        case 0: tab.setText(getString(R.string.riepilogo)); break;
                        case 1: tab.setText(getString(R.string.eventi)); break;
                        case 2: tab.setText(getString(R.string.formazioni)); break;
                        case 3: tab.setText(getString(R.string.statistiche)); break;
                        case 4: tab.setText(getString(R.string.complessiva)); break;
                        case 5: tab.setText(getString(R.string.serie_a)); break;
                        default: tab.setText(getString(R.string.riepilogo));
                    }
                }
            }).attach();
        
        return root;
    }
    /**
     * All five pages are built from the same Match. Each call of createFragment returns a new
     * instance for its position, as the pager asks.
     */
    private static class DetailPagerAdapter extends FragmentStateAdapter {
        private final Match match;

        public DetailPagerAdapter(Fragment fragment, Match match) {
            super(fragment);
            this.match = match;
        }

        @Override
        public Fragment createFragment(int pos) {
            // Positions outside 0–4 fall back to the summary page, although getItemCount never
            // lets the pager ask for them.
            switch (pos) {
                case 0: return MatchSummaryFragment.newInstance(match);
                case 1: return MatchLineupsFragment.newInstance(match);
                case 2: return MatchCommentaryFragment.newInstance(match);
                case 3: return MatchStatsFragment.newInstance(match);
                case 4: return HeadToHeadFragment.newInstance(match);
                default: return MatchSummaryFragment.newInstance(match);
            }
        }

        @Override
        public int getItemCount() { return 5; }

    }
    //rimozione del listener delle pagine
    @Override
    public void onDestroy() {
        // The pager and listener come from the last onCreateView. They are unregistered so the
        // callback no longer reaches this fragment.
        if (pager != null && pageListener != null)
            pager.unregisterOnPageChangeCallback(pageListener);
        // The callback is removed before the superclass teardown, while pager still refers to the
        // last created view.
        super.onDestroy();
    }
}
