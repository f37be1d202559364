/*
 * Lists additional product categories, each as a title above its own horizontal list of products.
 * Binding a row builds an AdditionalProductsAdapter for that category, passing down the shared
 * item width and listener, so taps on any nested product reach the listener given here. updateData
 * replaces the list and redraws every row.
 */
package ru.dalnedor.otf.core.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.AdditionalCategory;
import ru.dalnedor.otf.core.model.ProductItem;

public class AdditionalProductsCategoryAdapter extends RecyclerView.Adapter<AdditionalProductsCategoryAdapter.ViewHolder> {
    private List<AdditionalCategory> additionalCategories;
    private int itemWidth;
    private ListClickListener<ProductItem> listener;

    public AdditionalProductsCategoryAdapter(List<AdditionalCategory> additionalCategories, int itemWidth, ListClickListener<ProductItem> listener) {
        this.additionalCategories = additionalCategories;
        this.itemWidth = itemWidth;
        this.listener = listener;
    }

    @Override
    public AdditionalProductsCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_additional_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdditionalProductsCategoryAdapter.ViewHolder holder, int position) {
        AdditionalCategory additionalCategory = additionalCategories.get(position);
        holder.tvName.setText(additionalCategory.getName());
        // A new inner adapter on each bind lets a recycled row show another category's products.
        // The layout manager set at holder creation stays in place.
        holder.rvProducts.setAdapter(new AdditionalProductsAdapter(additionalCategory.getProductList(), itemWidth, listener));
    }

    /**
     * The new list replaces the old reference, and notifyDataSetChanged rebinds every row, which
     * gives each row a fresh inner adapter.
     */
    public void updateData(List<AdditionalCategory> additionalCategories) {
        this.additionalCategories = additionalCategories;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return additionalCategories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private RecyclerView rvProducts;

        private ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            rvProducts = (RecyclerView) itemView.findViewById(R.id.rvProducts);
            tvName.setTextColor(ColorManager.getBackgroundSecondaryColorText(itemView.getContext()));
            // Set once per holder; only the adapter changes between binds.
            rvProducts.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            tvName.setTextColor(ColorManager.getBackgroundSecondaryColorText(itemView.getContext()));
        }
    }
}
