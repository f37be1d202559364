/*
 * Renders a catalog as one flat list of CatalogItem rows of four kinds: category headers,
 * products, dividers and constructor entries. It picks the layout and view holder by getItemType
 * and casts each item to its concrete model when binding. The list passed in is held, not copied.
 * Click listeners read it at the row's position when tapped and hand products and constructor ids
 * to the CatalogListener. getCategoryPosition and getCategoryNumber translate between category
 * order and adapter positions, the latter through Repository.getMenuCategories(). The divider
 * color and the "from" price setting are read once in the constructor.
 */
package ru.dalnedor.otf.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.github.mmin18.widget.RealtimeBlurView;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.component.BuyButtonOTF;
import ru.dalnedor.otf.core.listener.CatalogListener;
import ru.dalnedor.otf.core.model.CatalogItem;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.ConstructorSimple;
import ru.dalnedor.otf.core.model.ProductItem;

public class CatalogProductsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw color string from the settings repository, parsed again on every divider bind.
     */
    private final String COLOR_DIVIDERS;
    private final CatalogListener listener;
    private List<CatalogItem> items;
    /**
     * Read once at construction, so a later change to the setting does not reach an existing
     * adapter.
     */
    private boolean showFromLabel;
    /**
     * Product image loads are started with this context through Glide, which ties them to its
     * lifecycle.
     */
    private Context ctx;

    public CatalogProductsAdapter(List<CatalogItem> itemList, Context context, CatalogListener listener) {
        // Read once when the adapter is built. Every divider bind passes this value to
        // Color.parseColor; an empty setting falls back to white, as for a missing one.
        COLOR_DIVIDERS = Repository.getSettingValue("TSNTemplatedProductListInfoTableViewCell", "customBackgroundColor");

        this.items = itemList;
        this.ctx = context;
        this.listener = listener;
        showFromLabel = StorageSettingAppManager.isShowFromLabelInPrice();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.d("", "onCreateViewHolder: ");
        // Each view type has its own layout and holder. onBindViewHolder casts the holder by the
        // same type value, so both switches must list the same cases.
        switch (viewType) {
            case CatalogItem.TYPE_CATEGORY:
                return new ViewHolderCategory(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_category, parent, false));
            case CatalogItem.TYPE_PRODUCT:
                return new ViewHolderProduct(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false));
            case CatalogItem.TYPE_DIVIDER:
                return new ViewHolderDivider(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_divider, parent, false));
            case CatalogItem.TYPE_CONSTRUCTOR:
                return new ViewHolderConstructor(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_constructor, parent, false));
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is looked up again from the item, which matches the holder onCreateViewHolder
        // built for it.
        switch (getItemViewType(position)) {
            case CatalogItem.TYPE_CATEGORY:
                bindCategoryViewHolder((ViewHolderCategory) holder, position);
                break;
            case CatalogItem.TYPE_PRODUCT:
                bindProductViewHolder((ViewHolderProduct) holder, position);
                break;
            case CatalogItem.TYPE_DIVIDER:
                bindDividerViewHolder((ViewHolderDivider) holder);
                break;
            case CatalogItem.TYPE_CONSTRUCTOR:
                bindConstructorViewHolder((ViewHolderConstructor) holder, position);
                break;
        }
    }

    /**
     * Returns the adapter position of the pos-th category header. For items category, product,
     * product, category, product, the header positions are 0 and 3, so pos 1 gives 3. pos must be
     * below the number of headers.
     */
    public int getCategoryPosition(int pos) {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            // item type 1 is a category header
            if (items.get(i).getItemType() == CatalogItem.TYPE_CATEGORY) positions.add(i);
        }

        return positions.get(pos);
    }

    public int getCategoryNumber(int pos) {
        // A position of -1 maps to the first category.
        if (pos == -1) return 0;

        CatalogItem ci = items.get(pos);

        // Finds the index in the repository's menu categories whose id equals the item's category
        // id. With no match the result is 0.
        for (int i = 0; i < Repository.getMenuCategories().size(); i++) {
            if (Repository.getMenuCategories().get(i).getId() == ci.getCategoryID()) return i;
        }

        return 0;
    }

    private void bindCategoryViewHolder(ViewHolderCategory holder, int pos) {
        Category c = (Category) items.get(pos);

        // The row's position is stored in its tag, where code holding only the view can read it.
        holder.itemView.setTag(pos);

        holder.tvName.setText(c.getName());
        // The name width is reset to wrap its text on each bind.
        holder.tvName.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Shows how many products the category holds.
        holder.tvCount.setText(String.valueOf(c.getProductItemList().size()));

        // The description panel shows only for non-empty text and is hidden otherwise, so a
        // recycled header does not keep an old description.
        if (c.getDescription() != null && !c.getDescription().isEmpty()) {
            holder.layoutDescription.setVisibility(View.VISIBLE);
            holder.tvDescription.setText(c.getDescription());
            holder.layoutDescription.setBackgroundColor(ColorManager.getDividerColor());
        } else {
            holder.layoutDescription.setVisibility(View.GONE);
        }

    }

    private void bindConstructorViewHolder(ViewHolderConstructor holder, int pos) {
        ConstructorSimple cs = (ConstructorSimple)items.get(pos);
        holder.tvName.setText(cs.getName());
    }

    private void bindDividerViewHolder(ViewHolderDivider holder) {
        holder.layout.setBackgroundColor(Color.parseColor(COLOR_DIVIDERS.isEmpty() ? "#FFFFFF" : COLOR_DIVIDERS));
    }

    private void bindProductViewHolder(ViewHolderProduct holder, int pos) {
        ProductItem pi = (ProductItem) items.get(pos);

        holder.tvName.setText(pi.getName());
        // The description is parsed as HTML, so its markup is rendered rather than shown as text.
        holder.tvDescription.setText(Html.fromHtml(pi.getDescription()));

        // No load is started for an empty URL; the image and any load a recycled row had from
        // another product are cleared.
        if (!pi.getImgUrl().isEmpty()) {
            Glide.with(ctx)
                    .load(pi.getImgUrl())
                    .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners((int)holder.itemView.getContext().getResources().getDimension(R.dimen.corner_radius))))
                    .placeholder(R.drawable.image_placeholder_2)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Once the image loads, the icon height is set to its measured width,
                            // which makes the picture square.
                            holder.ivIcon.getLayoutParams().height = holder.ivIcon.getMeasuredWidth();
                            // Returning false lets Glide put the drawable into the view itself.
                            // The failure callback above returns false for the same reason.
                            return false;
                        }
                    })
                    .into(holder.ivIcon);
        } else {
            Glide.with(ctx).clear(holder.ivIcon);
        }

        // Products with modifier groups can cost more than the base price. With the setting on, a
        // price of 0 shows "..." and a positive price shows "от " plus the price text. Without
        // groups, or with the setting off, the plain price text is shown.
        if (pi.getModGroups() != null && pi.getModGroups().size() != 0) {
            if (showFromLabel) {
                if (pi.getPrice() == 0) {
                    holder.buyButton.setText("...");
                } else {
                    holder.buyButton.setText("от " + pi.getPriceText());
                }
            } else {
                holder.buyButton.setText(pi.getPriceText());
            }
        } else {
            holder.buyButton.setText(pi.getPriceText());
        }

        holder.tvDiscount.setText(pi.getPriceDiscountedText());
        // The old-price cross shows only when there is a discount text to cross.
        holder.viewOldPriceCross.setVisibility(pi.getPriceDiscountedText().isEmpty() ? View.GONE : View.VISIBLE);

        // The badge blur is computed from a background scaled down by a factor of 10.
        holder.layoutBlurLabel.setDownsampleFactor(10);
        holder.tvLabel.setText(pi.getProperty());
        // The label badge shows only for non-empty property text. The text was already set above
        // in either case.
        if (pi.getProperty() != null && !pi.getProperty().isEmpty()) {
            holder.layoutBlurLabel.setVisibility(View.VISIBLE);
            // Outline providers and outline clipping exist only from Lollipop on. Older versions
            // skip the rounding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        // The rounded rectangle spans the badge's measured size as read when the
                        // outline is requested, with a corner radius of 20 pixels.
                        outline.setRoundRect(0, 0, holder.layoutBlurLabel.getMeasuredWidth(), holder.layoutBlurLabel.getMeasuredHeight(), 20);
                    }
                };

                holder.layoutBlurLabel.setOutlineProvider(viewOutlineProvider);
                holder.layoutBlurLabel.setClipToOutline(true);
            }
        } else {
            holder.layoutBlurLabel.setVisibility(View.GONE);
        }


        holder.layoutBlurWeight.setDownsampleFactor(10);
        holder.tvWeight.setText(pi.getWeight());
        // The weight badge follows the label badge's rule: shown with rounded clipping for
        // non-empty text, hidden otherwise.
        if (pi.getWeight() != null && !pi.getWeight().isEmpty()) {
            holder.layoutBlurWeight.setVisibility(View.VISIBLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, holder.layoutBlurWeight.getMeasuredWidth(), holder.layoutBlurWeight.getMeasuredHeight(), 20);
                    }
                };

                holder.layoutBlurWeight.setOutlineProvider(viewOutlineProvider);
                holder.layoutBlurWeight.setClipToOutline(true);
            }
        } else {
            holder.layoutBlurWeight.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class ViewHolderDivider extends RecyclerView.ViewHolder {
        private FrameLayout layout;

        private ViewHolderDivider(View view) {
            super(view);
            layout = view.findViewById(R.id.layout);
        }
    }

    private class ViewHolderConstructor extends RecyclerView.ViewHolder {
        private TextView tvName;
        private LinearLayout layout;

        private ViewHolderConstructor(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            layout = view.findViewById(R.id.layout);

            // The click resolves the constructor id from the item at the holder's current adapter
            // position. A row without one (being re-laid out) ignores the click.
            layout.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onConstructorClick(((ConstructorSimple) items.get(getAdapterPosition())).getId());
                }
            });

            // mutate keeps the accent tint on this row's own copy of the background instead of on
            // every view that shares the drawable.
            layout.getBackground().mutate().setColorFilter(ColorManager.getAccentColor(view.getContext()), PorterDuff.Mode.SRC_IN);
        }
    }

    private class ViewHolderProduct extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvDescription;
        private ImageView ivIcon;
        private BuyButtonOTF buyButton;
        private TextView tvWeight;
        private TextView tvDiscount;
        private View viewOldPriceCross;
        private RealtimeBlurView layoutBlurLabel;
        private RealtimeBlurView layoutBlurWeight;
        private TextView tvLabel;

        private ViewHolderProduct(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvDescription = view.findViewById(R.id.tvDescription);
            ivIcon = view.findViewById(R.id.ivIcon);
            // The buy button is the view with id tvPrice. Its text is the price that
            // bindProductViewHolder sets.
            buyButton = view.findViewById(R.id.tvPrice);
            tvWeight = view.findViewById(R.id.tvWeight);
            tvDiscount = view.findViewById(R.id.tvDiscount);
            viewOldPriceCross = view.findViewById(R.id.viewOldPriceCross);
            layoutBlurLabel = view.findViewById(R.id.layoutBlurLabel);
            layoutBlurWeight = view.findViewById(R.id.layoutBlurWeight);
            tvLabel = view.findViewById(R.id.tvLabel);

            // Both listeners look up the product at the current adapter position when clicked, not
            // at bind time. A row without one (being re-laid out) ignores the click.
            view.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onProductClick((ProductItem) items.get(getAdapterPosition()));
                }
            });
            buyButton.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onProductBuyClick((ProductItem) items.get(getAdapterPosition()));
                }
            });

            // Text colors come from ColorManager once per holder, not on each bind.
            tvName.setTextColor(ColorManager.getBackgroundColorText(view.getContext()));
            tvDescription.setTextColor(ColorManager.getBackgroundSecondaryColorText(view.getContext()));
            tvDiscount.setTextColor(ColorManager.getBackgroundColorText(view.getContext()));
        }
    }

    private class ViewHolderCategory extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvCount;
        private TextView tvDescription;
        private FrameLayout layoutDescription;

        private ViewHolderCategory(View view) {
            super(view);
            tvName = view.findViewById(R.id.tvName);
            tvCount = view.findViewById(R.id.tvCount);
            tvDescription = view.findViewById(R.id.tvDescription);
            layoutDescription = view.findViewById(R.id.layoutDescription);

            tvName.setTextColor(ColorManager.getBackgroundColorText(view.getContext()));
            tvCount.setTextColor(ColorManager.getBackgroundSecondaryColorText(view.getContext()));

            tvDescription.setTextColor(ColorManager.getBackgroundSecondaryColorText(view.getContext()));
        }
    }
}
