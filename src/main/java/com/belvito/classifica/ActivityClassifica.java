/*
 * Shows a season's standings. It reads the season id, league name and statistic type from the
 * launching intent, uses the league name as the toolbar title, and hosts a StatsPagerFragment in
 * content_frame. The fragment is first looked up by the "PAGER_CLASSIFICHE" tag, so after the
 * activity is recreated the fragment the FragmentManager restored is reused rather than a second
 * one being added.
 */
package com.belvito.classifica;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.belvito.R;

import app.fetch.StatsPagerFragment;

/**
 * Activity di visualizzazione delle classifiche di un campionato.
 *
 */
public class ActivityClassifica extends AppCompatActivity
{
    private String seasonId, league;
    /**
     * This value is kept when the intent lacks the extra. ActivityDettaglio passes 1 from its
     * standings button and 2 from its statistics button.
     */
    private int statType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classifica);
        Intent intent = getIntent();
        if (intent != null)
        {
            seasonId = intent.getStringExtra("DATI_S_ID_STAGIONE");
            league = intent.getStringExtra("DATI_S_LEGA");
            // seasonId and league stay null when the extras are absent. A null league just keeps
            // the default title.
            statType = intent.getIntExtra("DATI_I_TIPO_STATISTICA",1);
        }

        // IN RIFERIMENTO ALLA SOSTITUZIONE DELLA ACTION-BAR CON LA TOOL-BAR PER FACILITARE LA GESTIONE
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Titolo calcolato in base al nome della lega
            if (league!= null) getSupportActionBar().setTitle(league);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        StatsPagerFragment ratingFragment = null;
        FragmentManager fm = getSupportFragmentManager();
        ratingFragment = (StatsPagerFragment) fm.findFragmentByTag("PAGER_CLASSIFICHE");
        // A non-null result is a restored fragment that already has its original arguments, so
        // nothing is added.
        if (ratingFragment != null) {}
        else
        {
            ratingFragment = new StatsPagerFragment();
            Bundle bnd = new Bundle();
            // The fragment gets the same extra keys the activity was launched with.
            bnd.putString("DATI_S_ID_STAGIONE", seasonId);
            bnd.putInt("DATI_I_TIPO_STATISTICA", statType);
            ratingFragment.setArguments(bnd);
            fm.beginTransaction().add(R.id.content_frame, ratingFragment, "PAGER_CLASSIFICHE").commit();
        }
    }
}
