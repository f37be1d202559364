/*
 * Binds a list of categories to tiles in a RecyclerView and reports the id of a tapped tile to the
 * supplied click listener. On each bind, a "large" category shows only its image edge to edge, and
 * the tile height is taken from the loaded drawable. Other categories show their name above an
 * image with margins. When a tile is attached to a staggered grid, large tiles span the whole row,
 * and the final tile spans the row when it lands in the first column. Text and background colours
 * come from settings read once when the adapter is built.
 */
package ru.dalnedor.otf.legacy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.legacy.listener.IToLog;

public class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.ViewHolder> implements IToLog {

    /**
     * Log tag built from the runtime class's simple name, so a subclass logs under its own name.
     */
    String TAG_TEST = "otf_" + this.getClass().getSimpleName();
    /**
     * Gates ToLog; it is true by default, so debug logging stays on unless a caller clears it.
     */
    public boolean isTest = true;

    /**
     * Both colour strings are read once per adapter instance and parsed with Color.parseColor on
     * every bind. They must be colour strings that method accepts, such as #RRGGBB, or binding
     * throws.
     */
    private final String COLOR_TEXT_NAME_CATEGORY = Repository.getSettingValue("TSNTemplatedMenuLabel", "customTextColor");
    private final String COLOR_DIVIDERS = Repository.getSettingValue("TSNTemplatedRootCollectionView", "customBackgroundColor");

    /**
     * Used for Glide and resources, and cast to Activity when a large item is bound, so it must be
     * an Activity whenever large items exist.
     */
    private Context context;
    /**
     * The list is held by reference, so a change to it needs a matching notify call before the
     * next layout.
     */
    private List<Category> categories;
    private final ListClickListener<Integer> recyclerViewClickListener;

    public CategoriesAdapter(Context context, List<Category> categories, ListClickListener<Integer> recyclerViewClickListener) {
        this.context = context;
        this.categories = categories;
        this.recyclerViewClickListener = recyclerViewClickListener;

    }


    @Override
    public void ToLog(String msg) {
        if (isTest) {
            Log.d(TAG_TEST, msg);
        }
    }


    /**
     * Inner, not static, so the click handler can reach the adapter's list and listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView tvName;
        private ImageView ivIcon;
        private LinearLayout layout;

        private ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is resolved at click time, so the id matches the data now bound to this
            // reused holder.
            recyclerViewClickListener.onItemClick(categories.get(getAdapterPosition()).getId());
        }
    }


    @Override
    public CategoriesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category, parent, false);
        ToLog("begin onCreateViewHolder");
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final CategoriesAdapter.ViewHolder holder, int position) {
        final Category category = categories.get(position);

        holder.tvName.setTextColor(Color.parseColor(COLOR_TEXT_NAME_CATEGORY));
        // The divider colour is applied only when it differs from #EDEDED; otherwise the layout
        // keeps its XML background.
        if (Color.parseColor(COLOR_DIVIDERS) != Color.parseColor("#EDEDED")) {
            holder.layout.setBackgroundColor(Color.parseColor(COLOR_DIVIDERS));
        }

        // The existing params object is changed in place, so both branches must set every field
        // they rely on, since holders are reused across item types.
        LinearLayout.LayoutParams itemParam = (LinearLayout.LayoutParams) holder.ivIcon.getLayoutParams();
        if (category.isLargeItem()) {
            holder.tvName.setVisibility(View.GONE);
            itemParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
            itemParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemParam.setMargins(0, 0, 0, 0);
            // getImgUrl must be non-null. An empty URL clears the tile's previous image.
            if (!category.getImgUrl().isEmpty()) {
                // Asks Glide for the original width and a height equal to the screen width in
                // pixels.
                Glide.with(context)
                        .load(category.getImgUrl())
                        .override(Target.SIZE_ORIGINAL, Utils.getScreenWidth((Activity) context))
                        .placeholder(R.drawable.image_placeholder_2)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // Returning false lets Glide handle the failure as usual.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Makes the tile as tall as the image. Returning false still lets
                                // Glide put the drawable into ivIcon.
                                holder.itemView.getLayoutParams().height = resource.getIntrinsicHeight();
                                return false;
                            }
                        })
                        .into(holder.ivIcon);
            } else {
                // Clearing cancels any pending load and removes the image left over from the
                // holder's previous item.
                Glide.with(context).clear(holder.ivIcon);
            }
        } else {
            // The name must be made visible again, because this holder may earlier have shown a
            // large item with the name hidden.
            holder.tvName.setVisibility(View.VISIBLE);
            holder.tvName.setText(category.getName());
            itemParam.height = ViewGroup.LayoutParams.MATCH_PARENT;
            itemParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
            int marg = context.getResources().getDimensionPixelSize(R.dimen.m_2);
            // m_2 margin on the left, top and right, with none at the bottom.
            itemParam.setMargins(marg, marg, marg, 0);
            if (!category.getImgUrl().isEmpty()) {
                Glide.with(context)
                        .load(category.getImgUrl())
                        .placeholder(R.drawable.image_placeholder_2)
                        .into(holder.ivIcon);
            } else {
                Glide.with(context).clear(holder.ivIcon);
            }
        }


    }

    @Override
    public int getItemCount() {
        return categories.size();
    }


    /**
     * Span and height rules are set here, on the attached item's params; layout managers other
     * than a staggered grid are left untouched.
     */
    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            if (categories.get(holder.getLayoutPosition()).isLargeItem()) {
                lp.setFullSpan(true);
            } else {


                // For example, with 5 categories and a span count of 2, index 4 lands at span
                // index 0 and becomes full span, so it fills its row alone.
                if (holder.getLayoutPosition() == categories.size() - 1 && lp.getSpanIndex() == 0) {
                    lp.setFullSpan(true);
                    lp.height = context.getResources().getDimensionPixelSize(R.dimen.grid_item_height);
                } else {
                    // Full span is cleared explicitly because a reused holder may still carry it
                    // from a previous item.
                    lp.setFullSpan(false);
                    lp.height = context.getResources().getDimensionPixelSize(R.dimen.grid_item_height);
                }

            }
        }
    }
}
