/*
 * Runs remote searches for players or teams, shows the results and opens the screen for a chosen
 * result. search clears the old list, rejects queries shorter than three characters, shows the
 * progress bar and starts a SearchTask on the configured search URL. showResults takes a result
 * list, then installs a SearchResultsAdapter or reports that nothing was found, and hides the
 * progress bar. openResult sends players to ActivityGiocatore and teams to ActivitySquadra,
 * passing their ids as intent extras.
 */
package com.belvito.ricerca;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belvito.R;
import com.belvito.giocatore.ActivityGiocatore;
import com.belvito.squadra.ActivitySquadra;

import app.league.LeagueRepository;

import api.AppConfig;

import java.util.ArrayList;

import search.SearchResult;
import search.PlayerResult;
import search.TeamResult;
import search.SearchResultsAdapter;
import search.SearchTask;

public class RicercaFragment extends Fragment {
    private RecyclerView resultsList;
    private ProgressBar progressBar;

    public synchronized void search(String textoBuscado, String tipo) {
        // Clearing first makes stale results disappear even when the query is rejected below.
        resultsList.setAdapter(null);

        // Counts characters: "ab" shows the toast and returns without starting a task, while "abc"
        // goes on.
        if (textoBuscado.length() < 3) {
            Toast.makeText(getContext(), getResources().getText(R.string.SETTINGS_STR_TOOSMALLQUERY), Toast.LENGTH_LONG).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);

        // The thread-pool executor lets searches run alongside other AsyncTasks instead of queuing
        // on the serial executor. The [TIPO] and [QUERY] placeholders receive the type and the
        // typed text, URL-encoded so that spaces and symbols reach the feed intact.
        new SearchTask(this, tipo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                AppConfig.searchUrl
                        .replace("[TIPO]", tipo)
                        .replace("[QUERY]", Uri.encode(textoBuscado)));
    }

    /**
     * Any other kind value opens nothing. The casts assume that kind 1 objects are PlayerResult
     * and kind 2 objects are TeamResult.
     */
    public void openResult(SearchResult result) {
        // kind 1 is a player, kind 2 a team
        if (result.kind == 1) {
            PlayerResult searchPlayerResult = (PlayerResult) result;

            Intent intent = new Intent(getActivity(), ActivityGiocatore.class);
            intent.putExtra("dati_idgiocatore", searchPlayerResult.id);
            intent.putExtra("dati_nomegiocatore", searchPlayerResult.name);
            startActivity(intent);
        } else if (result.kind == 2) {
            TeamResult searchTeamResult = (TeamResult) result;

            Intent intent = new Intent(getActivity(), ActivitySquadra.class);
            // These keys match the ones ActivitySquadra reads in onCreate.
            intent.putExtra("DATI_S_ID_SQUADRA", searchTeamResult.id);
            intent.putExtra("DATI_S_SQUADRA", searchTeamResult.name);
            // The season is the one selected for the team's league.
            intent.putExtra("DATI_S_ID_STAGIONE", LeagueRepository.getSelectedSeasonId(searchTeamResult.leagueId));
            intent.putExtra("DATI_S_ACCOUNT_TWITTER", searchTeamResult.twitterAccount);
            startActivity(intent);
        }
    }

    public synchronized void showResults(ArrayList p_searchResults) {
        // An empty list leaves no adapter installed, so nothing from an earlier search stays
        // visible.
        if (p_searchResults.size() == 0) {
            Toast.makeText(getContext(), getResources().getText(R.string.SETTINGS_STR_NORESULTS), Toast.LENGTH_LONG).show();
            resultsList.setAdapter(null);
        } else {
            SearchResultsAdapter adapter = new SearchResultsAdapter(p_searchResults, this);
            resultsList.setAdapter(adapter);
        }

        // getActivity() is null once the fragment is detached. The catch ignores that and any
        // other failure so that the progress bar below is still hidden.
        try {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
        }

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ricerca, container, false);
        // These fields are used by search and showResults, so those methods depend on onCreateView
        // having run.
        resultsList = view.findViewById(R.id.listView);
        progressBar = view.findViewById(R.id.progressBar);
        return view;
    }
}
