/*
 * Binds additional products to fixed-width cards, each showing a name, a price on the buy button
 * and an optional photo. Colors come from ColorManager when a holder is created, and the name is
 * white or black depending on how dark the divider color is. Tapping the card or the buy button
 * wraps the product at the holder's current position in a new ProductItem of type
 * ADDITIONAL_PRODUCT. That item goes to the listener, so both tap targets report the same thing.
 */
package ru.dalnedor.otf.core.adapter;

import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.BuyButtonOTF;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.AdditionalProduct;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.ProductType;

public class AdditionalProductsAdapter extends RecyclerView.Adapter<AdditionalProductsAdapter.ViewHolder> {

    /**
     * Kept by reference; getItemCount and the tap handlers read it when they run.
     */
    private List<AdditionalProduct> additionalProducts;
    private int itemWidth;
    private ListClickListener<ProductItem> listener;

    public AdditionalProductsAdapter(List<AdditionalProduct> additionalProducts, int itemWidth, ListClickListener<ProductItem> listener) {
        this.additionalProducts = additionalProducts;
        this.itemWidth = itemWidth;
        this.listener = listener;
    }

    @Override
    public AdditionalProductsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_additional_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdditionalProductsAdapter.ViewHolder holder, int position) {
        AdditionalProduct additionalProduct = additionalProducts.get(position);
        holder.tvName.setText(additionalProduct.getName());
        holder.buyButton.setText(additionalProduct.getOriginalPrice());
        // A recycled holder keeps its last image, so an item without a URL clears it instead of
        // showing a previous photo.
        if (additionalProduct.getImgUrl() != null && !additionalProduct.getImgUrl().isEmpty()) {
            Glide.with(holder.ivPhoto).load(additionalProduct.getImgUrl()).into(holder.ivPhoto);
        } else
            holder.ivPhoto.setImageDrawable(null);
    }

    @Override
    public int getItemCount() {
        return additionalProducts.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private CardView cardView;
        private ImageView ivPhoto;
        private BuyButtonOTF buyButton;
        /**
         * Replaced on each tap; it only holds the last item handed to the listener.
         */
        private ProductItem productItem;
        private FrameLayout layout;

        private ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.ivPhoto);
            layout = (FrameLayout) itemView.findViewById(R.id.layout);
            buyButton = (BuyButtonOTF) itemView.findViewById(R.id.tvPrice);

            // Set once per holder, because every position uses the same width.
            layout.getLayoutParams().width = itemWidth;
            cardView.setCardBackgroundColor(ColorManager.getDividerColor());

            if (Utils.isColorDark(ColorManager.getDividerColor())) {
                tvName.setTextColor(Color.WHITE);
            } else {
                tvName.setTextColor(Color.BLACK);
            }

            cardView.setOnClickListener(v -> {
                // The position is read at tap time.
                productItem = new ProductItem(additionalProducts.get(getAdapterPosition()));
                productItem.setProductType(ProductType.ADDITIONAL_PRODUCT);
                listener.onItemClick(productItem);
            });


            // Does the same as a card tap, so the price button reports the same item.
            buyButton.setOnClickListener(v -> {
                productItem = new ProductItem(additionalProducts.get(getAdapterPosition()));
                productItem.setProductType(ProductType.ADDITIONAL_PRODUCT);
                listener.onItemClick(productItem);
            });
        }
    }

}
