/*
 * Loads the top scorers of one season from the network and shows them as a list of rows, each of
 * which opens the player's screen when tapped. newInstance puts the season id into the arguments,
 * and onCreateView reads it back and finds the progress bar and the row container. onViewCreated
 * then calls loadPlayers, which starts a GoalsTask on the season's URL. showPlayers takes the
 * resulting PlayerList, hides the progress bar and fills the container with a title row and one
 * row per player, or shows the error view when there is nothing to list.
 */
package app.fetch;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import api.AppConfig;
import com.belvito.R;
import com.belvito.giocatore.ActivityGiocatore;

/**
 * Top scorers tab for one season. The season id comes from the arguments that newInstance sets.
 */
public class TopScorersFragment extends Fragment {

    /**
     * Both views are found in onCreateView, so loadPlayers and showPlayers need the view to exist
     * before they run.
     */
    private ProgressBar progressBar;
    private LinearLayout container;
    private String seasonId;

    /**
     * Each call starts a new GoalsTask, and since onViewCreated calls it, every recreation of the
     * view loads the list again.
     */
    private void loadPlayers() {

        progressBar.setVisibility(View.VISIBLE);
        // The season id replaces the [ID_CAMPIONATO] placeholder in the URL. The progress bar
        // stays visible until showPlayers hides it.
        new GoalsTask(this, true, "xxx").execute(AppConfig.topScorersUrl.replace("[ID_CAMPIONATO]", seasonId));

    }

    /**
     * The fragment manager recreates fragments through the no-argument constructor, so the season
     * id goes into the arguments, which survive recreation, rather than into a constructor.
     */
    public static TopScorersFragment newInstance(String seasonId) {
        TopScorersFragment fragment = new TopScorersFragment();

        Bundle args = new Bundle();
        // Stored as a Serializable but read back with getString. This works because the value is a
        // String.
        args.putSerializable("dati_idstagione", seasonId);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * A null result, a null list and an empty list all show the error view. Any exception while
     * building the rows is swallowed, and the rows already added stay on screen.
     */
    synchronized public void showPlayers(PlayerList players) {

        // It is hidden before the branch, so the spinner goes away whether rows or the error view
        // follow.
        progressBar.setVisibility(View.GONE);

        // The checks short-circuit from left to right, so players.players is read only when
        // players is not null.
        if (players == null || players.players == null || players.players.size() == 0) {

            View progressView = getView().findViewById(R.id.progressbar_error);
            progressView.setVisibility(View.VISIBLE);
        } else {

            try {

                // Counts data rows only, starting at 1, so the title row does not shift the
                // striping. The 2nd, 4th and later players get the theme background.
                int counter = 1;

                // Aggiungo il titolo
                View titleRow = getActivity().getLayoutInflater().inflate(R.layout.template_player_row_title, container, false);
                // The title row is added only in this branch, so the error case shows no header.
                container.addView(titleRow);

                for (ScorerEntry player : players.players) {

                    // Leggo il template
                    View singleRow = getActivity().getLayoutInflater().inflate(R.layout.template_player_row, container, false);

                    // Recupero le informazioni dagli oggetti View
                    TextView lblRank = singleRow.findViewById(R.id.player_rank);
                    TextView lblPlayer = singleRow.findViewById(R.id.player_name);
                    TextView lblGoals = singleRow.findViewById(R.id.player_goals);

                    // Aggiungo i dati
                    lblRank.setText(player.rank);

                    // A volte oltre al nome esiste anche un soprannome
                    String displayName = player.name;
                    // A null or empty nickname leaves displayName as the plain name.
                    if (player.nickname != null && !player.nickname.isEmpty()) {
                        // Example: name "Rossi" with nickname "Ciccio" shows "Rossi (Ciccio)".
                        displayName = displayName + " (" + player.nickname + ")";
                    }
                    lblPlayer.setText(displayName);

                    // An empty goal string shows as 0 instead of a blank cell.
                    if (player.goals.isEmpty() || player.goals.equals("0")) {
                        // Both "" and "0" land here, so the cell always shows a digit when there
                        // are no goals.
                        lblGoals.setText("0");
                    } else {
                        lblGoals.setText(player.goals);
                    }

                    // Metto l'onclick listener
                    String playerId = player.id;
                    // The plain name is passed, not displayName, so the nickname never reaches the
                    // player screen.
                    String playerName = player.name;
                    // The anonymous class captures the effectively final locals playerId and
                    // playerName, so each row opens its own player.
                    singleRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intentPlayer = new Intent(getActivity(), ActivityGiocatore.class);
                            intentPlayer.putExtra("dati_idgiocatore", playerId);
                            intentPlayer.putExtra("dati_nomegiocatore", playerName);
                            startActivity(intentPlayer);
                        }
                    });

                    // Evidenzio le righe pari
                    if (counter % 2 == 0) {
                        singleRow.setBackgroundResource(R.color.theme_background);
                    }

                    // Aggiungo la singola riga
                    container.addView(singleRow);
                    // Incremento il contatore
                    counter++;
                }

            } catch (Exception ignored) { }
        }
    }

    /**
     * Sets seasonId, progressBar and container. onViewCreated runs after this method, so
     * loadPlayers can use all three.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Crea l'interfaccia grafica
        View view = inflater.inflate(R.layout.fragment_stats_players, container, false);

        // Recupero l'id della stagione
        seasonId = getArguments().getString("dati_idstagione");

        // Progress Bar
        progressBar = view.findViewById(R.id.stats_progress);

        // Lista
        this.container = view.findViewById(R.id.stats_player_list_content);

        return view;

    }

    @Override
    public void onViewCreated(View view1, Bundle savedInstanceState) {
        super.onViewCreated(view1, savedInstanceState);

        // Loading starts here rather than in onCreate, so a fresh container exists for each load;
        // rows are only ever appended, never removed.
        loadPlayers();

    }
}
