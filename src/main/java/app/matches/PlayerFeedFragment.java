package app.matches;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.AppConfig;

import app.league.DetailedMatch;
import app.league.Match;
import app.league.MatchEvent;

import app.util.DateFormats;

import com.belvito.R;

import java.util.List;

//mostra il feed di un giocatore
//l'id del giocatore viene letto dagli argomenti del fragment
public class PlayerFeedFragment extends Fragment {

    /**
     * When this is null, loadPage sends no request and shows the no data layout.
     */
    private String playerId;
    private LinearLayout container;
    private SwipeRefreshLayout refreshLayout;
    private ImageButton loadMoreButton;
    private ProgressBar loadingBar;
    /**
     * This is the zero-based page index that replaces [PAG] in the request URL.
     */
    private int page = 0;

    //per ogni evento della timeline della partita richiama addEvent,
    //che aggiunge la riga dell'evento al contenitore
    private void addTimeline(DetailedMatch match) {
        // Events are added in list order, directly after the match row that bindMatchRow has just
        // added.
        for (Object event : match.timeline) {
            addEvent((MatchEvent) event);
        }
    }

    //in base alla configurazione dell'oggetto dalla lista di timeline sceglie il layout con il quale inserire la riga di eventi del giocatore
    private void addEvent(MatchEvent event) {
        //carica l'interfaccia utente da inserire in base alla configurazione della riga di eventi
        View view;
        // event.side picks the side. 1 uses the main team layouts, 2 the away team layouts, and
        // any other value the neutral layouts.
        if (event.side == 1) {
            // Types 10, 11, 12 and 16 share the substitution layout, 15 the general one, and every
            // other type the bold one. The switch below must agree with this choice, because a
            // layout may not contain every id.
            if (event.type == 10 || event.type == 11 || event.type == 12 || event.type == 16) {
                view = getActivity().getLayoutInflater().inflate(R.layout.feed_match_mainteamevent_substitution, container, false);
            } else if (event.type == 15) {
                view = getActivity().getLayoutInflater().inflate(R.layout.feed_match_mainteamevent_general, container, false);
            } else {
                view = getActivity().getLayoutInflater().inflate(R.layout.feed_match_mainteamevent_bold, container, false);
            }
        } else if (event.side == 2) {
            if (event.type == 10 || event.type == 11 || event.type == 12 || event.type == 16) {
                view = getActivity().getLayoutInflater().inflate(R.layout.feed_match_awayteamevent_substitution, container, false);
            } else if (event.type == 15) {
                view = getActivity().getLayoutInflater().inflate(R.layout.feed_match_awayteamevent_general, container, false);
            } else {
                view = getActivity().getLayoutInflater().inflate(R.layout.feed_match_awayteamevent_bold, container, false);
            }
        } else {
            //eventi non legati a una delle due squadre
            if (event.type == 99) {
                view = getActivity().getLayoutInflater().inflate(R.layout.feed_match_event_accordion, container, false);
            } else if (event.type == 18) {
                //layout per le notizie con un link
                view = getActivity().getLayoutInflater().inflate(R.layout.feed_match_event_url, container, false);
            } else {
                view = getActivity().getLayoutInflater().inflate(R.layout.feed_match_event_bold, container, false);
            }
        }

        //controlla l'icona di indicazione dell'evento, nel caso lo trova compila l'icona associata alla notizia
        ImageView icon = view.findViewById(R.id.event_icon);

        //riceve i testi della riga
        TextView title = view.findViewById(R.id.event_title);
        // Any of these ids can be missing from the chosen layout, so findViewById may return null
        // here; the cases below check each view before using it.
        TextView team = view.findViewById(R.id.event_team);
        TextView note = view.findViewById(R.id.event_note);
        TextView minute = view.findViewById(R.id.event_minute);

        //in base al tipo di eventi compie una azione per ogni tipo
        switch (event.type) {

            //riga con i soli testi
            case 99:
                // This text-only row shows the detail in the minute view, not a time.
                if (team != null)
                    team.setText(event.player);
                if (minute != null)
                    minute.setText(event.detail);
                break;

            //testo secondario colorato e ingrandito
            case 13:
                if (icon != null)
                    icon.setImageResource(R.drawable.ic_clock_blue);
                if (title != null)
                    title.setText(event.time);
                if (team != null) {
                    team.setText(event.player);
                    team.setTextColor(ContextCompat.getColor(getActivity(), R.color.appColorPrimary));
                    team.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.matchFeed_team_bigger));
                }
                break;

            case 14:
                if (icon != null)
                    icon.setImageResource(R.drawable.ic_clock_red);
                if (title != null)
                    title.setText(event.time);
                if (team != null) {
                    team.setText(event.player);
                    team.setTextColor(ContextCompat.getColor(getActivity(), R.color.appColorRed));
                    team.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.matchFeed_team_bigger_2));
                }
                break;

            case 15:
                if (icon != null)
                    icon.setImageResource(R.drawable.ic_clock_really_red);
                if (title != null)
                    title.setText(event.time);
                if (team != null) {
                    team.setText(event.player);
                    team.setTextColor(ContextCompat.getColor(getActivity(), R.color.appColorAccessories));
                    team.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.matchFeed_team_bigger_3));
                }
                if (minute != null) {
                    minute.setText(event.detail);
                    minute.setTextColor(ContextCompat.getColor(getActivity(), R.color.appColorAccessoriesNC));
                    minute.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.matchFeed_team_bigger_4));
                }
                break;

            case 16:
                if (icon != null)
                    icon.setImageResource(R.drawable.ic_goal);
                if (title != null)
                    title.setText(event.time);
                if (team != null)
                    team.setText(event.player + getString(R.string.matchEvent_goaltype_og));
                break;

            case 17:
                if (icon != null)
                    icon.setImageResource(R.drawable.ic_clock_white);
                if (title != null)
                    title.setText(event.time);
                if (team != null) {
                    team.setText(event.player);
                    team.setTextColor(ContextCompat.getColor(getActivity(), R.color.appColorPrimary));
                    team.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.matchFeed_team_bigger));
                }
                break;

            case 10:
                if (icon != null)
                    icon.setImageResource(R.drawable.ic_sub);
                if (title != null)
                    title.setText(event.time);
                if (team != null)
                    team.setText(event.player);
                // The minute view is reused to show "ass: " followed by the detail, and it is made
                // visible only when the detail is not empty.
                if (minute != null && event.detail != null && !event.detail.isEmpty()) {
                    minute.setText("ass: " + event.detail);
                    minute.setVisibility(View.VISIBLE);
                }
                // The note shows the event score, and it is set only when that text is not
                // empty.
                if (note != null && event.score != null && !event.score.isEmpty()) {
                    note.setText(event.score);
                }
                break;

            case 11:
                if (icon != null)
                    icon.setImageResource(R.drawable.ic_sub);
                if (title != null)
                    title.setText(event.time);
                if (team != null)
                    team.setText(event.player + getString(R.string.matchEvent_goaltype_og));
                if (note != null && event.score != null && !event.score.isEmpty()) {
                    note.setText(event.score);
                }
                break;

            case 12:
                if (icon != null)
                    icon.setImageResource(R.drawable.ic_sub_red);
                if (title != null)
                    title.setText(event.time);
                if (team != null)
                    team.setText(event.player + getString(R.string.matchEvent_subtype_out));
                if (note != null && event.score != null && !event.score.isEmpty()) {
                    note.setText(event.score);
                }
                break;

            //mostra l'host del link e, dopo conferma, lo apre
            case 18:
                // With a null or empty description the row is still added, but it has no host text
                // and no click action. A link without a host, or a layout without the team view,
                // hides the row.
                if (event.url != null && !event.url.isEmpty()) {
                    final Uri uri = Uri.parse(event.url);
                    if (uri.getHost() != null && team != null) {
                        team.setText(uri.getHost().replace("www.", ""));
                        // The link opens only after the user confirms it in the dialog; cancel
                        // closes it without any action.
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setTitle(getString(R.string.main_adv_prompt_title));
                                builder.setMessage(getString(R.string.main_adv_prompt_text));
                                builder.setPositiveButton(getString(R.string.main_adv_prompt_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // ACTION_VIEW leaves it to the system to choose which app
                                        // handles the URI.
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                });
                                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // niente
                                    }
                                });
                                builder.show();
                            }
                        });
                    } else {
                        view.setVisibility(View.GONE);
                    }
                }
                break;

            default:
                // An unknown type is only logged; its row is still added with the layout chosen
                // above.
                Log.e("TEST", "tipo: " + event.type + " - testo: " + event.player);
                break;
        }

        if (event.type != 18 && event.type != 99 && event.type != 100 && event.playerId != null && event.playerId.length() > 0) {
        }

        //aggiungo la riga appena creata
        container.addView(view);
    }

    //riga di stato della partita, il testo dipende da minutePeriod
    private void bindStatusRow(View view, Match match) {
        TextView text = view.findViewById(R.id.match_statustext);
        // minutePeriod 1 shows the live minute, 2 the half time text, 4 the round name and 3 the
        // formatted match date. onPageLoaded calls this method only for these four values.
        if (match.minutePeriod == 1) {
            text.setText(match.liveMinute);
        } else if (match.minutePeriod == 2) {
            if (match.halfTime != null) {
                // A halfTime that is a plain number, such as "45" or "45.5", gets the first-half
                // label in front of it, so "45" becomes the label plus " 45". Any other text is
                // shown unchanged.
                if (match.halfTime.matches("\\d+(?:\\.\\d+)?")) {
                    text.setText(getString(R.string.dashboard_match_first) + " " + match.halfTime);
                } else {
                    text.setText(match.halfTime);
                }
            } else {
                text.setText("");
            }
        } else if (match.minutePeriod == 4) {
            if (match.roundName != null) {
                text.setText(match.roundName);
            } else {
                text.setText("");
            }
        } else if (match.minutePeriod == 3) {
            text.setText(DateFormats.formatDate(match.date));
        }

        // A status row is added on its own, with no timeline after it.
        container.addView(view);
    }

    //riga della partita con squadre e dati del risultato
    private void bindMatchRow(View view, final Match match) {

        //riferimenti agli elementi dell'interfaccia utente
        TextView homeName = view.findViewById(R.id.card_match_home_name);
        TextView awayName = view.findViewById(R.id.card_match_away_name);
        TextView shortScore = view.findViewById(R.id.card_match_short_score);
        TextView attendance = view.findViewById(R.id.card_attendance);
        TextView detailedScore = view.findViewById(R.id.card_match_detailed_score);

        //nasconde gli elementi non usati in questa riga
        view.findViewById(R.id.event_title).setVisibility(View.GONE);
        view.findViewById(R.id.card_match_long_score).setVisibility(View.GONE);

        //imposto le label con gli elementi ricevuti dall'oggetto del tipo match
        //se è null restituisco un elemento vuoto
        if (match.homeTeam != null) {
            homeName.setText(match.homeTeam.name);
        } else {
            homeName.setText("");
        }
        if (match.awayTeam != null) {
            awayName.setText(match.awayTeam.name);
        } else {
            awayName.setText("");
        }
        shortScore.setText(match.awayCode);
        attendance.setText(match.homeLogo);
        // A non-empty homeColor is shown in parentheses, so "X" becomes "(X)"; an empty one hides
        // the view.
        if (!match.homeColor.equals("")) {
            detailedScore.setText("(" + match.homeColor + ")");
            detailedScore.setVisibility(View.VISIBLE);
        } else {
            detailedScore.setVisibility(View.GONE);
        }

        //al click sulla riga richiama onMatchClick
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMatchClick(match);
            }
        });

        //aggiunge la riga al contenitore
        container.addView(view);
    }

    //click su una partita: nessuna azione
    private void onMatchClick(Match match) {
    }

    //crea il fragment passando l'id del giocatore negli argomenti
    public static PlayerFeedFragment newInstance(String playerId) {
        PlayerFeedFragment fragment = new PlayerFeedFragment();
        Bundle args = new Bundle();
        args.putSerializable("dati_idgiocatore", playerId);
        fragment.setArguments(args);
        return fragment;
    }

    //al termine del caricamento dei dati dal servizio web aggiunge le righe del feed
    public synchronized void onPageLoaded(List<DetailedMatch> data) {
        //se non riceve dati
        if (data == null || data.isEmpty()) {

            //nascondo la barra di caricamento
            refreshLayout.setRefreshing(false);
            // INVISIBLE hides the bar but keeps its space in the layout.
            loadingBar.setVisibility(View.INVISIBLE);

            //mostra il layout con nessun dato solo se non è ancora stata mostrata nessuna pagina
            if (page == 0)
                getView().findViewById(R.id.playerfeed_no_data).setVisibility(View.VISIBLE);
        } else {
            // An exception while building rows ends the loop for this page. Rows added before it
            // stay, and the code below still clears the loading state and advances the page.
            try {

                //per ogni elemento del feed temporale di partita nella lista di notizie/eventi
                for (DetailedMatch match : data) {

                    //controlla, in base al minuto della partita
                    if (match.minutePeriod == 1) {
                        //aggiunge al contentitore del layout di appoggio il layout della riga match_detail_status_playing
                        bindStatusRow(LayoutInflater.from(getContext()).inflate(R.layout.match_detail_status_playing, (ViewGroup) getView(), false), match);
                    } else if (match.minutePeriod == 2) {
                        // Rows are inflated against the fragment view without attaching, so they
                        // get its layout params; the bind methods then add them to the container.
                        bindStatusRow(LayoutInflater.from(getContext()).inflate(R.layout.match_detail_status_half, (ViewGroup) getView(), false), match);
                    } else if (match.minutePeriod == 4) {
                        bindStatusRow(LayoutInflater.from(getContext()).inflate(R.layout.match_detail_status_ended, (ViewGroup) getView(), false), match);
                    } else if (match.minutePeriod == 3) {
                        bindStatusRow(LayoutInflater.from(getContext()).inflate(R.layout.match_detail_status_notplayed, (ViewGroup) getView(), false), match);
                    } else {
                        // Only matches with minutePeriod outside 1 to 4 get a full match row
                        // followed by their timeline; a match in those periods shows only its
                        // status row.
                        bindMatchRow(LayoutInflater.from(getContext()).inflate(R.layout.match_detail, (ViewGroup) getView(), false), match);
                        addTimeline(match);
                    }
                }
            } catch (Exception ignored) {
            }

            //termina il caricamento e passa alla pagina successiva
            refreshLayout.setRefreshing(false);
            loadingBar.setVisibility(View.INVISIBLE);
            // The page advances and the load more button comes back only after a non-empty result.
            // An empty page leaves the button hidden, so paging stops there.
            page++;
            loadMoreButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_playerfeed, parent, false);

        //recupera l'id del giocatore dagli argomenti
        playerId = (String) getArguments().getString("dati_idgiocatore");

        container = root.findViewById(R.id.playerfeed_container_matches);
        refreshLayout = root.findViewById(R.id.player_feed_swiperefreshlayout);
        // The swipe gesture is turned off; the refresh layout is used only to show the spinner for
        // the first page.
        refreshLayout.setEnabled(false);

        //il pulsante carica la pagina successiva
        loadMoreButton = root.findViewById(R.id.feed_load);
        // loadPage hides this button until a non-empty result shows it again, so the same page
        // cannot be requested twice while it is loading.
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
        loadingBar = root.findViewById(R.id.feed_loading);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The page count is reset, so a recreated view starts the feed again from the first page.
        super.onViewCreated(view, savedInstanceState);
        //imposta la pagina a 0
        page = 0;
        //avvia il caricamento della prima pagina
        loadPage();
    }

    //carica la pagina corrente del feed
    private void loadPage() {

        //nasconde il pulsante di caricamento
        loadMoreButton.setVisibility(View.INVISIBLE);

        //se non è nulla
        if (playerId != null) {
            //se non è la pagina 0, rendo visibile la progress bar
            if (page > 0) {
                // The first page shows the refresh layout spinner, and later pages show the bar
                // below the list.
                loadingBar.setVisibility(View.VISIBLE);
            } else {
                //altrimenti avvio il caricamento della pagina al refresh layout
                refreshLayout.setRefreshing(true);
            }

            //avvia il caricamento della pagina
            new MatchParserTask(this).execute(AppConfig.playerSeasonEventsUrl.replace("[ID_GIOCATORE]", playerId).replace("[PAG]", "" + page));
        } else {
            //se l'id è null non carica la pagina
            getView().findViewById(R.id.playerfeed_no_data).setVisibility(View.VISIBLE);
        }
    }
}
