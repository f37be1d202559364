/*
 * Shows an order's lines in one list. The constructor and updateData join basket items, offers and
 * menu offers into a list the adapter owns. When showInstruments is set, one extra cutlery row
 * follows at position basketItems.size(). Binding, ids and clicks all compare the position with
 * that size to tell the cutlery row from product rows. Count changes and removals notify only the
 * rows they touch, while updateData rebinds everything.
 */
package ru.dalnedor.otf.core.adapter;

import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.BasketItem;
import ru.dalnedor.otf.core.model.SimpleModItem;

public class BasketItemsAdapter extends RecyclerView.Adapter<BasketItemsAdapter.ViewHolder> {
    /**
     * The caller's lists are added into this list, not kept, so later changes to them show only
     * after updateData.
     */
    private List<BasketItem> basketItems = new ArrayList<>();
    private ListClickListener<BasketItem> listener;
    /**
     * The cutlery row shows this count. It starts at 1 until updateInstrumentsCount changes it.
     */
    private int instrumentsCount = 1;
    /**
     * Fixed at construction, and decides whether getItemCount adds the cutlery row.
     */
    private boolean showInstruments;

    /**
     * Rows are all basket items, then offers, then menu offers. For example, lists of 2, 1 and 0
     * items give product rows 0 to 2, and with showInstruments the cutlery row at 3.
     */
    public BasketItemsAdapter(List<BasketItem> basketItems, List<BasketItem> offers, List<BasketItem> offersMenu, ListClickListener<BasketItem> listener, boolean showInstruments) {
        this.basketItems.addAll(basketItems);
        this.basketItems.addAll(offers);
        this.basketItems.addAll(offersMenu);
        this.listener = listener;
        this.showInstruments = showInstruments;

        // Stable ids let RecyclerView match rows by getItemId across changes. RecyclerView refuses
        // this call once observers are registered, so it stays in the constructor.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_product, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public long getItemId(int i) {
        // The cutlery row has no BasketItem, so it takes -1 as its id.
        if (i == basketItems.size()) return -1; else return basketItems.get(i).getId();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The cutlery row gets a fixed name, no price and the current instrumentsCount. It returns
        // before any BasketItem is read.
        if (position == basketItems.size()) {
            holder.tvName.setText("Приборы");
            holder.tvPrice.setText("");
            holder.tvCount.setText("×" + instrumentsCount);

            Glide.with(holder.itemView)
                    .load(R.drawable.emoji_cutlery)
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners((int)holder.itemView.getContext().getResources().getDimension(R.dimen.preview_corner_radius))))
                    .into(holder.ivIcon);

            return;
        }

        BasketItem bi = basketItems.get(position);
        holder.tvName.setText(bi.getProductItem().getName());
        holder.tvCount.setText("×" + bi.getCount());
        holder.tvPrice.setText(bi.getTotalPrice());

        // With no image URL the icon is cleared, so a recycled row does not keep another product's
        // picture.
        if (bi.getProductItem().getImgUrl() != null && !bi.getProductItem().getImgUrl().isEmpty()) {
            Glide.with(holder.itemView)
                    .load(bi.getProductItem().getImgUrl())
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners((int)holder.itemView.getContext().getResources().getDimension(R.dimen.preview_corner_radius))))
                    .into(holder.ivIcon);
        } else {
            holder.ivIcon.setImageDrawable(null);
        }


        // Each modifier takes one line and shows its count only above 1: "Cheese" with 2 and
        // "Sauce" with 1 give "Cheese ×2\nSauce\n".
        StringBuilder sb = new StringBuilder();
        if (bi.getModifiersList() != null) {
            for (SimpleModItem smi : bi.getModifiersList()) {
                sb.append(smi.getName());
                if (smi.getCount() > 1) sb.append(" ×" + smi.getCount());
                sb.append("\n");
            }
            holder.tvMods.setText(sb);
        } else {
            // Cleared for items without modifiers, so a recycled row shows none.
            holder.tvMods.setText("");
        }
    }

    public void updateInstrumentsCount(int count) {
        this.instrumentsCount = count;
        // The cutlery row sits right after the last product row, so its position equals the list
        // size.
        notifyItemChanged(basketItems.size());
    }

    /**
     * Matches on BasketItem.getId(), so one product in two lines changes only the given line.
     * Nothing changes if no row matches.
     */
    public void updateProductCount(int count, int id) {
        for (int i = 0; i < basketItems.size(); i++) {
            if (basketItems.get(i).getId() == id) {
                basketItems.get(i).setCount(count);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public BasketItem getItemAt(int i) {
        return basketItems.get(i);
    }

    public void updateData(List<BasketItem> basketItems, List<BasketItem> offers, List<BasketItem> offersMenu) {
        this.basketItems = new ArrayList<>();
        this.basketItems.addAll(basketItems);
        this.basketItems.addAll(offers);
        this.basketItems.addAll(offersMenu);

        notifyDataSetChanged();
    }

    public int getInstrumentsCount() {
        return instrumentsCount;
    }

    /**
     * Removes by position but returns the product id from getProductItem(), not the line id used
     * by getItemId.
     */
    public int removeItem(int position) {
        int id = basketItems.get(position).getProductItem().getId();
        basketItems.remove(position);
        notifyItemRemoved(position);

        return id;
    }

    public void removeItemByID(int id) {
        for (int i = 0; i < basketItems.size(); i++) {
            // Matches on the product id, so when one product is in two lines only the first line
            // found is removed.
            if (basketItems.get(i).getProductItem().getId() == id) {
                basketItems.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list size only when the cutlery row is shown.
        return showInstruments ? basketItems.size() + 1 : basketItems.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvCount;
        private TextView tvPrice;
        private TextView tvMods;
        private ImageView ivIcon;

        private ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvMods = view.findViewById(R.id.tvMods);
            tvPrice = view.findViewById(R.id.tvPrice);
            ivIcon = view.findViewById(R.id.ivIcon);
            tvCount = view.findViewById(R.id.tvCount);

            tvName.setTextColor(ColorManager.getBackgroundColorText(view.getContext()));
            tvPrice.setTextColor(ColorManager.getBackgroundColorText(view.getContext()));
            tvMods.setTextColor(ColorManager.getBackgroundSecondaryColorText(view.getContext()));

            // mutate gives this row its own drawable state, so the divider-color filter does not
            // spread to other views that use the same background.
            tvCount.getBackground().mutate().setColorFilter(ColorManager.getDividerColor(), PorterDuff.Mode.SRC_IN);
            view.setBackgroundColor(ColorManager.getBackgroundColor(view.getContext()));

            view.setOnClickListener(v -> {
                // Positions below the list size are product rows. The cutlery row reports null to
                // the listener.
                if (getAdapterPosition() < basketItems.size()) {
                    listener.onItemClick(basketItems.get(getAdapterPosition()));
                } else {
                    listener.onItemClick(null);
                }
            });
        }
    }
}
