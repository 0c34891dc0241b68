/*
 * Shows a Twitter timeline screen. Two string extras drive it: the toolbar title and the account
 * given to TwitterFragment.newInstance. The fragment goes into contentFrame only on the first
 * creation.
 */
package com.belvito.twitter;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvito.R;

import app.screens.TwitterFragment;

/**
 * Twitter stream of a league or team: the title is DATI_NOME_FLUSSO, the fragment shows the
 * timeline of DATI_ACCOUNT_TWITTER (which may be missing).
 */
public class TwitterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Layouts without a toolbar skip the title and the up arrow.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // A missing DATI_NOME_FLUSSO extra gives a null title.
            getSupportActionBar().setTitle(getIntent().getStringExtra("DATI_NOME_FLUSSO"));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        // On recreation the restored fragment keeps its own state; a new one would be created only
        // on first launch.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.contentFrame, TwitterFragment.newInstance(getIntent().getStringExtra("DATI_ACCOUNT_TWITTER")))
                    .commit();
        }
    }
}
