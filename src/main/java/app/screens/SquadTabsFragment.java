/*
 * Shows one squad's details as swipeable pages with a tab strip. onCreateView reads the squad id,
 * season id and Twitter account from the arguments and builds a TabsAdapter that creates one
 * fragment per page. It then links a TabLayout to the pager so each tab gets a title by its
 * position. Whether the Twitter account is non-empty sets the page count and shifts every other
 * page by one, so the adapter and the title strategy must branch on the same showTwitter flag.
 */
package app.screens;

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

public class SquadTabsFragment extends Fragment {

	private ViewPager2 pager;
	private TabsAdapter adapter;
	private String squadId, seasonId;
	private String twitterAccount = "";
	/**
	 * Starts true and is only ever cleared in onCreateView. It must be settled before the adapter
	 * is built, because both the page list and the tab titles depend on it.
	 */
	private boolean showTwitter = true;

	public SquadTabsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_squadtabs, container, false);
		// The fragment expects an arguments bundle; missing keys fall back to empty strings.
		squadId = getArguments().getString("DATI_S_ID_SQUADRA", "");
		seasonId = getArguments().getString("DATI_S_ID_STAGIONE", "");
		twitterAccount = getArguments().getString("DATI_S_ACCOUNT_TWITTER", "");

		pager = view.findViewById(R.id.pager);

		// An empty account drops the first page, so the pager has five pages instead of six.
		if ((twitterAccount == null) || (twitterAccount.isEmpty()))
			showTwitter = false;

		adapter = new SquadTabsFragment.TabsAdapter(this, squadId, seasonId, showTwitter);
		pager.setAdapter(adapter);

		TabLayout tabLayout = view.findViewById(R.id.tabs);
		// The mediator asks for a title once per page position. With Twitter on, position 0 gets
		// the gallery title and each later title sits one position higher than in the branch
		// without it; for example, the squad list title is at 3 with Twitter and at 2 without.
		new TabLayoutMediator(tabLayout, pager, new TabLayoutMediator.TabConfigurationStrategy() {
			@Override
			public void onConfigureTab(TabLayout.Tab tab, int position) {
				String title;
				if (showTwitter) {
					switch (position) {
						case 0:
							title = getString(R.string.menu_gallery);
							break;
						case 1:
							title = getString(R.string.squad_venue);
							break;
						case 2:
							title = getString(R.string.menu_coach);
							break;
						case 3:
							title = getString(R.string.squad_list);
							break;
						case 4:
							title = getString(R.string.menu_stats);
							break;
						case 5:
							title = getString(R.string.menu_results);
							break;
						// Positions stay below getItemCount(), so this default is only a fallback
						// if the two counts ever diverge.
						default:
							title = getString(R.string.squad_venue);
							break;
					}
				} else {
					switch (position) {
						case 0:
							title = getString(R.string.squad_venue);
							break;
						case 1:
							title = getString(R.string.menu_coach);
							break;
						case 2:
							title = getString(R.string.squad_list);
							break;
						case 3:
							title = getString(R.string.menu_stats);
							break;
						case 4:
							title = getString(R.string.menu_results);
							break;
						default:
							title = getString(R.string.squad_venue);
							break;
					}
				}
				tab.setText(title);
			}
		}).attach();


		return view;
	}


	/**
	 * Non-static inner class, so createFragment can read the outer twitterAccount field directly,
	 * while the squad and season ids come in through the constructor.
	 */
	private class TabsAdapter extends FragmentStateAdapter {
		private final boolean twitterEnabled;
		private final String squadId, seasonId;

		/**
		 * createFragment builds a new page each time the pager asks for one, from these values.
		 */
		public TabsAdapter(Fragment parent, String squadId, String seasonId,
		                   boolean twitterEnabled) {
			// Passing the parent fragment ties the page fragments to its child fragment manager
			// and lifecycle.
			super(parent);

			this.twitterEnabled = twitterEnabled;
			this.squadId = squadId;
			this.seasonId = seasonId;
		}


		@Override
		public int getItemCount() {
			// The highest case handled in createFragment and in onConfigureTab must stay one below
			// this count.
			if (twitterEnabled)
				return 6;
			else
				return 5;
		}

		@Override
		public Fragment createFragment(int i) {
			// With Twitter, TwitterFragment comes first and the same five pages as the other
			// branch follow, shifted by one; for example, RosterFragment is at 5 here and at 4
			// below.
			if (twitterEnabled) {
				switch (i) {
					case 0:
						return TwitterFragment.newInstance(twitterAccount);
					case 1:
						return VenueFragment.newInstance(squadId, twitterEnabled);
					case 2:
						return SquadPlayersFragment.newInstance(squadId);
					case 3:
						return TeamMatchesFragment.newInstance(squadId);
					case 4:
						return SquadStatsFragment.newInstance(squadId);
					case 5:
						return RosterFragment.newInstance(squadId, seasonId);
					default:
						return VenueFragment.newInstance(squadId, twitterEnabled);
				}
			} else {
				switch (i) {
					case 0:
						return VenueFragment.newInstance(squadId, twitterEnabled);
					case 1:
						return SquadPlayersFragment.newInstance(squadId);
					case 2:
						return TeamMatchesFragment.newInstance(squadId);
					case 3:
						return SquadStatsFragment.newInstance(squadId);
					case 4:
						return RosterFragment.newInstance(squadId, seasonId);
					default:
						return VenueFragment.newInstance(squadId, twitterEnabled);
				}
			}
		}
	}

}
