package app.matches;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import api.AppConfig;

import app.league.LineupPlayer;

import com.belvito.R;

//mostra le statistiche di un giocatore
//l'id del giocatore viene letto dagli argomenti del fragment
//viene eseguito un servizio web che restituisce un oggetto LineupPlayer con le statistiche, inviato poi a onPageLoaded

public class PlayerStatsFragment extends Fragment {

    //campi
    private String playerId;
    private LinearLayout container;
    private ProgressBar loadingBar;
    private TextView noDataText;

    //richiama il servizio web StatsListTask per il carimento delle statistiche
    private void loadData() {
        // The bar is shown before the request, and onPageLoaded hides it whether or not data came
        // back.
        loadingBar.setVisibility(View.VISIBLE);

        // getString returns null when the argument is missing, so this branch covers a fragment
        // that was built without a player id; in that case no request is sent.
        if (playerId != null) {
            //avvia il caricamento delle statistiche
            new StatsListTask(this, true, "xxx").execute(AppConfig.playerStatsUrl.replace("[ID_GIOCATORE]", playerId));
        } else {
            //se l'id del giocatore è null mostra il layout di giocatore non trovato
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    //crea il fragment passando l'id del giocatore negli argomenti
    public static PlayerStatsFragment newInstance(String playerId) {
        PlayerStatsFragment fragment = new PlayerStatsFragment();
        Bundle argument = new Bundle();
        // The key must match the one read in onCreateView. The value is stored as a Serializable
        // but read back with getString, which works because it is a String.
        argument.putSerializable("dati_idgiocatore", playerId);
        fragment.setArguments(argument);
        return fragment;
    }

    //al termine del caricamento dei dati dal servizio web popola i controlli della schermata
    public synchronized void onPageLoaded(LineupPlayer data) {

        //nasconde la progressbar di caricamento dati
        loadingBar.setVisibility(View.GONE);

        //controlla se il servizio web ha restituito dei dati
        if (data == null || data.stats == null || data.stats.size() == 0) {
            //mostra il testo di nessun dato
            noDataText.setVisibility(View.VISIBLE);
        } else {
            //mostra il contenitore del layout con i dati
            container.setVisibility(View.VISIBLE);

            //cerco di riempire i campi con i dati della lista delle statistiche
            for (LineupPlayer.StatLine item : data.stats) {

                //riga con il nome della squadra
                LayoutInflater inflater = getActivity().getLayoutInflater();

                //instaza il layout degli elementi della lista a cui fornire il riferimento alla squadra
                View view = inflater.inflate(R.layout.info_circular_item, container, false);

                //sfondo evidenziato per la riga della squadra
                view.setBackgroundResource(R.color.appColorRescuedPatient);

                //imposta la riga con il riferimento alla squadra in colore bianco
                ((TextView) view.findViewById(R.id.item_text_left)).setTextColor(Color.WHITE);
                ((TextView) view.findViewById(R.id.item_text_left)).setText(R.string.stats_title);
                ((TextView) view.findViewById(R.id.item_text_right)).setText(item.teamName);
                ((TextView) view.findViewById(R.id.item_text_right)).setTextColor(Color.WHITE);
                // Rows are only ever appended and never cleared, so every StatLine adds a full
                // block in this fixed order, and a second call to onPageLoaded adds the blocks
                // again below the first ones.
                container.addView(view);

                //riga con il ruolo
                view = inflater.inflate(R.layout.info_circular_item, container, false);
                ((TextView) view.findViewById(R.id.item_text_left)).setText(R.string.stats_position);
                ((TextView) view.findViewById(R.id.item_text_right)).setText(item.position);
                container.addView(view);

                //riga con le presenze
                view = inflater.inflate(R.layout.info_circular_item, container, false);
                // Some rows get the list value background and the others keep the layout default,
                // so a row inserted or removed here changes which rows look shaded.
                view.setBackgroundResource(R.color.appColorListValueBackground);
                ((TextView) view.findViewById(R.id.item_text_left)).setText(R.string.stats_appearances);
                ((TextView) view.findViewById(R.id.item_text_right)).setText(String.valueOf(item.appearances));
                container.addView(view);

                //intestazione di gruppo
                view = inflater.inflate(R.layout.info_circular_header, container, false);
                ((TextView) view.findViewById(R.id.circularheader_text)).setText(R.string.stats_group_number);
                // Group headers use a different layout, and their only text is
                // circularheader_text, not item_text_left or item_text_right.
                container.addView(view);

                //aggiunge una  riga con i dati (es. numero partite giocate come titolare)
                view = inflater.inflate(R.layout.info_circular_item, container, false);
                ((TextView) view.findViewById(R.id.item_text_left)).setText(R.string.stats_starts);
                ((TextView) view.findViewById(R.id.item_text_right)).setText(String.valueOf(item.starts));
                container.addView(view);

                //riga con sfondo alternato
                view = inflater.inflate(R.layout.info_circular_item, container, false);
                view.setBackgroundResource(R.color.appColorListValueBackground);
                ((TextView) view.findViewById(R.id.item_text_left)).setText(R.string.stats_group_number);
                ((TextView) view.findViewById(R.id.item_text_right)).setText(String.valueOf(item.minutesPlayed));
                container.addView(view);

                view = inflater.inflate(R.layout.info_circular_item, container, false);
                ((TextView) view.findViewById(R.id.item_text_left)).setText(R.string.stats_goals);
                ((TextView) view.findViewById(R.id.item_text_right)).setText(String.valueOf(item.goals));
                container.addView(view);

                view = inflater.inflate(R.layout.info_circular_item, container, false);
                view.setBackgroundResource(R.color.appColorListValueBackground);
                ((TextView) view.findViewById(R.id.item_text_left)).setText(R.string.stats_assists);
                ((TextView) view.findViewById(R.id.item_text_right)).setText(String.valueOf(item.assists));
                container.addView(view);

                view = inflater.inflate(R.layout.info_circular_item, container, false);
                ((TextView) view.findViewById(R.id.item_text_left)).setText(R.string.stats_yellowcards);
                ((TextView) view.findViewById(R.id.item_text_right)).setText(String.valueOf(item.yellowCards));
                container.addView(view);

                view = inflater.inflate(R.layout.info_circular_item, container, false);
                view.setBackgroundResource(R.color.appColorListValueBackground);
                ((TextView) view.findViewById(R.id.item_text_left)).setText(R.string.stats_redcards);
                ((TextView) view.findViewById(R.id.item_text_right)).setText(String.valueOf(item.redCards));
                container.addView(view);

                view = inflater.inflate(R.layout.info_circular_header, container, false);
                ((TextView) view.findViewById(R.id.circularheader_text)).setText(R.string.stats_group_shots);
                container.addView(view);

                view = inflater.inflate(R.layout.info_circular_item, container, false);
                ((TextView) view.findViewById(R.id.item_text_left)).setText(R.string.stats_group_shots);
                ((TextView) view.findViewById(R.id.item_text_right)).setText(String.valueOf(item.shots));
                container.addView(view);

                view = inflater.inflate(R.layout.info_circular_header, container, false);
                ((TextView) view.findViewById(R.id.circularheader_text)).setText(R.string.stats_group_fouls);
                container.addView(view);

                view = inflater.inflate(R.layout.info_circular_item, container, false);
                ((TextView) view.findViewById(R.id.item_text_left)).setText(R.string.stats_group_fouls);
                ((TextView) view.findViewById(R.id.item_text_right)).setText(String.valueOf(item.fouls));
                container.addView(view);

                view = inflater.inflate(R.layout.info_circular_header, container, false);
                ((TextView) view.findViewById(R.id.circularheader_text)).setText(R.string.stats_group_offsides);
                container.addView(view);

                view = inflater.inflate(R.layout.info_circular_item, container, false);
                ((TextView) view.findViewById(R.id.item_text_left)).setText(R.string.stats_offsides);
                ((TextView) view.findViewById(R.id.item_text_right)).setText(String.valueOf(item.offsides));
                container.addView(view);

                view = inflater.inflate(R.layout.info_circular_item, container, false);
                view.setBackgroundResource(R.color.appColorListValueBackground);
                ((TextView) view.findViewById(R.id.item_text_left)).setText(R.string.stats_rating);
                ((TextView) view.findViewById(R.id.item_text_right)).setText(String.valueOf(item.rating));
                container.addView(view);

                view = inflater.inflate(R.layout.info_circular_item, container, false);
                ((TextView) view.findViewById(R.id.item_text_left)).setText(R.string.stats_saves);
                ((TextView) view.findViewById(R.id.item_text_right)).setText(String.valueOf(item.saves));
                container.addView(view);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.fragment_playerstats, parent, false);

        //recupera l'id del giocatore dagli argomenti
        playerId = (String) getArguments().getString("dati_idgiocatore");

        //aggancio i riferimenti a progressbar, testo di nessun dato e layout di contenimento del layout con le info del giocatore
        loadingBar = root.findViewById(R.id.playerstats_progress);
        noDataText = root.findViewById(R.id.playerstats_no_data);
        container = root.findViewById(R.id.playerstats_container);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts only after onCreateView has bound loadingBar, noDataText and container,
        // because loadData and onPageLoaded use them. A recreated view loads again.
        loadData();
    }
}
