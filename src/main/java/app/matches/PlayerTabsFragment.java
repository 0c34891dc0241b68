/*
 * Hosts a player's pages in a ViewPager2 with a matching TabLayout. onCreateView reads the player
 * id from the arguments and gives it to a FragmentStateAdapter that builds each page with the page
 * class's newInstance. It then links the tab strip to the pager through a TabLayoutMediator that
 * names every tab from its position. The pager, the adapter's count and the title switch all work
 * on the same three positions.
 */
package app.matches;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.belvito.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class PlayerTabsFragment extends Fragment {

    private String idgiocatore;
    private ViewPager2 viewPager;
    private TabsPagerAdapter adapterTabs;

    /**
     * A public no-argument constructor lets the fragment manager recreate this fragment after a
     * configuration change or process death.
     */
    public PlayerTabsFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments must be set, which ActivityGiocatore does. A missing id becomes "".
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);

        idgiocatore = getArguments().getString("dati_idgiocatore", "");
        viewPager = view.findViewById(R.id.my_pager);
        // Passing this fragment makes the adapter keep its pages as child fragments tied to this
        // fragment's lifecycle.
        adapterTabs = new TabsPagerAdapter(this, idgiocatore);
        viewPager.setAdapter(adapterTabs);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Tab titles must follow the same positions as createFragment: 0 info, 1 stats, 2 feed.
        // Any other position falls back to the info title.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(
                tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // The mediator calls this once per page when attached and again when the adapter's
                // data changes.
                switch(position){
                    case 0:
                        tab.setText(getString(R.string.menu_info));
                        break;
                    case 1:
                        tab.setText(getString(R.string.menu_formazioni));
                        break;
                    case 2:
                        tab.setText(getString(R.string.menu_cronaca));
                        break;
                    default:
                        tab.setText(getString(R.string.menu_info));
                        break;
                }
            }
        });

        // attach needs the adapter to be set on the pager first, which happens above.
        tabLayoutMediator.attach();
        return view;
    }

    /**
     * Each call of createFragment builds a new page, as the pager asks, and every page receives the
     * same player id.
     */
    private static class TabsPagerAdapter extends FragmentStateAdapter {
        /**
         * Fixed at construction, so pages rebuilt later get the id that was read when this adapter
         * was made.
         */
        private final String idgiocatore;

        public TabsPagerAdapter(Fragment fragment, String idgiocatore) {
            super(fragment);
            this.idgiocatore = idgiocatore;
        }

        @Override
        public Fragment createFragment(int position) {
            // case 0 shares the default branch, so any unexpected position still builds the info
            // page, matching the default title.
            switch(position){
                case 1:
                    return PlayerStatsFragment.newInstance(idgiocatore);
                case 2:
                    return PlayerFeedFragment.newInstance(idgiocatore);
                case 0:
                default:
                    return PlayerInfoFragment.newInstance(idgiocatore);
            }

        }

        @Override
        public int getItemCount() {
            // This count must stay in step with the position switches in createFragment and the
            // tab titles.
            return 3;
        }
    }
}
