/*
 * Shows a squad's season statistics, one inflated row per TeamSeasonStats. onCreateView reads the
 * squad id from the arguments written by newInstance and binds the progress bar, row container and
 * empty-state view. onViewCreated calls loadStats, which puts the id into AppConfig.teamStatsUrl
 * and executes a StatsLoader on it. Given a list, showStats hides the spinner and fills each row's
 * text views straight from the entry's strings, putting R.string.dash wherever a value is null or
 * empty. The six interval slots come from StatEntry objects and are formatted as a label followed
 * by a percentage.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belvito.R;

import api.AppConfig;

import java.util.ArrayList;

/**
 * Shows a squad's goal stats as one inflated row per TeamSeasonStats inside a LinearLayout, with no
 * recycling.
 */
public class SquadStatsFragment extends Fragment {

    /**
     * Made visible in loadStats and hidden as the first step of showStats, whatever the list
     * holds.
     */
    private ProgressBar progressBar;
    private String squadId;

    /**
     * Parent for the stat rows; onCreateView's parameter of the same name shadows it, so it is
     * assigned through this.container.
     */
    private LinearLayout container;
    private TextView emptyView;

    private void loadStats() {
        progressBar.setVisibility(View.VISIBLE);
        // replace substitutes every [ID_SQUADRA] occurrence; for a squadId of 42 each placeholder
        // becomes 42. A null squadId makes replace throw, so onCreateView must have run first.
        String url = AppConfig.teamStatsUrl.replace("[ID_SQUADRA]", squadId);

        // The loader receives this fragment, and execute gets the built URL as its only argument.
        StatsLoader loader = new StatsLoader(this, true, "xxx");
        loader.execute(url);
    }

    /**
     * The key written here is the one onCreateView reads back. Storing the String with
     * putSerializable still lets getString return it, because the bundle entry holds a String.
     */
    public static SquadStatsFragment newInstance(String id) {
        SquadStatsFragment fragment = new SquadStatsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("dati_idsquadra", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Every element must be a TeamSeasonStats or the cast throws. Nothing catches it, so the progress
     * bar stays hidden and rows already added remain. Rows are appended to container without
     * clearing it.
     */
    public synchronized void showStats(ArrayList listStats) {
        // Hidden before the null check, so an empty or null result also clears the spinner.
        progressBar.setVisibility(View.GONE);

        // A null list and an empty list are treated alike: both skip to the empty-state view
        // below.
        if (listStats != null && listStats.size() != 0) {
            View convertView;
            // Hidden here so an empty message left by an earlier empty result does not sit above
            // new rows.
            emptyView.setVisibility(View.GONE);

            for (Object element : listStats) {
                TeamSeasonStats entry = (TeamSeasonStats) element;
                // attachToRoot is false so the row takes the container's layout params without
                // being attached; addView at the end attaches it once every field is filled.
                convertView = getLayoutInflater().inflate(R.layout.squad_stats_row, container, false);
                // Every lookup is made in the freshly inflated row, so each entry's values go into
                // its own views. The row layout must contain each id, or the setText call below
                // throws.
                TextView id_team = convertView.findViewById(R.id.id_team);
                TextView gol_subiti = convertView.findViewById(R.id.gol_subiti);
                TextView gol_fatti = convertView.findViewById(R.id.gol_fatti);
                TextView gol_subiti_inc = convertView.findViewById(R.id.gol_subiti_inc);
                TextView mediaqt = convertView.findViewById(R.id.mediaqt);
                TextView mediaraddoppi = convertView.findViewById(R.id.mediaraddoppi);
                TextView mediaqtecrt = convertView.findViewById(R.id.mediaqtecrt);
                TextView mediaqterafferem = convertView.findViewById(R.id.mediaqteráfferem);
                TextView mediaqteraff1 = convertView.findViewById(R.id.mediaqteráff1);
                TextView mediatotfinalproposti = convertView.findViewById(R.id.mediatotfinalproposti);
                TextView totpaliprese = convertView.findViewById(R.id.totpaliprese);
                TextView mediacartiniera = convertView.findViewById(R.id.mediacartiniera);
                TextView mediacartiera = convertView.findViewById(R.id.mediacartierá);
                TextView mediacartiniere = convertView.findViewById(R.id.mediacartiniereá);
                TextView mediacartiro = convertView.findViewById(R.id.mediacartiroá);
                TextView mediafalli = convertView.findViewById(R.id.mediafalli);
                TextView mediamischia = convertView.findViewById(R.id.mediamischia);
                TextView mediacambi = convertView.findViewById(R.id.mediacambi);
                TextView mediafallisubiti = convertView.findViewById(R.id.mediafallisubiti);
                TextView ul_percentuale_15gol_07min = convertView.findViewById(R.id.ul_percentuale_15gol_07min);
                TextView ul_percentuale_15gol_815min = convertView.findViewById(R.id.ul_percentuale_15gol_815min);
                TextView ul_percentuale_15gol_1623min = convertView.findViewById(R.id.ul_percentuale_15gol_1623min);
                TextView ul_percentuale_15gol_2431min = convertView.findViewById(R.id.ul_percentuale_15gol_2431min);
                TextView ul_percentuale_15gol_3239min = convertView.findViewById(R.id.ul_percentuale_15gol_3239min);
                TextView ul_percentuale_15gol_45min = convertView.findViewById(R.id.ul_percentuale_15gol_45min);
                TextView ul_percentuale_15gol_min = convertView.findViewById(R.id.ul_percentuale_15gol_min);
                TextView ul_percentuale_15gol_min_finale = convertView.findViewById(R.id.ul_percentuale_15gol_min_finale);
                TextView ul_percentuale_15gol_min_estemp = convertView.findViewById(R.id.ul_percentuale_15gol_min_estemp);
                TextView partite = convertView.findViewById(R.id.partite);
                TextView vittorie = convertView.findViewById(R.id.vittorie);
                TextView pareggi = convertView.findViewById(R.id.pareggi);
                TextView sconfitte = convertView.findViewById(R.id.sconfitte);
                TextView clean_sheet = convertView.findViewById(R.id.clean_sheet);
                TextView clean_gols = convertView.findViewById(R.id.clean_gols);
                TextView primo_tempo = convertView.findViewById(R.id.primo_tempo);
                TextView ultimo_tempo = convertView.findViewById(R.id.ultimo_tempo);
                // goal_pro_casa and goal_pro_fuori are bound to the ids goal_casa and goal_fuori,
                // while the two sub views use goal_sub_casa and goal_sub_fuori.
                TextView goal_pro_casa = convertView.findViewById(R.id.goal_casa);
                TextView goal_pro_fuori = convertView.findViewById(R.id.goal_fuori);
                TextView goal_sub_casa = convertView.findViewById(R.id.goal_sub_casa);
                TextView goal_sub_fuori = convertView.findViewById(R.id.goal_sub_fuori);

                // title is the only field with no dash fallback; it is set as it comes.
                id_team.setText(entry.title);

                // Each plain field follows the same rule. Null or "" shows the dash resource, and
                // anything else is shown verbatim: a value of "3" shows 3, and a string of spaces
                // is not empty, so it shows as blank text.
                if (entry.golSubiti != null && !entry.golSubiti.isEmpty()) {
                    gol_subiti.setText(entry.golSubiti);
                } else {
                    gol_subiti.setText(R.string.dash);
                }

                if (entry.golFatti != null && !entry.golFatti.isEmpty()) {
                    gol_fatti.setText(entry.golFatti);
                } else {
                    gol_fatti.setText(R.string.dash);
                }

                if (entry.golSubitiInc != null && !entry.golSubitiInc.isEmpty()) {
                    gol_subiti_inc.setText(entry.golSubitiInc);
                } else {
                    gol_subiti_inc.setText(R.string.dash);
                }

                if (entry.mediaQt != null && !entry.mediaQt.isEmpty()) {
                    mediaqt.setText(entry.mediaQt);
                } else {
                    mediaqt.setText(R.string.dash);
                }

                if (entry.mediaRaddoppi != null && !entry.mediaRaddoppi.isEmpty()) {
                    mediaraddoppi.setText(entry.mediaRaddoppi);
                } else {
                    mediaraddoppi.setText(R.string.dash);
                }

                if (entry.mediaQtecrt != null && !entry.mediaQtecrt.isEmpty()) {
                    mediaqtecrt.setText(entry.mediaQtecrt);
                } else {
                    mediaqtecrt.setText(R.string.dash);
                }

                // The views for this field and several below are found by ids spelled with
                // accented letters in R.id; the variable names drop those accents.
                if (entry.mediaQteRafferem != null && !entry.mediaQteRafferem.isEmpty()) {
                    mediaqterafferem.setText(entry.mediaQteRafferem);
                } else {
                    mediaqterafferem.setText(R.string.dash);
                }

                if (entry.mediaQteRaff1 != null && !entry.mediaQteRaff1.isEmpty()) {
                    mediaqteraff1.setText(entry.mediaQteRaff1);
                } else {
                    mediaqteraff1.setText(R.string.dash);
                }

                if (entry.mediaTotFinalProposti != null && !entry.mediaTotFinalProposti.isEmpty()) {
                    mediatotfinalproposti.setText(entry.mediaTotFinalProposti);
                } else {
                    mediatotfinalproposti.setText(R.string.dash);
                }

                if (entry.totPaliPrese != null && !entry.totPaliPrese.isEmpty()) {
                    totpaliprese.setText(entry.totPaliPrese);
                } else {
                    totpaliprese.setText(R.string.dash);
                }

                if (entry.mediaCartiniera != null && !entry.mediaCartiniera.isEmpty()) {
                    mediacartiniera.setText(entry.mediaCartiniera);
                } else {
                    mediacartiniera.setText(R.string.dash);
                }

                if (entry.mediaCartiera != null && !entry.mediaCartiera.isEmpty()) {
                    mediacartiera.setText(entry.mediaCartiera);
                } else {
                    mediacartiera.setText(R.string.dash);
                }

                if (entry.mediaCartiniere != null && !entry.mediaCartiniere.isEmpty()) {
                    mediacartiniere.setText(entry.mediaCartiniere);
                } else {
                    mediacartiniere.setText(R.string.dash);
                }

                if (entry.mediaCartiro != null && !entry.mediaCartiro.isEmpty()) {
                    mediacartiro.setText(entry.mediaCartiro);
                } else {
                    mediacartiro.setText(R.string.dash);
                }

                if (entry.mediaFalli != null && !entry.mediaFalli.isEmpty()) {
                    mediafalli.setText(entry.mediaFalli);
                } else {
                    mediafalli.setText(R.string.dash);
                }

                if (entry.mediaMischia != null && !entry.mediaMischia.isEmpty()) {
                    mediamischia.setText(entry.mediaMischia);
                } else {
                    mediamischia.setText(R.string.dash);
                }

                if (entry.mediaCambi != null && !entry.mediaCambi.isEmpty()) {
                    mediacambi.setText(entry.mediaCambi);
                } else {
                    mediacambi.setText(R.string.dash);
                }

                if (entry.mediaFalliSubiti != null && !entry.mediaFalliSubiti.isEmpty()) {
                    mediafallisubiti.setText(entry.mediaFalliSubiti);
                } else {
                    mediafallisubiti.setText(R.string.dash);
                }

                // These three percentage fields are single strings on the entry, unlike the six
                // interval slots below, which come from StatEntry objects.
                if (entry.percentualeMin != null && !entry.percentualeMin.isEmpty()) {
                    ul_percentuale_15gol_min.setText(entry.percentualeMin);
                } else {
                    ul_percentuale_15gol_min.setText(R.string.dash);
                }

                if (entry.percentualeMinFinale != null && !entry.percentualeMinFinale.isEmpty()) {
                    ul_percentuale_15gol_min_finale.setText(entry.percentualeMinFinale);
                } else {
                    ul_percentuale_15gol_min_finale.setText(R.string.dash);
                }

                if (entry.percentualeMinEstemp != null && !entry.percentualeMinEstemp.isEmpty()) {
                    ul_percentuale_15gol_min_estemp.setText(entry.percentualeMinEstemp);
                } else {
                    ul_percentuale_15gol_min_estemp.setText(R.string.dash);
                }

                // The interval values are only shown when all six are present
                if (entry.intervalStats.size() == 6) {
                    // Slots map by index: 0 to the 07min view, then 815min, 1623min, 2431min,
                    // 3239min and 45min. Each non-null slot is cast to StatEntry, so any other
                    // type throws. A label of "12" with percent "30" displays as 12 (30%). A
                    // StatEntry left at its empty defaults displays as " (%)".
                    if (entry.intervalStats.get(0) != null) {
                        ul_percentuale_15gol_07min.setText(((StatEntry) entry.intervalStats.get(0)).label + " (" + ((StatEntry) entry.intervalStats.get(0)).percent + "%)");
                    } else {
                        ul_percentuale_15gol_07min.setText(R.string.dash);
                    }

                    // A null slot gets a dash on its own while the other five still show their
                    // values.
                    if (entry.intervalStats.get(1) != null) {
                        ul_percentuale_15gol_815min.setText(((StatEntry) entry.intervalStats.get(1)).label + " (" + ((StatEntry) entry.intervalStats.get(1)).percent + "%)");
                    } else {
                        ul_percentuale_15gol_815min.setText(R.string.dash);
                    }

                    if (entry.intervalStats.get(2) != null) {
                        ul_percentuale_15gol_1623min.setText(((StatEntry) entry.intervalStats.get(2)).label + " (" + ((StatEntry) entry.intervalStats.get(2)).percent + "%)");
                    } else {
                        ul_percentuale_15gol_1623min.setText(R.string.dash);
                    }

                    if (entry.intervalStats.get(3) != null) {
                        ul_percentuale_15gol_2431min.setText(((StatEntry) entry.intervalStats.get(3)).label + " (" + ((StatEntry) entry.intervalStats.get(3)).percent + "%)");
                    } else {
                        ul_percentuale_15gol_2431min.setText(R.string.dash);
                    }

                    if (entry.intervalStats.get(4) != null) {
                        ul_percentuale_15gol_3239min.setText(((StatEntry) entry.intervalStats.get(4)).label + " (" + ((StatEntry) entry.intervalStats.get(4)).percent + "%)");
                    } else {
                        ul_percentuale_15gol_3239min.setText(R.string.dash);
                    }

                    if (entry.intervalStats.get(5) != null) {
                        ul_percentuale_15gol_45min.setText(((StatEntry) entry.intervalStats.get(5)).label + " (" + ((StatEntry) entry.intervalStats.get(5)).percent + "%)");
                    } else {
                        ul_percentuale_15gol_45min.setText(R.string.dash);
                    }
                } else {
                    ul_percentuale_15gol_07min.setText(R.string.dash);
                    ul_percentuale_15gol_815min.setText(R.string.dash);
                    ul_percentuale_15gol_1623min.setText(R.string.dash);
                    ul_percentuale_15gol_2431min.setText(R.string.dash);
                    ul_percentuale_15gol_3239min.setText(R.string.dash);
                    ul_percentuale_15gol_45min.setText(R.string.dash);
                }

                // The match totals use the same null-or-empty dash rule as the goal fields above.
                if (entry.partite != null && !entry.partite.isEmpty()) {
                    partite.setText(entry.partite);
                } else {
                    partite.setText(R.string.dash);
                }

                if (entry.vittorie != null && !entry.vittorie.isEmpty()) {
                    vittorie.setText(entry.vittorie);
                } else {
                    vittorie.setText(R.string.dash);
                }

                if (entry.pareggi != null && !entry.pareggi.isEmpty()) {
                    pareggi.setText(entry.pareggi);
                } else {
                    pareggi.setText(R.string.dash);
                }

                if (entry.sconfitte != null && !entry.sconfitte.isEmpty()) {
                    sconfitte.setText(entry.sconfitte);
                } else {
                    sconfitte.setText(R.string.dash);
                }

                if (entry.cleanSheet != null && !entry.cleanSheet.isEmpty()) {
                    clean_sheet.setText(entry.cleanSheet);
                } else {
                    clean_sheet.setText(R.string.dash);
                }

                if (entry.cleanGols != null && !entry.cleanGols.isEmpty()) {
                    clean_gols.setText(entry.cleanGols);
                } else {
                    clean_gols.setText(R.string.dash);
                }

                if (entry.primoTempo != null && !entry.primoTempo.isEmpty()) {
                    primo_tempo.setText(entry.primoTempo);
                } else {
                    primo_tempo.setText(R.string.dash);
                }

                if (entry.ultimoTempo != null && !entry.ultimoTempo.isEmpty()) {
                    ultimo_tempo.setText(entry.ultimoTempo);
                } else {
                    ultimo_tempo.setText(R.string.dash);
                }

                if (entry.goalProCasa != null && !entry.goalProCasa.isEmpty()) {
                    goal_pro_casa.setText(entry.goalProCasa);
                } else {
                    goal_pro_casa.setText(R.string.dash);
                }

                if (entry.goalProFuori != null && !entry.goalProFuori.isEmpty()) {
                    goal_pro_fuori.setText(entry.goalProFuori);
                } else {
                    goal_pro_fuori.setText(R.string.dash);
                }

                if (entry.goalSubCasa != null && !entry.goalSubCasa.isEmpty()) {
                    goal_sub_casa.setText(entry.goalSubCasa);
                } else {
                    goal_sub_casa.setText(R.string.dash);
                }

                if (entry.goalSubFuori != null && !entry.goalSubFuori.isEmpty()) {
                    goal_sub_fuori.setText(entry.goalSubFuori);
                } else {
                    goal_sub_fuori.setText(R.string.dash);
                }

                // Added only after every view is filled, so each entry in the list contributes one
                // complete row, stacked in list order.
                container.addView(convertView);
            }
            // Returning here keeps the empty-state view hidden whenever at least one entry was
            // given.
            return;
        }
        // Only a null or empty list reaches this line.
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout supplies its own container and empty-view ids, containerSquadra and
        // emptyListViewStats, which the lookups below depend on.
        View rootView = inflater.inflate(R.layout.item_container_squadra, container, false);
        // Set by newInstance; a fragment created without arguments gets null from getArguments()
        // and throws here.
        squadId = getArguments().getString("dati_idsquadra");
        progressBar = rootView.findViewById(R.id.progressBar);
        this.container = rootView.findViewById(R.id.containerSquadra);
        emptyView = rootView.findViewById(R.id.emptyListViewStats);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Started here because loadStats touches progressBar and squadId, which are only set once
        // onCreateView has returned.
        loadStats();
    }
}
