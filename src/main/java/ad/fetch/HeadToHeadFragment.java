/*
 * Shows the head-to-head history of a match in a pull-to-refresh list. onViewCreated and each
 * swipe call loadMatches, which starts a HeadToHeadTask. The task calls showMatches on the main
 * thread with one flat list that mixes season header entries (minutePeriod 1) with match entries.
 * showMatches rebuilds the container from scratch, inflating one row per entry through
 * addHeaderRow or addMatchRow, and afterwards re-enables the refresh gesture.
 */
package ad.fetch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.AppConfig;

import com.belvito.R;

import app.league.Team;

import app.league.Match;

import app.util.DateFormats;

import java.util.List;

/**
 * Lists earlier matches between the two teams of the given match, fetched from head2HeadUrl. Rows
 * are grouped under season header rows.
 */
public class HeadToHeadFragment extends Fragment {
    /**
     * Read from the arguments in onCreateView. loadMatches needs it set before it runs.
     */
    private Match match;
    /**
     * Holds the inflated rows. It is emptied before each non-empty result is drawn, so a refresh
     * does not append duplicates.
     */
    private LinearLayout container;
    private SwipeRefreshLayout refreshLayout;
	
    /**
     * Stores the match under "dati_dettaglio", so Match has to be Serializable.
     */
    public static HeadToHeadFragment newInstance(Match match) {
        HeadToHeadFragment fragment = new HeadToHeadFragment();
        var args = new Bundle();
        args.putSerializable("dati_dettaglio", match);
        fragment.setArguments(args);
        return fragment;
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout must contain ll, swipeRefreshLayout and tvNoMatches, which are looked up by
        // id here and in showMatches.
        View v = inflater.inflate(R.layout.layout_fragment_roster, container, false);
        // Same argument key as the one written in newInstance.
        match = (Match)getArguments().getSerializable("dati_dettaglio");
        this.container = v.findViewById(R.id.ll);
        refreshLayout = v.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
				@Override
				public void onRefresh() {
					loadMatches();
				}
			});
        return v;
    }
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load once the view exists. This matters because showMatches uses
        // getView(), which returns null before this point.
        loadMatches();
    }
    private void loadMatches() {
		// Swiping is disabled while a load runs so a second pull cannot start a parallel request.
		// showMatches turns it back on.
		refreshLayout.setEnabled(false);
		refreshLayout.setRefreshing(true);
        // When round is set, homeTeam and awayTeam must be non-null because their ids fill the
        // URL. Without it no request runs, and the match shows as having no matches.
        if (match.round != null) {
            // Only the two team ids go into the URL: home id 12 and away id 40 replace
            // [ID_SQUADRAA] and [ID_SQUADRAB] with 12 and 40.
            new HeadToHeadTask(this, true, "xxx").execute(AppConfig.head2HeadUrl.replace("[ID_SQUADRAA]", match.homeTeam.id).replace("[ID_SQUADRAB]", match.awayTeam.id));
        } else {
            showMatches(null);
        }
    }
	
    public void showMatches(List<Match> matches) {
        // A null or empty list only shows the message and re-enables refresh. Existing rows are
        // left as they are.
        if (matches == null || matches.isEmpty()) {
			refreshLayout.setRefreshing(false);
			refreshLayout.setEnabled(true);
			//mostra la riga col messaggio di nessuna partita trovata
			getView().findViewById(R.id.tvNoMatches).setVisibility(View.VISIBLE);
			return; 
		}
		getView().findViewById(R.id.tvNoMatches).setVisibility(View.GONE);
		// Any exception while building rows ends the loop, and the rows added so far stay on
		// screen.
		try {
			//elimina gli item se presenti
			if (container != null && container.getChildCount() > 0)
			container.removeAllViews();
			//ottenuti i dati mostriamoli nella view
			for (Match m : matches) {
				// Type 1 marks a season header. Any other type is a match row. Rows are inflated
				// without attaching and then added by the row methods.
				if (m.minutePeriod == 1) {
					// A header entry carries the season name in liveMinute, which
					// HeadToHeadTask.parseResults sets.
					View head = LayoutInflater.from(getContext()).inflate(R.layout.layout_element_stagione_intestazione_inslide, container, false);
					addHeaderRow(head, m);
				} else {
					View item = LayoutInflater.from(getContext()).inflate(R.layout.layout_element_partita_inslide, container, false);
					addMatchRow(item, m);
				}
			}
		} catch (Exception e){}
		// These calls sit outside the try so the spinner always stops, even after a failure part
		// way through the list.
		refreshLayout.setRefreshing(false);
		refreshLayout.setEnabled(true);
    }

    private void addHeaderRow(View item, Match m) {
        TextView season = item.findViewById(R.id.tvInfoStagione);
        // This repeats the caller's test, so a non-header entry passed here keeps the layout's own
        // text.
        if (m.minutePeriod == 1) season.setText(m.liveMinute);
        container.addView(item);
    }

    private void addMatchRow(View item, Match m) {
        //crea i componenti della riga
        TextView season = item.findViewById(R.id.tvStagione);
        TextView moment = item.findViewById(R.id.tvMoment);
        TextView date = item.findViewById(R.id.tvDate);
        Team homeTeam = m.homeTeam, awayTeam = m.awayTeam;
        TextView homeName = item.findViewById(R.id.tvHomeName);
        TextView awayName = item.findViewById(R.id.tvAwayName);
        TextView homeScore = item.findViewById(R.id.tvHomeScore);
        TextView awayScore = item.findViewById(R.id.tvAwayScore);
        // Shows homeColor, which HeadToHeadTask fills from the "agg" key.
        TextView scorePlus = item.findViewById(R.id.tvAggiuntoPerScore);
		
        //imposta i dati della riga
        season.setText(m.liveMinute);
        // halfTime takes priority over roundName. If both are null, the view keeps its layout
        // text.
        if (m.halfTime != null) {
            // The label is the hometeam string, a space and halfTime. For example, halfTime "3"
            // shows that string followed by " 3".
            String text = getString(R.string.hometeam) + " " + m.halfTime;
            moment.setText(text);
        } else if (m.roundName != null) {
            moment.setText(m.roundName);
        }
        // The date comes from the stdt and sttm fields, which HeadToHeadTask parses.
        date.setText(DateFormats.formatDate(m.date));
        // A missing team gets an empty name, so the row never shows the layout's placeholder text.
        if (homeTeam != null) homeName.setText(homeTeam.name);
        else homeName.setText("");
        if (awayTeam != null) awayName.setText(awayTeam.name);
        else awayName.setText("");
        // HeadToHeadTask stores the home total in awayCode and the away total in homeLogo, so each
        // total lands on its own side. Both are empty for match states that show no score.
        homeScore.setText(m.awayCode);
        awayScore.setText(m.homeLogo);

        // homeColor must be non-null here. A value "x" is shown as "(x)", and an empty one hides
        // the view.
        if (!m.homeColor.equals("")) {
            scorePlus.setText("(" + m.homeColor + ")");
            scorePlus.setVisibility(View.VISIBLE);
        } else scorePlus.setVisibility(View.GONE);
		//azione per partita
		item.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
				}
			});
        //aggiungi al container
        container.addView(item);
    }
}
