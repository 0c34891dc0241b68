/*
 * Shows leagues as rows, each with a country flag, the league name and an enable switch, and lets
 * the rows be reordered by dragging. The list passed to the constructor is stored as it is. Switch
 * changes write enabled straight into each League, and onItemMove reorders that same list, so
 * whoever holds the list sees the user's edits. Every bind casts the elements to League, so the
 * list must hold only League objects.
 */
package com.belvito.impostazioni.campionati;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belvito.R;

import app.league.League;

import reorder.ItemMoveListener;

import java.util.Collections;
import java.util.List;

public class CampionatiAdapter extends RecyclerView.Adapter<CampionatiAdapter.ItemViewHolder> implements ItemMoveListener {
    /**
     * A raw list shared with the caller; each element is cast to League when its row is bound.
     */
    public final List items;

    /**
     * The callback argument is not stored.
     */
    public CampionatiAdapter(List items, ImpostazioniCampionatiActivity.CampionatiCallback callback) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(final ItemViewHolder holder, final int position) {
        holder.item = ((League) items.get(position));

        // Looks up a drawable named "b_" plus the league's countryId, so countryId "it" gives
        // "b_it". getIdentifier returns 0 when no such resource exists.
        int idDrawableFlag = holder.icon.getResources().getIdentifier("b_" + ((League) items.get(position)).countryId,
                "drawable", holder.icon.getContext().getPackageName());
        // The else branch matters because a recycled holder would otherwise keep the flag of the
        // row it showed before.
        if (idDrawableFlag > 0)
            holder.icon.setImageResource(idDrawableFlag);
        else
            holder.icon.setImageDrawable(null);

        holder.title.setText(((League) items.get(position)).leagueName);

        // On a recycled holder the previous listener is still attached when setChecked runs.
        // Because holder.item already points at the new league, it only writes back that league's
        // own value.
        holder.toggle.setChecked(holder.item.enabled);
        holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes through to the shared League, so the choice survives when the row scrolls
                // away and is bound again.
                holder.item.enabled = isChecked;
            }
        });

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping a row has no action
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public CampionatiAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_activity_impostazioni_campionati, parent, false);
        return new CampionatiAdapter.ItemViewHolder(view);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves the item one step at a time with adjacent swaps, so the other items keep their
        // order. For example, moving from 1 to 3 on [A,B,C,D] swaps 1/2 and then 2/3, giving
        // [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(this.items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(this.items, i, i - 1);
            }
        }
        // Reports a single move, so RecyclerView animates it instead of rebinding every row.
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Holds the row views, which are looked up once per inflated cell; item is reassigned on every
     * bind.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public League item;
        public final ImageView icon;
        public final TextView title;
        public final SwitchCompat toggle;
        public final View root;

        public ItemViewHolder(View view) {
            super(view);
            root = view;
            this.icon = view.findViewById(R.id.imvComp);
            this.title = view.findViewById(R.id.txtCampionato);
            this.toggle = view.findViewById(R.id.swiEnabled);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + this.title.getText() + "'";
        }
    }
}
