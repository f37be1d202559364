/*
 * Shows orders in a RecyclerView. Each row has its date, its total and a collapsible nested list
 * of products drawn by OrdersProductsAdapter. onBindViewHolder fills a row from an OrderInfo and
 * keeps the product block in step with the order's expanded flag; a tap on the row animates the
 * block and flips that flag. Colours that do not depend on the order are applied once when a
 * holder is made. The repeat button hands the order at the holder's current position to the
 * supplied ListClickListener, and all nested product lists share one view pool owned by this
 * adapter.
 */
package ru.dalnedor.otf.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.OrderInfo;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ViewHolder> {

    private List<OrderInfo> orders;
    private Context context;
    private ListClickListener<OrderInfo> listener;
    /**
     * One pool for every nested product list, so product views scrolled off in one order can be
     * reused by another.
     */
    private RecyclerView.RecycledViewPool recycledViewPool;

    public OrdersAdapter(Context context,
                         List<OrderInfo> models,
                         ListClickListener<OrderInfo> listener) {
        orders = models;
        this.context = context;
        this.listener = listener;
        recycledViewPool = new RecyclerView.RecycledViewPool();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        OrderInfo model = orders.get(position);

        // Removes every occurrence of the literal text "оформлен " with its trailing space and
        // keeps the rest of the date text.
        holder.tvDate.setText(model.getDateDescription()
                .replace("оформлен ", ""));
        holder.tvPrice.setText(Utils.formatMoney(model.getTotalPrice()));
        // A new layout manager and a new product adapter are set on each bind, so the nested list
        // always shows this order's products.
        holder.rvProducts.setLayoutManager(new LinearLayoutManager(context));
        holder.rvProducts.setAdapter(new OrdersProductsAdapter(model.getProductsList()));

        if (model.isExpanded()) {
            holder.layoutProducts.setVisibility(View.VISIBLE);
        } else {
            holder.layoutProducts.setVisibility(View.GONE);
        }
        // A collapse leaves the height at 0; a recycled row gets its full height back.
        holder.layoutProducts.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // The listener captures this bind's model. The flag is read to pick the animation and only
        // then inverted, so the next tap animates the other way.
        holder.itemView.setOnClickListener(v -> {
            if (model.isExpanded()) {
                Utils.collapse(holder.layoutProducts, -1);
            } else {
                Utils.expand(holder.layoutProducts, 0);
            }
            model.setExpanded(!model.isExpanded());
        });

    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDate;
        private TextView tvPrice;
        private RecyclerView rvProducts;
        private LinearLayout layoutProducts;

        private ViewHolder(View view) {
            super(view);

            tvDate = view.findViewById(R.id.tvDate);
            tvPrice = view.findViewById(R.id.tvPrice);
            rvProducts = view.findViewById(R.id.rvProducts);
            layoutProducts = view.findViewById(R.id.layoutProducts);

            ButtonOTF btnRepeatOrder = view.findViewById(R.id.btnRepeatOrder);
            View viewDivider = view.findViewById(R.id.viewDivider);

            // mutate gives this view its own drawable state, so the tint does not spread to other
            // views that share the same background resource. The text is white on a dark tint and
            // black on a light one.
            tvPrice.getBackground().mutate()
                    .setColorFilter(ColorManager.getDividerColor(), PorterDuff.Mode.SRC_IN);
            if (Utils.isColorDark(ColorManager.getDividerColor())) {
                tvPrice.setTextColor(Color.WHITE);
            } else {
                tvPrice.setTextColor(Color.BLACK);
            }
            viewDivider.setBackgroundColor(ColorManager.getDividerColor());

            tvDate.setTextColor(ColorManager.getBackgroundColorText(view.getContext()));

            rvProducts.setRecycledViewPool(recycledViewPool);

            // The position is read at click time, not when the holder is made, so it follows the
            // data after rows move. While the row is removed or re-laid out it has no position,
            // and the tap is ignored.
            btnRepeatOrder.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(orders.get(getAdapterPosition()));
                }
            });

        }
    }

}
