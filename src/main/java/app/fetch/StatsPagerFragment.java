/*
 * Shows a season's statistics as four swipeable pages with a tab strip above them. onCreateView
 * reads the season id and statistic type from the fragment arguments, then hands the season id to
 * an adapter that builds one page fragment per position. A TabLayoutMediator links the TabLayout
 * to the ViewPager2 and labels each tab by its position from string resources. The statistic type
 * only chooses which page is shown first.
 */
package app.fetch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.belvito.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class StatsPagerFragment extends Fragment {

    private ViewPager2 viewPager;
    private StatsPagerAdapter adapter;
    /**
     * Both values are set in onCreateView: seasonId is passed to every page, and statisticType
     * only chooses the starting page.
     */
    private String seasonId;
    private int statisticType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Crea l'interfaccia grafica
        View view = inflater.inflate(R.layout.fragment_stats, container, false);

        // Recupero l'id della stagione e il tipo di statistica
        this.seasonId = getArguments().getString("DATI_S_ID_STAGIONE", "");
        // Missing keys fall back to an empty season id and to type 1, which leaves the pager on
        // position 0.
        this.statisticType = getArguments().getInt("DATI_I_TIPO_STATISTICA", 1);

        // ViewPager
        viewPager = view.findViewById(R.id.stats_pager);
        // With four pages, no page is more than three positions away from another, so a limit of 3
        // keeps all of them alive instead of rebuilding them on each swipe.
        viewPager.setOffscreenPageLimit(3);

        // Creo l'adapter
        adapter = new StatsPagerAdapter(this, this.seasonId);
        // The adapter is built from this fragment, so the page fragments belong to its child
        // fragment manager and follow its lifecycle.
        viewPager.setAdapter(adapter);

        // Recupero il TabLayout
        TabLayout tabLayout = view.findViewById(R.id.tabs);

        // Creo il TabLayoutMediator
        TabLayoutMediator tabLayoutMediator =
                new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int pos) {
                        // Devo aggiungere il titolo al posto corretto
                        String strTitle;

                        // Positions above 3 fall through to the default case and get the standings
                        // title, which also guarantees that strTitle is assigned on every path, as
                        // Java requires before it is used.
                        switch (pos) {

                            case 0:
                            default:
                                strTitle = getString(R.string.title_tab_stats_standings);
                                break;

                            case 1:
                                strTitle = getString(R.string.title_tab_stats_scorers);
                                break;

                            case 2:
                                strTitle = getString(R.string.title_tab_stats_cards);
                                break;

                            case 3:
                                strTitle = getString(R.string.title_tab_stats_officials);
                                break;
                        }

                        tab.setText(strTitle);
                    }
                });

        // Attacco il mediator
        tabLayoutMediator.attach();

        // Predispongo il focus iniziale
        if (this.statisticType == 2) {
            // Type 2 opens on position 1. Because the mediator is already attached, its page
            // listener moves the selected tab along with the pager.
            viewPager.setCurrentItem(1);
        }

        return view;
    }

    /**
     * Builds each page from the season id. createFragment returns a new instance for its position
     * each time the pager asks.
     */
    private static class StatsPagerAdapter extends FragmentStateAdapter {

        /**
         * Passed unchanged to the newInstance factory of each page.
         */
        private final String seasonId;

        public StatsPagerAdapter(Fragment fragment, String seasonId) {
            super(fragment);

            this.seasonId = seasonId;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Any position outside 0–3 falls back to the standings page, although getItemCount
            // limits the pager to those four positions.
            switch (position) {

                case 0:
                default:
                    return StandingsFragment.newInstance(seasonId);

                case 1:
                    return TopScorersFragment.newInstance(seasonId);

                case 2:
                    return AssistsFragment.newInstance(seasonId);

                case 3:
                    return CardsFragment.newInstance(seasonId);
            }
        }

        @Override
        public int getItemCount() {
            // This count must match the positions handled in createFragment and in the tab
            // labelling in onCreateView.
            return 4;
        }
    }
}
