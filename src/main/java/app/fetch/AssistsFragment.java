/*
 * Shows one season's assists table. newInstance puts the season id in the arguments, and
 * onCreateView reads it and finds the progress bar and the row container. onViewCreated then calls
 * loadAssists, which starts AssistsTask with the season's URL. The task passes its list to
 * showAssists, which hides the progress bar and appends a header and one clickable row per
 * AssistEntry. The seasonId, container and progressBar fields are only set in onCreateView, so
 * that method must run before loadAssists or showAssists.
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
 * Lists assist entries loaded by AssistsTask from AppConfig.assistsUrl. Tapping a row opens
 * ActivityGiocatore for that player.
 */
public class AssistsFragment extends Fragment {
	private String seasonId;
	private LinearLayout container;
	private ProgressBar progressBar;
	
	/**
	 * Called from onViewCreated, after onCreateView has read seasonId, which replaces the
	 * [ID_CAMPIONATO] placeholder.
	 */
	private void loadAssists() {
		progressBar.setVisibility(View.VISIBLE);
		
		String url = AppConfig.assistsUrl;
		// String.replace swaps every occurrence of the placeholder: with seasonId "123", a URL
		// containing "/[ID_CAMPIONATO]/" gets "/123/" instead.
		url = url.replace("[ID_CAMPIONATO]", seasonId);
    	new AssistsTask(this, true, "xxx").execute(url);
	}
	
	public static AssistsFragment newInstance(String seasonID) {
		AssistsFragment fragment = new AssistsFragment();
		Bundle args = new Bundle();
		// Stored as Serializable but read back with getString in onCreateView, so the key and the
		// String type must stay in step.
		args.putSerializable("dati_idstagione", seasonID);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * Receives the task result. Null or empty shows noResultsLayout instead. Any exception while
	 * building rows is swallowed, leaving the rows already added.
	 */
	public synchronized void showAssists(ArrayList assists) {
		// Hiding the progress bar before the empty check clears it in both outcomes, whether the
		// no-results layout or the rows follow.
		progressBar.setVisibility(View.GONE);
		
		// Controllo responso server
		if(assists == null || assists.isEmpty()) {
			View v = getView();
			v.findViewById(R.id.noResultsLayout).setVisibility(View.VISIBLE);
			return;
		}
		
		try {
			// The header is inflated with attachToRoot false and added explicitly, so it always
			// sits above the first entry row.
			View v = getActivity().getLayoutInflater().inflate(R.layout.ass_header, container, false);
			container.addView(v);
			
			// Starting at 1 leaves the first row on the default background. The 2nd, 4th and
			// following even rows get colorOddRows.
			int counterRow = 1;
			Iterator iterator = assists.iterator();
			while(iterator.hasNext()) {
				AssistEntry assist = (AssistEntry) iterator.next();

				// Each row is inflated against the container for its layout parameters, then
				// attached at the end of the loop, so rows appear in the list's iteration order.
				v = getActivity().getLayoutInflater().inflate(R.layout.assist_item, container, false);

				TextView tv = v.findViewById(R.id.assistText);
				TextView assistTeamText = v.findViewById(R.id.assistTeamText);
				
				tv.setText(assist.assists);
				
				// A player name "Name" with team "Team" shows "Name (Team)"; a null or empty team
				// shows the name alone.
				String teams = assist.playerName;
				if(assist.teamName != null && !assist.teamName.isEmpty())
					teams += " (" +assist.teamName +")";
				assistTeamText.setText(teams);

				// Copied into finals so the click listener can capture them.
				final String finalPlayerId = assist.playerId;
				final String finalPlayerName = assist.playerName;

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick (View button) {		
						// The player id and name go to ActivityGiocatore as string extras under
						// these two keys.
						Intent in = new Intent(getActivity(), ActivityGiocatore.class);
						in.putExtra("dati_idgiocatore", finalPlayerId);
						in.putExtra("dati_nomegiocatore", finalPlayerName);
						startActivity(in);
					}
				});
				
				if((counterRow % 2) == 0)
					v.setBackgroundResource(R.color.colorOddRows);
				counterRow++;
				
				// Inserisco riga
				container.addView(v);
			}
		} catch(Exception e) {
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		// The inflated view is not attached here; the fragment framework attaches the returned
		// view to the parent.
		View res = inflater.inflate(R.layout.season_players_fragment, container, false);

		// Imposto dati necessari
		seasonId = getArguments().getString("dati_idstagione");

		progressBar = res.findViewById(R.id.progressBarBasic);
		
		// The this prefix is needed because the container parameter of onCreateView shadows the
		// field.
		this.container = res.findViewById(R.id.seasonPlayersContainer);

		return res;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Loading starts only after onCreateView has returned, so the progress bar, container and
		// seasonId are already set.
		loadAssists();
	}
}
