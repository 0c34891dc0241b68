/*
 * Settings screen where the user enables and reorders leagues. It copies the league repository,
 * drops the first entry, and hands the copy to a CampionatiAdapter in a RecyclerView, with drag
 * gestures handled by ItemTouchHelper. Edits build up in the adapter's list and are saved to the
 * default shared preferences only when onBackPressed runs, which happens from the system back or
 * from the toolbar arrow.
 */
package com.belvito.impostazioni.campionati;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvito.R;

import app.league.LeagueRepository;

import api.AppConfig;

import reorder.ItemMoveCallback;

import java.util.ArrayList;
import java.util.List;

public class ImpostazioniCampionatiActivity extends AppCompatActivity {
    private SharedPreferences m_preferencesApp;
    private CampionatiAdapter m_adapter;

    /**
     * The copy holds the same League objects, so switch changes reach them, but removing and
     * reordering leave the repository's list order as it was. The size check keeps an empty
     * repository from throwing on remove(0).
     */
    private List getCompetitions() {
        List listaCompetizioni = new ArrayList(LeagueRepository.leagues);
        if (listaCompetizioni.size() > 0)
            listaCompetizioni.remove(0);

        return listaCompetizioni;
    }

    @Override
    public void onBackPressed() {
        // Saves before super.onBackPressed finishes the activity. It reads m_adapter, which is set
        // in onCreate.
        AppConfig.updateLeaguesFromList(m_adapter.items, m_preferencesApp);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impostazioni_campionati);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setSubtitle(R.string.SETTINGS_TXT_NOMEPREFCAMPIONATI);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        m_preferencesApp = PreferenceManager.getDefaultSharedPreferences(this);

        m_adapter = new CampionatiAdapter(getCompetitions(), null);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(m_adapter);

        // ItemTouchHelper drives drag gestures through this callback, which is built with the
        // adapter.
        ItemMoveCallback callback = new ItemMoveCallback(m_adapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    public static interface CampionatiCallback {
    }
}
