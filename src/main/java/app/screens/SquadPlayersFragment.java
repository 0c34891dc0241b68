/*
 * Lists a squad's players grouped under role headings, built by hand into a LinearLayout.
 * onCreateView reads the squad id from the arguments set by newInstance and binds the progress
 * bar, row container and empty view. onViewCreated then calls loadPlayers, which puts the id into
 * AppConfig.teamPlayersUrl and runs a PlayerLoader on that URL. showPlayers takes a list of
 * PlayerRecord objects, hides the spinner and inflates a header at each role change plus one
 * striped, clickable row per player. Tapping a row opens ActivityGiocatore for that player.
 */
package app.screens;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import api.AppConfig;

import com.belvito.R;
import com.belvito.giocatore.ActivityGiocatore;

import java.util.ArrayList;

public class SquadPlayersFragment extends Fragment {

    /**
     * Made visible by loadPlayers and hidden again at the start of showPlayers.
     */
    private ProgressBar progressBar;
    private String squadId;

    /**
     * Holds the header and player rows; onCreateView's parameter has the same name, so the field
     * is set through this.container there.
     */
    private LinearLayout container;
    private TextView emptyView;

    private void loadPlayers() {
        progressBar.setVisibility(View.VISIBLE);
        // String.replace swaps every [ID_SQUADRA] for squadId, so an id of 42 turns each
        // placeholder into 42; squadId must already be set by onCreateView, or replace throws a
        // NullPointerException.
        String url = AppConfig.teamPlayersUrl.replace("[ID_SQUADRA]", squadId);

        PlayerLoader loader = new PlayerLoader(this, true, "xxx");
        loader.execute(url);
    }

    /**
     * The key must match the one onCreateView reads; the String stored with putSerializable comes
     * back through getString because it is the same bundle entry.
     */
    public static SquadPlayersFragment newInstance(String id) {
        SquadPlayersFragment fragment = new SquadPlayersFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("dati_idsquadra", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A null or empty list only reveals emptyView. Any other list is walked in order, and the
     * method returns before emptyView is touched.
     */
    public synchronized void showPlayers(ArrayList listGiocatori) {
        progressBar.setVisibility(View.GONE);

        if (listGiocatori != null && listGiocatori.size() != 0) {
            try {
                View convertView;
                TextView label;
                int contaLine = 0;
                int positionX = 0;
                for (Object element : listGiocatori) {
                    final PlayerRecord record = (PlayerRecord) element;
                    // A section header is added whenever the role changes
                    if (positionX != record.positionX) {
                        positionX = record.positionX;
                        convertView = getActivity().getLayoutInflater().inflate(R.layout.item_header, container, false);
                        switch (record.positionX) {
                            case 1:
                                label = convertView.findViewById(R.id.sectionTitle);
                                label.setText(R.string.goalkeeper);
                                break;
                            case 2:
                                label = convertView.findViewById(R.id.sectionTitle);
                                label.setText(R.string.defender);
                                break;
                            case 3:
                                label = convertView.findViewById(R.id.sectionTitle);
                                label.setText(R.string.midfielder);
                                break;
                            case 4:
                                label = convertView.findViewById(R.id.sectionTitle);
                                label.setText(R.string.forward);
                                break;
                            case 5:
                                label = convertView.findViewById(R.id.sectionTitle);
                                label.setText(R.string.coach);
                                break;
                            // Any positionX other than 1 to 5 gets the generic player_column
                            // title.
                            default:
                                label = convertView.findViewById(R.id.sectionTitle);
                                label.setText(R.string.player_column);
                                break;
                        }
                        // Inflating with attachToRoot false and then calling addView takes the
                        // container's layout params but controls when the row is attached.
                        container.addView(convertView);
                        // Striping restarts in every section, so the first row under each header
                        // is always the tinted one.
                        contaLine = 0;
                    }
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_player, container, false);
                    label = convertView.findViewById(R.id.player_country);
                    label.setText(record.fullName);
                    label = convertView.findViewById(R.id.player_nationality);
                    label.setText(record.nationality);
                    // With contaLine counting 0, 1, 2 inside a section, the first, third and fifth
                    // rows get the background, and the others keep the layout's default.
                    if (contaLine % 2 == 0)
                        convertView.setBackgroundResource(R.color.bg_lineasfondogift2);
                    // record is final so each handler captures its own row's record. The id and
                    // the full name are passed to ActivityGiocatore.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), ActivityGiocatore.class);
                            intent.putExtra("dati_idgiocatore", record.id);
                            intent.putExtra("dati_nomegiocatore", record.fullName);
                            startActivity(intent);
                        }
                    });
                    container.addView(convertView);
                    contaLine++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.item_list_container, container, false);
        // getArguments() is non-null only when the fragment was given arguments, as newInstance
        // does.
        squadId = getArguments().getString("dati_idsquadra");
        progressBar = rootView.findViewById(R.id.progressBar);
        this.container = rootView.findViewById(R.id.container);
        emptyView = rootView.findViewById(R.id.emptyListView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // loadPlayers runs here, after onCreateView has bound progressBar and set squadId, both of
        // which it uses.
        loadPlayers();
    }
}
