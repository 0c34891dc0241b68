/*
 * Shows one match's statistics for the home and away teams on a swipe-to-refresh screen.
 * newInstance stores the match in the fragment arguments under "dati_dettaglio", and onCreateView
 * reads it back. onViewCreated then runs the first load, and every pull-to-refresh runs it again.
 * loadStats either starts a StatsTask for the match's round or calls showStats with null.
 * showStats is public: it fills paired A/B text views, or shows the no-stats message and hides the
 * grid when data is missing. onCreateView must run before loadStats or showStats, because both use
 * the match and refreshLayout fields that it sets.
 */
package ad.fetch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.AppConfig;

import com.belvito.R;

import app.league.Match;

import app.league.MatchStats;

public class MatchStatsFragment extends Fragment {
    /**
     * Null until onCreateView reads it from the arguments, and used by loadStats to build the
     * request.
     */
    private Match match;
    /**
     * Set in onCreateView. Both loadStats and showStats use it, so neither may run before the view
     * is created.
     */
    private SwipeRefreshLayout refreshLayout;

    /**
     * The match is stored with putSerializable, so Match must be Serializable. The key must stay
     * the same as the one read in onCreateView.
     */
    public static MatchStatsFragment newInstance(Match match) {
        MatchStatsFragment fragment = new MatchStatsFragment();
        var args = new Bundle();
        args.putSerializable("dati_dettaglio", match);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_fragment_stats, container, false);
        // getArguments returns null when the fragment was not built through newInstance or given
        // arguments, and then this line throws.
        match = (Match)getArguments().getSerializable("dati_dettaglio");
        refreshLayout = root.findViewById(R.id.swipeRefreshLayout);
        // Every swipe calls loadStats again, so each pull can start a new StatsTask.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){

                @Override
                public void onRefresh() {
                    loadStats();
                }
			});
        return root;
    }

    /**
     * A request is sent only when match.round is non-null; otherwise the no-stats message shows.
     * The "[ID_PARTITA]" placeholder in statsUrl is replaced by round.
     */
    private void loadStats() {
        // Keeps the swipe gesture available, so the user can retry after a load that found no
        // stats.
        refreshLayout.setEnabled(true);
        if (match.round != null) {
            // String.replace swaps every occurrence of the placeholder. For example, a round of
            // "12" turns "…?id=[ID_PARTITA]" into "…?id=12".
            new StatsTask(this, true, "xxx").execute(AppConfig.statsUrl.replace("[ID_PARTITA]", match.round));
        } else {
            // Passing null takes the no-stats branch of showStats without any request and still
            // stops the refresh spinner.
            showStats(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs here rather than in onCreateView because showStats calls getView(),
        // which returns null until onCreateView has returned the root.
        loadStats();
    }
	//ottenuti i dati mostriamoli nella view
	public void showStats(MatchStats ms) {
		// Runs before the branch, so the spinner stops whether data arrived or not.
		refreshLayout.setRefreshing(false);
		// A result that has only one team's stats counts as no data. Both sides must be present
		// for the grid to be filled.
		if (ms == null || ms.homeStats == null || ms.awayStats == null) {
			getView().findViewById(R.id.tvNoStats).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.grid).setVisibility(View.GONE);
		} else {
			// Each view is written only when its value is above zero. A zero or negative value
			// leaves the text already in the layout, whether that is the layout default or a value
			// from an earlier refresh.
			try {
				//possesso palla
				if (ms.homeStats.possession > 0) ((TextView)getView().findViewById(R.id.tvPossessoPallaA)).setText(ms.homeStats.possession + "%");
				if (ms.awayStats.possession > 0) ((TextView)getView().findViewById(R.id.tvPossessoPallaB)).setText(ms.awayStats.possession + "%");
				//tiri in totale
				if (ms.homeStats.shotsOffTarget + ms.homeStats.shotsOnTarget > 0) ((TextView)getView().findViewById(R.id.tvTiriA)).setText((ms.homeStats.shotsOffTarget + ms.homeStats.shotsOnTarget) + "");
				if (ms.awayStats.shotsOffTarget + ms.awayStats.shotsOnTarget > 0) ((TextView)getView().findViewById(R.id.tvTiriB)).setText((ms.awayStats.shotsOffTarget + ms.awayStats.shotsOnTarget) + "");
				//tiri fuori
				if (ms.homeStats.shotsOffTarget > 0) ((TextView)getView().findViewById(R.id.tvTiriFuoriA)).setText(ms.homeStats.shotsOffTarget + "");
				if (ms.awayStats.shotsOffTarget > 0) ((TextView)getView().findViewById(R.id.tvTiriFuoriB)).setText(ms.awayStats.shotsOffTarget + "");
				//tiri in porta
				if (ms.homeStats.shotsOnTarget > 0) ((TextView)getView().findViewById(R.id.tvTiriPortaA)).setText(ms.homeStats.shotsOnTarget + "");
				if (ms.awayStats.shotsOnTarget > 0) ((TextView)getView().findViewById(R.id.tvTiriPortaB)).setText(ms.awayStats.shotsOnTarget + "");
				//angoli
				if (ms.homeStats.corners > 0) ((TextView)getView().findViewById(R.id.tvAngoliA)).setText(ms.homeStats.corners+ "");
				if (ms.awayStats.corners > 0) ((TextView)getView().findViewById(R.id.tvAngoliB)).setText(ms.awayStats.corners + "");
				//fuorigioco
				if (ms.homeStats.offsides > 0) ((TextView)getView().findViewById(R.id.tvFuorigiocoA)).setText(ms.homeStats.offsides + "");
				if (ms.awayStats.offsides > 0) ((TextView)getView().findViewById(R.id.tvFuorigiocoB)).setText(ms.awayStats.offsides + "");
				//parate
				if (ms.homeStats.saves > 0) ((TextView)getView().findViewById(R.id.tvParateA)).setText(ms.homeStats.saves + "");
				if (ms.awayStats.saves > 0) ((TextView)getView().findViewById(R.id.tvParateB)).setText(ms.awayStats.saves + "");
				//falli fatti
				if (ms.homeStats.fouls > 0) ((TextView)getView().findViewById(R.id.tvFalliA)).setText(ms.homeStats.fouls + "");
				if (ms.awayStats.fouls > 0) ((TextView)getView().findViewById(R.id.tvFalliB)).setText(ms.awayStats.fouls + "");
				//cartellini gialli
				if (ms.homeStats.yellowCards > 0) ((TextView)getView().findViewById(R.id.tvGialliA)).setText(ms.homeStats.yellowCards + "");
				if (ms.awayStats.yellowCards > 0) ((TextView)getView().findViewById(R.id.tvGialliB)).setText(ms.awayStats.yellowCards + "");
				//cartellini rossi
				if (ms.homeStats.redCards > 0) ((TextView)getView().findViewById(R.id.tvRossiA)).setText(ms.homeStats.redCards + "");
				if (ms.awayStats.redCards > 0) ((TextView)getView().findViewById(R.id.tvRossiB)).setText(ms.awayStats.redCards + "");
				//sostituzioni
				if (ms.homeStats.substitutions > 0) ((TextView)getView().findViewById(R.id.tvSostituzioniA)).setText(ms.homeStats.substitutions + "");
				if (ms.awayStats.substitutions > 0) ((TextView)getView().findViewById(R.id.tvSostituzioniB)).setText(ms.awayStats.substitutions + "");
				//espulsioni
				if (ms.homeStats.expulsions > 0) ((TextView)getView().findViewById(R.id.tvEspulsioniA)).setText(ms.homeStats.expulsions + "");
				if (ms.awayStats.expulsions > 0) ((TextView)getView().findViewById(R.id.tvEspulsioniB)).setText(ms.awayStats.expulsions + "");
				//rigori calciati
				if (ms.homeStats.penalties > 0) ((TextView)getView().findViewById(R.id.tvRigoriA)).setText(ms.homeStats.penalties + "");
				if (ms.awayStats.penalties > 0) ((TextView)getView().findViewById(R.id.tvRigoriB)).setText(ms.awayStats.penalties + "");
				//rigori segnati
				if (ms.homeStats.penaltiesScored > 0) ((TextView)getView().findViewById(R.id.tvRigoriSegnatiA)).setText(ms.homeStats.penaltiesScored + "");
				if (ms.awayStats.penaltiesScored > 0) ((TextView)getView().findViewById(R.id.tvRigoriSegnatiB)).setText(ms.awayStats.penaltiesScored + "");
				//rigori sbagliati
				if (ms.homeStats.penaltiesMissed > 0) ((TextView)getView().findViewById(R.id.tvRigoriSbagliatiA)).setText(ms.homeStats.penaltiesMissed + "");
				if (ms.awayStats.penaltiesMissed > 0) ((TextView)getView().findViewById(R.id.tvRigoriSbagliatiB)).setText(ms.awayStats.penaltiesMissed + "");
				//rigori subiti
				if (ms.homeStats.penaltiesConceded > 0) ((TextView)getView().findViewById(R.id.tvRigoriSubitiA)).setText(ms.homeStats.penaltiesConceded + "");
				if (ms.awayStats.penaltiesConceded > 0) ((TextView)getView().findViewById(R.id.tvRigoriSubitiB)).setText(ms.awayStats.penaltiesConceded + "");
				//rigori parati
				if (ms.homeStats.penaltiesSaved > 0) ((TextView)getView().findViewById(R.id.tvRigoriParatiA)).setText(ms.homeStats.penaltiesSaved + "");
				if (ms.awayStats.penaltiesSaved > 0) ((TextView)getView().findViewById(R.id.tvRigoriParatiB)).setText(ms.awayStats.penaltiesSaved + "");
				//calci angolo
				if (ms.homeStats.cornersTaken > 0) ((TextView)getView().findViewById(R.id.tvAngoliTiratiA)).setText(ms.homeStats.cornersTaken + "");
				if (ms.awayStats.cornersTaken > 0) ((TextView)getView().findViewById(R.id.tvAngoliTiratiB)).setText(ms.awayStats.cornersTaken + "");
				//punizioni calciate
				if (ms.homeStats.freeKicks > 0) ((TextView)getView().findViewById(R.id.tvPunizioniA)).setText(ms.homeStats.freeKicks + "");
				if (ms.awayStats.freeKicks > 0) ((TextView)getView().findViewById(R.id.tvPunizioniB)).setText(ms.awayStats.freeKicks + "");
				//tiri da fuori area
				if (ms.homeStats.shotsOutsideBox > 0) ((TextView)getView().findViewById(R.id.tvTiriFuoriAreaA)).setText(ms.homeStats.shotsOutsideBox + "");
				if (ms.awayStats.shotsOutsideBox > 0) ((TextView)getView().findViewById(R.id.tvTiriFuoriAreaB)).setText(ms.awayStats.shotsOutsideBox + "");
				//tiri in area
				if (ms.homeStats.shotsInsideBox > 0) ((TextView)getView().findViewById(R.id.tvTiriInAreaA)).setText(ms.homeStats.shotsInsideBox + "");
				if (ms.awayStats.shotsInsideBox > 0) ((TextView)getView().findViewById(R.id.tvTiriInAreaB)).setText(ms.awayStats.shotsInsideBox + "");
			} catch (Exception e){}
		}
    }
}
