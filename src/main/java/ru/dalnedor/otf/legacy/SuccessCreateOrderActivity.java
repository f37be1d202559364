/*
 * Shows the confirmation screen for a just-placed order, which it reads from the shared
 * App.lastOrder and then clears, along with the basket. onCreate builds a custom action bar first,
 * binds the views, and fills in the total and product list. It then applies colours taken from
 * Repository settings. When the new design is enabled and the app is not in test mode, it asks the
 * server to charge off the checkout bonuses and then refreshes the stored user's bonus balance.
 * Back navigation restarts MainActivity in a fresh task rather than returning to earlier screens.
 */
package ru.dalnedor.otf.legacy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.Statistics;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.ProductItemSimple;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.model.UserRequest;
import ru.dalnedor.otf.core.model.UserResponse;
import ru.dalnedor.otf.core.webService.result.GetNavigationMenuItemsResult;
import ru.dalnedor.otf.legacy.adapter.BasketProductsSimpleAdapter;
import ru.dalnedor.otf.legacy.component.ListViewExtended;

public class SuccessCreateOrderActivity extends AppCompatActivity {
    private ImageView ivBack;
    private TextView tv_title_activity;
    private ScrollView ll_underlay_background;
    private LinearLayout ll_holder_info_order;
    private TextView tv_number_order;
    private TextView tv_payment_status_order;
    private TextView tv_addition_info;
    private TextView tv_title_total;
    private TextView tv_total_price;
    private ListViewExtended lv_products;

    /**
     * These colour strings are read once per instance, during field initialisation before
     * onCreate. setColors passes each one to Color.parseColor, so each must be a colour string
     * that method accepts, such as #RRGGBB.
     */
    private final String COLOR_TITLE_NAV_BAR = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTitleColor");

    private final String COLOR_BACK_UNDERLAY = Repository.getSettingValue("TSNTemplatedSuccessOrderViewController", "customBackgroundColor");
    private final String COLOR_BACK_HOLDER_INFO_ORDER = Repository.getSettingValue("TSNTemplatedSuccessOrderViewController", "customTableViewBackgroundColor");

    private final String COLOR_TEXT_TITLE_ORDER = Repository.getSettingValue("TSNTemplatedSuccessOrderViewController", "customOrderTitleTextColor");
    private final String COLOR_TEXT_ADDITIONAL_INFO = Repository.getSettingValue("TSNTemplatedSuccessOrderViewController", "customAdditionalInformationTextColor");

    private final String COLOR_TEXT_TITLE_PRICE = Repository.getSettingValue("TSNTemplatedSuccessOrderViewController", "customPriceTitleTextColor");
    private final String COLOR_TEXT_PRICE = Repository.getSettingValue("TSNTemplatedSuccessOrderViewController", "customPriceTextColor");

    /**
     * This overloads Activity.setTitle to write into the custom action bar title. It does nothing
     * until settingActionBar has assigned tv_title_activity.
     */
    public void setTitle(String title) {
        if (tv_title_activity == null)
            return;

        tv_title_activity.setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success_create_order);

        // Must run before setTitle and setColors, both of which use the title view created here.
        settingActionBar();

        ll_underlay_background = findViewById(R.id.ll_underlay_background);
        ll_holder_info_order = findViewById(R.id.ll_holder_info_order);
        tv_number_order = findViewById(R.id.tv_number_order);
        tv_payment_status_order = findViewById(R.id.tv_payment_status_order);
        tv_addition_info = findViewById(R.id.tv_addition_info);
        tv_title_total = findViewById(R.id.tv_title_total);
        tv_total_price = findViewById(R.id.tv_total_price);
        lv_products = findViewById(R.id.lv_products);

        // lastOrder is set to null at the end of onCreate, so a second onCreate (for example after
        // recreation) skips this block. The total and list then keep their layout defaults.
        if (App.lastOrder != null) {
            tv_total_price.setText(Utils.formatMoney(App.lastOrder.TotalPrice));
            List<ProductItemSimple> list = App.lastOrder.ProductsList;
            BasketProductsSimpleAdapter adapter = new BasketProductsSimpleAdapter(this, list);
            lv_products.setAdapter(adapter);
            // The purchase is logged on each onCreate that finds an order.
            Statistics.logOrderCreated(App.lastOrder.getTotalPrice());
        }

        setTitle("Заказ оформлен");

        // Runs after all findViewById calls, because setColors dereferences every bound view.
        setColors();

        if (App.lastOrder != null) {
            tv_number_order.setText("Ваш заказ №" + App.lastOrder.getID());

            // The payment status line is made visible only when an online payment URL is present
            // and non-empty. Otherwise it keeps the visibility set in the layout.
            if (App.lastOrder.urlOnlinePaymentSB != null && !App.lastOrder.urlOnlinePaymentSB.isEmpty()) {
                tv_payment_status_order.setVisibility(View.VISIBLE);
            }

            if (StorageSettingAppManager.isNewDesignEnabled()) {
                PostParams params = new PostParams();
                // The bonus amount is sent as text, so bonusesToCheckout 150 becomes "150".
                params.put("sum", String.valueOf(App.lastOrder.bonusesToCheckout));
                // In test mode no charge request is sent, so the stored balance is not refreshed
                // either.
                if (!Settings.isTestMode(this)) {
                    App.getApi().chargeOffBalance(params).enqueue(new Callback<GetNavigationMenuItemsResult>() {
                        @Override
                        public void onResponse(Call<GetNavigationMenuItemsResult> call, Response<GetNavigationMenuItemsResult> response) {
                            // The response body and HTTP status are not examined here. Any
                            // response triggers the balance refresh, provided bonuses are enabled
                            // and a user is stored; updateBalance needs that user to be non-null.
                            if (StorageSettingAppManager.isBonusEnabled()) {
                                if (Settings.getUser(SuccessCreateOrderActivity.this) != null) {
                                    updateBalance();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<GetNavigationMenuItemsResult> call, Throwable t) {
                            // On network failure the error is only logged, and the bonus balance
                            // stays as it was.
                            t.printStackTrace();
                        }
                    });
                }
            }
        }

        // This clearing runs synchronously, before the charge callback arrives. That is safe here
        // because the sum was already copied into params and the callbacks never read lastOrder.
        App.lastOrder = null;
        App.getBasket().clear();
    }

    /**
     * Re-reads the stored user and requests fresh account data by phone number without the plus
     * sign. On success it copies the returned bonuses into that user object and saves it back.
     * Callers must ensure a user is stored.
     */
    private void updateBalance() {
        final User user = Settings.getUser(this);
        UserRequest request = new UserRequest(user.getPhoneWithoutPlus());
        App.getApi().getUserInformation(request).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                // The body is read only after checkResponseSuccess accepts the response.
                if (Utils.checkResponseSuccess(SuccessCreateOrderActivity.this, response)) {
                    UserResponse result = response.body();
                    user.setBonuses(result.getBonuses());
                    Settings.setUser(user, SuccessCreateOrderActivity.this);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Inflates the shared main action bar layout, hides its basket button, and turns its menu icon
     * into a back arrow. It then installs the view as the only content shown in the support action
     * bar.
     */
    private void settingActionBar() {
        ActionBar actionBar = getSupportActionBar();
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is passed, because the view is attached later through setCustomView. Its
        // layout params are set explicitly just below.
        @SuppressLint("InflateParams") View v = inflator.inflate(R.layout.action_bar_for_main, null);

        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(layoutParams);
        v.setBackgroundColor(ColorManagerLegacy.getColorNavigationBar());

        v.findViewById(R.id.btn_basket).setVisibility(View.GONE);

        tv_title_activity = v.findViewById(R.id.tvTitle);
        tv_title_activity.setEllipsize(TextUtils.TruncateAt.END);

        ivBack = v.findViewById(R.id.ivMenu);

        ivBack.setImageResource(R.drawable.ic_back);

        // The arrow goes through onBackPressed, so it behaves exactly like the system back button.
        ivBack.setOnClickListener(view -> onBackPressed());

        actionBar.setCustomView(v);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        // The parent Toolbar is read after setCustomView has attached the view. Zero insets let
        // the custom bar span the full width, and the null check covers the case where no parent
        // was assigned.
        Toolbar parent = (Toolbar) v.getParent();
        if (parent != null)
            parent.setContentInsetsAbsolute(0, 0);
    }

    /**
     * The status bar and action bar take the navigation bar colour from ColorManagerLegacy. The
     * screen background, card and texts use the setting strings parsed here.
     */
    private void setColors() {
        Utils.setColorStatusBar(this, ColorManagerLegacy.getColorNavigationBar());

        // Dark status bar icons are requested only when the bar colour is light, and only on API
        // 23 and above, where this flag exists.
        if (!Utils.isColorDark(ColorManagerLegacy.getColorNavigationBar()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManagerLegacy.getColorNavigationBar()));

        if (tv_title_activity != null)
            tv_title_activity.setTextColor(Color.parseColor(COLOR_TITLE_NAV_BAR));

        ll_underlay_background.setBackgroundColor(Color.parseColor(COLOR_BACK_UNDERLAY));
        ll_holder_info_order.setBackgroundColor(Color.parseColor(COLOR_BACK_HOLDER_INFO_ORDER));

        tv_number_order.setTextColor(Color.parseColor(COLOR_TEXT_TITLE_ORDER));
        tv_payment_status_order.setTextColor(Color.parseColor(COLOR_TEXT_TITLE_ORDER));
        tv_addition_info.setTextColor(Color.parseColor(COLOR_TEXT_ADDITIONAL_INFO));
        tv_title_total.setTextColor(Color.parseColor(COLOR_TEXT_TITLE_PRICE));
        tv_total_price.setTextColor(Color.parseColor(COLOR_TEXT_PRICE));

        // Like the check above, this reads the colour the status bar is painted with; nothing here
        // turns light status bar icons off.
        if (!Utils.isColorDark(ColorManagerLegacy.getColorNavigationBar()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * super is not called. Instead, NEW_TASK together with CLEAR_TASK removes every activity in
     * the task, including this one, and starts MainActivity as its new root.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
