/*
 * Shows one team's matches in a RecyclerView, with a progress bar while loading and an empty
 * message when there is nothing to show. newInstance stores the team id in the arguments, and
 * onCreateView reads it back and finds the views. onViewCreated then calls loadMatches, which
 * needs both. showMatches takes a match list, hides the progress bar and installs a fresh
 * TeamMatchesAdapter, which calls openMatch to start ActivityDettaglio for a tapped row.
 */
package app.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvito.R;
import com.belvito.dettaglio.ActivityDettaglio;

import api.AppConfig;
import app.league.Match;

import java.util.List;

/**
 * Lists the Match items from teamResultsUrl for one team; tapping one opens it in
 * ActivityDettaglio.
 */
public class TeamMatchesFragment extends Fragment {
	private ProgressBar progress;
	private RecyclerView list;
	private TextView emptyView;
	private String squadId;
	// TODO: necessario?
	public int scrollPosition = RecyclerView.NO_POSITION;

	private void loadMatches() {
		// The progress bar is shown before the request; showMatches hides it whether or not there
		// are matches.
		progress.setVisibility(View.VISIBLE);
		// "[SOLO_DA_GIOCARE]" is replaced with an empty string.
		new MatchListTask(this).execute(AppConfig.teamResultsUrl.replace("[ID_SQUADRA]", squadId).replace("[SOLO_DA_GIOCARE]", ""));
	}

	public static TeamMatchesFragment newInstance(String squadId) {
		TeamMatchesFragment f = new TeamMatchesFragment();
		Bundle args = new Bundle();
		// onCreateView reads this back with getString under the same key; the value is a String,
		// so it comes back intact.
		args.putSerializable("dati_idsquadra", squadId);
		f.setArguments(args);
		return f;
	}

	/**
	 * The Match travels as an intent extra, so it must stay Serializable or Parcelable.
	 */
	public void openMatch(Match match) {
		Intent intent = new Intent(getActivity(), ActivityDettaglio.class);
		intent.putExtra("dati_dettaglio", match);
		startActivity(intent);
	}

	public synchronized void showMatches(List<Match> result) {
		progress.setVisibility(View.GONE);

		// A null or empty result shows only the empty message; the progress bar is hidden either
		// way.
		if ((result == null) || (result.size() == 0)) {
			emptyView.setVisibility(View.VISIBLE);
			return;
		}

		// A new adapter is made on every call, replacing any earlier one instead of merging with
		// it.
		TeamMatchesAdapter mAdapter = new TeamMatchesAdapter(result, this);
		list.setAdapter(mAdapter);
		// scrollPosition stays NO_POSITION unless it is set from outside.
		list.scrollToPosition(scrollPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_players, container, false);
		squadId = getArguments().getString("dati_idsquadra");
		list = view.findViewById(R.id.recycler_view);
		list.setLayoutManager(new LinearLayoutManager(list.getContext()));
		progress = view.findViewById(R.id.progressbar);
		emptyView = view.findViewById(R.id.empty_view);
		return view;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

		loadMatches();
	}
}
