/*
 * Builds the standings table for one season. onCreateView reads the season id and finds the
 * progress bar and the row container, then onViewCreated calls loadTeams, which starts a
 * GroupsTask on the standings URL. showTeams takes a list of TeamGroup, or null, and writes each
 * group's rows into the shared container. While doing so it records which qualification,
 * promotion, relegation and knockout states appeared, then calls addLegend to append the matching
 * legend rows. Tapping a team row opens ActivitySquadra with the team, the season and a Twitter
 * account looked up in LeagueRepository.
 */
package app.fetch;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import api.AppConfig;
import app.league.League;
import app.league.LeagueRepository;
import com.belvito.R;
import com.belvito.squadra.ActivitySquadra;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

/**
 * Standings tab. Each group gets an optional header, a column title row and one row per team. A
 * legend of the states that actually occurred comes last.
 */
public class StandingsFragment extends Fragment {

    /**
     * Made visible by loadTeams and hidden at the top of showTeams for every outcome, including a
     * null or empty result.
     */
    private ProgressBar progressBar;
    /**
     * Receives, in order, each group's optional header, its column title row, its team rows and
     * finally the legend column. Nothing in this class clears it, so rows only accumulate.
     */
    private LinearLayout container;
    /**
     * Read from the arguments in onCreateView. It is used in the request URL, as an extra in each
     * row's click intent, and as the key for the LeagueRepository lookup at tap time.
     */
    private String seasonId;

    /**
     * Adds one legend row for each true flag. Rows follow the fixed order below (rounds, European
     * spots, promotion, play-off, championship, relegation), not the parameter order. The column
     * is appended to container, so call this only after all group rows are added.
     */
    private void addLegend(boolean clLeagueStageSpot, boolean clQualificationSpot, boolean elLeagueStageSpot, boolean elQualificationSpot,
                           boolean conferenceLeagueSpot, boolean promotion, boolean playoff, boolean championship,
                           boolean relegation, boolean roundHalfFinals, boolean roundQuarterFinals, boolean roundSemiFinals) {

        // Rows are inflated with container as parent only to get its layout params, with
        // attachToRoot false, and are then added to the legend column instead.
        LayoutInflater inflater = getLayoutInflater();

        // Collecting the rows in one vertical column lets the whole legend be appended to
        // container with a single addView at the end.
        LinearLayout layoutLegendColumn = new LinearLayout(getContext());
        layoutLegendColumn.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are in pixels, not dp.
        layoutParams.setMargins(10,10,5,5);
        layoutLegendColumn.setLayoutParams(layoutParams);

        // Example: if the table had teams with "Relegation" and "Promotion" statuses, both
        // promotion and relegation are true. The promotion row then appears above the relegation
        // row, whatever the order of the teams.
        if (roundSemiFinals) {
            View legendRow = inflater.inflate(R.layout.template_teams_legend_row4, container, false);
            layoutLegendColumn.addView(legendRow);
        }

        if (roundQuarterFinals) {
            // roundQuarterFinals receives presenzaTf, the 8th finals flag, and uses the template
            // without a numeric suffix.
            View legendRow = inflater.inflate(R.layout.template_teams_legend_row, container, false);
            layoutLegendColumn.addView(legendRow);
        }

        if (roundHalfFinals) {
            View legendRow = inflater.inflate(R.layout.template_teams_legend_row16, container, false);
            layoutLegendColumn.addView(legendRow);
        }

        if (clLeagueStageSpot) {
            View legendRow = inflater.inflate(R.layout.template_teams_legend_row5, container, false);
            layoutLegendColumn.addView(legendRow);
        }

        if (clQualificationSpot) {
            View legendRow = inflater.inflate(R.layout.template_teams_legend_row6, container, false);
            layoutLegendColumn.addView(legendRow);
        }

        if (elLeagueStageSpot) {
            View legendRow = inflater.inflate(R.layout.template_teams_legend_row8, container, false);
            layoutLegendColumn.addView(legendRow);
        }

        if (elQualificationSpot) {
            View legendRow = inflater.inflate(R.layout.template_teams_legend_row9, container, false);
            layoutLegendColumn.addView(legendRow);
        }

        if (conferenceLeagueSpot) {
            View legendRow = inflater.inflate(R.layout.template_teams_legend_row7, container, false);
            layoutLegendColumn.addView(legendRow);
        }

        if (promotion) {
            View legendRow = inflater.inflate(R.layout.template_teams_legend_row12, container, false);
            layoutLegendColumn.addView(legendRow);
        }

        if (playoff) {
            View legendRow = inflater.inflate(R.layout.template_teams_legend_row10, container, false);
            layoutLegendColumn.addView(legendRow);

        }

        if (championship) {
            View legendRow = inflater.inflate(R.layout.template_teams_legend_row11, container, false);
            layoutLegendColumn.addView(legendRow);
        }

        if (relegation) {
            View legendRow = inflater.inflate(R.layout.template_teams_legend_row13, container, false);
            layoutLegendColumn.addView(legendRow);
        }

        // Added even when every flag is false, which leaves an empty column with its margins below
        // the last group.
        container.addView(layoutLegendColumn);
    }

    /**
     * Precondition: onCreateView has set progressBar and seasonId. A null seasonId makes replace
     * throw NullPointerException before the task starts, and the spinner stays visible.
     */
    private void loadTeams() {

        progressBar.setVisibility(View.VISIBLE);
        // The season id replaces the [ID_CAMPIONATO] placeholder in the URL. The progress bar
        // stays visible until showTeams hides it.
        new GroupsTask(this, true, "xxx").execute(AppConfig.standingsUrl.replace("[ID_CAMPIONATO]", seasonId));

    }

    /**
     * Appends one group title row. showTeams calls it before the group's column titles, so the
     * name sits above them.
     */
    private void addSectionHeader(String title) {

        View headerRow = getLayoutInflater().inflate(R.layout.template_team_row_title, container, false);
        ((TextView)headerRow.findViewById(R.id.team_group)).setText(title);
        container.addView(headerRow);

    }

    /**
     * The key "dati_idstagione" must match the one onCreateView reads. A fragment created without
     * these arguments gets null from getArguments() there.
     */
    public static StandingsFragment newInstance(String seasonId) {
        StandingsFragment fragment = new StandingsFragment();

        Bundle args = new Bundle();
        // Stored as a Serializable but read back with getString. This works because the value is a
        // String.
        args.putSerializable("dati_idstagione", seasonId);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Null or empty groups show the error view. Otherwise all rows are built inside one try. A
     * failure is sent to Crashlytics, the rows added so far stay, and no legend is added.
     */
    synchronized public void showTeams(ArrayList<TeamGroup> groups) {

        // Hidden before the result is checked, so the spinner also disappears when the load
        // failed.
        progressBar.setVisibility(View.GONE);

        // Null and an empty list take the same path, showing the error view and no legend.
        if (groups == null || groups.isEmpty()) {

            // This lookup runs outside the try, so fragment_team_stats must contain
            // progressbar_error and the view must still exist. Otherwise a NullPointerException
            // reaches the caller.
            View progressView = getView().findViewById(R.id.progressbar_error);
            progressView.setVisibility(View.VISIBLE);
        } else {

            try {

                // A flag turns true once any team in any group has the matching state, so each
                // legend row appears at most once.
                boolean presenzaCl = false;
                // All twelve flags start false on each call, so the legend reflects only the
                // current result.
                boolean presenzaQualCl = false;
                boolean presenzaEl = false;
                boolean presenzaQualEl = false;
                boolean presenzaConf = false;
                boolean presenzaA = false;
                boolean presenzaP = false;
                boolean presenzaC = false;
                boolean presenzaR = false;
                boolean presenzaTl = false;
                boolean presenzaTf = false;
                boolean presenzaSf = false;

                // Groups and their teams are drawn in list order. Nothing is sorted here, so rank
                // order comes from the data.
                for (TeamGroup groupDefinition : groups) {

                    String groupName = groupDefinition.name;

                    // A group with a null or empty name gets no section header, but it still gets
                    // the column title row.
                    if (groupName != null && groupName.length() > 0) {

                        addSectionHeader(groupDefinition.name);
                    }

                    // Titolo intestazione
                    View titleRow = getLayoutInflater().inflate(R.layout.template_team_row, container, false);
                    // A title row is added for every group, so the column titles repeat above each
                    // group's teams.
                    container.addView(titleRow);

                    // Restarts for every group, so striping begins fresh with each group's first
                    // team on an odd row.
                    int counter = 1;

                    // teams must be non-null. A null list throws inside the try, which stops
                    // drawing and skips the legend.
                    for (GroupTeamEntry team : groupDefinition.teams) {

                        // Leggo il template
                        View singleRow = getLayoutInflater().inflate(R.layout.template_team_row2, container, false);

                        // Leggo gli oggetti
                        TextView lblStatus = singleRow.findViewById(R.id.team_status);
                        // Status, rank, team and points are used without null checks, so
                        // template_team_row2 must contain them. The other views may be absent;
                        // findViewById then returns null and that field is skipped.
                        TextView lblRank = singleRow.findViewById(R.id.team_rank);
                        TextView lblTeam = singleRow.findViewById(R.id.team_team);
                        TextView lblPoints = singleRow.findViewById(R.id.team_points);
                        TextView lblGamesPlayed = singleRow.findViewById(R.id.team_games_played);
                        TextView lblGamesWon = singleRow.findViewById(R.id.team_games_won);
                        TextView lblGamesDrawn = singleRow.findViewById(R.id.team_games_drawn);
                        TextView lblGamesLost = singleRow.findViewById(R.id.team_games_lost);
                        TextView lblGoalsScored = singleRow.findViewById(R.id.team_goals_scored);
                        TextView lblGoalsConceded = singleRow.findViewById(R.id.team_goals_conceded);
                        TextView lblDiff = singleRow.findViewById(R.id.team_diff);
                        TextView lblHomeWon = singleRow.findViewById(R.id.team_home_games_won);
                        TextView lblHomeDrawn = singleRow.findViewById(R.id.team_home_games_drawn);
                        TextView lblHomeLost = singleRow.findViewById(R.id.team_home_games_lost);
                        TextView lblAwayWon = singleRow.findViewById(R.id.team_away_games_won);
                        TextView lblAwayDrawn = singleRow.findViewById(R.id.team_away_games_drawn);
                        TextView lblAwayLost = singleRow.findViewById(R.id.team_away_games_lost);
                        TextView lblHomeGoalsScored = singleRow.findViewById(R.id.team_home_goals_scored);
                        TextView lblHomeGoalsConceded = singleRow.findViewById(R.id.team_home_goals_conceded);
                        TextView lblAwayGoalsScored = singleRow.findViewById(R.id.team_away_goals_scored);
                        TextView lblAwayGoalsConceded = singleRow.findViewById(R.id.team_away_goals_conceded);
                        TextView lblEfficiency = singleRow.findViewById(R.id.team_efficiency);
                        TextView lblForm = singleRow.findViewById(R.id.team_form);

                        // Aggiungo i dati principali
                        lblRank.setText(team.position);
                        // setText(null) shows an empty label, so a missing rank, points value or
                        // name leaves a blank cell instead of failing.
                        lblPoints.setText(team.points);
                        lblTeam.setText(team.name);

                        // Metto in grassetto la squadra preferita
                        if (AppConfig.highlightFavoriteTeam && team.id.equals(AppConfig.favoriteTeamId)) {
                            // Keeps the template's typeface family and only adds the bold style.
                            lblTeam.setTypeface(lblTeam.getTypeface(), Typeface.BOLD);
                        }

                        // Aggiungo i dati disponibili
                        if (lblGamesPlayed != null) {
                            lblGamesPlayed.setText(team.played);
                        }
                        if (lblGamesWon != null) {
                            lblGamesWon.setText(team.won);
                        }
                        if (lblGamesDrawn != null) {
                            lblGamesDrawn.setText(team.drawn);
                        }
                        if (lblGamesLost != null) {
                            lblGamesLost.setText(team.lost);
                        }
                        if (lblGoalsScored != null) {
                            lblGoalsScored.setText(team.goalsFor);
                        }
                        if (lblGoalsConceded != null) {
                            lblGoalsConceded.setText(team.goalsAgainst);
                        }
                        if (lblDiff != null) {
                            lblDiff.setText(team.goalDiff);
                        }
                        if (lblHomeWon != null) {
                            lblHomeWon.setText(team.homeWon);
                        }
                        if (lblHomeDrawn != null) {
                            lblHomeDrawn.setText(team.homeDrawn);
                        }
                        if (lblHomeLost != null) {
                            lblHomeLost.setText(team.homeLost);
                        }
                        if (lblAwayWon != null) {
                            lblAwayWon.setText(team.awayWon);
                        }
                        if (lblAwayDrawn != null) {
                            lblAwayDrawn.setText(team.awayDrawn);
                        }
                        if (lblAwayLost != null) {
                            lblAwayLost.setText(team.awayLost);
                        }
                        if (lblHomeGoalsScored != null) {
                            lblHomeGoalsScored.setText(team.homeGoalsFor);
                        }
                        if (lblHomeGoalsConceded != null) {
                            lblHomeGoalsConceded.setText(team.homeGoalsAgainst);
                        }
                        if (lblAwayGoalsScored != null) {
                            lblAwayGoalsScored.setText(team.awayGoalsFor);
                        }
                        if (lblAwayGoalsConceded != null) {
                            lblAwayGoalsConceded.setText(team.awayGoalsAgainst);
                        }
                        if (lblEfficiency != null) {
                            lblEfficiency.setText(team.percentage);
                        }
                        if (lblForm != null) {

                            String strForm = team.form;

                            // A null or empty form shows partial_no_matches. Otherwise only the
                            // first three characters are read. D, L and W map to strings; any
                            // other character adds nothing but still uses one of the three places.
                            // Example: "WDLWW" gives win, draw, loss, and "W?L" gives win, loss. A
                            // form made only of other characters leaves the label empty.
                            if (strForm != null && strForm.length() > 0) {
                                // Results are joined with no separator, so any spacing must come
                                // from the partial_* strings.
                                String strFormatedPick = "";
                                for (int i = 0; i < strForm.length() && i < 3; i++) {
                                    // Matching is case-sensitive. A lowercase "w" falls to default
                                    // and still uses one of the three places.
                                    char pick = strForm.charAt(i);

                                    switch (pick) {
                                        case 'D':
                                            strFormatedPick = strFormatedPick + getString(R.string.partial_draw);
                                            break;

                                        case 'L':
                                            strFormatedPick = strFormatedPick + getString(R.string.partial_loss);
                                            break;

                                        case 'W':
                                            strFormatedPick = strFormatedPick + getString(R.string.partial_win);
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                lblForm.setText(strFormatedPick);
                            } else {
                                // This text is shown only for a missing or empty form. A form made
                                // only of unknown characters leaves the label blank.
                                lblForm.setText(getString(R.string.partial_no_matches));
                            }
                        }

                        // Evidenzio la riga della squadra preferita se debitamente configurata
                        if (AppConfig.highlightFavoriteTeam && team.id.equals(AppConfig.favoriteTeamId)) {
                            // The favourite colour replaces the stripe, so a favourite team on an
                            // even row is not striped.
                            singleRow.setBackgroundResource(R.color.theme_background_favorite_team);
                        } else {

                            // Evidenzio le righe pari
                            if (counter % 2 == 0) {
                                // Example: in a group of five teams with no favourite, rows 2 and
                                // 4 get theme_background, and rows 1, 3 and 5 keep the template
                                // background.
                                singleRow.setBackgroundResource(R.color.theme_background);
                            }
                        }

                        // Aggiungo eventuali stati
                        if (team.status != null) {

                            // Order matters here. The exact qualification texts must be tested
                            // before the broader contains("champions league") and contains("europa
                            // league") checks. Otherwise a qualification spot would be shown as
                            // group stage. A status containing both "europa league" and
                            // "conference league" counts as Europa.
                            if (team.status.equalsIgnoreCase("Promotion - Champions League (Group Stage)")) {
                                lblStatus.setText(getString(R.string.league_promotion_cl_gs));
                                presenzaCl = true;
                            } else if (team.status.equalsIgnoreCase("Promotion - Champions League (Qualification)")) {
                                lblStatus.setText(getString(R.string.league_promotion_cl_q));
                                presenzaQualCl = true;
                            } else if (team.status.toLowerCase().contains("champions league")) {
                                // Example: "Promotion - Champions League (Play-offs)" fails both
                                // exact tests and reaches this check. It is shown with the
                                // group-stage text and sets presenzaCl.
                                lblStatus.setText(getString(R.string.league_promotion_cl_gs));
                                presenzaCl = true;
                            } else if (team.status.equalsIgnoreCase("Promotion - Europa League (Group Stage)")) {
                                lblStatus.setText(getString(R.string.league_promotion_el_gs));
                                presenzaEl = true;
                            } else if (team.status.equalsIgnoreCase("Promotion - Europa League (Qualification)")) {
                                lblStatus.setText(getString(R.string.league_promotion_el_q));
                                presenzaQualEl = true;
                            } else if (team.status.toLowerCase().contains("europa league")) {
                                lblStatus.setText(getString(R.string.league_promotion_el_gs));
                                presenzaEl = true;
                            } else if (team.status.toLowerCase().contains("conference league")) {
                                // Reached only when the text mentions neither champions league nor
                                // europa league.
                                lblStatus.setText(getString(R.string.league_promotion_conference));
                                presenzaConf = true;
                            } else if (team.status.equalsIgnoreCase("Promotion")) {
                                // Exact match only. A status such as "Promotion Round" fits none
                                // of the branches and keeps the layout's text.
                                lblStatus.setText(getString(R.string.league_promotion_serie_a));
                                presenzaA = true;
                            } else if (team.status.equalsIgnoreCase("Promotion Play-off")) {
                                lblStatus.setText(getString(R.string.league_promotion_playoff));
                                presenzaP = true;
                            } else if (team.status.equalsIgnoreCase("Championship Round")) {
                                // Championship Round shares the promotion play-off text and the
                                // presenzaP flag.
                                lblStatus.setText(getString(R.string.league_promotion_playoff));
                                presenzaP = true;
                            } else if (team.status.equalsIgnoreCase("Relegation Play-off")) {
                                // Relegation Play-off and Relegation Round must be tested before
                                // startsWith("relegation"), which would otherwise catch them as
                                // plain relegation.
                                lblStatus.setText(getString(R.string.league_relegation_playoff));
                                presenzaC = true;
                            } else if (team.status.equalsIgnoreCase("Relegation Round")) {
                                lblStatus.setText(getString(R.string.league_relegation_playoff));
                                presenzaC = true;
                            } else if (team.status.toLowerCase().startsWith("relegation")) {
                                // Catches any other text that begins with relegation, such as
                                // "Relegation - Direct", after the two play-off forms above.
                                lblStatus.setText(getString(R.string.league_relegation));
                                presenzaR = true;
                            } else if (team.status.toLowerCase().startsWith(("16th finals"))) {
                                // These prefixes are tested on the lower-cased text, so "16th
                                // Finals" and "16TH FINALS" both match.
                                lblStatus.setText(getString(R.string.league_16_finals));
                                presenzaTl = true;
                            } else if (team.status.toLowerCase().startsWith(("8th finals"))) {
                                lblStatus.setText(getString(R.string.league_8_finals));
                                presenzaTf = true;
                            } else if (team.status.toLowerCase().startsWith(("4th finals"))) {
                                lblStatus.setText(getString(R.string.league_4_finals));
                                presenzaSf = true;
                            } else if (team.status.equalsIgnoreCase("Play-off")) {
                                // Exact text only, because "Promotion Play-off" and "Relegation
                                // Play-off" were matched above. "Play-off" shares the promotion
                                // play-off text and flag.
                                lblStatus.setText(getString(R.string.league_promotion_playoff));
                                presenzaP = true;
                            }

                            // Made visible for any non-null status. That includes a status
                            // matching no branch, which keeps the text from the layout and sets no
                            // flag.
                            lblStatus.setVisibility(View.VISIBLE);
                        } else {
                            // A null status clears the text but leaves visibility as the layout
                            // sets it.
                            lblStatus.setText("");
                        }

                        // Aggiungo la riga
                        container.addView(singleRow);

                        // Metto l'onclick listener
                        singleRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                Intent intentTeam = new Intent(getContext(), ActivitySquadra.class);
                                // team is the enhanced-for variable and is effectively final in
                                // each pass, so each listener keeps its own row's entry.
                                intentTeam.putExtra("DATI_S_ID_SQUADRA", team.id);
                                intentTeam.putExtra("DATI_S_SQUADRA", team.name);
                                // Reads the seasonId field at tap time, not when the row was
                                // built.
                                intentTeam.putExtra("DATI_S_ID_STAGIONE", seasonId);
                                // Looked up on each click. A missing league, or a team not found
                                // in it, both send an empty account.
                                League seasonData = LeagueRepository.findLeagueBySeason(seasonId);

                                if (seasonData != null) {
                                    // A team record whose twitter is null passes null as the
                                    // extra. A failed lookup passes an empty string instead.
                                    app.league.Team teamRecord = seasonData.getTeam(team.id);
                                    intentTeam.putExtra("DATI_S_ACCOUNT_TWITTER", teamRecord != null ? teamRecord.twitter : "");
                                } else {
                                    intentTeam.putExtra("DATI_S_ACCOUNT_TWITTER", "");
                                }

                                startActivity(intentTeam);
                            }
                        });

                        // Counts every team, favourite or not, so a favourite row still advances
                        // the striping.
                        counter++;
                    }
                }

                // The flags are positional. presenzaA goes to promotion and presenzaP to playoff.
                // presenzaC, set for relegation play-off and relegation round, lands in
                // championship. presenzaR goes to relegation. presenzaTl, presenzaTf and
                // presenzaSf (16th, 8th, 4th finals) go to roundHalfFinals, roundQuarterFinals and
                // roundSemiFinals.
                addLegend(presenzaCl, presenzaQualCl, presenzaEl, presenzaQualEl, presenzaConf, presenzaA,
                        presenzaP, presenzaC, presenzaR, presenzaTl, presenzaTf, presenzaSf);

            } catch (Exception ex) {

                // No error view is shown here. The user sees the rows drawn before the failure,
                // and the spinner is already hidden.
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    /**
     * Sets seasonId, progressBar and container. onViewCreated runs after this method, so loadTeams
     * can use all three.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Crea l'interfaccia grafica
        View view = inflater.inflate(R.layout.fragment_team_stats, container, false);

        // Recupero l'id della stagione
        seasonId = getArguments().getString("dati_idstagione");

        // Progress Bar
        progressBar = view.findViewById(R.id.stats_progress);

        // Lista
        this.container = view.findViewById(R.id.stats_team_list_content);

        // Inflated with attachToRoot false. The fragment manager attaches the view and then calls
        // onViewCreated.
        return view;

    }

    @Override
    public void onViewCreated(View view1, Bundle savedInstanceState) {
        super.onViewCreated(view1, savedInstanceState);

        // Runs each time the view is created, so a view recreated from the back stack starts a new
        // request and rebuilds the table in its new container.
        loadTeams();

    }
}
