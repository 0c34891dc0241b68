/*
 * Picks a favourite team in two stages on one ListView. onCreate collects the non-live leagues. A
 * tap on a league switches to showTeams. A tap on a team goes to saveFavorite, which stores the
 * choice and closes the screen. selectedLeague tells which stage the list shows, and back steps
 * from teams to leagues.
 */
package com.belvito.impostazioni;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.belvito.R;

import api.AppConfig;
import app.league.League;
import app.league.LeagueRepository;
import app.league.Team;
import app.notify.MatchNotificationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite team: first a league (the non-live ones loaded), then one of its visible teams. The
 * choice is saved in pref_ext_idsquadrapreferita, pref_ext_nomesquadrapreferita and
 * pref_ext_idlegapreferito, and the team is added to the league's push teams.
 */
public class ImpostazioniSquadraPreferitaActivity extends AppCompatActivity {
    private ListView listView;
    /**
     * Its order matches the league adapter's positions, so a tapped position indexes straight into
     * it.
     */
    private final List<League> leagues = new ArrayList<>();
    /**
     * Rebuilt by every showTeams call with the visible teams only, so its positions match the team
     * adapter's rows.
     */
    private final List<Team> teams = new ArrayList<>();
    // campionato scelto, null mentre si sceglie il campionato
    private League selectedLeague = null;

    private void showLeagues() {
        // Resetting to null makes the next tap a league choice again.
        selectedLeague = null;
        getSupportActionBar().setSubtitle(R.string.SETTINGS_TXT_SCEGLICAMPIONATO);
        List<String> names = new ArrayList<>();
        for (League league : leagues) names.add(league.leagueName);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void showTeams(League league) {
        selectedLeague = league;
        getSupportActionBar().setSubtitle(league.leagueName);
        teams.clear();
        List<String> names = new ArrayList<>();
        // Hidden teams are left out of both lists together, keeping index i of teams and row i of
        // the list on the same team.
        for (Object o : league.teams.values()) {
            Team team = (Team) o;
            if (!team.visible) continue;
            teams.add(team);
            names.add(team.name);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    private void saveFavorite(Team team) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // apply writes asynchronously, while the in-memory values are visible at once to later
        // readers of the same preferences.
        prefs.edit()
                .putString("pref_ext_idsquadrapreferita", team.id)
                .putString("pref_ext_nomesquadrapreferita", team.name)
                .putString("pref_ext_idlegapreferito", selectedLeague.id)
                .apply();
        // selectedLeague is non-null here, because saveFavorite is only reached from the team
        // list.
        MatchNotificationManager.addFavoriteTeam(prefs, selectedLeague.id, team.id);
        // le pagine principali evidenziano la nuova preferita al ritorno
        AppConfig.highlightChanged = true;
        // Closing returns to the caller, which reacts to the highlightChanged flag.
        finish();
    }

    @Override
    public void onBackPressed() {
        // dalla lista squadre si torna alla lista campionati
        if (selectedLeague != null) {
            showLeagues();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impostazioni_squadra_preferita);
        ImpostazioniActivity.setupToolbar(this, R.string.SETTINGS_TXT_SCEGLICAMPIONATO);

        // Live leagues are excluded, so leagues can be shorter than the repository list.
        for (Object o : LeagueRepository.leagues) {
            League league = (League) o;
            if (!league.live) leagues.add(league);
        }

        listView = findViewById(R.id.listSquadraPreferita);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The same listener serves both stages; selectedLeague decides whether the
                // position refers to leagues or to teams.
                if (selectedLeague == null) {
                    showTeams(leagues.get(position));
                } else {
                    saveFavorite(teams.get(position));
                }
            }
        });
        // Starts in the league stage and overwrites the subtitle set by setupToolbar.
        showLeagues();
    }
}
