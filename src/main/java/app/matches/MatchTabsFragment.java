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

public class MatchTabsFragment extends Fragment {

    private String idgiocatore;
    private ViewPager2 viewPager;
    private TabsPagerAdapter adapterTabs;

    public MatchTabsFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be set, which ActivityGiocatore does. A missing id becomes "".
        View view = inflater.inflate(R.layout.fragment_tabs, container, false);

        idgiocatore = getArguments().getString("dati_idgiocatore", "");
        viewPager = view.findViewById(R.id.my_pager);
        adapterTabs = new TabsPagerAdapter(this, idgiocatore);
        viewPager.setAdapter(adapterTabs);

        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // Tab titles must follow the same positions as createFragment: 0 info, 1 stats, 2 feed.
        // Any other position falls back to the info title.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(
                tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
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
     * The three pages are created once, when the adapter is built, and they all receive the same
     * player id.
     */
    private static class TabsPagerAdapter extends FragmentStateAdapter {
        PlayerInfoFragment pif;
        PlayerStatsFragment statsfragment;
        PlayerFeedFragment allfeedfragment;

        public TabsPagerAdapter(Fragment fragment, String idgiocatore) {
            super(fragment);
            pif = PlayerInfoFragment.newInstance(idgiocatore);
            statsfragment = PlayerStatsFragment.newInstance(idgiocatore);
            allfeedfragment = PlayerFeedFragment.newInstance(idgiocatore);
        }

        @Override
        public Fragment createFragment(int position) {
            switch(position){
                case 1:
                    return statsfragment;
                case 2:
                    return allfeedfragment;
                case 0:
                default:
                    return pif;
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
