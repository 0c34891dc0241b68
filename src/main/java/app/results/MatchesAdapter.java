/*
 * Feeds a RecyclerView with a mixed list of Match entries in which minutePeriod picks the row
 * kind: values 1 to 4 are header-style rows bound through HeaderHolder, and any other value is a
 * match row bound through MatchViewHolder. The constructor keeps the full list and at once runs
 * applyFilter with MainActivity.searchQuery, which rebuilds visibleItems. getItemCount,
 * getItemViewType and onBindViewHolder all read visibleItems, so every position refers to the
 * filtered list. Match rows get a popup menu that can follow or unfollow the match through
 * MatchNotificationManager, set a calendar reminder, open details or share a text summary, and a
 * tap on the row asks the owning MatchesFragment to open details.
 */
package app.results;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belvito.MainActivity;
import com.belvito.R;
import com.belvito.dettaglio.ActivityDettaglio;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import api.AppConfig;
import app.league.Match;
import app.notify.MatchNotificationManager;
import app.results2.CalendarReminder;
import app.util.DateFormats;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is raw, so onBindViewHolder casts holders itself. onCreateViewHolder and
 * onBindViewHolder must map the same minutePeriod values to the same holder class, or the cast
 * throws ClassCastException.
 */
public class MatchesAdapter extends RecyclerView.Adapter {

    /**
     * Holds the list passed to the constructor by reference, without copying it. applyFilter
     * always rebuilds visibleItems from this list.
     */
    private final List<Match> allItems;
    /**
     * Holds the rows actually shown, in the same order as allItems. It is cleared and refilled by
     * applyFilter.
     */
    private final List<Match> visibleItems = new ArrayList<>();
    /**
     * Used for the live flag in filtering, for context, resources and strings while binding, and
     * for scrolling and opening details.
     */
    private final MatchesFragment fragment;
    /**
     * Holds the last filter applied, or null before the first one. MatchesFragment.filterAdapter
     * compares new text against it to skip work.
     */
    public String currentFilter = null;
    /**
     * Zero means not resolved yet. The first popup opened resolves it, and it then stays cached
     * for every row of this adapter.
     */
    private int tintColor = 0;

    public MatchesAdapter(List<Match> items, MatchesFragment fragment) {
        allItems = items;
        this.fragment = fragment;
        // currentFilter is still null here, so the early return in applyFilter is skipped and
        // visibleItems is always filled. Without this call the list would show nothing until the
        // search text changed.
        applyFilter(MainActivity.searchQuery); // applica il filtro se è già impostato in MainActivity
    }

    /**
     * Rebuilds visibleItems for the given text, notifies the view and returns how many rows are
     * now visible.
     */
    public int applyFilter(final String filter) {
        if(visibleItems == null)
            return 0; // l'adapter non è ancora caricato
        // Keeps the current list when a filter has been applied and the global
        // MainActivity.searchQuery still equals it. The test uses the global query rather than the
        // filter argument.
        if(currentFilter != null && MainActivity.searchQuery.equals(currentFilter))
            return visibleItems.size();
        currentFilter = filter;
        visibleItems.clear();
        // A null or empty filter shows every row, headers included.
        if(filter == null || filter.length() == 0) { // non c'è filtro attivo
            visibleItems.addAll(allItems);
        } else { // applica il filtro
            // With a filter set, a row is kept only if both homeTeam and awayTeam are non-null and
            // one of the tests below passes.
            for(Match match : allItems) {
                if (match.homeTeam != null && match.awayTeam != null) // righe partite
                    if ((match.homeTeam.name != null && match.homeTeam.name.toLowerCase().contains(filter.toLowerCase()))) {
                        visibleItems.add(match);
                    } else if ((match.awayTeam.name != null && match.awayTeam.name.toLowerCase().contains(filter.toLowerCase()))) {
                        visibleItems.add(match);
                    } else if(fragment.query.live && match.liveMinute != null && match.liveMinute.toLowerCase().contains(filter.toLowerCase())) {
                        visibleItems.add(match);
                    }
            }
        }
        // The whole list may change, so item-level notifications are not used.
        notifyDataSetChanged();
        return visibleItems.size();
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This value reaches onCreateViewHolder as viewType, which is how each row kind gets its
        // own layout.
        return visibleItems.get(position).minutePeriod;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Match match = visibleItems.get(position);
        // On minute rows the score field is a drawable resource id. Zero or less hides the icon
        // with GONE, which also clears any icon left by a recycled holder.
        if(match.minutePeriod == 1) { // item minuto
            HeaderHolder header = (HeaderHolder) holder;
            header.title.setText(match.liveMinute);
            if(match.score > 0) {
                header.icon.setImageResource(match.score);
                header.icon.setVisibility(View.VISIBLE);
            } else
                header.icon.setVisibility(View.GONE);
        } else if(match.minutePeriod == 2) { // header
            HeaderHolder header = (HeaderHolder) holder;
            if(match.halfTime != null) {
                // The regex accepts digits with an optional decimal part. For example, "2" becomes
                // the R.string.tempo text, a space and "2", while any non-numeric text is shown
                // unchanged.
                if(match.halfTime.matches("\\d+(?:\\.\\d+)?")) // controlla se è un numero
                    header.title.setText(header.title.getContext().getString(R.string.tempo) + " " + match.halfTime); // aggiunge "tempo"
                else
                    header.title.setText(match.halfTime);
            } else header.title.setText("");
            // In header rows previousIndex and awayGoals hold the list positions of the previous
            // and the next header, for the left and right buttons. Zero or less hides a button but
            // keeps its space. Listeners are reset on every bind because holders are reused.
            if(match.previousIndex > 0) {
                header.leftButton.setVisibility(View.VISIBLE);
                header.leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // scrollTo receives a position in the list currently shown.
                        if(fragment != null) fragment.scrollTo(match.previousIndex);
                    }
                });
            } else {
                header.leftButton.setVisibility(View.INVISIBLE);
            }
            if(match.awayGoals > 0) {
                header.rightButton.setVisibility(View.VISIBLE);
                header.rightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(fragment != null) fragment.scrollTo(match.awayGoals);
                    }
                });
            } else {
                header.rightButton.setVisibility(View.INVISIBLE);
            }
        } else if(match.minutePeriod == 4) { // giornata
            // Round rows show roundName, or an empty title when it is null so a recycled holder
            // does not keep old text.
            HeaderHolder header = (HeaderHolder) holder;
            // controlla se il testo del round non è nullo
            if(match.roundName != null)
                header.title.setText(match.roundName); // con il nome del round
            else
                header.title.setText("");
        } else if(match.minutePeriod == 3) { // giorno
            HeaderHolder header = (HeaderHolder) holder;
            // Day rows show only the date of the match, as formatted by DateFormats.formatDate.
            header.title.setText(DateFormats.formatDate(match.date));
        } else { // riga partita
            // The bound Match is stored in the holder. The menu and row listeners read
            // matchHolder.item when clicked, so they act on the match bound most recently.
            MatchViewHolder matchHolder = (MatchViewHolder) holder;
            matchHolder.item = match;
            // colora stato e punteggi in rosso se la partita è in diretta
            if(Match.isLiveStatus(match.progress)) {
                matchHolder.statusText.setTextColor(Color.RED);
                matchHolder.homeScoreText.setTextColor(Color.RED);
                matchHolder.awayScoreText.setTextColor(Color.RED);
            } else { // altrimenti li colora con i colori di default
                // fragment.getContext() is used for colours, so binding requires the fragment to
                // be attached.
                matchHolder.statusText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.teamName));
                matchHolder.homeScoreText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.score));
                matchHolder.awayScoreText.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.score));
            }
            // Every branch sets the same text size. Codes 6 and anything unlisted fall to the
            // default and show "-".
            String progress; // stato della partita
            switch (match.progress) {
                case 0: // programmata
                    progress = match.getFormattedDate(); // orario
                    matchHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimension(R.dimen.text_size_progress)); // seleziona la dimensione specificata per la visualizzazione del progresso
                    break;
                case 1: // in corso
                    // For example, a homeCode of "67" is shown as "67'".
                    progress = match.homeCode + "'"; // min in corso
                    matchHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimension(R.dimen.text_size_progress)); // seleziona la dimensione specificata per la visualizzazione del progresso
                    break;
                case 2:
                    progress = fragment.getString(R.string.progress_prossima);
                    matchHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimension(R.dimen.text_size_progress)); // seleziona la dimensione specificata per la visualizzazione del progresso
                    break;
                case 3:
                    progress = fragment.getString(R.string.progress_ritardo);
                    // finished is tested before inPlay, so when both are true only the
                    // "incompleta" text is appended. For example, progress 3 with finished true
                    // shows the delay text, a space and the incomplete text.
                    if (match.finished)
                        progress += " " + fragment.getString(R.string.incompleta);
                    else if (match.inPlay) {
                        progress += " " + fragment.getString(R.string.in_corso);
                    }
                    matchHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimension(R.dimen.text_size_progress)); // seleziona la dimensione specificata per la visualizzazione del progresso
                    break;
                case 4:
                    progress = fragment.getString(R.string.progress_sospesa);
                    matchHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimension(R.dimen.text_size_progress)); // seleziona la dimensione specificata per la visualizzazione del progresso
                    break;
                case 5:
                    progress = fragment.getString(R.string.progress_terminata);
                    matchHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimension(R.dimen.text_size_progress)); // seleziona la dimensione specificata per la visualizzazione del progresso
                    break;
                case 7:
                    progress = fragment.getString(R.string.progress_interrotta);
                    matchHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimension(R.dimen.text_size_progress)); // seleziona la dimensione specificata per la visualizzazione del progresso
                    break;
                case 8:
                    progress = fragment.getString(R.string.progress_posticipata);
                    matchHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimension(R.dimen.text_size_progress)); // seleziona la dimensione specificata per la visualizzazione del progresso
                    break;
                case 9:
                    progress = fragment.getString(R.string.progress_rinviata);
                    matchHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimension(R.dimen.text_size_progress)); // seleziona la dimensione specificata per la visualizzazione del progresso
                    break;
                case 10:
                    progress = fragment.getString(R.string.progress_annullata);
                    matchHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimension(R.dimen.text_size_progress)); // seleziona la dimensione specificata per la visualizzazione del progresso
                    break;
                default:
                    matchHolder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimension(R.dimen.text_size_progress)); // seleziona la dimensione specificata per la visualizzazione del progresso
                    progress = "-";
                    break;
            }
            matchHolder.statusText.setText(progress);

            // se l'emittente non è nulla imposta l'icona di conseguenza (utilizza i codici per emittente)
            if (match.awayId != null && !match.awayId.isEmpty()) {
                if (match.awayId.equals("SKY")) {
                    matchHolder.broadcasterIcon.setImageResource(R.drawable.ic_sky);
                    matchHolder.broadcasterIcon.setVisibility(View.VISIBLE);
                } else if (match.awayId.equals("DAZN")) {
                    matchHolder.broadcasterIcon.setImageResource(R.drawable.ic_dazn);
                    matchHolder.broadcasterIcon.setVisibility(View.VISIBLE);
                } else {
                    matchHolder.broadcasterIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                matchHolder.broadcasterIcon.setVisibility(View.INVISIBLE);
            }

            // A missing home team hides the view but leaves its old text, while a missing away
            // team clears the text. Both views are reset on every bind.
            if (match.homeTeam != null) {
                matchHolder.homeNameText.setText(match.homeTeam.name);
                matchHolder.homeNameText.setVisibility(View.VISIBLE);
            } else {
                matchHolder.homeNameText.setVisibility(View.INVISIBLE);
            }
            if (match.awayTeam != null) {
                matchHolder.awayNameText.setText(match.awayTeam.name);
            } else {
                matchHolder.awayNameText.setText("");
            }

            // evidenzia le partite del campionato se sono impostate le notifiche
            if (AppConfig.highlightFavoriteTeam && ((match.homeTeam != null && match.homeTeam.id.equals(AppConfig.favoriteTeamId)) || (match.awayTeam != null && match.awayTeam.id.equals(AppConfig.favoriteTeamId)))) {
                // The highlight applies only when AppConfig.highlightFavoriteTeam is set and
                // either team's id equals AppConfig.favoriteTeamId. The else branch resets the
                // background of recycled holders.
                matchHolder.rootView.setBackgroundResource(R.drawable.selected_cell_background);
            } else {
                matchHolder.rootView.setBackgroundResource(R.drawable.cell_background);
            }

            // punteggio
            matchHolder.homeScoreText.setText(match.awayCode);
            // The home score view gets awayCode, on the line above, and the away score view gets
            // homeLogo. buildShareIntent uses the same pairing, so the list and the shared text
            // agree.
            matchHolder.awayScoreText.setText(match.homeLogo);
            // A non-empty homeColor is shown in parentheses, so "x" becomes "(x)". An empty one
            // removes the view with GONE.
            if (!match.homeColor.equals("")) {
                matchHolder.notesText.setText("(" + match.homeColor + ")");
                matchHolder.notesText.setVisibility(View.VISIBLE);
            } else {
                matchHolder.notesText.setVisibility(View.GONE);
            }

            // stella preferiti su partite programmate (non terminate)
            if(Match.isActiveStatus(matchHolder.item.progress) && MatchNotificationManager.isNotified(matchHolder.item.round, matchHolder.item.homeTeam != null ? matchHolder.item.homeTeam.id : null, matchHolder.item.awayTeam != null ? matchHolder.item.awayTeam.id : null, matchHolder.item.venue)) {
                // The star needs both conditions: Match.isActiveStatus on progress, and
                // MatchNotificationManager.isNotified with round, both team ids (null when a team
                // is missing) and venue.
                matchHolder.favoriteIcon.setVisibility(View.VISIBLE);
            } else {
                matchHolder.favoriteIcon.setVisibility(View.GONE);
            }
            // A new PopupMenu is built on every click, so the item states below reflect the
            // notification state at that moment.
            matchHolder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    androidx.appcompat.widget.PopupMenu popup = new androidx.appcompat.widget.PopupMenu(matchHolder.menuButton.getContext(), matchHolder.menuButton);
                    //Inflating the Popup using xml file
                    popup.inflate(R.menu.menu);

                    // Resolves the theme's colorControlNormal through its resource id. If the
                    // lookup throws, the colour stays black. The result is stored in tintColor, so
                    // later popups skip this step.
                    if(tintColor == 0) { // setta i colori correttamente in base al tema scuro e chiaro
                        int res = Color.BLACK; // default nero
                        try {
                            TypedValue value = new TypedValue(); // risolve colorControlNormal del tema
                            matchHolder.menuButton.getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorControlNormal, value, true);
                            res = ContextCompat.getColor(matchHolder.menuButton.getContext(), value.resourceId);
                        } catch (Exception e) {
                            // mantiene il nero
                        }
                        tintColor = res;
                    }

                    // colora gli item del menu
                    if(Match.isActiveStatus(matchHolder.item.progress)) {
                        // There are three states for an active match. If a team is followed, the
                        // item is red and disabled. If only this match is saved, keyed by round,
                        // it is red and enabled so a click removes it. Otherwise it uses the theme
                        // tint and is enabled. Inactive matches get a grey, disabled item.
                        if (MatchNotificationManager.isTeamFollowed(matchHolder.item.homeTeam != null ? matchHolder.item.homeTeam.id : null, matchHolder.item.awayTeam != null ? matchHolder.item.awayTeam.id : null, matchHolder.item.venue)) {
                            DrawableCompat.setTint(popup.getMenu().findItem(R.id.action_follow).getIcon(), Color.RED);
                            popup.getMenu().findItem(R.id.action_follow).setEnabled(false);
                        } else if (MatchNotificationManager.containsMatch(matchHolder.item.round)) { // se la notifica è già stata impostata allora la colora di rosso
                            DrawableCompat.setTint(popup.getMenu().findItem(R.id.action_follow).getIcon(), Color.RED);
                            popup.getMenu().findItem(R.id.action_follow).setEnabled(true);
                        } else {
                            DrawableCompat.setTint(popup.getMenu().findItem(R.id.action_follow).getIcon(), tintColor);
                            popup.getMenu().findItem(R.id.action_follow).setEnabled(true);
                        }
                    } else {
                        DrawableCompat.setTint(popup.getMenu().findItem(R.id.action_follow).getIcon(), Color.GRAY);
                        popup.getMenu().findItem(R.id.action_follow).setEnabled(false);
                    }

                    // The reminder is offered only when CalendarReminder.isInFuture accepts the
                    // date and progress is not 10, the code shown as cancelled in the status
                    // switch.
                    if (CalendarReminder.isInFuture(matchHolder.item.date) && matchHolder.item.progress != 10) { // abilita il promemoria solo per le partite future
                        DrawableCompat.setTint(popup.getMenu().findItem(R.id.action_schedule).getIcon(), tintColor);
                        popup.getMenu().findItem(R.id.action_schedule).setEnabled(true);
                    } else {
                        DrawableCompat.setTint(popup.getMenu().findItem(R.id.action_schedule).getIcon(), Color.GRAY);
                        popup.getMenu().findItem(R.id.action_schedule).setEnabled(false);
                    }

                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Log.d("DEBUG", "" + item.getTitle());
                            if (item.getItemId() == R.id.action_schedule) { // pianifica
                                // The dialog title is "home - away" built from team names, and the
                                // time comes from DateFormats.formatDayDateTime.
                                String titolo = matchHolder.item.homeTeam.name + " - " + matchHolder.item.awayTeam.name;
                                CalendarReminder reminder = new CalendarReminder(matchHolder.menuButton.getContext());
                                reminder.showReminderDialog(titolo, DateFormats.formatDayDateTime(matchHolder.item.date));
                            } else if (item.getItemId() == R.id.action_follow) { // segui
                                // Toggles on containsMatch(round). Removal passes round and venue,
                                // and adding also passes the date. The icon tint and the row star
                                // are updated directly, without rebinding the row.
                                if (MatchNotificationManager.containsMatch(matchHolder.item.round)) {
                                    MatchNotificationManager.removeMatch(fragment.getContext(), matchHolder.item.round, matchHolder.item.venue);
                                    DrawableCompat.setTint(item.getIcon(), tintColor);
                                    matchHolder.favoriteIcon.setVisibility(View.GONE);
                                    Toast.makeText(matchHolder.menuButton.getContext(), matchHolder.menuButton.getContext().getString(R.string.msg_match_unset), Toast.LENGTH_LONG).show();
                                } else {
                                    MatchNotificationManager.addMatch(fragment.getContext(), matchHolder.item.round, matchHolder.item.venue, matchHolder.item.date);
                                    DrawableCompat.setTint(item.getIcon(), Color.RED);
                                    matchHolder.favoriteIcon.setVisibility(View.VISIBLE);
                                    Toast.makeText(matchHolder.menuButton.getContext(), matchHolder.menuButton.getContext().getString(R.string.msg_match_set), Toast.LENGTH_LONG).show();
                                }
                            } else if (item.getItemId() == R.id.action_details) { // dettaglio
                                // Opens the detail screen on the tab stored in
                                // ActivityDettaglio.lastSelectedTab.
                                fragment.openDetailTab(matchHolder.item, ActivityDettaglio.lastSelectedTab);
                            } else if (item.getItemId() == R.id.action_share) { // condividi
                                // A null intent means building the text failed. That case is
                                // reported to Crashlytics and shown as an "Error" toast, and no
                                // analytics event is logged.
                                Intent sharingIntent = buildShareIntent(view.getContext());
                                if (sharingIntent != null) {
                                    Bundle params = new Bundle();
                                    // The analytics event carries round as ITEM_ID and liveMinute
                                    // as CONTENT_TYPE.
                                    params.putString(FirebaseAnalytics.Param.ITEM_ID, matchHolder.item.round);
                                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, matchHolder.item.liveMinute);
                                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(view.getContext());
                                    mFirebaseAnalytics.logEvent("share", params);
                                    view.getContext().startActivity(Intent.createChooser(sharingIntent, view.getContext().getString(R.string.share_via)));
                                } else {
                                    try {
                                        // The exception is thrown and caught only so that
                                        // recordException receives an exception with a stack
                                        // trace.
                                        throw new Exception("RecyclerView partite: intent NULL");
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                    Toast.makeText(view.getContext(), "Error", Toast.LENGTH_SHORT).show();
                                }
                            }
                            return false;
                        }
                        // Any exception while building the text, for example from a null team,
                        // makes this return null. Example: progress 1 with homeCode "67" gives the
                        // formatted kickoff, a newline, then "67': Home 1 - 0 Away". EXTRA_TEXT
                        // appends a blank line and the share_text string, while the subject is the
                        // body alone.
                        private Intent buildShareIntent(Context context) {
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            // ritorna null se la costruzione del testo fallisce
                            try {
                                sharingIntent.setType("text/plain");
                                // calcio d'inizio
                                String shareBody = DateFormats.formatDayDateTime(matchHolder.item.date) + "\n";
                                // minuto in corso
                                if (matchHolder.item.homeCode != null && !matchHolder.item.homeCode.isEmpty() && matchHolder.item.progress == 1)
                                    shareBody += matchHolder.item.homeCode + "': ";
                                // squadra casa risultato squadra trasferta
                                shareBody += matchHolder.item.homeTeam.name + " " + matchHolder.item.awayCode + " - " + matchHolder.item.homeLogo + " " + matchHolder.item.awayTeam.name;
                                // aggiunge il testo di condivisione
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody + " \n\n" + context.getString(R.string.share_text));
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareBody);
                            } catch (Exception e) {
                                sharingIntent = null;
                            }
                            return sharingIntent;
                        }
                    });
                    //displaying the popup
                    MenuPopupHelper menuHelper = new MenuPopupHelper(matchHolder.menuButton.getContext(), (MenuBuilder) popup.getMenu(), matchHolder.menuButton);
                    // The menu is displayed through MenuPopupHelper rather than popup.show() so
                    // that the tinted icons are drawn. The helper shows the same Menu instance
                    // that was configured above.
                    menuHelper.setForceShowIcon(true);
                    menuHelper.show();
                }
            });

            // The row click listener is also reset on every bind, and it opens details only when
            // the fragment is set.
            matchHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (fragment != null) {
                        fragment.openDetail(matchHolder.item);
                    }
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // determina il tipo di elemento nella lista (riga partita, header, round, giornata, minuto)
        if(viewType == 1)
            return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_minute, parent, false));
        // The mapping must mirror onBindViewHolder: values 1 to 4 get a HeaderHolder with their
        // own layout, and everything else gets a match row.
        if(viewType == 2)
            return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false));
        else if(viewType == 4)
            return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_round, parent, false));
        else if(viewType == 3)
            return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false));
        else
            return new MatchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_match, parent, false));
    }

    // holder per le righe di intestazione (minuto, header, round, giorno)
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        /**
         * One holder serves four layouts. findViewById returns null for ids a layout lacks, and
         * onBindViewHolder touches icon only for minute rows and the buttons only for header rows.
         */
        public final TextView title;
        public final ImageView icon;
        public final ImageButton rightButton, leftButton;

        public HeaderHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            icon = view.findViewById(R.id.icon);
            rightButton = view.findViewById(R.id.buttonRight);
            leftButton = view.findViewById(R.id.buttonLeft);
        }
    }

    // holder per le righe partita
    public static class MatchViewHolder extends RecyclerView.ViewHolder {
        public final TextView statusText;
        public final ImageView broadcasterIcon;
        public final TextView homeNameText;
        public final TextView awayNameText;
        public final TextView homeScoreText;
        public final TextView awayScoreText;
        public final TextView notesText;
        public final ImageView favoriteIcon;
        /**
         * This is the only mutable field. onBindViewHolder reassigns it each time the holder is
         * reused.
         */
        public Match item;
        public final View rootView;
        public final ImageView menuButton;

        public MatchViewHolder(View view) {
            super(view);
            rootView = view;
            statusText = view.findViewById(R.id.statusText);
            broadcasterIcon = view.findViewById(R.id.broadcasterIcon);
            homeNameText = view.findViewById(R.id.homeNameText);
            awayNameText = view.findViewById(R.id.awayNameText);
            homeScoreText = view.findViewById(R.id.homeScoreText);
            awayScoreText = view.findViewById(R.id.awayScoreText);
            notesText = view.findViewById(R.id.notesText);
            favoriteIcon = view.findViewById(R.id.favoriteIcon);
            menuButton = view.findViewById(R.id.menuButton);
        }
    }

}
