/*
 * Shows one lineup entry's match figures as label and value rows inflated from info_circular_item
 * into formazione_container. The entry arrives as a Serializable extra. Each figure goes through
 * addRow, which shades every second row. The rows appear in the order of the calls in onCreate.
 */
package com.belvito.giocatore;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belvito.R;

import app.league.LineupPlayer;

/**
 * Lineup player screen: shows the match figures of the lineup row passed as the
 * dati_formazione_giocatore extra, one info_circular_item row each, in the style of the player
 * statistics tab. The toolbar shows the player's name.
 */
public class GiocatoreFormazioneActivity extends AppCompatActivity {

    private LinearLayout container;
    /**
     * Counts the rows added so far; its parity decides the striping, and it only grows within one
     * onCreate.
     */
    private int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_giocatore_formazione);

        // The caller must pass this extra: getExtras returning null, or a missing entry, ends in a
        // NullPointerException before any row is built.
        LineupPlayer player = (LineupPlayer) getIntent().getExtras().getSerializable("dati_formazione_giocatore");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(player.playerName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        container = findViewById(R.id.formazione_container);

        // shirtNumber is already a String and goes in as is; every other figure is numeric and is
        // converted with String.valueOf.
        addRow(R.string.player_info_number, player.shirtNumber);
        addRow(R.string.stats_group_number, String.valueOf(player.minutesPlayed));
        addRow(R.string.stats_goals, String.valueOf(player.goals));
        addRow(R.string.stats_assists, String.valueOf(player.assists));
        addRow(R.string.stats_yellowcards, String.valueOf(player.yellowCards));
        addRow(R.string.stats_redcards, String.valueOf(player.redCard));
        // The shots row adds both counts: for example, 2 on target and 3 off target give "5".
        addRow(R.string.stats_group_shots, String.valueOf(player.shotsOnTarget + player.shotsOffTarget));
        addRow(R.string.formazione_passes, String.valueOf(player.passes));
        addRow(R.string.stats_saves, String.valueOf(player.saves));
        addRow(R.string.stats_group_fouls, String.valueOf(player.foulsCommitted));
        addRow(R.string.stats_offsides, String.valueOf(player.offsides));
    }

    //aggiunge una riga etichetta/valore, con lo sfondo alternato come nelle statistiche del giocatore
    private void addRow(int label, String value) {
        // Passing attachToRoot false keeps the layout parameters of container, and the view is
        // added explicitly below.
        View view = getLayoutInflater().inflate(R.layout.info_circular_item, container, false);
        // Rows 0, 2, 4 keep the layout's background, while rows 1, 3, 5 get
        // appColorListValueBackground.
        if (counter % 2 == 1)
            view.setBackgroundResource(R.color.appColorListValueBackground);
        ((TextView) view.findViewById(R.id.item_text_left)).setText(label);
        ((TextView) view.findViewById(R.id.item_text_right)).setText(value);
        container.addView(view);
        counter++;
    }
}
