/*
 * Builds the player screen from two string extras read before the toolbar is set up, because the
 * title depends on the name. The id travels to the tabbed pager through its arguments bundle, and
 * the pager is attached once into giocatore_container.
 */
package com.belvito.giocatore;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvito.R;

import app.matches.PlayerTabsFragment;

/**
 * Player screen: the toolbar shows the player's name (extra dati_nomegiocatore) and
 * PlayerTabsFragment shows profile, career statistics and season events for the player id (extra
 * dati_idgiocatore).
 */
public class ActivityGiocatore extends AppCompatActivity {

    /**
     * Both stay null when the intent is missing or lacks the extra.
     */
    private String m_sIdGiocatore, m_sNomeGiocatore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_giocatore);

        Intent intent = getIntent();
        // Without an intent, the title is left as it is and the pager receives a null id.
        if (intent != null) {
            m_sIdGiocatore = intent.getStringExtra("dati_idgiocatore");
            m_sNomeGiocatore = intent.getStringExtra("dati_nomegiocatore");
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Some callers have no name to pass: the toolbar then keeps the app's title.
        if (m_sNomeGiocatore != null)
            getSupportActionBar().setTitle(m_sNomeGiocatore);

        // The up arrow behaves like the back button and closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // After recreation the fragment manager restores the tagged pager with its arguments.
        if (getSupportFragmentManager().findFragmentByTag("PAGER_GIOCATORE") == null) {
            PlayerTabsFragment pagerFragment = new PlayerTabsFragment();

            Bundle bundle = new Bundle();
            // The argument uses the same key as the incoming extra, so the id passes through
            // unchanged.
            bundle.putString("dati_idgiocatore", m_sIdGiocatore);
            pagerFragment.setArguments(bundle);

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.giocatore_container, pagerFragment, "PAGER_GIOCATORE").commit();
        }
    }
}
