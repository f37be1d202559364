/*
 * Binds regions to rows that show a name, a text value and a checkbox reflecting each region's
 * selected flag. A row tap reaches the ItemClickListener set through setClickListener with the
 * clicked view and the holder's current adapter position. The caller then looks the region up with
 * getItem. The adapter itself never changes the selected flags.
 */
package ru.dalnedor.otf.core.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.model.Region;

public class RegionsListAdapter extends RecyclerView.Adapter<RegionsListAdapter.ViewHolder> {

    SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");

    private Context mContext;
    private List<Region> mSourceItemList;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public RegionsListAdapter(Context context, List<Region> sourceItemList) {
        Log.d("tk_", "begin RegionsListAdapter");

        this.mContext = context;

        this.mInflater = LayoutInflater.from(context);
        this.mSourceItemList = sourceItemList;

        // The list must be non-null, since its size is read here and on every count.
        Log.d("tk_", "size source: " + sourceItemList.size());
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d("tk_", "begin onCreateViewHolder");

        View view = mInflater.inflate(R.layout.layout_item_region, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Log.d("tk_", "begin onBindViewHolder");

        Region item = mSourceItemList.get(position);
        // For a null entry the holder is left as it was, so a reused row keeps the previous
        // region's text.
        if (item == null) return;

        holder.tv_name.setText(item.getName());
        holder.tv_description.setText(item.getTextValueWithoutName());
        // A region with id 0 shows only its name. Any other id makes the description visible
        // again, which a reused holder needs if it was hidden before.
        holder.tv_description.setVisibility(item.getId() == 0 ? View.GONE : View.VISIBLE);
        holder.chb_selected.setChecked(item.isSelected());

        holder.chb_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

    }

    // total number of rows
    @Override
    public int getItemCount() {
        Log.d("tk_", "begin getItemCount() size source: " + mSourceItemList.size());
        // RecyclerView calls this often, so this log line repeats many times.
        return mSourceItemList.size();
    }

    // convenience method for getting data at click position
    public Region getItem(int position) {
        // Throws for a position outside 0 to size-1. This includes -1, which getAdapterPosition
        // can report.
        return mSourceItemList.get(position);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        // Holders read this field at tap time, so the latest listener applies, and with null a tap
        // does nothing.
        this.mClickListener = itemClickListener;
    }

    // receives click events on rows
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tv_name;
        public TextView tv_description;
        public CheckBox chb_selected;

        public ViewHolder(View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            tv_description = itemView.findViewById(R.id.tv_description);

            chb_selected = itemView.findViewById(R.id.chb_selected);

            // The whole row is clickable, and the holder is its own listener so it can find its
            // position when tapped.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (mClickListener != null) {
                // getAdapterPosition gives the row's position now rather than at bind time. It is
                // -1 while the adapter has pending updates.
                mClickListener.onItemClick(view, getAdapterPosition());
            } else {
                getAdapterPosition();
            }
        }
    }
}
