/*
 * Shows the commentary of a match as a pull-to-refresh list of event rows. onViewCreated and each
 * swipe call loadDetails, which starts a CommentaryTask for the match's comments URL. The task
 * calls showDetails on the main thread with the parsed CommentList or with null. showDetails stops
 * the spinner, clears the old rows and adds either one message row or one row per comment through
 * addEventRow, in list order.
 */
package ad.fetch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belvito.R;

import api.AppConfig;

import app.league.Comment;
import app.league.CommentList;
import app.league.Match;

public class MatchCommentaryFragment extends Fragment {

    /**
     * Both views are found in onCreateView, and loadDetails and showDetails need them set.
     */
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout commentsContainer;
    /**
     * Read from the arguments. Its round field supplies the match id for the URL.
     */
    private Match match;

    /**
     * Row order matters: rows with an even index (0, 2, 4, ...) get the red_cell background.
     * Requires the fragment to be attached, since it uses getActivity().
     */
    private void addEventRow(Comment comment, int rowIndex) {
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated without attaching it to the container. addView at the end appends it after the
        // earlier rows.
        View row = inflater.inflate(R.layout.event_row, commentsContainer, false);

        ImageView icon = row.findViewById(R.id.ev_row_image);
        TextView minuteText = row.findViewById(R.id.ev_row_period);
        TextView extraTimeText = row.findViewById(R.id.ev_row_extratime);
        TextView noteText = row.findViewById(R.id.ev_row_note);

        // The notification icon wins over the star. With neither set, the layout's default image
        // stays.
        if (comment.goal) {
            icon.setImageResource(R.drawable.notifiche);
        } else if (comment.important) {
            icon.setImageResource(R.drawable.star);
        }

        // The extra-time label is shown only for a positive extraTime, e.g. 3 gives "+3'".
        if (comment.extraTime != null && comment.extraTime > 0) {
            extraTimeText.setVisibility(View.VISIBLE);
            extraTimeText.setText("+" + comment.extraTime + "'");
        } else {
            extraTimeText.setVisibility(View.GONE);
        }

        // minute is printed with an apostrophe, so 45 gives "45'".
        minuteText.setText(comment.minute + "'");
        noteText.setText(comment.note);

        // Alterna colore riga
        if (rowIndex % 2 == 0) {
            // Odd rows keep the layout's background. The index restarts at 0 on each showDetails
            // call, so the first row always gets red_cell.
            row.setBackgroundResource(R.drawable.red_cell);
        }

        commentsContainer.addView(row);
    }

    private void loadDetails() {
        refreshLayout.setRefreshing(true);
        String url = AppConfig.commentsUrl;
        // "[ID_PARTITA]" in the comments URL is replaced with the match id held in round. Without
        // an id no request is started, and the spinner is stopped.
        if (match.round != null) {
            // If round is "123", the [ID_PARTITA] part of the URL becomes 123.
            url = url.replace("[ID_PARTITA]", match.round);
            new CommentaryTask(this, true, "xxx").execute(url);
        } else {
            // Passing null only stops the spinner and leaves any rows already shown.
            showDetails(null);
        }
    }

    public static MatchCommentaryFragment newInstance(Match m) {
        MatchCommentaryFragment f = new MatchCommentaryFragment();

        Bundle args = new Bundle();
        // The key has to match the one read in onCreateView.
        args.putSerializable("dati_dettaglio", m);
        f.setArguments(args);

        return f;
    }

    public void showDetails(CommentList comments) {
        // The spinner is stopped before the null check, so it also stops when there are no
        // results.
        refreshLayout.setRefreshing(false);

        // Null comes from a failed download or a missing match id, and the previous rows stay
        // visible.
        if (comments == null) {
            return;
        }

        try {

            // Old rows are removed first, so a pull-to-refresh does not append duplicates.
            if ((commentsContainer != null) && (commentsContainer.getChildCount() > 0)) {
                commentsContainer.removeAllViews();
            }

            // A null or empty list shows one text row with the no-events message.
            if ((comments.items == null) || (comments.items.size() == 0)) {
                // getActivity() must be non-null here. On a detached fragment this throws, and the
                // catch below absorbs it.
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View row = inflater.inflate(R.layout.text_row, commentsContainer, false);
                TextView messageText = row.findViewById(R.id.std_text);
                messageText.setText(getString(R.string.err_match_have_not_event));
                commentsContainer.addView(row);

            } else {
                // rowIndex gives addEventRow the position that decides the alternating background.
                int rowIndex = 0;
                for (Comment comment : comments.items) {
                    addEventRow(comment, rowIndex);
                    rowIndex += 1;
                }
            }

        } catch (Exception e) {
        }
    }

    // Inflate the view for the fragment based on layout XML
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // fragment_detail must contain pullToRefreshAllDetailView and allDetailResponseView.
        View view = inflater.inflate(R.layout.fragment_detail, container, false);

        // newInstance stored the Match under this key.
        match = (Match) getArguments().getSerializable("dati_dettaglio");

        refreshLayout = view.findViewById(R.id.pullToRefreshAllDetailView);
        commentsContainer = view.findViewById(R.id.allDetailResponseView);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetails();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, which sets the refreshLayout field that loadDetails uses.
        loadDetails();
    }
}
