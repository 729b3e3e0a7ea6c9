/*
 * Shows a list of equalizer presets as single text rows, optionally preceded by a save row. The
 * showSaveHeader flag shifts every preset down by one: getItemCount adds one row, and
 * onBindViewHolder reads presets.get(position - 1) for every row after row 0. Taps and long taps
 * pass the adapter position to the listeners set on the adapter. With the header shown, position 0
 * therefore means the save row and preset i arrives as i + 1.
 */
package com.pelnotra.bassbooster.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnotra.bassbooster.g.ItemClickListener;
import com.pelnotra.bassbooster.g.ItemLongClickListener;

import java.util.List;

import app.equalizer.model.EqPreset;
import podmusic.player.equalizer.bassbooster.R;

public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetViewHolder> {

    private List<EqPreset> presets;
    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;

    /**
     * Changing this flag alters both the row count and the mapping from rows to presets. The
     * setter sends no change notification, so the displayed rows follow it only after a rebind.
     */
    private boolean showSaveHeader = false;

    class PresetViewHolder extends RecyclerView.ViewHolder {
        private final TextView label;

        public PresetViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.eqText);
        }

        public TextView getLabel() {
            return label;
        }
    }

    public PresetAdapter(List<EqPreset> presets) {
        this.presets = presets;
    }

    @Override
    public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.eqlist_item, parent, false);
        return new PresetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PresetViewHolder holder, final int position) {

        if (showSaveHeader) {

            // Row 0 is the save entry, drawn in a fixed highlight color so it stands apart from
            // the white preset names.
            if (position == 0) {
                holder.getLabel().setText(R.string.eq_save);
                holder.getLabel().setTextColor(Color.parseColor("#00FF00"));
            } else {
                holder.getLabel().setText(presets.get(position - 1).getName());
                holder.getLabel().setTextColor(Color.WHITE);
            }

        } else {
            EqPreset preset = presets.get(position);
            holder.getLabel().setText(preset.getName());
            holder.getLabel().setTextColor(Color.WHITE);
        }


        // The position captured here is the bound adapter position, header row included; with no
        // listener set, the tap is ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null)
                    clickListener.onItemClick(position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null)
                    longClickListener.onItemLongClick(position);
                // Returning true consumes the long press even when no listener is set, so no click
                // follows it.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return showSaveHeader ? presets.size() + 1 : presets.size();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(ItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setShowSaveHeader(boolean b) {
        showSaveHeader = b;
    }
}
