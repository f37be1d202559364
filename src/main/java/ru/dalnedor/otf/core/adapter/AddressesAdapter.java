/*
 * Shows addresses as a tappable list with one full address and a divider per row. The list is kept
 * by reference, so removeItem deletes from the caller's list and reports that single removal,
 * which lets the row animate out. Row ids come from each address's getId, so ids should be unique.
 */
package ru.dalnedor.otf.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Address;

public class AddressesAdapter extends RecyclerView.Adapter<AddressesAdapter.ViewHolder> {

    private List<Address> addresses;
    private ListClickListener<Address> listener;

    public AddressesAdapter(List<Address> addresses, ListClickListener<Address> listener) {
        this.addresses = addresses;
        this.listener = listener;
        // RecyclerView only accepts this before an observer is registered, so it is set in the
        // constructor, ahead of attaching. getItemId supplies the ids.
        setHasStableIds(true);
    }

    @Override
    public AddressesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_address, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressesAdapter.ViewHolder holder, int position) {
        Address address = addresses.get(position);
        holder.tvAddress.setText(address.getFullName());
    }

    /**
     * The position must be within the list. notifyItemRemoved keeps the other rows and shifts
     * their positions instead of redrawing them all.
     */
    public void removeItem(int position) {
        addresses.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public long getItemId(int position) {
        return addresses.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAddress;
        private View viewDivider;

        private ViewHolder(View itemView) {
            super(itemView);
            tvAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            tvAddress.setTextColor(ColorManager.getBackgroundColorText(itemView.getContext()));
            viewDivider.setBackgroundColor(ColorManager.getDividerColor());
            // The position is read at tap time, so after removeItem the tap still gets the right
            // address. The removed row itself has none while it animates out, and ignores the tap.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(addresses.get(getAdapterPosition()));
                }
            });
        }
    }

}
