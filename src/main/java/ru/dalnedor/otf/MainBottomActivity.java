/*
 * Main screen with a bottom navigation bar that swaps four fragments in one container. onCreate
 * opens the catalog, passing it the intent extras, and starts two background requests: the user's
 * orders and the region list, both stored in Repository. It also warns once if the app is opened
 * outside working hours. Child activities report back through onActivityResult; the activity then
 * redraws the basket badge, sends the basket to the server for new totals and may switch tabs.
 * basketBadgeValue holds the last count shown, so the badge pulses only when the count changes.
 */
package ru.dalnedor.otf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.BasketResult;
import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.webService.result.RegionsResult;
import ru.dalnedor.otf.fragment.AboutWebViewFragment;
import ru.dalnedor.otf.fragment.BasketFragment;
import ru.dalnedor.otf.fragment.CatalogFragment;
import ru.dalnedor.otf.fragment.ProfileFragment;

public class MainBottomActivity extends AppCompatActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener {

    BottomNavigationView bottomNavigationView;
    /**
     * Starts at 0, so the first non-zero count triggers the pulse animation.
     */
    private int basketBadgeValue = 0;

    /**
     * Result codes that child activities return to pick the tab shown after they close;
     * onActivityResult checks them.
     */
    public static final int RESULT_GO_TO_CATALOG = 1;
    public static final int RESULT_GO_TO_BASKET = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_bottom);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.nav_view);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        setColors();

        CatalogFragment fragment = new CatalogFragment();
        // Only this first catalog fragment gets the launch extras. Later catalog tab picks create
        // one with no arguments.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();

        // Both requests run asynchronously and in parallel. Neither waits for the other or blocks
        // the UI.
        updateOrderList();
        updateRegions();

        // Warn the user when the app is opened outside of working hours
        if (StorageSettingAppManager.getWorkTimeFrom().contains(":") && StorageSettingAppManager.getWorkTimeTo().contains(":")) {
            // The current time is zero-padded ("09:05"), the form Utils.checkTimeRange checks.
            Calendar gcal = GregorianCalendar.getInstance();
            // Runs only when both stored times contain a colon; otherwise no check is made and no
            // warning is shown.
            gcal.setTime(new Date());
            String time = String.format(Locale.ROOT, "%02d:%02d", gcal.get(Calendar.HOUR_OF_DAY), gcal.get(Calendar.MINUTE));
            // Compares the zero-padded current time, such as "09:05", with the stored from and to
            // values.
            boolean isWorkTime = Utils.checkTimeRange(StorageSettingAppManager.getWorkTimeFrom(), StorageSettingAppManager.getWorkTimeTo(), time);
            if (!isWorkTime) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(StorageSettingAppManager.getWorkTimeMessage(this));
                // Not cancelable, so the user must press OK to close it.
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());
                AlertDialog alert = builder.create();
                alert.show();

                // Looked up after show(), when the dialog's message view exists, so the message
                // can be centred.
                TextView textView = (TextView) alert.findViewById(android.R.id.message);
                textView.setGravity(Gravity.CENTER);

                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.black));
            }
        }
    }

    private void setColors() {
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));

        if (!Utils.isColorDark(ColorManager.getPrimaryColor(this)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // ColorStateList takes the first state set that matches. Checked items get the accent
        // colour, and every other item (the negated state) gets the tab colour.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{-android.R.attr.state_checked}
        };

        int[] colors = new int[]{
                ColorManager.getAccentColor(this),
                ColorManager.getTabColor(this),
        };

        ColorStateList csl = new ColorStateList(states, colors);
        bottomNavigationView.setItemIconTintList(csl);
        bottomNavigationView.setItemTextColor(csl);
        bottomNavigationView.setBackgroundColor(ColorManager.getTabBarColor(this));
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each pick creates a new fragment, so fragment state is not kept between tabs. Returning
        // true marks the item selected; an unknown id returns false and leaves the selection
        // unchanged.
        switch (item.getItemId()) {
            case R.id.navigation_catalog:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new CatalogFragment()).commit();
                return true;
            case R.id.navigation_profile:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new ProfileFragment()).commit();
                return true;
            case R.id.navigation_about:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new AboutWebViewFragment()).commit();
                return true;
            case R.id.navigation_basket:
                getSupportFragmentManager().beginTransaction().replace(R.id.container, new BasketFragment()).commit();
                return true;
        }
        return false;
    }

    /**
     * setSelectedItemId runs the same listener as a tap, so onNavigationItemSelected performs the
     * fragment swap.
     */
    public void goToCatalog() {
        bottomNavigationView.setSelectedItemId(R.id.navigation_catalog);
    }

    public void goToBasket() {
        bottomNavigationView.setSelectedItemId(R.id.navigation_basket);
    }

    /**
     * Does nothing when there is no saved user or the phone is empty. Spaces, en dashes and
     * parentheses are removed before sending, so "+1 (23) 4–5" becomes "+12345"; the plus stays.
     */
    private void updateOrderList() {
        User user = Settings.getUser(this);
        if (user == null) return;
        if (user.getPhone().isEmpty()) return;

        PostParams postParams = new PostParams();
        postParams.put("phone", Settings.getUser(this).getPhone().replace(" ", "").replace("–", "").replace("(", "").replace(")", ""));

        App.getApi().getOrders(postParams.toJSONString()).enqueue(new Callback<ListResult<OrderInfo>>() {
            @Override
            public void onResponse(Call<ListResult<OrderInfo>> call, Response<ListResult<OrderInfo>> response) {
                // Orders in Repository are replaced only on a successful response. A network
                // failure shows an error dialog.
                if (Utils.checkResponseSuccess(MainBottomActivity.this, response)) {
                    Repository.setOrders(response.body().getItems());
                }
            }

            @Override
            public void onFailure(Call<ListResult<OrderInfo>> call, Throwable t) {
                t.printStackTrace();
                MessageManager.showErrorDialog(MainBottomActivity.this, t.getLocalizedMessage());
            }
        });
    }

    /**
     * A null body is ignored silently. success == false shows the server's error text, and a
     * network failure is only logged.
     */
    public void updateRegions() {
        App.getApi().getRegionsItems(new PostParams()).enqueue(new Callback<RegionsResult>() {
            @Override
            public void onResponse(Call<RegionsResult> call, Response<RegionsResult> response) {
                RegionsResult regionsResult = response.body();
                if (regionsResult == null) return;
                if (!regionsResult.success) {
                    MessageManager.showErrorDialog(MainBottomActivity.this, regionsResult.errDescription);
                    return;
                }
                Repository.setRegions(regionsResult.getRegionsList());
            }

            @Override
            public void onFailure(Call<RegionsResult> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Removes the old badge first so the item never holds two. A zero count leaves none. Otherwise
     * it inflates a new badge tinted with the accent colour and adds it to the basket item view.
     */
    public void updateBasketBadge() {
        int count = App.getBasket().getCountProducts();

        removeBasketBadge(bottomNavigationView);

        if (count == 0) {
            return;
        }

        BottomNavigationItemView itemView = (BottomNavigationItemView) bottomNavigationView.findViewById(R.id.navigation_basket);

        View badge = LayoutInflater.from(this).inflate(R.layout.layout_badge, bottomNavigationView, false);
        Drawable background = badge.getBackground();
        // SRC_ATOP tints only the drawable's opaque pixels, so the badge keeps its shape.
        background.setColorFilter(ColorManager.getAccentColor(this), PorterDuff.Mode.SRC_ATOP);
        badge.setBackground(background);

        TextView tvBadge = (TextView) badge.findViewById(R.id.tvBadgeCount);
        tvBadge.setText(String.valueOf(count));
        itemView.addView(badge);

        if (basketBadgeValue != count) {
            ObjectAnimator growAnimator = ObjectAnimator.ofPropertyValuesHolder(badge,
                    PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.2f));

            // Grows to 1.2 over 310 ms, then the single reverse repeat shrinks it back to 1.0, for
            // 620 ms in total.
            growAnimator.setDuration(310);
            growAnimator.setRepeatCount(1);
            growAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            growAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    badge.setScaleX(1f);
                    badge.setScaleY(1f);
                }
            });

            growAnimator.start();
        }

        // Stored after the comparison, so the next call animates only if the count differs from
        // this one.
        basketBadgeValue = count;
    }

    /**
     * With no badge present the child count is not 3 and nothing is removed, so callers can call
     * it unconditionally.
     */
    public void removeBasketBadge(BottomNavigationView navigationView) {
        BottomNavigationItemView itemView = (BottomNavigationItemView) navigationView.findViewById(R.id.navigation_basket);

        // The badge, when present, is the third child of the item view
        if (itemView.getChildCount() == 3)
            itemView.removeViewAt(2);
    }

    /**
     * Runs for any request code. The badge and the server sync always happen before the tab
     * switch; other result codes, such as cancel, leave the current tab.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        updateBasketBadge();
        updateBasket();
        if (resultCode == RESULT_GO_TO_BASKET)
            goToBasket();
        else if(resultCode == RESULT_GO_TO_CATALOG)
            goToCatalog();
    }

    /**
     * Sends the current basket and, on success, stores the total, delivery and pre-delivery prices
     * it returns. A null body or failure leaves the stored totals unchanged.
     */
    private void updateBasket() {
        App.getApi().updateBasket(App.getBasket().getBasketObject()).enqueue(new Callback<BasketResult>() {
            @Override
            public void onResponse(Call<BasketResult> call, Response<BasketResult> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    App.getBasket().setTotalPrice(response.body().getTotalPrice());
                    App.getBasket().setDeliverySum(response.body().getDeliveryPrice());
                    App.getBasket().setTotalItemsCost(response.body().getNoDeliveryPrice());
                }
            }

            @Override
            public void onFailure(Call<BasketResult> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
