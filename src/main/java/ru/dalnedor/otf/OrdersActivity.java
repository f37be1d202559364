/*
 * Shows the orders already held by Repository through OrdersAdapter. The empty text from the
 * settings is visible only when there are no orders. Tapping an order rebuilds the basket from its
 * lines and closes with ProfileFragment's open-basket code; up closes with the default cancelled
 * result.
 */
package ru.dalnedor.otf;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.OrdersAdapter;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.ProductItemSimple;
import ru.dalnedor.otf.fragment.ProfileFragment;

/**
 * The user's orders, loaded by MainBottomActivity at start. Repeating an order refills the basket
 * with its lines and returns RESULT_OPEN_BASKET, so the profile tab opens the basket.
 */
public class OrdersActivity extends AppCompatActivity implements ListClickListener<OrderInfo> {

    private RecyclerView rvOrders;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        rvOrders = (RecyclerView) findViewById(R.id.rvOrders);
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);

        setTitle(R.string.orders);
        // Runs after tvEmpty is found, because setColors tints it.
        setColors();

        // No request is made here; the list is whatever Repository holds when the screen opens.
        List<OrderInfo> orders = Repository.getOrders();
        rvOrders.setLayoutManager(new LinearLayoutManager(this));
        rvOrders.setAdapter(new OrdersAdapter(this, orders, this));

        tvEmpty.setText(StorageSettingAppManager.getOrdersEmptyText());
        // The text is set either way, but only an empty order list makes it visible.
        tvEmpty.setVisibility(orders.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void setColors() {
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getPrimaryColor(this)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvEmpty.setTextColor(ColorManager.getBackgroundSecondaryColorText(this));
    }

    @Override
    public void onItemClick(OrderInfo order) {
        // Repeating an order replaces the basket contents rather than merging with them. Each line
        // keeps its modifiers and price; the quantity goes to addProduct separately.
        App.getBasket().clear();
        for (ProductItemSimple p : order.getProductsList()) {
            // Each line gets a new ProductItem, so the basket holds its own objects rather than
            // the order's lines.
            ProductItem pi = new ProductItem(p);
            pi.setPrice(p.getPrice());

            // The line's own count is passed, so each quantity goes in as it was ordered.
            App.getBasket().addProduct(pi, p.getCount());
        }

        // The basket is already filled by the time the caller receives this code.
        setResult(ProfileFragment.RESULT_OPEN_BASKET);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }
}
