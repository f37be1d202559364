package ru.dalnedor.otf.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.StockItem;
import ru.dalnedor.otf.legacy.listener.IToLog;

public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.ViewHolder> implements IToLog {

    /**
     * Debug tag of the form "otf_PromoAdapter"; ToLog writes under it.
     */
    String TAG_TEST = "otf_" + getClass().getSimpleName();
    /**
     * Defaults to true, so ToLog writes to logcat unless a caller clears this.
     */
    public boolean isTest = true;

    private Context context;
    private List<StockItem> promos;

    private ListClickListener<StockItem> promoListener;

    public PromoAdapter(Context context, List<StockItem> promos) {
        this.context = context;
        this.promos = promos;
    }

    @Override
    public void ToLog(String msg) {
        if (isTest) {
            Log.d(TAG_TEST, msg);
        }
    }

    /**
     * Method called for each view element when it's created.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_promo, parent, false);
        ToLog("begin onCreateViewHolder");
        return new ViewHolder(view);
    }

    public void setListener(ListClickListener<StockItem> listener) {
        promoListener = listener;
    }

    /**
     * Method called for each view element when the data is set and assigned.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        final StockItem item = promos.get(position);

        // The context must be an Activity or this cast throws. Division happens before
        // multiplication, e.g. a width of 1081 gives 1081 / 4 = 270, then 270 * 3 = 810.
        int widthImage = Utils.getScreenWidth((Activity) context) / 4 * 3;

        // The URL must not be null here. An empty URL starts no image load for this row, and
        // clears the image and any load a recycled holder had from another promo.
        if (!item.getImgUrl().isEmpty()) {
            Glide
                    .with(context)
                    .load(item.getImgUrl())
                    .apply(new RequestOptions().transform(
                            new CenterCrop(),
                            new RoundedCorners((int)
                                    viewHolder.itemView.getContext()
                                            .getResources()
                                            .getDimension(R.dimen.corner_radius))))
                    .override(widthImage, Target.SIZE_ORIGINAL)
                    .into(viewHolder.ivImage);
        } else {
            Glide.with(context).clear(viewHolder.ivImage);
        }

        // The listener is read at click time, so one set after binding still applies. While it is
        // null, clicks do nothing.
        viewHolder.itemView.setOnClickListener(view -> {
            if (promoListener != null) {
                promoListener.onItemClick(item);
            }
        });
    }

    /**
     * Method returns count of all view elements in RecyclerView.
     */
    @Override
    public int getItemCount() {
        return promos.size();
    }

    /**
     * Holds the views of a single promo item.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivImage;

        private ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
        }
    }
}
