/*
 * Shows one player's profile. newInstance stores the player id in the fragment arguments,
 * onCreateView reads it back and binds the views, and onViewCreated calls loadPlayer, which starts
 * a PlayerProfileTask with the player URL. showPlayer fills the fields from a LineupPlayer, and
 * without an id only the empty view appears.
 */
package app.matches;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.league.LineupPlayer;

import com.belvito.R;

import api.AppConfig;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PlayerInfoFragment extends Fragment {

    private View mContentView;

    private TextView mEmptyView;

    private ProgressBar mProgressBar;

    private String idgiocatore;

    private TextView mUITitolo, mUISquadra, mUINascita, mUINazione, mUIRole, mUINumero;

    public PlayerInfoFragment() {
        super();
    }

    /**
     * Must run after onCreateView, because it uses the bound progress and empty views; the id
     * replaces the "[ID_GIOCATORE]" placeholder in AppConfig.playerUrl.
     */
    private void loadPlayer() {

        mProgressBar.setVisibility(View.VISIBLE);
        if (idgiocatore != null) {
            new PlayerProfileTask(this, true, "xxx")
                    .execute(AppConfig.playerUrl.replace("[ID_GIOCATORE]", idgiocatore));
        } else {
            mProgressBar.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @return A new instance of fragment PlayerInfoFragment.
     */
    public static PlayerInfoFragment newInstance(String id) {
        PlayerInfoFragment fragment = new PlayerInfoFragment();

        Bundle args = new Bundle();
        // Stored with putSerializable but read back with getString, which works because the value
        // is a String.
        args.putSerializable("dati_idgiocatore", id);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Shows the empty view when the player is null or when team, birth date, nationality, role and
     * number are all empty. The birth date is reformatted from "1990-05-12" to "12-05-1990", and
     * an unparseable date is shown as received.
     */
    public synchronized void showPlayer(LineupPlayer p) {
        mProgressBar.setVisibility(View.GONE);
        if (p == null || (p.team.equals("") && p.birthDate.equals("") && p.nationality.equals("") && p.role.equals("") && p.number
                .equals(""))) {
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        }

        mContentView.setVisibility(View.VISIBLE);

        mUITitolo.setText(p.getFullName());
        mUISquadra.setText(p.team);

        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        try {
            mUINascita.setText(formatter.format(parser.parse(p.birthDate)));
        } catch (Exception e) {
            mUINascita.setText(p.birthDate);
        }

        mUINazione.setText(p.nationality);

        // An empty role or number falls back to the data_unavailable string instead of leaving the
        // field blank.
        if (p.role == null || p.role.equals("")) {
            mUIRole.setText(R.string.data_unavailable);
        } else {
            mUIRole.setText(p.role);
        }

        if (p.number == null || p.number.equals("")) {
            mUINumero.setText(R.string.data_unavailable);
        } else {
            mUINumero.setText(p.number);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_playerinfo, container, false);

        // Assumes the fragment was created through newInstance, since getArguments is used without
        // a null check.
        idgiocatore = getArguments().getString("dati_idgiocatore");

        mProgressBar = view.findViewById(R.id.mdp_progress);
        mUITitolo = view.findViewById(R.id.mdp_titolo);
        mUISquadra = view.findViewById(R.id.mdp_squadra);
        mUINascita = view.findViewById(R.id.mdp_nascita);
        mUINazione = view.findViewById(R.id.mdp_nazione);
        mUIRole = view.findViewById(R.id.mdp_role);
        mUINumero = view.findViewById(R.id.mdp_numero);

        mEmptyView = view.findViewById(R.id.empty);
        mContentView = view.findViewById(R.id.content);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadPlayer();
    }

}
