/*
 * Shows a single-choice list of regions, each row with a name, a description and a radio button.
 * The selection lives in the Region objects: a tap on a row or its radio button marks only that
 * region selected, rebinds every row, and then hands the region to the listener. getSelectedRegion
 * reads the same flags back.
 */
package ru.dalnedor.otf.core.adapter;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Region;

public class RegionsAdapter extends RecyclerView.Adapter<RegionsAdapter.ViewHolder> {

    private final String COLOR_DIVIDERS = Repository.getSettingValue("TSNTemplatedProductListInfoTableViewCell", "customBackgroundColor");

    private List<Region> regions;
    private ListClickListener<Region> listener;

    public RegionsAdapter(List<Region> list, ListClickListener<Region> listener) {
        regions = list;
        this.listener = listener;
        // Stable ids come from getItemId, so each region's id should differ from the others'.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_region, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        Region region = regions.get(position);

        // The typeface is set on every bind so that a reused holder always shows normal weight.
        viewHolder.tvName.setTypeface(null, Typeface.NORMAL);
        viewHolder.tvName.setText(region.getName());

        viewHolder.tvDescription.setText(region.getDescription());

        // The checked state is read from the model on each bind because holders are reused for
        // other regions.
        viewHolder.radioButton.setChecked(region.isSelected());

        // Uses the position captured at bind time. Afterwards only that region is selected:
        // tapping row 2 of 4 leaves the flags false, false, true, false.
        viewHolder.itemView.setOnClickListener(v -> {
            for (int i = 0; i < regions.size(); i++) {
                if (i == position) {
                    regions.get(i).setSelected(true);
                } else {
                    regions.get(i).setSelected(false);
                }
            }

            // All rows are rebound because the row that was checked before, wherever it is, must
            // lose its check. The listener is called without a null check, so it must be non-null.
            notifyItemRangeChanged(0, regions.size());
            listener.onItemClick(region);
        });

        // A tap on the radio button itself is handled exactly like a tap on the row.
        viewHolder.radioButton.setOnClickListener(v -> {
            for (int i = 0; i < regions.size(); i++) {
                if (i == position) {
                    regions.get(i).setSelected(true);
                } else {
                    regions.get(i).setSelected(false);
                }
            }

            notifyItemRangeChanged(0, regions.size());
            listener.onItemClick(region);
        });
    }

    /**
     * Returns the first region flagged as selected, or null when none is.
     */
    public Region getSelectedRegion() {
        for (Region r : regions) {
            if (r.isSelected()) {
                return r;
            }
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // A position equal to the list size yields -1 instead of reading past the end of the list.
        if (position == regions.size()) {
            return -1;
        } else {
            return regions.get(position).getId();
        }
    }

    @Override
    public int getItemCount() {
        return regions.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvDescription;
        private View viewDivider;
        private AppCompatRadioButton radioButton;

        private ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            radioButton = itemView.findViewById(R.id.radioButton);
            // Colors are applied once per holder rather than on each bind, since they do not
            // depend on the region.
            radioButton.setSupportButtonTintList(ColorStateList.valueOf(ColorManager.getAccentColor(itemView.getContext())));
            radioButton.setHighlightColor(ColorManager.getAccentColor(itemView.getContext()));
            tvName.setTextColor(ColorManager.getBackgroundColorText(itemView.getContext()));
            tvDescription.setTextColor(ColorManager.getBackgroundSecondaryColorText(itemView.getContext()));
            viewDivider.setBackgroundColor(ColorManager.getDividerColor());
        }
    }
}
