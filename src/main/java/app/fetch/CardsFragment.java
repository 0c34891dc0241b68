/*
 * Shows the season's cards table. onCreateView reads the season id and finds the progress bar and
 * row container, then onViewCreated calls loadCards, which starts a CardsTask. The task calls
 * showCards with a list of CardEntry or null. showCards hides the progress bar, then shows either
 * the no-results view or a header with one striped, clickable row per entry. Tapping a row opens
 * ActivityGiocatore for that player. seasonId, container and progressBar are shared by these steps
 * and must be set in onCreateView before the task runs.
 */
package app.fetch;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belvito.R;
import com.belvito.giocatore.ActivityGiocatore;

import api.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lists card entries loaded by CardsTask from AppConfig.cardsUrl, with a header followed by one
 * card_item row per CardEntry.
 */
public class CardsFragment extends Fragment {
	private String seasonId;
	private LinearLayout container;
	private ProgressBar progressBar;
	
	/**
	 * Called from onViewCreated, after onCreateView has set seasonId for the [ID_CAMPIONATO]
	 * placeholder.
	 */
	private void loadCards() {
		progressBar.setVisibility(View.VISIBLE);
		
		String url = AppConfig.cardsUrl;
		// A null seasonId makes replace throw NullPointerException, so the fragment must be built
		// through newInstance. A URL without the placeholder is used unchanged.
		url = url.replace("[ID_CAMPIONATO]", seasonId);
    	new CardsTask(this, true, "xxx").execute(url);
	}
	
	public static CardsFragment newInstance(String seasonID) {
		CardsFragment fragment = new CardsFragment();
		Bundle args = new Bundle();
		// Read back with getString under the same key, so the value must remain a String.
		args.putSerializable("dati_idstagione", seasonID);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * Receives the task result. Null or empty shows noResultsLayout. Any exception during row
	 * building is swallowed, and the rows added before it stay visible.
	 */
	public synchronized void showCards(ArrayList cards) {
		progressBar.setVisibility(View.GONE);
		
		// Controllo responso server
		if(cards == null || cards.isEmpty()) {
			// This branch runs outside the try, so the fragment's view must still exist when the
			// result arrives.
			View v = getView();
			v.findViewById(R.id.noResultsLayout).setVisibility(View.VISIBLE);
			return;
		}
		
		try {
			// The header is added only when there is at least one entry, so an empty result shows
			// no column titles.
			View fc = getActivity().getLayoutInflater().inflate(R.layout.fc_header, container, false);
			container.addView(fc);
			
			// Rows are numbered from 1, so only even rows (2nd, 4th and following) get
			// colorOddRows.
			int counterRow = 1;
			Iterator iterator = cards.iterator();
			while(iterator.hasNext()) {
				CardEntry card = (CardEntry) iterator.next();

				fc = getActivity().getLayoutInflater().inflate(R.layout.card_item, container, false);
				TextView rowSurname = fc.findViewById(R.id.fcSurname);
				TextView rowTotal = fc.findViewById(R.id.fcTotal);
				TextView rowTeam = fc.findViewById(R.id.fcTeam);
				
				// fcSurname receives the yellow-card count and fcTotal the red-card count.
				rowSurname.setText(card.yellowCards);
				rowTotal.setText(card.redCards);
				
				// A null playerName with a team name gives "null (Team)", because Java string
				// concatenation writes null as text.
				String teams = card.playerName;
				if(card.teamName != null && !card.teamName.isEmpty())
					teams += " (" +card.teamName +")";
				rowTeam.setText(teams);

				// Final copies captured by the click listener, which opens ActivityGiocatore with
				// this player's id and name.
				final String finalPlayerId = card.playerId;
				final String finalPlayerName = card.playerName;

				fc.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick (View button) {		
						Intent in = new Intent(getActivity(), ActivityGiocatore.class);
						in.putExtra("dati_idgiocatore", finalPlayerId);
						in.putExtra("dati_nomegiocatore", finalPlayerName);
						startActivity(in);
					}
				});
				
				if((counterRow % 2) == 0)
					fc.setBackgroundResource(R.color.colorOddRows);
				counterRow++;
				
				// Inserisco riga
				container.addView(fc);
			}
		} catch(Exception e) {
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// Inflates the scorers layout, and the container and progress bar ids used below come from
		// that layout.
		View res = inflater.inflate(R.layout.season_scorers_fragment, container, false);

		// Imposto dati necessari
		seasonId = getArguments().getString("dati_idstagione");

		progressBar = res.findViewById(R.id.progressBarBasic);
		
		this.container = res.findViewById(R.id.seasonScorersContainer);

		return res;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		loadCards();
	}
}
