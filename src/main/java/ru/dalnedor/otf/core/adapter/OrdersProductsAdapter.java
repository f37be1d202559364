/*
 * Lists the products of one order as rows, each with an image, name, count, price and a text block
 * of the chosen modifiers. OrdersAdapter creates one of these per order row and sets it on that
 * row's nested RecyclerView. onBindViewHolder writes every field on each bind, so a recycled
 * holder shows nothing from an earlier product. Colours that do not depend on the product are set
 * once, in the holder constructor.
 */
package ru.dalnedor.otf.core.adapter;

import android.graphics.Color;
import android.graphics.PorterDuff;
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

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.ProductItemSimple;
import ru.dalnedor.otf.core.model.SimpleModItem;

public class OrdersProductsAdapter extends RecyclerView.Adapter<OrdersProductsAdapter.ViewHolder> {

    private List<ProductItemSimple> products;

    public OrdersProductsAdapter(List<ProductItemSimple> products) {
        this.products = products;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ProductItemSimple model = products.get(position);

        holder.tvName.setText(model.getName());
        holder.tvCount.setText("×" + model.getCount());
        holder.tvPrice.setText(model.getPriceDescription());

        // The request is tied to the item view, and loading into ivIcon replaces any earlier
        // request on that view. The image is centre-cropped, then its corners are rounded by
        // preview_corner_radius, whose pixel value is truncated to an int.
        Glide.with(holder.itemView)
                .load(model.getImgUrl())
                .apply(new RequestOptions()
                        .transform(new CenterCrop(),
                                new RoundedCorners((int) holder.itemView.getContext().getResources()
                                        .getDimension(R.dimen.preview_corner_radius))))
                .into(holder.ivIcon);

        // Builds one line per modifier, and every line ends in a newline, the last one included. A
        // count is shown only when it is above 1, so modifiers "Cheese" ×1 and "Sauce" ×2 give
        // "Cheese\nSauce ×2\n".
        StringBuilder builder = new StringBuilder();

        if (model.getSelectedModifiers() != null) {
            for (SimpleModItem item : model.getSelectedModifiers()) {
                builder.append(item.getName());
                if (item.getCount() > 1) {
                    builder.append(" ×" + item.getCount());
                }
                builder.append("\n");
            }
            holder.tvMods.setText(builder);
        } else {
            // Set explicitly because a recycled holder would otherwise keep the previous product's
            // modifiers.
            holder.tvMods.setText("");
        }

    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvPrice;
        private ImageView ivIcon;
        private TextView tvCount;
        private TextView tvMods;

        private ViewHolder(View view) {
            super(view);

            tvName = view.findViewById(R.id.tvName);
            tvPrice = view.findViewById(R.id.tvPrice);
            ivIcon = view.findViewById(R.id.ivIcon);
            tvCount = view.findViewById(R.id.tvCount);
            tvMods = view.findViewById(R.id.tvMods);

            // Uses the same contrast rule as the order total: the count badge is tinted with the
            // divider colour on a mutated drawable, with white text if that colour is dark and
            // black text otherwise.
            tvCount.getBackground().mutate()
                    .setColorFilter(ColorManager.getDividerColor(), PorterDuff.Mode.SRC_IN);
            if (Utils.isColorDark(ColorManager.getDividerColor())) {
                tvCount.setTextColor(Color.WHITE);
            } else {
                tvCount.setTextColor(Color.BLACK);
            }

            tvPrice.setTextColor(ColorManager.getBackgroundColorText(view.getContext()));
            tvName.setTextColor(ColorManager.getBackgroundColorText(view.getContext()));
            tvMods.setTextColor(ColorManager.getBackgroundSecondaryColorText(view.getContext()));

        }
    }

}
