/*
 * Shows a match summary as one scrolling list of rows: timeline events with period separators,
 * then a weather row and a block of names. loadData starts a MatchDetailTask handed this fragment,
 * adding the TV stations URL only for active matches. showDetails takes the result, clears
 * eventsContainer, passes the detail to the host ActivityDettaglio through bindMatch and
 * showMinute, and appends rows, mostly through addEventRow. showDetails uses refreshLayout and
 * eventsContainer without checks, so it depends on onCreateView having run first.
 */
package ad.fetch;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvito.R;
import com.belvito.dettaglio.ActivityDettaglio;
import com.belvito.giocatore.ActivityGiocatore;

import app.league.DetailedMatch;
import app.league.Match;
import app.league.MatchEvent;
import app.util.ImageLoadTask;
import api.AppConfig;

/**
 * Fragment listing a match's timeline events, plus weather and a names block, for the Match given
 * to newInstance. It expects to sit in an ActivityDettaglio and reloads on swipe.
 */
public class MatchSummaryFragment extends Fragment {

    /**
     * Its spinner is turned on by loadData and off by showDetails, including when the result is
     * null.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * The single list every row is appended to: events, separators, the empty-timeline message,
     * weather and names. It is emptied at the start of each non-null showDetails.
     */
    private LinearLayout eventsContainer;
    /**
     * Only round and progress are read here, to build the request URLs and to decide whether the
     * TV stations URL is sent.
     */
    private Match match;
    /**
     * Host cast in onCreateView; showDetails calls its bindMatch and showMinute with every
     * non-null result.
     */
    private ActivityDettaglio activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_riepilogo, container, false);

        activity 		= (ActivityDettaglio)getActivity();
        // The key must match the one newInstance writes. The host must be an ActivityDettaglio, or
        // the cast above fails.
        match  			= (Match)getArguments().getSerializable("dati_dettaglio");
        refreshLayout   = view.findViewById(R.id.riepilogo_swipe);
        eventsContainer = view.findViewById(R.id.riepilogo_lista);

        // Pull-to-refresh reruns the same load as the first display.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load runs once the view exists, so refreshLayout and eventsContainer are
        // already set.
        loadData();
    }

    /**
     * Factory that stores the match under "dati_dettaglio", the key onCreateView reads back.
     */
    public static MatchSummaryFragment newInstance(Match dettaglio) {
        MatchSummaryFragment fragment = new MatchSummaryFragment();
        Bundle args = new Bundle();
        args.putSerializable("dati_dettaglio",dettaglio);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turns the spinner on, then either starts a new MatchDetailTask or ends at once through
     * showDetails(null). Each call creates a fresh task and nothing here cancels one already
     * running; because showDetails is synchronized, two results are never applied at the same
     * time.
     */
    private void loadData() {

        // refreshLayout is null until onCreateView has run.
        if (refreshLayout!=null) {
            refreshLayout.setRefreshing(true);
        }

        // Without an id, no request is started, and the spinner is stopped.
        if (match.round!=null) {
            if (Match.isActiveStatus(match.progress)) {
                // The TV stations URL is passed as the second argument only while
                // Match.isActiveStatus holds for the progress; otherwise that argument is null.
                // Both URLs get the id in place of "[ID_PARTITA]".
                new MatchDetailTask(this,true, "xxx").execute(AppConfig.matchUrl.replace("[ID_PARTITA]",match.round) , AppConfig.tvStationsUrl.replace("[ID_PARTITA]",match.round));
            }
            else {
                // Otherwise only the match URL is sent, with null in the second slot.
                new MatchDetailTask(this,true, "xxx").execute(AppConfig.matchUrl.replace("[ID_PARTITA]",match.round) , null);
            }
        }
        else {
            // With a null detail, showDetails only stops the spinner, so the list keeps the rows
            // of the previous load.
            showDetails(null);
        }


    }

    /**
     * Inflates one row for the event, fills it according to event.type and appends it to
     * eventsContainer.
     */
    private void addEventRow(MatchEvent event) {
        // Every switch below has a default, so singleRow is always set before it is used.
        View singleRow = null;

        // The layout depends on event.side. Values 1 and 2 each have their own set, where types
        // 10, 11, 12, 16, 19 and 20 share one layout and 15 has its own. Any other number uses a
        // third set, where only types 99 and 18 differ.
        if (event.side == 1) {
            switch (event.type) {
                case 10:
                case 11:
                case 12:
                case 16:
                case 19:
                case 20:
                    singleRow = getActivity().getLayoutInflater().inflate(R.layout.riepilogo_casa_gol, eventsContainer, false);
                    break;
                case 15:
                    singleRow = getActivity().getLayoutInflater().inflate(R.layout.riepilogo_casa_cambio, eventsContainer, false);
                    break;
                default:
                    singleRow = getActivity().getLayoutInflater().inflate(R.layout.riepilogo_casa_evento, eventsContainer, false);
            }
        }
        else if (event.side == 2) {
            switch (event.type) {
                case 10:
                case 11:
                case 12:
                case 16:
                case 19:
                case 20:
                    singleRow = getActivity().getLayoutInflater().inflate(R.layout.riepilogo_ospiti_gol, eventsContainer, false);
                    break;
                case 15:
                    singleRow = getActivity().getLayoutInflater().inflate(R.layout.riepilogo_ospiti_cambio, eventsContainer, false);
                    break;
                default:
                    singleRow = getActivity().getLayoutInflater().inflate(R.layout.riepilogo_ospiti_evento, eventsContainer, false);
            }

        }
        else {
            switch (event.type) {
                case 99:
                    singleRow = getActivity().getLayoutInflater().inflate(R.layout.riepilogo_separatore, eventsContainer, false);
                    break;
                case 18:
                    singleRow = getActivity().getLayoutInflater().inflate(R.layout.riepilogo_link, eventsContainer, false);
                    break;
                default:
                    singleRow = getActivity().getLayoutInflater().inflate(R.layout.riepilogo_evento, eventsContainer, false);
            }

        }

        // Not every layout holds every view, so any of these can be null; the null checks below
        // rely on that.
        ImageView icon  		= singleRow.findViewById(R.id.evento_icona);
        TextView time  			= singleRow.findViewById(R.id.evento_minuto);
        TextView player  		= singleRow.findViewById(R.id.evento_giocatore);
        TextView assist  		= singleRow.findViewById(R.id.evento_dettaglio);
        TextView scoreText  		= singleRow.findViewById(R.id.evento_punteggio);

        // Content is chosen by type alone, whatever the side, so a given type fills the same view
        // ids whichever layout was inflated; the layout then decides which of those views exist.
        switch (event.type) {
            case 99:
                // Type 99, which the synthetic separators use, fills only the name and detail
                // views and sets no icon or time.
                if (player!=null) {
                    player.setText(event.player);
                }
                if (assist!=null) {
                    assist.setText(event.detail);
                }
                break;
            case 10:
                if (icon!=null) {
                    icon.setImageResource(R.drawable.ic_evento_gol);
                }
                if (time!=null) {
                    time.setText(event.time);
                }
                if (player!=null) {
                    player.setText(event.player);
                }
                // The "ass: " prefix and the visibility change happen only for a non-empty detail;
                // otherwise the assist view keeps its inflated state.
                if (assist!=null && event.detail!=null && !event.detail.isEmpty()) {
                    assist.setText("ass: "+event.detail);
                    assist.setVisibility(View.VISIBLE);
                }
                // The score is written only when non-empty; otherwise the layout's own text stays.
                if (scoreText!=null && event.score!=null && !event.score.isEmpty()) {
                    scoreText.setText(event.score);
                }
                break;
            case 11:
                if (icon!=null) {
                    icon.setImageResource(R.drawable.ic_evento_gol);
                }
                if (time!=null) {
                    // A non-empty ordinal replaces the time and gets a degree sign, so ordinal "2"
                    // shows as "2°".
                    if (event.ordinal!=null && !event.ordinal.isEmpty()) {
                        time.setText(event.ordinal+"°");
                    }
                    else {
                        time.setText(event.time);
                    }
                }
                if (player!=null) {
                    // Types 11 and 16 append this same string resource to the name; type 12
                    // appends another.
                    player.setText(event.player+getString(R.string.riepilogo_suffisso_rigore));
                }
                if (scoreText!=null && event.score!=null && !event.score.isEmpty()) {
                    scoreText.setText(event.score);
                }
                break;
            case 12:
                if (icon!=null) {
                    icon.setImageResource(R.drawable.ic_evento_autogol);
                }
                if (time!=null) {
                    time.setText(event.time);
                }
                if (player!=null) {
                    player.setText(event.player+getString(R.string.riepilogo_suffisso_autogol));
                }
                if (scoreText!=null && event.score!=null && !event.score.isEmpty()) {
                    scoreText.setText(event.score);
                }
                break;
            case 13:
                if (icon!=null) {
                    icon.setImageResource(R.drawable.ic_evento_giallo);
                }
                if (time!=null) {
                    time.setText(event.time);
                }
                if (player!=null) {
                    player.setText(event.player);
                    // Types 13 and 17 use the same color and size resources for the name.
                    player.setTextColor(ContextCompat.getColor(getActivity(), R.color.evento_ammonizione));
                    player.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.evento_ammonizione_testo));
                }
                break;
            case 14:
                if (icon!=null) {
                    icon.setImageResource(R.drawable.ic_evento_rosso);
                }
                if (time!=null) {
                    time.setText(event.time);
                }
                if (player!=null) {
                    player.setText(event.player);
                    player.setTextColor(ContextCompat.getColor(getActivity(), R.color.evento_espulsione));
                    player.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.evento_espulsione_testo));
                }
                break;
            case 15:
                if (icon!=null) {
                    icon.setImageResource(R.drawable.ic_evento_cambio);
                }
                if (time!=null) {
                    time.setText(event.time);
                }
                if (player!=null) {
                    player.setText(event.player);
                    // Type 15 styles its two names apart: the player view gets the evento_entrato
                    // color and size, and the detail view gets evento_uscito.
                    player.setTextColor(ContextCompat.getColor(getActivity(), R.color.evento_entrato));
                    player.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.evento_entrato_testo));
                }
                if (assist!=null) {
                    assist.setText(event.detail);
                    assist.setTextColor(ContextCompat.getColor(getActivity(), R.color.evento_uscito));
                    assist.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.evento_uscito_testo));
                }
                break;
            case 16:
                if (icon!=null) {
                    icon.setImageResource(R.drawable.ic_evento_rigore_sbagliato);
                }
                if (time!=null) {
                    if (event.ordinal!=null && !event.ordinal.isEmpty()) {
                        time.setText(event.ordinal+"°");
                    }
                    else {
                        time.setText(event.time);
                    }
                }
                if (player!=null) {
                    player.setText(event.player+getString(R.string.riepilogo_suffisso_rigore));
                }
                // Unlike type 11, the score is set here only when an ordinal is present
                // as well.
                if (event.ordinal!=null && !event.ordinal.isEmpty() && scoreText!=null && event.score!=null && !event.score.isEmpty()) {
                    scoreText.setText(event.score);
                }
                break;
            case 17:
                if (icon!=null) {
                    icon.setImageResource(R.drawable.ic_evento_doppio_giallo);
                }
                if (time!=null) {
                    time.setText(event.time);
                }
                if (player!=null) {
                    player.setText(event.player);
                    player.setTextColor(ContextCompat.getColor(getActivity(), R.color.evento_ammonizione));
                    player.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.evento_ammonizione_testo));
                }
                break;
            case 18:
                if (event.url!=null && !event.url.isEmpty()) {
                    final Uri uri = Uri.parse(event.url);
                    // A link without a host, or a layout without the player view, hides the row.
                    if (uri.getHost()!=null && player!=null) {
                        player.setText(uri.getHost().replace("www.",""));
                        // Chiede conferma prima di aprire il sito nel browser
                        singleRow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is built anew on each click, so the row can be opened
                                // any number of times.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle(getString(R.string.riepilogo_link_titolo));
                                builder.setMessage(getString(R.string.riepilogo_link_messaggio));
                                builder.setPositiveButton(getString(R.string.riepilogo_link_apri), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // ACTION_VIEW with the parsed uri leaves the choice of app
                                        // to the system.
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(browserIntent);
                                    }
                                });
                                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // No action
                                    }
                                });
                                builder.show();
                            }
                        });
                    }
                    else {
                        singleRow.setVisibility(View.GONE);
                    }
                }
                // A null or empty url leaves the row visible with its inflated content and no
                // click listener.
                break;
            case 19:
                if (icon!=null) {
                    icon.setImageResource(R.drawable.ic_evento_var);
                }
                if (time!=null) {
                    time.setText(event.time);
                }
                if (player!=null) {
                    player.setText(event.player);
                }
                // Types 19 and 20 share an icon and differ only in this fixed assist text.
                if (assist!=null) {
                    assist.setText(R.string.riepilogo_var_gol);
                    assist.setVisibility(View.VISIBLE);
                }
                break;
            case 20:
                if (icon!=null) {
                    icon.setImageResource(R.drawable.ic_evento_var);
                }
                if (time!=null) {
                    time.setText(event.time);
                }
                if (player!=null) {
                    player.setText(event.player);
                }
                if (assist!=null) {
                    assist.setText(R.string.riepilogo_var_rigore);
                    assist.setVisibility(View.VISIBLE);
                }
                break;
            default:
                    // Unknown types are logged, and the row is still added with the layout as
                    // inflated.
                    Log.e("TEST","tipo: "+event.type+" - testo: "+event.player);
        }

        // Apre la scheda del giocatore quando l'evento ne riporta l'id
        if (event.type!=18 && event.type!=99 && event.type!=100) {
            // This listener is set after the switch, so it would replace the confirmation listener
            // of a type 18 row. Types 18, 99 and 100 never get it, and rows with a null or empty
            // playerId stay without it.
            if (event.playerId!=null && event.playerId.length()>0) {
                // Copied into finals so the listener keeps this event's values.
                final String playerId = event.playerId;
                final String playerName = event.player;
                singleRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ActivityGiocatore.class);
                        // ActivityGiocatore must read these same two extra keys.
                        intent.putExtra("dati_idgiocatore", playerId);
                        intent.putExtra("dati_nomegiocatore", playerName);
                        startActivity(intent);
                    }
                });
            }
        }

        // Rows are appended, so the list keeps the order in which addEventRow is called.
        eventsContainer.addView(singleRow);

    }

    /**
     * Rebuilds the whole list from dettaglio. It adds the timeline with its separator rows, or a
     * placeholder when the timeline is empty, then the weather row and the names block. Being
     * synchronized, overlapping calls on this fragment run one after another. Any exception stops
     * the rebuild and is dropped, leaving the rows added so far.
     */
    public synchronized void showDetails(DetailedMatch dettaglio) {
        // Refreshing stops before the null check, so a null result still ends the spinner.
        refreshLayout.setRefreshing(false);
        if (dettaglio==null) return ;

        // Each flag lets its separator be inserted at most once per rebuild, either before a
        // matching event or at the end.
        boolean halfTimeAdded = false;
        boolean fullTimeAdded = false;
        boolean penaltiesAdded = false;


        try {
            // Clearing first keeps a refresh from stacking a second copy of every row.
            if (eventsContainer!=null && eventsContainer.getChildCount()>0) {
                eventsContainer.removeAllViews();
            }
            // bindMatch runs after the list is cleared but before any row is built; if it throws,
            // the catch at the end leaves the list empty.
            activity.bindMatch(dettaglio);

            if (dettaglio.timeline!=null && dettaglio.timeline.size()!=0) {
                // The minute tests assume a timeline ordered from latest to earliest. With events
                // at 118, 80 and 30, the penalties separator lands before 118, the next before 80
                // and the first-half one before 30. Each separator also needs its flag in
                // dettaglio and a non-empty string field, which is passed into the separator row.
                for (MatchEvent event : dettaglio.timeline) {

                    // Inserita prima del primo evento compreso tra il 91' e il 120'
                    if (!penaltiesAdded && dettaglio.penalties && event.minute<=120 && event.minute>90 && dettaglio.homeId!=null && !dettaglio.homeId.isEmpty()) {
                        // Separators go through addEventRow as type 99 events, so they get only
                        // name and detail text and, being type 99, never a player click listener.
                        addEventRow(new MatchEvent(99,"",getString(R.string.riepilogo_sep_rigori),"",dettaglio.homeId,-1,"",null));
                        penaltiesAdded = true;
                    }

                    // Questa viene mostrata prima che venga gestito un evento riferentesi al tempo successivo
                    if (!fullTimeAdded && dettaglio.inPlay && event.minute<=90 && dettaglio.awayColor!=null && !dettaglio.awayColor.isEmpty()) {
                        addEventRow(new MatchEvent(99,"",getString(R.string.riepilogo_sep_supplementari),"",dettaglio.awayColor,-1,"",null));
                        fullTimeAdded = true;
                    }

                    // Questa viene mostrata prima che venga gestito un evento riferentesi a un tempo successivo
                    if (!halfTimeAdded && dettaglio.finished && event.minute<=45 && dettaglio.awayLogo!=null && !dettaglio.awayLogo.isEmpty()) {
                        addEventRow(new MatchEvent(99,"",getString(R.string.riepilogo_sep_primo_tempo),"",dettaglio.awayLogo,-1,"",null));
                        halfTimeAdded = true;
                    }

                    // The real event is added after any separator chosen for it.
                    addEventRow(event);
                }

                // Nel caso non si siano mai verificate le condizioni per inserire i suddetti eventi
                if (!penaltiesAdded && dettaglio.penalties && dettaglio.homeId!=null && !dettaglio.homeId.isEmpty()) {
                    // Reaching here puts the separator at the bottom, after every event.
                    addEventRow(new MatchEvent(99,"",getString(R.string.riepilogo_sep_rigori),"",dettaglio.homeId,-1,"",null));
                }
                if (!fullTimeAdded && dettaglio.inPlay && dettaglio.awayColor!=null && !dettaglio.awayColor.isEmpty()) {
                    addEventRow(new MatchEvent(99,"",getString(R.string.riepilogo_sep_supplementari),"",dettaglio.awayColor,-1,"",null));
                }
                if (!halfTimeAdded && dettaglio.finished && dettaglio.awayLogo!=null && !dettaglio.awayLogo.isEmpty()) {
                    addEventRow(new MatchEvent(99,"",getString(R.string.riepilogo_sep_primo_tempo),"",dettaglio.awayLogo,-1,"",null));
                }
            }
            else {
                // With no timeline, a single row shows a message picked from dettaglio.progress;
                // any code not listed falls to the last message.
                View singleRow = getActivity().getLayoutInflater().inflate(R.layout.riepilogo_messaggio, eventsContainer, false);
                TextView text = singleRow.findViewById(R.id.riepilogo_messaggio_testo);
                if (dettaglio.progress==0) {
                    text.setText(getString(R.string.riepilogo_vuoto_da_giocare));
                }
                else if (dettaglio.progress==3) {
                    text.setText(getString(R.string.riepilogo_vuoto_finita));
                }
                else if (dettaglio.progress==5) {
                    text.setText(getString(R.string.riepilogo_vuoto_rinviata));
                }
                else if (dettaglio.progress==4) {
                    text.setText(getString(R.string.riepilogo_vuoto_sospesa));
                }
                else if (dettaglio.progress==10) {
                    text.setText(getString(R.string.riepilogo_vuoto_annullata));
                }
                else if (dettaglio.progress==9) {
                    text.setText(getString(R.string.riepilogo_vuoto_da_definire));
                }
                else {
                    text.setText(getString(R.string.riepilogo_vuoto_in_corso));
                }
                eventsContainer.addView(singleRow);
            }

            // The minute is passed on whether or not there is a timeline.
            activity.showMinute(dettaglio);

            if (dettaglio.stats!=null) {
                // The row is inflated whenever stats is non-null, but it is added to the list only
                // when at least one field turns out to be present.
                View singleRow = getActivity().getLayoutInflater().inflate(R.layout.riepilogo_meteo, eventsContainer, false);

                // trovato records whether any weather field was present, which decides whether the
                // row is added at all.
                boolean trovato = false;

                // Descrizione meteo e icona
                if (dettaglio.stats.description!=null && !dettaglio.stats.description.equals("")) {
                    // Only the nine listed descriptions are translated. Any other description
                    // leaves the text view as inflated but still counts as found, and the icon
                    // loads anyway.
                    trovato = true;
                    String description = null;
                    if (dettaglio.stats.description.equals("clear sky")) description = getString(R.string.meteo_sereno);
                    if (dettaglio.stats.description.equals("few clouds")) description = getString(R.string.meteo_poco_nuvoloso);
                    if (dettaglio.stats.description.equals("scattered clouds")) description = getString(R.string.meteo_nubi_sparse);
                    if (dettaglio.stats.description.equals("broken clouds")) description = getString(R.string.meteo_nuvoloso);
                    if (dettaglio.stats.description.equals("shower rain")) description = getString(R.string.meteo_rovesci);
                    if (dettaglio.stats.description.equals("rain")) description = getString(R.string.meteo_pioggia);
                    if (dettaglio.stats.description.equals("thunderstorm")) description = getString(R.string.meteo_temporale);
                    if (dettaglio.stats.description.equals("snow")) description = getString(R.string.meteo_neve);
                    if (dettaglio.stats.description.equals("mist")) description = getString(R.string.meteo_nebbia);
                    // A description outside the translated set keeps the layout text, yet its
                    // description block stays visible.
                    if (description!=null) {
                        TextView view = singleRow.findViewById(R.id.meteo_descrizione);
                        view.setText(description);
                    }
                    // The icon is loaded only inside the description branch, so an icon without a
                    // description is never shown.
                    if (dettaglio.stats.icon!=null && !dettaglio.stats.icon.equals("")) {

                        ImageView view = singleRow.findViewById(R.id.meteo_icona);
                        ImageLoadTask imageLoadTask = new ImageLoadTask(view, 0);
                        imageLoadTask.execute(dettaglio.stats.icon);
                        // The icon URL is kept as the view's tag.
                        view.setTag(dettaglio.stats.icon);

                    }
                }
                else {
                    // Each missing field hides its own sub-view, so the row shows only the values
                    // that are present.
                    View sub = singleRow.findViewById(R.id.meteo_blocco_descrizione);
                    sub.setVisibility(View.GONE);
                }

                // Temperatura e unità di misura
                if (dettaglio.stats.temperature!=null && !dettaglio.stats.temperature.equals("")) {
                    trovato = true;
                    String temperature = dettaglio.stats.temperature;
                    // A unit of "celsius" in any case gives " °C", any other non-empty unit gives
                    // " °F", and no unit gives no suffix. For example, "21" with "Celsius" shows
                    // as "21 °C".
                    if (dettaglio.stats.unit!=null && !dettaglio.stats.unit.equals("")) {
                        if (dettaglio.stats.unit.toUpperCase().equals("CELSIUS")) temperature+=" °C";
                        else temperature+=" °F";
                    }
                    TextView view = singleRow.findViewById(R.id.meteo_temperatura_valore);
                    view.setText(temperature);
                }
                else {
                    View sub = singleRow.findViewById(R.id.meteo_blocco_temperatura);
                    sub.setVisibility(View.GONE);
                }

                // Umidità
                if (dettaglio.stats.humidity!=null && !dettaglio.stats.humidity.equals("")) {
                    trovato = true;
                    TextView view = singleRow.findViewById(R.id.meteo_umidita_valore);
                    // Humidity, pressure and wind values are shown as received, with no unit
                    // added.
                    view.setText(dettaglio.stats.humidity);
                }
                else {
                    View sub = singleRow.findViewById(R.id.meteo_blocco_umidita);
                    sub.setVisibility(View.GONE);
                }

                // Pressione
                if (dettaglio.stats.pressure!=null && !dettaglio.stats.pressure.equals("")) {
                    trovato = true;
                    TextView view = singleRow.findViewById(R.id.meteo_pressione_valore);
                    view.setText(dettaglio.stats.pressure);
                }
                else {
                    View sub = singleRow.findViewById(R.id.meteo_blocco_pressione);
                    sub.setVisibility(View.GONE);
                }

                // Velocità vento
                if (dettaglio.stats.windSpeed!=null && !dettaglio.stats.windSpeed.equals("")) {
                    trovato = true;
                    TextView view = singleRow.findViewById(R.id.meteo_vento_valore);
                    view.setText(dettaglio.stats.windSpeed);
                }
                else {
                    View sub = singleRow.findViewById(R.id.meteo_blocco_vento);
                    sub.setVisibility(View.GONE);
                }

                // Direzione vento
                if (dettaglio.stats.windDirection!=null && !dettaglio.stats.windDirection.equals("")) {
                    trovato = true;
                    TextView view = singleRow.findViewById(R.id.meteo_direzione_valore);
                    view.setText(dettaglio.stats.windDirection);
                    // Reaching here means trovato is true, so the row is added directly. In the
                    // else branch it is added only if an earlier field was present.
                    eventsContainer.addView(singleRow);
                }
                else {
                    View sub = singleRow.findViewById(R.id.meteo_blocco_direzione);
                    sub.setVisibility(View.GONE);
                    if (trovato) eventsContainer.addView(singleRow);
                }
            }

            if (dettaglio.events!=null) {
                // Built as a parent view that holds one child row per string in
                // dettaglio.events.items.
                View parent = getActivity().getLayoutInflater().inflate(R.layout.riepilogo_tv, eventsContainer, false);
                LinearLayout container = parent.findViewById(R.id.riepilogo_tv_lista);

                // Separate from the weather flag; it turns true with the first item.
                boolean trovato = false;
                if (dettaglio.events.items!=null) {
                    int sequenza = 0;
                    for (String stripe : dettaglio.events.items) {
                        trovato = true;
                        // Child rows are inflated against the inner container, so they take its
                        // layout parameters without being attached yet.
                        View singleChildRow = getActivity().getLayoutInflater().inflate(R.layout.riepilogo_tv_riga, container, false);
                        TextView stripeView = singleChildRow.findViewById(R.id.riepilogo_tv_nome);
                        stripeView.setText(stripe);
                        // Rows at even positions (0, 2, 4…) get the alternate background, giving
                        // stripes.
                        if ((sequenza++%2)==0) {
                            singleChildRow.setBackgroundColor(ContextCompat.getColor(singleChildRow.getContext(), R.color.riepilogo_tv_alterna));
                        }
                        container.addView(singleChildRow);
                    }
                }
                // The block is added only when there is at least one name; null or empty names add
                // nothing.
                if (trovato) {
                    eventsContainer.addView(parent);
                }
            }
        }
        catch (Exception e) {}
    }

}
