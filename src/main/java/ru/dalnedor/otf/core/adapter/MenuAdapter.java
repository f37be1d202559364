/*
 * Shows the values of an Integer-to-String map as large text rows and reports taps by adapter
 * position. Rows look up the map with their position as the key, so the keys are expected to run
 * from 0 to size minus 1. The listener then receives the same number as the key of the tapped row.
 */
package ru.dalnedor.otf.core.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedHashMap;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.listener.ListClickListener;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {

    private LinkedHashMap<Integer, String> items;
    private ListClickListener<Integer> listener;
    /**
     * Read once per adapter. An empty setting falls back to white, as for a missing one.
     */
    private final String COLOR_DIVIDERS = Repository.getSettingValue("TSNTemplatedProductListInfoTableViewCell", "customBackgroundColor");

    public MenuAdapter(LinkedHashMap<Integer, String> items, ListClickListener<Integer> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The 22sp text size is applied on every bind, not only when the holder is created.
        holder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        // The position is used as a map key, not as an index into insertion order. A map keyed 0,
        // 1, 2 shows its values in that order, while a missing key gives null text.
        holder.tvName.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private View viewDivider;

        private ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            // Reports the holder's position at tap time, which matches the row's map key when keys
            // start at 0.
            itemView.setOnClickListener(v -> {
                listener.onItemClick(getAdapterPosition());
            });

            tvName.setTextColor(ColorManager.getBackgroundColorText(itemView.getContext()));
            viewDivider.setBackgroundColor(Color.parseColor(COLOR_DIVIDERS.isEmpty() ? "#FFFFFF" : COLOR_DIVIDERS));
        }
    }
}
