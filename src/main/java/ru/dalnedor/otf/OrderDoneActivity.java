/*
 * Confirmation screen shown after an order is placed. It fills in the number, total and product
 * list from App.lastOrder and logs the order to statistics. When bonuses are enabled, a user is
 * saved and the app is not in test mode, it charges off the order's bonuses and then refreshes the
 * saved balance. At the end of onCreate it clears App.lastOrder and the basket. Leaving the screen
 * restarts the main activity in a fresh task.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.Statistics;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.OrdersProductsAdapter;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.model.UserRequest;
import ru.dalnedor.otf.core.model.UserResponse;
import ru.dalnedor.otf.core.webService.result.GetNavigationMenuItemsResult;

public class OrderDoneActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView tvOrderNumber;
    private TextView tvTotalPrice;
    private ButtonOTF btnCatalog;
    private RecyclerView rvProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_done);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        btnCatalog = (ButtonOTF) findViewById(R.id.btnCatalog);
        rvProducts = (RecyclerView) findViewById(R.id.rvProducts);

        rvProducts.setLayoutManager(new LinearLayoutManager(this));

        setSupportActionBar(toolbar);
        setColors();
        setData();

        // updateBalance dereferences the saved user, so the null check here guards that call as
        // well.
        if (!Settings.isTestMode(this) && StorageSettingAppManager.isBonusEnabled() && Settings.getUser(this) != null){
            chargeOffBonuses();
        }

        btnCatalog.setOnClickListener(v -> {
            onBackPressed();
        });

        // Must stay after setData and chargeOffBonuses, because both read App.lastOrder
        // synchronously. The network callbacks never read it.
        App.lastOrder = null;
        App.getBasket().clear();
    }

    private void setColors() {
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));
        if (!Utils.isColorDark(ColorManager.getPrimaryColor(this)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        toolbar.setTitleTextColor(ColorManager.getPrimaryTextColor(this));
        toolbar.setBackgroundColor(ColorManager.getPrimaryColor(this));
        // The back arrow is tinted with the primary text colour to match the toolbar title.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back);
        drawable.setColorFilter(ColorManager.getPrimaryTextColor(this), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);


        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvOrderNumber.setTextColor(ColorManager.getBackgroundColorText(this));
        ((TextView) findViewById(R.id.tvTotalPriceTitle)).setTextColor(ColorManager.getBackgroundColorText(this));
        ((TextView) findViewById(R.id.tvSubtitle)).setTextColor(ColorManager.getBackgroundSecondaryColorText(this));
        tvTotalPrice.setTextColor(ColorManager.getBackgroundColorText(this));


        findViewById(R.id.viewDivider1).setBackgroundColor(ColorManager.getDividerColor());
        findViewById(R.id.viewDivider2).setBackgroundColor(ColorManager.getDividerColor());
        findViewById(R.id.viewDivider3).setBackgroundColor(ColorManager.getDividerColor());
    }

    private void setData() {
        // With no last order the views keep their layout defaults and nothing is logged. Because
        // onCreate clears the order afterwards, a later onCreate will not log the same order
        // again.
        if (App.lastOrder != null) {
            tvOrderNumber.setText("Ваш заказ №" + App.lastOrder.getID());
            tvTotalPrice.setText(Utils.formatMoney(App.lastOrder.TotalPrice));
            rvProducts.setAdapter(new OrdersProductsAdapter(App.lastOrder.ProductsList));
            Statistics.logOrderCreated(App.lastOrder.getTotalPrice());
        }
    }

    private void chargeOffBonuses(){
        // Only a positive bonus amount triggers a charge-off. Otherwise the balance is refreshed
        // directly, so the saved bonuses are updated either way unless the request fails.
        if (App.lastOrder != null && App.lastOrder.bonusesToCheckout > 0) {
            PostParams postParams = new PostParams();
            postParams.put("sum", String.valueOf(App.lastOrder.bonusesToCheckout));
            App.getApi().chargeOffBalance(postParams).enqueue(new Callback<GetNavigationMenuItemsResult>() {
                @Override
                public void onResponse(Call<GetNavigationMenuItemsResult> call, Response<GetNavigationMenuItemsResult> response) {
                    // A refused charge-off shows the server's error. The balance is refreshed
                    // whatever the charge-off response contains, but not after a network failure.
                    Utils.checkResponseSuccess(OrderDoneActivity.this, response);
                    updateBalance();
                }

                @Override
                public void onFailure(Call<GetNavigationMenuItemsResult> call, Throwable t) {
                    t.printStackTrace();
                    MessageManager.showErrorDialog(OrderDoneActivity.this, "Бонусы не списаны: " + t.getLocalizedMessage());
                }
            });
        }else {
            updateBalance();
        }
    }

    /**
     * Fetches the user by phone, without the plus sign, and on success writes the returned bonus
     * count back into the saved user. A failure is only logged and the saved value stays as it
     * was.
     */
    private void updateBalance(){
        User user = Settings.getUser(this);
        App.getApi().getUserInformation(new UserRequest(user.getPhoneWithoutPlus())).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (Utils.checkResponseSuccess(OrderDoneActivity.this, response)) {
                    user.setBonuses(response.body().getBonuses());
                    Settings.setUser(user, OrderDoneActivity.this);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Does not call super. Instead it starts the main screen with NEW_TASK and CLEAR_TASK, which
     * removes this screen and everything under it, so back cannot return into the finished order
     * flow.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainBottomActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
