/*
 * Fills a RecyclerView with one team's list, where section rows and match rows share a single list
 * of Match items. getItemViewType returns each item's minutePeriod. onCreateViewHolder turns types
 * 1 to 4 into a TextHolder over a single-line layout and any other type into a MatchHolder.
 * onBindViewHolder then casts the holder by the same value and fills it. Match rows take colours,
 * dimensions and strings from the owning TeamMatchesFragment and report taps to its openMatch.
 */
package app.screens;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belvito.R;

import app.util.DateFormats;
import app.league.Match;

import java.util.List;

/**
 * Adapter over a raw list of Match items. Each item's minutePeriod picks both the layout and how
 * the row is bound, and an item that is not a Match throws ClassCastException.
 */
public class TeamMatchesAdapter extends RecyclerView.Adapter {

    /**
     * The owning fragment, used both as the source of context, resources and strings while binding
     * match rows and as the receiver of row taps.
     */
    private final TeamMatchesFragment listener;

    /**
     * Raw list indexed by adapter position; every element is cast to Match in getItemViewType and
     * onBindViewHolder.
     */
    private final List items;

    /**
     * The list is kept by reference, not copied, so later changes appear on the next bind.
     * RecyclerView still has to be told about them through the notify methods.
     */
    public TeamMatchesAdapter(List items, TeamMatchesFragment listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // minutePeriod doubles as the view type. onCreateViewHolder and onBindViewHolder branch on
        // the same values 1 to 4, so a new type must be added in all three places or the holder
        // cast in bind fails.
        return ((Match) items.get(position)).minutePeriod;
    }

    /**
     * Holder for full match rows; match records which item the row currently shows.
     */
    public static class MatchHolder extends RecyclerView.ViewHolder {

        public final View root;
        public final TextView statusView;
        public final TextView primaryView;
        public final TextView secondaryView;
        public final TextView infoView;
        public final TextView detailView;
        public final TextView noteView;

        public Match match;

        /**
         * All view lookups run once when the row is created, and the results are reused across
         * every later bind of this holder.
         */
        public MatchHolder(View view) {
            super(view);
            this.root = view;
            statusView = view.findViewById(R.id.matchStatus);
            primaryView = view.findViewById(R.id.home);
            secondaryView = view.findViewById(R.id.away);
            infoView = view.findViewById(R.id.odds);
            detailView = view.findViewById(R.id.league);
            noteView = view.findViewById(R.id.attendance);
            // The flag icon is hidden once here and binding never shows it again, so it stays
            // hidden for the holder's whole life.
            ImageView noteIcon = view.findViewById(R.id.flag);
            noteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by all four single-line layouts; only type 1 rows touch icon.
     */
    public static class TextHolder extends RecyclerView.ViewHolder {

        public final TextView title;
        /**
         * icon is looked up for every single-line layout but read only for type 1, so only
         * info_forecast has to contain a headerIcon view.
         */
        public final ImageView icon;

        public TextHolder(View view) {
            super(view);
            // title is set for all four types with no null check, so each single-line layout needs
            // a headerTitle view.
            title = view.findViewById(R.id.headerTitle);
            icon = view.findViewById(R.id.headerIcon);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // View types 1-4 are single-line rows; any other type is a full match row
        if (viewType == 1) {
            // Rows are inflated with attachToRoot false because RecyclerView adds the returned
            // view to the parent itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_forecast, parent, false);
            return new TextHolder(view);
        }
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_score, parent, false);
            return new TextHolder(view);
        }
        if (viewType == 4) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_round, parent, false);
            return new TextHolder(view);
        }
        // The checks run 1, 2, 4, 3, but each tests one exact value, so the order does not change
        // which layout is chosen.
        if (viewType == 3) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_date, parent, false);
            return new TextHolder(view);
        }
        // This layout must contain the flag ImageView, since MatchHolder hides it without a null
        // check.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.segue_match_with_note, parent, false);
        return new MatchHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Holders are reused, so each branch sets every view it uses, including the empty and
        // hidden cases, to clear what an earlier item left behind.
        Match info = (Match) items.get(position);
        // Type 1 uses liveMinute as the title, and the early return keeps the match-row code below
        // from running on a TextHolder.
        if (info.minutePeriod == 1) {
            TextHolder viewHolder = (TextHolder) holder;
            viewHolder.title.setText(info.liveMinute);
            // score is used as a drawable resource id here; 0 or below means no icon.
            if (info.score > 0) {
                viewHolder.icon.setImageResource(info.score);
                viewHolder.icon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.GONE);
            }
            return;
        }
        if (info.minutePeriod == 2) {
            TextHolder viewHolder = (TextHolder) holder;
            if (info.halfTime != null) {
                // A plain number such as "2" or "1.5" gets the half_time label in front. Any other
                // text, such as "1." or "2-1", is shown unchanged.
                if (info.halfTime.matches("\\d+(?:\\.\\d+)?")) {
                    viewHolder.title.setText(viewHolder.title.getContext().getString(R.string.half_time) + " " + info.halfTime);
                } else {
                    viewHolder.title.setText(info.halfTime);
                }
            } else {
                viewHolder.title.setText("");
            }
            return;
        }
        if (info.minutePeriod == 4) {
            TextHolder viewHolder = (TextHolder) holder;
            if (info.roundName != null) {
                viewHolder.title.setText(info.roundName);
            } else {
                viewHolder.title.setText("");
            }
            return;
        }
        if (info.minutePeriod == 3) {
            TextHolder viewHolder = (TextHolder) holder;
            // Type 3 passes date to DateFormats.formatDate with no check here, and whatever that
            // method returns is shown as is.
            viewHolder.title.setText(DateFormats.formatDate(info.date));
            return;
        }

        // Every minutePeriod outside 1 to 4 reaches this point, matching the MatchHolder that
        // onCreateViewHolder made for such types.
        MatchHolder viewHolder = (MatchHolder) holder;
        // The click handler reads the match from the holder, so a tap opens the item bound last.
        viewHolder.match = info;

        // Starts empty, but every switch branch, default included, assigns it before setText.
        String statusTime = "";
        // Both colour branches are needed, or a recycled holder keeps red text from a live match.
        // This block and the switch below need the fragment attached, since they go through its
        // context and resources.
        if (Match.isLiveStatus(info.progress)) {
            viewHolder.statusView.setTextColor(Color.RED);
            viewHolder.infoView.setTextColor(Color.RED);
            viewHolder.detailView.setTextColor(Color.RED);
        } else {
            viewHolder.statusView.setTextColor(Color.BLACK);
            // Non-live info and detail text use the mainGray colour resource, looked up afresh on
            // every bind.
            viewHolder.infoView.setTextColor(ContextCompat.getColor(listener.getContext(), R.color.mainGray));
            viewHolder.detailView.setTextColor(ContextCompat.getColor(listener.getContext(), R.color.mainGray));
        }
        // progress 1 shows homeCode as minutes, so "37" becomes "37'". 6 and any value outside 0
        // to 10 show "-".
        switch (info.progress) {
            case 0:
                // items.get(position) is the same object as info, so case 0 shows the match's own
                // formatted date in place of a status.
                statusTime = ((Match) items.get(position)).getFormattedDate();
                viewHolder.statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, listener.getResources().getDimension(R.dimen.matchStatus));
                break;
            case 1:
                statusTime = info.homeCode + "'";
                viewHolder.statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, listener.getResources().getDimension(R.dimen.matchStatus));
                break;
            case 2:
                statusTime = listener.getString(R.string.in_play);
                viewHolder.statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, listener.getResources().getDimension(R.dimen.matchStatus));
                break;
            case 3:
                statusTime = listener.getString(R.string.paused);
                viewHolder.statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, listener.getResources().getDimension(R.dimen.matchStatus));
                break;
            case 4:
                statusTime = listener.getString(R.string.after_extra_time);
                viewHolder.statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, listener.getResources().getDimension(R.dimen.matchStatus));
                break;
            case 5:
                statusTime = listener.getString(R.string.second_half);
                viewHolder.statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, listener.getResources().getDimension(R.dimen.matchStatus));
                break;
            case 7:
                statusTime = listener.getString(R.string.first_half);
                viewHolder.statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, listener.getResources().getDimension(R.dimen.matchStatus));
                break;
            case 8:
                statusTime = listener.getString(R.string.extra_time);
                viewHolder.statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, listener.getResources().getDimension(R.dimen.matchStatus));
                break;
            case 9:
                statusTime = listener.getString(R.string.finished);
                viewHolder.statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, listener.getResources().getDimension(R.dimen.matchStatus));
                break;
            case 10:
                statusTime = listener.getString(R.string.on_hold);
                viewHolder.statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, listener.getResources().getDimension(R.dimen.matchStatus));
                break;
            default:
                statusTime = "-";
                viewHolder.statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, listener.getResources().getDimension(R.dimen.matchStatus));
        }
        viewHolder.statusView.setText(statusTime);

        if (info.homeTeam != null) {
            viewHolder.primaryView.setText(info.homeTeam.name);
        } else {
            viewHolder.primaryView.setText("");
        }
        if (info.awayTeam != null) {
            viewHolder.secondaryView.setText(info.awayTeam.name);
        } else {
            viewHolder.secondaryView.setText("");
        }

        viewHolder.infoView.setText(info.awayCode);
        viewHolder.detailView.setText(info.homeLogo);

        // homeColor must not be null here. A non-empty value is wrapped in brackets, so "X"
        // becomes "(X)". An empty value hides the note so a reused row drops its old one.
        if (!info.homeColor.equals("")) {
            viewHolder.noteView.setText("(" + info.homeColor + ")");
            viewHolder.noteView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.noteView.setVisibility(View.GONE);
        }


        // setOnClickListener replaces any earlier listener, so a recycled row never keeps the
        // handler from its previous bind.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows with progress 0, which show a date instead of a status, do nothing when
                // tapped.
                if (listener != null && viewHolder.match.progress != 0) {
                    listener.openMatch(viewHolder.match);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Section rows and match rows are counted alike, since both are entries of the same list.
        return items.size();
    }

}
