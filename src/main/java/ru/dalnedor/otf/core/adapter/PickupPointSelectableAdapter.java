/*
 * Shows pickup points as a single-choice list of rows with radio buttons. The selection is stored
 * on the PointSelfDelivery objects themselves. A tap on a row or on its radio button marks that
 * point selected and every other point unselected, then redraws all rows from those flags.
 * getSelectedPoint reads the result back, returning the first selected point, or null when none is
 * selected.
 */
package ru.dalnedor.otf.core.adapter;

import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.model.PointSelfDelivery;

public class PickupPointSelectableAdapter extends RecyclerView.Adapter<PickupPointSelectableAdapter.ViewHolder> {

    private List<PointSelfDelivery> points;

    public PickupPointSelectableAdapter(List<PointSelfDelivery> points) {
        this.points = points;
        // Set in the constructor because RecyclerView refuses to change this once observers are
        // registered. Ids come from each point's getId, so they need to differ between points.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pickup_point_selectable, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PointSelfDelivery model = points.get(position);

        holder.tvName.setText(model.getName());
        // The checked state is set from the model on every bind, so a recycled holder, or a radio
        // button toggled by its own tap, is corrected on the next redraw.
        holder.radioButton.setChecked(model.isSelected());

        holder.itemView.setOnClickListener(v -> {
            for (int i = 0; i < points.size(); i++) {
                if (i == position) {
                    points.get(i).setSelected(true);
                } else {
                    points.get(i).setSelected(false);
                }
            }
            notifyDataSetChanged();
        });

        // The radio button handles its own clicks instead of passing them to the row, so it runs
        // the same selection loop.
        holder.radioButton.setOnClickListener(v -> {
            for (int i = 0; i < points.size(); i++) {
                if (i == position) {
                    points.get(i).setSelected(true);
                } else {
                    points.get(i).setSelected(false);
                }
            }
            notifyDataSetChanged();
        });
    }

    public PointSelfDelivery getSelectedPoint() {
        for (PointSelfDelivery point: points) {
            if (point.isSelected()) {
                return point;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return points.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return points.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private View viewDivider;
        private AppCompatRadioButton radioButton;

        private ViewHolder(View view) {
            super(view);

            tvName = view.findViewById(R.id.tvName);
            viewDivider = view.findViewById(R.id.viewDivider);
            radioButton = view.findViewById(R.id.radioButton);

            tvName.setTextColor(ColorManager.getBackgroundColorText(view.getContext()));

            viewDivider.setBackgroundColor(ColorManager.getDividerColor());

        }
    }

}
