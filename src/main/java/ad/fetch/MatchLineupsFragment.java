/*
 * Displays the home and away lineups of one match inside a pull-to-refresh screen. newInstance
 * puts the Match into the arguments, and onCreateView reads it back and binds every view field.
 * onViewCreated then calls loadMatch, which either starts a LineupDetailTask handed this fragment
 * or goes straight to showLineups(null). showLineups is the single place that fills the panels: it
 * uses populateNumberedLineup when a side has formation text and populateLineup otherwise, and
 * both rebuild their target list from scratch. Every method after onCreateView relies on the view
 * fields it sets, so none of them may run before it.
 */
package ad.fetch;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvito.R;
import com.belvito.giocatore.GiocatoreFormazioneActivity;

import api.AppConfig;

import app.league.LineupPlayer;
import app.league.Match;
import app.league.TeamLineup;
import app.league.MatchLineups;

/**
 * Shows the two lineups of one match. The match comes from the fragment arguments, and the lineups
 * arrive later through showLineups.
 */
public class MatchLineupsFragment extends Fragment {
    /**
     * Read once in onCreateView. loadMatch takes the round and team ids from it and showLineups
     * takes the two team names, so it must not be null when either of them runs.
     */
    private Match match;
    /**
     * Swipe container whose spinner showLineups always turns off, on success and on error alike.
     */
    private SwipeRefreshLayout refreshLayout;
    private View homeContainer;
    private View awayContainer;
    /**
     * Team name views, filled from match rather than from the lineup data.
     */
    private TextView homeName;
    private TextView awayName;
    /**
     * Title labels. showLineups sets them only when at least one side has a non-empty title;
     * otherwise they keep the text they already had.
     */
    private TextView homeLabel;
    private TextView awayLabel;
    /**
     * Formation labels, written as "(4-4-2)" either by showLineups from the given text or by
     * populateLineup from the string it rebuilds. A load that yields neither leaves the earlier
     * text in place.
     */
    private TextView homeCount;
    private TextView awayCount;
    /**
     * Shown when a load brings no usable lineups, and hidden again by the next load that has them.
     */
    private TextView errorView;
    /**
     * Lists emptied and refilled on every load. populateLineup tells the two sides apart by
     * comparing its target to homeList by reference, so these two must stay distinct objects.
     */
    private LinearLayout homeList;
    private LinearLayout awayList;

    /**
     * Each call, whether on first display or on a swipe, starts a new request. The swipe gesture
     * is enabled here and left on afterwards.
     */
    private void loadMatch() {
        refreshLayout.setEnabled(true);

        // The request is sent only when the round and both team ids are present. Otherwise nothing
        // is requested, and the lineups show as unavailable.
        if (match.round != null && match.homeTeam!=null && match.awayTeam!=null && match.homeTeam.id !=null && match.awayTeam.id !=null) {
            // The task is handed this fragment together with both team ids; the true flag and the
            // "xxx" string are passed on as they stand.
            LineupDetailTask task = new LineupDetailTask(this, true, "xxx", match.homeTeam.id, match.awayTeam.id);
            // The round value fills the "[ID_PARTITA]" placeholder in the configured lineups URL.
            task.execute(AppConfig.lineupsUrl.replace("[ID_PARTITA]", match.round));
        } else {
            // showLineups(null) stops the spinner and shows the error view, just as an empty
            // response would, so the screen never waits on a request that was never sent.
            showLineups(null);
        }
    }

    /**
     * Builds one team's list when the formation is given as text, such as "4-4-2". All
     * existing rows are removed first, so repeated refreshes do not pile up.
     */
    private void populateNumberedLineup(TeamLineup lineup, LinearLayout listToUpdate) {
        try {
            ViewGroup itemLayout;
            TextView playerName;
            TextView playerNumber;
            View inflatedLayout;

            //Svuoto il riferimento
            if (listToUpdate != null) {
                if (listToUpdate.getChildCount() > 0) {
                    listToUpdate.removeAllViews();
                }
            }

            //Individuo le posizioni dove devo inserire gli spazi Postazioni
            String singolePositions = lineup.formation;
            // pos indexes playerPos in step with the parts of numbers.
            int pos = 0;
            // Each dash-separated part must be an integer. An empty part, as in "4--2", makes
            // Integer.parseInt throw, and because the rows were already removed above, the catch
            // then leaves the list empty.
            String[] numbers = singolePositions.split("-");
            // playerPos holds running totals of the groups, counted in rows already added. For
            // "4-4-2" it is 5, 9, 11: the first group starts after the single first row.
            int[] playerPos = new int[numbers.length];
            for (String mNumber: numbers) {
                if (pos >0) {
                    playerPos[pos] = playerPos[pos-1] + Integer.parseInt(mNumber);
                } else {
                    // The +1 accounts for the first row, which sits before every group.
                    playerPos[pos] = Integer.parseInt(mNumber)+1;
                }
                pos++;
            }

            //Aggiungo i giocatori
            int index = 0;
            // Players are drawn strictly in list order. The formation only decides after which row
            // a separator goes, so a player beyond the last total still gets a row, just no group
            // separator.
            for (LineupPlayer mPlayer: lineup.players) {
                //Gonfio la riga giocatore
                inflatedLayout= getActivity().getLayoutInflater().inflate(R.layout.single_formation_row_item, listToUpdate, false);
                //Acquisisco il riferimento alla riga
                itemLayout = inflatedLayout.findViewById(R.id.formation_row_item);
                playerNumber = inflatedLayout.findViewById(R.id.formation_row_player_number);
                playerName = inflatedLayout.findViewById(R.id.formation_row_player_name);
                //Numero
                playerNumber.setText(mPlayer.shirtNumber);
                //Nome
                playerName.setText(mPlayer.playerName);
                // Setting the view as selected is what lets a marquee-ellipsized TextView scroll a
                // long name.
                playerName.setSelected(true);
                // Gol
                for (int i = 0; i < mPlayer.goals; i++) {
                    // Event icons are inflated into itemLayout, the row's own strip, not into the
                    // list. One icon is added per goal, so a count of 2 gives two icons and a
                    // count of 0 or less gives none.
                    LinearLayout mLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.single_formation_action_item, itemLayout, false);
                    ImageView icona = mLayout.findViewById(R.id.formation_row_event_icon);
                    icona.setImageResource(R.drawable.ca_ic_goal);
                    itemLayout.addView(mLayout);
                }
                // Assist
                for (int i = 0; i < mPlayer.assists; i++) {
                    // Same pattern for assists: one icon per counted assist.
                    LinearLayout mLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.single_formation_action_item, itemLayout, false);
                    ImageView icona = mLayout.findViewById(R.id.formation_row_event_icon);
                    icona.setImageResource(R.drawable.ca_ic_assist);
                    itemLayout.addView(mLayout);
                }
                // Ammonizioni
                if (mPlayer.yellowCards > 0) {
                    LinearLayout mLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.single_formation_action_item, itemLayout, false);
                    ImageView icona = mLayout.findViewById(R.id.formation_row_event_icon);
                    icona.setImageResource(R.drawable.ca_ic_yellow_card);
                    itemLayout.addView(mLayout);
                }
                // Espulsioni
                if (mPlayer.redCard > 0) {
                    LinearLayout mLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.single_formation_action_item, itemLayout, false);
                    ImageView icona = mLayout.findViewById(R.id.formation_row_event_icon);
                    // Two yellows with a red show the combined icon. The yellow icon above is
                    // added only once, whatever the count.
                    if (mPlayer.yellowCards == 2) {
                        icona.setImageResource(R.drawable.ca_ic_yellow_red_card);
                    } else {
                        icona.setImageResource(R.drawable.ca_ic_red_card);
                    }
                    itemLayout.addView(mLayout);
                }
                // Sostituzioni
                for (int i = 0; i < mPlayer.substitutions; i++) {
                    // One substitution icon per counted substitution, independent of the
                    // replacement entry below.
                    LinearLayout mLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.single_formation_action_item, itemLayout, false);
                    ImageView icona = mLayout.findViewById(R.id.formation_row_event_icon);
                    icona.setImageResource(R.drawable.ca_ic_substitution);
                    itemLayout.addView(mLayout);
                }
                // Replace
                if (mPlayer.substitutionText!=null && !mPlayer.substitutionText.isEmpty()) {
                    // The replacement entry is the only event view whose name text is filled and
                    // made visible; it shows substitutionText next to the icon.
                    LinearLayout mLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.single_formation_action_item, itemLayout, false);
                    ImageView icona = mLayout.findViewById(R.id.formation_row_event_icon);
                    TextView substitutionView = mLayout.findViewById(R.id.formation_row_event_player_name);
                    icona.setImageResource(R.drawable.ca_ic_replacement);
                    substitutionView.setText(mPlayer.substitutionText);
                    substitutionView.setVisibility(View.VISIBLE);
                    itemLayout.addView(mLayout);
                }
                //Gestisco l'evento onClick
                final LineupPlayer player = mPlayer;
                // The click handler captures the final copy of the loop variable. It opens the
                // player screen with that player passed as a Serializable extra.
                inflatedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(getActivity(), GiocatoreFormazioneActivity.class);
                        Bundle mBundle = new Bundle();
                        // The player screen must read the player back with this same key.
                        mBundle.putSerializable("dati_formazione_giocatore", player);
                        mIntent.putExtras(mBundle);
                        startActivity(mIntent);
                    }
                });
                // Coloro la riga
                if (index % 2 == 0) {
                    // index is still zero-based here, so the first, third, fifth and later
                    // odd-numbered rows are shaded.
                    inflatedLayout.setBackgroundResource(R.color.light_grey);
                }
                // index counts player rows only, never separators, so it lines up with the player
                // totals in playerPos.
                index++;

                // The player row is added before the separator check, so any separator chosen
                // below comes after it.
                listToUpdate.addView(inflatedLayout);

                // aggiungo un divisore se necessario
                if (index == 1) {
                    // index now counts the rows already added. A value of 1 means the separator
                    // goes right after the first row.
                    inflatedLayout = getActivity().getLayoutInflater().inflate(R.layout.formation_row_separator,listToUpdate, false);
                    // This branch fires for every formation, even a single group, so row 1 is
                    // always followed by a normal separator.
                    listToUpdate.addView(inflatedLayout);
                } else if (index == 11) {
                    // The eleventh row always gets the small separator. This branch is tested
                    // first, so a playerPos total of 11 never also adds a normal one.
                    inflatedLayout = getActivity().getLayoutInflater().inflate(R.layout.formation_row_small_separator,listToUpdate, false);
                    listToUpdate.addView(inflatedLayout);
                } else if (index < 11) {
                    // Rows 2 to 10 get a separator when they close a group. Rows after the
                    // eleventh get no separator.
                    for (int i = 0; i < numbers.length; i++) {
                        // Example with "3-5-2": playerPos is 4, 9, 11. Normal separators then
                        // follow rows 1, 4 and 9, and row 11 gets the small one from the branch
                        // above.
                        if (index == playerPos[i]) {
                            inflatedLayout = getActivity().getLayoutInflater().inflate(R.layout.formation_row_separator, listToUpdate, false);
                            listToUpdate.addView(inflatedLayout);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A non-numeric part of the formation, or any other failure, is only logged. The list
            // keeps whatever rows were added before the failure.
            Log.e("FORMAZIONE","ERRORE:" + e.getMessage());
        }
    }

    /**
     * Builds one team's list when no formation text is given. Separators come from each player's
     * slot and rowGroup, and the formation string is rebuilt from the row sizes.
     */
    private void populateLineup(TeamLineup lineup, LinearLayout listToUpdate) {
        try {
            ViewGroup itemLayout;
            TextView playerName;
            TextView playerNumber;
            View inflatedLayout;
            // Built up as dash-joined counts, then shown in the count label only if it is long
            // enough.
            String formation = "";
            // The start values decide the first row. current_row -1 keeps the row test from
            // firing. current_slot 20 gives a first player in slot 20 no leading separator, and
            // any other slot a small one. current_numbers -1 cancels the count of the first
            // counted player.
            int current_row = -1;
            int current_slot = 20;
            int current_numbers = -1;

            //Svuoto il riferimento
            if (listToUpdate != null) {
                if (listToUpdate.getChildCount() > 0) {
                    listToUpdate.removeAllViews();
                }
            }

            //Aggiungo i giocatori
            int index = 0;
            // Players are expected to arrive grouped, because a separator is drawn wherever two
            // consecutive players differ in slot or rowGroup. An interleaved list produces a
            // separator, and for row changes a formation group, at every change.
            for (LineupPlayer mPlayer: lineup.players) {
                //Gonfio la riga giocatore
                inflatedLayout= getActivity().getLayoutInflater().inflate(R.layout.single_formation_row_item, listToUpdate, false);
                //Acquisisco il riferimento alla riga
                itemLayout = inflatedLayout.findViewById(R.id.formation_row_item);
                playerNumber = inflatedLayout.findViewById(R.id.formation_row_player_number);
                playerName = inflatedLayout.findViewById(R.id.formation_row_player_name);
                //Numero
                playerNumber.setText(mPlayer.shirtNumber);
                //Nome
                playerName.setText(mPlayer.playerName);
                //Eventi
                // Gol
                for (int i = 0; i < mPlayer.goals; i++) {
                    LinearLayout mLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.single_formation_action_item, itemLayout, false);
                    ImageView icona = mLayout.findViewById(R.id.formation_row_event_icon);
                    icona.setImageResource(R.drawable.ca_ic_goal);
                    itemLayout.addView(mLayout);
                }
                // Assist
                for (int i = 0; i < mPlayer.assists; i++) {
                    LinearLayout mLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.single_formation_action_item, itemLayout, false);
                    ImageView icona = mLayout.findViewById(R.id.formation_row_event_icon);
                    icona.setImageResource(R.drawable.ca_ic_assist);
                    itemLayout.addView(mLayout);
                }
                // Ammonizioni
                if (mPlayer.yellowCards > 0) {
                    LinearLayout mLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.single_formation_action_item, itemLayout, false);
                    ImageView icona = mLayout.findViewById(R.id.formation_row_event_icon);
                    icona.setImageResource(R.drawable.ca_ic_yellow_card);
                    itemLayout.addView(mLayout);
                }
                // Espulsioni
                if (mPlayer.redCard > 0) {
                    LinearLayout mLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.single_formation_action_item, itemLayout, false);
                    ImageView icona = mLayout.findViewById(R.id.formation_row_event_icon);
                    if (mPlayer.yellowCards == 2) {
                        icona.setImageResource(R.drawable.ca_ic_yellow_red_card);
                    } else {
                        icona.setImageResource(R.drawable.ca_ic_red_card);
                    }
                    itemLayout.addView(mLayout);
                }
                // Sostituzioni
                for (int i = 0; i < mPlayer.substitutions; i++) {
                    LinearLayout mLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.single_formation_action_item, itemLayout, false);
                    ImageView icona = mLayout.findViewById(R.id.formation_row_event_icon);
                    icona.setImageResource(R.drawable.ca_ic_substitution);
                    itemLayout.addView(mLayout);
                }
                // Replace
                if (mPlayer.substitutionText!=null && !mPlayer.substitutionText.isEmpty()) {
                    LinearLayout mLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.single_formation_action_item, itemLayout, false);
                    ImageView icona = mLayout.findViewById(R.id.formation_row_event_icon);
                    TextView substitutionView = mLayout.findViewById(R.id.formation_row_event_player_name);
                    icona.setImageResource(R.drawable.ca_ic_replacement);
                    substitutionView.setText(mPlayer.substitutionText);
                    substitutionView.setVisibility(View.VISIBLE);
                    itemLayout.addView(mLayout);
                }
                // aggiungo un séparatore
                if (mPlayer.slot != 21 && current_row >= 0 && mPlayer.rowGroup != current_row || (current_slot >= 0 && mPlayer.slot != current_slot)) {
                    // The test above reads as (slot is not 21 and the previous row is known and
                    // rowGroup changed) or (slot changed), since && binds tighter than ||. So
                    // inside slot 21 a rowGroup change draws nothing, while a move from slot 20 to
                    // 21 draws the small separator.
                    View separator;
                    if (mPlayer.slot!= current_slot){
                        // A change of slot gets the small separator and never closes a group in
                        // formation.
                        separator = getActivity().getLayoutInflater().inflate(R.layout.formation_row_small_separator, listToUpdate, false);
                    }  else {
                        // Row 1 is not flushed or reset, so its count carries into the next row. A
                        // one-player row 1 brings current_numbers from -1 to 0 and adds nothing.
                        // Example: rows of 1, 4, 4 and 2 give "4-4-" here, then "4-4-2" at the
                        // end.
                        if (current_row!=1){
                            formation += current_numbers+"-";
                            current_numbers=0;
                        }
                        separator = getActivity().getLayoutInflater().inflate(R.layout.formation_row_separator, listToUpdate, false);
                    }
                    listToUpdate.addView(separator);
                }
                // These are updated only after the separator decision, which compares against the
                // previous player.
                current_slot = mPlayer.slot;
                // current_row starts at -1, so the first player's rowGroup is what arms the row
                // test for the second player.
                current_row = mPlayer.rowGroup;
                //Gestisco l'evento onClick
                final LineupPlayer player = mPlayer;
                inflatedLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent mIntent = new Intent(getActivity(), GiocatoreFormazioneActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("dati_formazione_giocatore", player);
                        mIntent.putExtras(mBundle);
                        startActivity(mIntent);
                    }
                });
                // Coloro la riga
                if (index % 2 == 0) {
                    inflatedLayout.setBackgroundResource(R.color.light_grey);
                }
                index++;
                // Players in slot 21 are listed but not counted in the formation.
                if (mPlayer.slot!=21) {
                    current_numbers++;
                }
                // Unlike populateNumberedLineup, the separator goes in before this row, so it
                // marks the start of the new group rather than the end of the old one.
                listToUpdate.addView(inflatedLayout);
            }
            // The last group is appended without a trailing dash. An empty or zero count adds
            // nothing.
            if (current_numbers>0) {
                formation += current_numbers ;
            }
            // A count label is shown only for strings longer than two characters. A single group
            // such as "10" leaves the label untouched.
            if (formation.length()>2){
                // The team is chosen by comparing the target list to homeList by reference.
                if (listToUpdate==homeList) {
                    homeCount.setText("(" + formation +")");
                } else {
                    awayCount.setText("(" + formation +")");
                }
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, and a formation label left by an earlier load is
            // not cleared.
            Log.e("FORMAZIONE","ERRORE:" + e.getMessage());
        }
    }

    /**
     * The match goes into the arguments under "dati_dettaglio". onCreateView reads it back with
     * the same key, and arguments are kept when the fragment is recreated.
     */
    public static MatchLineupsFragment newInstance(Match mDettaglioPartita) {
        MatchLineupsFragment fragment = new MatchLineupsFragment();
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("dati_dettaglio", mDettaglioPartita);
        fragment.setArguments(mBundle);
        return fragment;
    }

    /**
     * Fills both team panels. home is drawn as the home side and away as the away
     * side.
     */
    public void showLineups(MatchLineups lineups) {
        // The spinner is stopped first, so it also ends on the error path.
        refreshLayout.setRefreshing(false);

        // Both sides must have at least one player. Otherwise only the error view is shown, and
        // the panels keep their earlier state; lineups hide an error left by an earlier load.
        if (lineups != null && lineups.home!= null && lineups.home.players!=null &&
                lineups.home.players.size()!=0 && lineups.away!= null &&
                lineups.away.players != null && lineups.away.players.size()!=0) {
            errorView.setVisibility(View.GONE);
            homeContainer.setVisibility(View.VISIBLE);
            awayContainer.setVisibility(View.VISIBLE);
            // The labels and dividers are shown when at least one side has a title.
            if (!lineups.home.title.isEmpty() || !lineups.away.title.isEmpty()) {
                homeLabel.setText(lineups.home.title);
                awayLabel.setText(lineups.away.title);
                // The dividers are looked up through getView and are only ever made visible here,
                // so once shown they stay shown on later loads.
                getView().findViewById(R.id.round_name_divider).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.teams_formation_divider).setVisibility(View.VISIBLE);
            }
            // Names come from match rather than from the lineups; loadMatch sends a request only
            // when both teams are non-null.
            homeName.setText(match.homeTeam.name);
            awayName.setText(match.awayTeam.name);
            // A non-empty formation text is taken as given and shown as the count. Without
            // it, populateLineup works out the count itself.
            if (lineups.home.formation!=null && !lineups.home.formation.isEmpty()) {
                homeCount.setText("("+ lineups.home.formation +")");
                // The label is written before the list is built, so a formation that fails to
                // parse still shows its text above an empty list.
                populateNumberedLineup(lineups.home, homeList);
            }else {
                // Without formation text, the count label is set inside populateLineup, and only
                // when the rebuilt string is longer than two characters.
                populateLineup(lineups.home, homeList);
            }
            if (lineups.away.formation!=null && !lineups.away.formation.isEmpty()) {
                awayCount.setText("(" + lineups.away.formation + ")");
                populateNumberedLineup(lineups.away, awayList);
            } else {
                populateLineup(lineups.away, awayList);
            }
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.match_detail_fragment_v2, container, false);
        // The match must be read here, before loadMatch runs from onViewCreated.
        match = (Match) getArguments().getSerializable("dati_dettaglio");

        refreshLayout = view.findViewById(R.id.squadre_swipe_container);
        homeName = view.findViewById(R.id.prima_squadra_detail);
        awayName = view.findViewById(R.id.seconda_squadra_detail);
        homeCount = view.findViewById(R.id.prima_squadra_detail_assenti);
        awayCount = view.findViewById(R.id.seconda_squadra_detail_assenti);
        homeLabel = view.findViewById(R.id.prima_squadra_detail_round);
        // Selected so that a long title can scroll, as the player names do.
        homeLabel.setSelected(true);
        awayLabel = view.findViewById(R.id.seconda_squadra_detail_round);
        awayLabel.setSelected(true);
        homeList = view.findViewById(R.id.prima_squadra_detail_list);
        awayList = view.findViewById(R.id.seconda_squadra_detail_list);
        homeContainer = view.findViewById(R.id.prima_squadra_detail_container);
        awayContainer = view.findViewById(R.id.seconda_squadra_detail_container);
        errorView = view.findViewById(R.id.error_formazione);

        // A swipe sends the same request as the first load.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadMatch();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load starts only here, after onCreateView has bound refreshLayout, which loadMatch
        // uses.
        loadMatch();
    }
}
