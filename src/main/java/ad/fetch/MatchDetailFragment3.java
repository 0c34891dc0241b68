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
public class MatchDetailFragment3 extends Fragment {

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout eventsContainer;
    private Match match;
    private ActivityDettaglio activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131492913, container, false);

        activity 		= (ActivityDettaglio)getActivity();
        // The key must match the one newInstance writes. The host must be an ActivityDettaglio, or
        // the cast above fails.
        match  			= (Match)getArguments().getSerializable("dati_dettaglio");
        refreshLayout   = view.findViewById(2131296987);
        eventsContainer = view.findViewById(2131296806);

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
    public static MatchDetailFragment3 newInstance(Match dettaglio) {
        MatchDetailFragment3 fragment = new MatchDetailFragment3();
        Bundle args = new Bundle();
        args.putSerializable("dati_dettaglio",dettaglio);
        fragment.setArguments(args);
        return fragment;
    }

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
                new MatchDetailTask(this,true, "xxx").execute(AppConfig.matchUrl.replace("[ID_PARTITA]",match.round) , null);
            }
        }
        else {
            showDetails(null);
        }


    }

    /**
     * Inflates one row for the event, fills it according to event.type and appends it to
     * eventsContainer.
     */
    private void addEventRow(MatchEvent event) {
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
                    singleRow = getActivity().getLayoutInflater().inflate(2131492980, eventsContainer, false);
                    break;
                case 15:
                    singleRow = getActivity().getLayoutInflater().inflate(2131492986, eventsContainer, false);
                    break;
                default:
                    singleRow = getActivity().getLayoutInflater().inflate(2131492977, eventsContainer, false);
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
                    singleRow = getActivity().getLayoutInflater().inflate(2131492981, eventsContainer, false);
                    break;
                case 15:
                    singleRow = getActivity().getLayoutInflater().inflate(2131492987, eventsContainer, false);
                    break;
                default:
                    singleRow = getActivity().getLayoutInflater().inflate(2131492978, eventsContainer, false);
            }

        }
        else {
            switch (event.type) {
                case 99:
                    singleRow = getActivity().getLayoutInflater().inflate(2131492988, eventsContainer, false);
                    break;
                case 18:
                    singleRow = getActivity().getLayoutInflater().inflate(2131492991, eventsContainer, false);
                    break;
                default:
                    singleRow = getActivity().getLayoutInflater().inflate(2131492979, eventsContainer, false);
            }

        }

        // Not every layout holds every view, so any of these can be null; the null checks below
        // rely on that.
        ImageView icon  		= singleRow.findViewById(2131296643);
        TextView time  			= singleRow.findViewById(2131296636);
        TextView player  		= singleRow.findViewById(2131296641);
        TextView assist  		= singleRow.findViewById(2131296642);
        TextView icondesc  		= singleRow.findViewById(2131296637);

        switch (event.type) {
            case 99:
                if (player!=null) {
                    player.setText(event.player);
                }
                if (assist!=null) {
                    assist.setText(event.detail);
                }
                break;
            case 10:
                if (icon!=null) {
                    icon.setImageResource(2131231066);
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
                if (icondesc!=null && event.score!=null && !event.score.isEmpty()) {
                    icondesc.setText(event.score);
                }
                break;
            case 11:
                if (icon!=null) {
                    icon.setImageResource(2131231066);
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
                    player.setText(event.player+getString(2131886436));
                }
                if (icondesc!=null && event.score!=null && !event.score.isEmpty()) {
                    icondesc.setText(event.score);
                }
                break;
            case 12:
                if (icon!=null) {
                    icon.setImageResource(2131231063);
                }
                if (time!=null) {
                    time.setText(event.time);
                }
                if (player!=null) {
                    player.setText(event.player+getString(2131886433));
                }
                if (icondesc!=null && event.score!=null && !event.score.isEmpty()) {
                    icondesc.setText(event.score);
                }
                break;
            case 13:
                if (icon!=null) {
                    icon.setImageResource(2131231062);
                }
                if (time!=null) {
                    time.setText(event.time);
                }
                if (player!=null) {
                    player.setText(event.player);
                    // Types 13 and 17 use the same color and size resources for the name.
                    player.setTextColor(ContextCompat.getColor(getActivity(), 2131099707));
                    player.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(2131165335));
                }
                break;
            case 14:
                if (icon!=null) {
                    icon.setImageResource(2131231065);
                }
                if (time!=null) {
                    time.setText(event.time);
                }
                if (player!=null) {
                    player.setText(event.player);
                    player.setTextColor(ContextCompat.getColor(getActivity(), 2131099709));
                    player.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(2131165337));
                }
                break;
            case 15:
                if (icon!=null) {
                    icon.setImageResource(2131231070);
                }
                if (time!=null) {
                    time.setText(event.time);
                }
                if (player!=null) {
                    player.setText(event.player);
                    player.setTextColor(ContextCompat.getColor(getActivity(), 2131099712));
                    player.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(2131165340));
                }
                if (assist!=null) {
                    assist.setText(event.detail);
                    assist.setTextColor(ContextCompat.getColor(getActivity(), 2131099713));
                    assist.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(2131165341));
                }
                break;
            case 16:
                if (icon!=null) {
                    icon.setImageResource(2131231068);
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
                    player.setText(event.player+getString(2131886436));
                }
                // Unlike type 11, the icon description is set here only when an ordinal is present
                // as well.
                if (event.ordinal!=null && !event.ordinal.isEmpty() && icondesc!=null && event.score!=null && !event.score.isEmpty()) {
                    icondesc.setText(event.score);
                }
                break;
            case 17:
                if (icon!=null) {
                    icon.setImageResource(2131231069);
                }
                if (time!=null) {
                    time.setText(event.time);
                }
                if (player!=null) {
                    player.setText(event.player);
                    player.setTextColor(ContextCompat.getColor(getActivity(), 2131099707));
                    player.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(2131165335));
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
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle(getString(2131886268));
                                builder.setMessage(getString(2131886267));
                                builder.setPositiveButton(getString(2131886266), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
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
                break;
            case 19:
                if (icon!=null) {
                    icon.setImageResource(2131231071);
                }
                if (time!=null) {
                    time.setText(event.time);
                }
                if (player!=null) {
                    player.setText(event.player);
                }
                // Types 19 and 20 share an icon and differ only in this fixed assist text.
                if (assist!=null) {
                    assist.setText(2131886715);
                    assist.setVisibility(View.VISIBLE);
                }
                break;
            case 20:
                if (icon!=null) {
                    icon.setImageResource(2131231071);
                }
                if (time!=null) {
                    time.setText(event.time);
                }
                if (player!=null) {
                    player.setText(event.player);
                }
                if (assist!=null) {
                    assist.setText(2131886714);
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
                final String o = event.playerId;
                final String o2 = event.player;
                singleRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ActivityGiocatore.class);
                        intent.putExtra("dati_idgiocatore", o);
                        intent.putExtra("dati_nomegiocatore", o2);
                        startActivity(intent);
                    }
                });
            }
        }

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

        boolean skip1 = false;
        boolean skip2 = false;
        boolean skip3 = false;


        try {
            // Clearing first keeps a refresh from stacking a second copy of every row.
            if (eventsContainer!=null && eventsContainer.getChildCount()>0) {
                eventsContainer.removeAllViews();
            }
            activity.bindMatch(dettaglio);

            if (dettaglio.timeline!=null && dettaglio.timeline.size()!=0) {
                for (MatchEvent event : dettaglio.timeline) {

                    // Inserita prima del primo evento compreso tra il 91' e il 120'
                    if (!skip3 && dettaglio.penalties && event.minute<=120 && event.minute>90 && dettaglio.homeId!=null && !dettaglio.homeId.isEmpty()) {
                        addEventRow(new MatchEvent(99,"",getString(2131886434),"",dettaglio.homeId,-1,"",null));
                        skip3 = true;
                    }

                    // Questa viene mostrata prima che venga gestito un evento riferentesi al tempo successivo
                    if (!skip2 && dettaglio.inPlay && event.minute<=90 && dettaglio.awayColor!=null && !dettaglio.awayColor.isEmpty()) {
                        addEventRow(new MatchEvent(99,"",getString(2131886437),"",dettaglio.awayColor,-1,"",null));
                        skip2 = true;
                    }

                    // Questa viene mostrata prima che venga gestito un evento riferentesi a un tempo successivo
                    if (!skip1 && dettaglio.finished && event.minute<=45 && dettaglio.awayLogo!=null && !dettaglio.awayLogo.isEmpty()) {
                        addEventRow(new MatchEvent(99,"",getString(2131886435),"",dettaglio.awayLogo,-1,"",null));
                        skip1 = true;
                    }

                    addEventRow(event);
                }

                // Nel caso non si siano mai verificate le condizioni per inserire i suddetti eventi
                if (!skip3 && dettaglio.penalties && dettaglio.homeId!=null && !dettaglio.homeId.isEmpty()) {
                    addEventRow(new MatchEvent(99,"",getString(2131886434),"",dettaglio.homeId,-1,"",null));
                }
                if (!skip2 && dettaglio.inPlay && dettaglio.awayColor!=null && !dettaglio.awayColor.isEmpty()) {
                    addEventRow(new MatchEvent(99,"",getString(2131886437),"",dettaglio.awayColor,-1,"",null));
                }
                if (!skip1 && dettaglio.finished && dettaglio.awayLogo!=null && !dettaglio.awayLogo.isEmpty()) {
                    addEventRow(new MatchEvent(99,"",getString(2131886435),"",dettaglio.awayLogo,-1,"",null));
                }
            }
            else {
                // With no timeline, a single row shows a message picked from dettaglio.progress;
                // any code not listed falls to the last message.
                View singleRow = getActivity().getLayoutInflater().inflate(2131493042, eventsContainer, false);
                TextView text = singleRow.findViewById(2131297029);
                if (dettaglio.progress==0) {
                    text.setText(getString(2131886261));
                }
                else if (dettaglio.progress==3) {
                    text.setText(getString(2131886260));
                }
                else if (dettaglio.progress==5) {
                    text.setText(getString(2131886263));
                }
                else if (dettaglio.progress==4) {
                    text.setText(getString(2131886264));
                }
                else if (dettaglio.progress==10) {
                    text.setText(getString(2131886258));
                }
                else if (dettaglio.progress==9) {
                    text.setText(getString(2131886262));
                }
                else {
                    text.setText(getString(2131886259));
                }
                eventsContainer.addView(singleRow);
            }

            // The minute is passed on whether or not there is a timeline.
            activity.showMinute(dettaglio);

            if (dettaglio.stats!=null) {
                View singleRow = getActivity().getLayoutInflater().inflate(2131492982, eventsContainer, false);

                boolean trovato = false;

                // Descrizione meteo e icona
                if (dettaglio.stats.description!=null && !dettaglio.stats.description.equals("")) {
                    // Only the nine listed descriptions are translated. Any other description
                    // leaves the text view as inflated but still counts as found, and the icon
                    // loads anyway.
                    trovato = true;
                    String description = null;
                    if (dettaglio.stats.description.equals("clear sky")) description = getString(2131886567);
                    if (dettaglio.stats.description.equals("few clouds")) description = getString(2131886568);
                    if (dettaglio.stats.description.equals("scattered clouds")) description = getString(2131886572);
                    if (dettaglio.stats.description.equals("broken clouds")) description = getString(2131886565);
                    if (dettaglio.stats.description.equals("shower rain")) description = getString(2131886573);
                    if (dettaglio.stats.description.equals("rain")) description = getString(2131886571);
                    if (dettaglio.stats.description.equals("thunderstorm")) description = getString(2131886576);
                    if (dettaglio.stats.description.equals("snow")) description = getString(2131886574);
                    if (dettaglio.stats.description.equals("mist")) description = getString(2131886569);
                    if (description!=null) {
                        TextView view = singleRow.findViewById(2131296459);
                        view.setText(description);
                    }
                    if (dettaglio.stats.icon!=null && !dettaglio.stats.icon.equals("")) {

                        ImageView view = (ImageView) singleRow.findViewById(2131296586);
                        ImageLoadTask imageLoadTask = new ImageLoadTask(view, 0);
                        imageLoadTask.execute(dettaglio.stats.icon);
                        // The icon URL is kept as the view's tag.
                        view.setTag(dettaglio.stats.icon);

                    }
                }
                else {
                    // Each missing field hides its own sub-view, so the row shows only the values
                    // that are present.
                    View sub = singleRow.findViewById(2131296647);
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
                    TextView view = singleRow.findViewById(2131296461);
                    view.setText(temperature);
                }
                else {
                    View sub = singleRow.findViewById(2131296649);
                    sub.setVisibility(View.GONE);
                }

                // Umidità
                if (dettaglio.stats.humidity!=null && !dettaglio.stats.humidity.equals("")) {
                    trovato = true;
                    TextView view = singleRow.findViewById(2131296460);
                    view.setText(dettaglio.stats.humidity);
                }
                else {
                    View sub = singleRow.findViewById(2131296648);
                    sub.setVisibility(View.GONE);
                }

                // Pressione
                if (dettaglio.stats.pressure!=null && !dettaglio.stats.pressure.equals("")) {
                    trovato = true;
                    TextView view = singleRow.findViewById(2131296462);
                    view.setText(dettaglio.stats.pressure);
                }
                else {
                    View sub = singleRow.findViewById(2131296650);
                    sub.setVisibility(View.GONE);
                }

                // Velocità vento
                if (dettaglio.stats.windSpeed!=null && !dettaglio.stats.windSpeed.equals("")) {
                    trovato = true;
                    TextView view = singleRow.findViewById(2131296464);
                    view.setText(dettaglio.stats.windSpeed);
                }
                else {
                    View sub = singleRow.findViewById(2131296652);
                    sub.setVisibility(View.GONE);
                }

                // Direzione vento
                if (dettaglio.stats.windDirection!=null && !dettaglio.stats.windDirection.equals("")) {
                    trovato = true;
                    TextView view = singleRow.findViewById(2131296463);
                    view.setText(dettaglio.stats.windDirection);
                    // Reaching here means trovato is true, so the row is added directly. In the
                    // else branch it is added only if an earlier field was present.
                    eventsContainer.addView(singleRow);
                }
                else {
                    View sub = singleRow.findViewById(2131296651);
                    sub.setVisibility(View.GONE);
                    if (trovato) eventsContainer.addView(singleRow);
                }
            }

            if (dettaglio.events!=null) {
                View parent = getActivity().getLayoutInflater().inflate(2131492989, eventsContainer, false);
                LinearLayout container = (LinearLayout) parent.findViewById(2131297120);

                boolean trovato = false;
                if (dettaglio.events.items!=null) {
                    int sequenza = 0;
                    for (String stripe : dettaglio.events.items) {
                        trovato = true;
                        View singleChildRow = getActivity().getLayoutInflater().inflate(2131492990, container, false);
                        TextView stripeView = (TextView) singleChildRow.findViewById(2131297121);
                        stripeView.setText(stripe);
                        // Rows at even positions (0, 2, 4…) get the alternate background, giving
                        // stripes.
                        if ((sequenza++%2)==0) {
                            singleChildRow.setBackgroundColor(ContextCompat.getColor(singleChildRow.getContext(), 2131099733));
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
