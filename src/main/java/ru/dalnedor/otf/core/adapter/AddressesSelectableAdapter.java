/*
 * Lists addresses with a radio button each and stores the choice in the Address models themselves.
 * Tapping a row or its radio selects that address, clears every other one, and redraws the whole
 * list so each radio matches its model. After any tap at most one address is selected.
 * getSelectedAddress reads that flag, and the listener hears only about taps on the edit icon.
 */
package ru.dalnedor.otf.core.adapter;

import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Address;

public class AddressesSelectableAdapter extends RecyclerView.Adapter<AddressesSelectableAdapter.ViewHolder> {
    private List<Address> addresses;
    private ListClickListener<Address> listener;

    public AddressesSelectableAdapter(List<Address> addresses, ListClickListener<Address> listener) {
        this.addresses = addresses;
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public AddressesSelectableAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_address_selectable, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressesSelectableAdapter.ViewHolder holder, int position) {
        Address address = addresses.get(position);
        holder.tvAddress.setText(address.getFullName());

        // The checked state is read from the model on each bind, so a recycled row never keeps
        // another address's check.
        holder.radioButton.setChecked(address.isSelected());

        // position is captured at bind time. That holds because this adapter never changes the
        // list, and notifyDataSetChanged rebinds every row with a fresh position.
        holder.itemView.setOnClickListener(v -> {
            for (int i = 0; i < addresses.size(); i++) {
                if (i == position) {
                    addresses.get(i).setSelected(true);
                } else addresses.get(i).setSelected(false);
            }
            notifyDataSetChanged();
        });

        // The radio gets the same handler, so tapping the button itself also updates the models.
        holder.radioButton.setOnClickListener(v -> {
            for (int i = 0; i < addresses.size(); i++) {
                if (i == position) {
                    addresses.get(i).setSelected(true);
                } else addresses.get(i).setSelected(false);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public long getItemId(int position) {
        return addresses.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    /**
     * Returns the first address marked selected, or null when none is, e.g. before any tap if no
     * model started selected.
     */
    public Address getSelectedAddress() {
        for (Address address : addresses) {
            if (address.isSelected()) return address;
        }
        return null;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAddress;
        private View viewDivider;
        private ImageView ivEdit;
        private AppCompatRadioButton radioButton;

        private ViewHolder(View itemView) {
            super(itemView);
            tvAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            radioButton = itemView.findViewById(R.id.radioButton);
            ivEdit = itemView.findViewById(R.id.ivEdit);

            radioButton.setSupportButtonTintList(ColorStateList.valueOf(ColorManager.getAccentColor(itemView.getContext())));
            radioButton.setHighlightColor(ColorManager.getAccentColor(itemView.getContext()));
            viewDivider.setBackgroundColor(ColorManager.getDividerColor());
            tvAddress.setTextColor(ColorManager.getBackgroundColorText(itemView.getContext()));
            ivEdit.setColorFilter(ColorManager.getBackgroundSecondaryColorText(itemView.getContext()));

            // Reports the address at the holder's current position. When the listener is null,
            // edit taps do nothing.
            ivEdit.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(addresses.get(getAdapterPosition()));
                }
            });

        }
    }
}
