/*
 * Renders search results in cell_ricerca rows, chooses the layout by the kind tag, and sends taps
 * back to the owning RicercaFragment through openResult. The results list is held by reference, so
 * the adapter shows whatever that list contains when it binds.
 */
package search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belvito.R;
import com.belvito.ricerca.RicercaFragment;

import java.util.ArrayList;

/**
 * One row per result: the name, and under it the team of a player. A tap opens the result.
 */
public class SearchResultsAdapter extends RecyclerView.Adapter<SearchResultsAdapter.ViewHolder> {
    /**
     * Raw list of SearchResult objects, stored as given without a copy.
     */
    private final ArrayList results;
    private final RicercaFragment fragment;

    public SearchResultsAdapter(ArrayList results, RicercaFragment fragment) {
        this.results = results;
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_ricerca, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Any kind other than 1 is treated as a TeamResult.
        final SearchResult item = (SearchResult) results.get(position);
        if (item.kind == 1) {
            holder.name.setText(((PlayerResult) item).name);
            holder.detail.setText(((PlayerResult) item).team);
            // Visibility is set in both branches because holders are recycled: a team row reused
            // for a player must show its detail line again.
            holder.detail.setVisibility(View.VISIBLE);
        } else {
            holder.name.setText(((TeamResult) item).name);
            holder.detail.setVisibility(View.GONE);
        }
        // The listener is rebound on every bind, so a recycled row opens the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.openResult(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView detail;

        public ViewHolder(View view) {
            super(view);
            // The views are looked up once per holder and reused on every bind.
            name = view.findViewById(R.id.txtNomeRisultato);
            detail = view.findViewById(R.id.txtDettaglioRisultato);
        }
    }
}
