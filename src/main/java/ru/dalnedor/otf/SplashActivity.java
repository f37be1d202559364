/*
 * Starts nine Retrofit requests at once through load, each with a handler that writes its body
 * into Repository, ColorManager or StorageSettingAppManager. A shared counter of pending requests
 * and a failed flag coordinate them. The main screen opens only after all nine have succeeded, and
 * after the first failure every later callback does nothing. The design flag read in
 * openMainScreen is the one saveSettings has just stored, because the settings request is among
 * those that must finish first. A notification's action extras are copied unchanged to the main
 * screen's intent.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Statistics;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.InfoPaymentOnline;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.webService.Api;
import ru.dalnedor.otf.core.webService.result.GetControlSettingItemsResult;
import ru.dalnedor.otf.legacy.MainActivity;

/**
 * The launcher: loads from the server what every screen reads (settings, colours, menu,
 * constructors, modifiers, promos, cities, the contacts page), then opens the main screen of the
 * design the settings choose, passing on the action of a push notification.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Extra keys read from the launching intent; the two action keys are also used for the intent
     * of the main screen.
     */
    public static final String EXTRA_OPENED_FROM_NOTIFICATION = "opened_from_notification";
    public static final String EXTRA_ACTION_TYPE = "action_type";
    public static final String EXTRA_ACTION_ID = "action_id";

    /**
     * Counts requests not yet answered successfully. Every load call increments it inside
     * onCreate, before any callback can run: Retrofit on Android delivers callbacks on the main
     * thread, which onCreate still occupies. So the counter climbs to 9 before the first
     * decrement.
     */
    private int loadsLeft;
    /**
     * Set by the first unsuccessful response or failure. After that every callback returns at
     * once, so loadsLeft never reaches zero and the main screen is never opened.
     */
    private boolean failed;

    /**
     * A handler that stores one response body; each load call passes its own.
     */
    private interface Loaded<T> {
        void apply(T body);
    }

    /**
     * A setter taking a boolean, the shape of the StorageSettingAppManager setters passed to
     * setFlag.
     */
    private interface Flag {
        void set(boolean enabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The texts of the last start's settings; the first start shows the progress alone.
        ((TextView) findViewById(R.id.tvWelcome)).setText(StorageSettingAppManager.getWelcomeText());
        ((ProgressBar) findViewById(R.id.progressBar)).setIndeterminateTintList(ColorStateList.valueOf(
                StorageSettingAppManager.isDarkProgressBarEnabled() ? Color.DKGRAY : Color.LTGRAY));

        // Logged once for each launch that carries the notification extra, before any request
        // starts.
        if (getIntent().getBooleanExtra(EXTRA_OPENED_FROM_NOTIFICATION, false)) {
            Statistics.logNotificationOpened();
        }

        // One PostParams instance is shared by all nine requests.
        PostParams params = new PostParams();
        Api api = App.getApi();
        load(api.getControlSettingItems(params), this::saveSettings);
        load(api.getColorScheme(params), body -> ColorManager.setColorScheme(body.getColorScheme()));
        load(api.getMenuItems(params), body -> Repository.setMenuItems(body.getItems()));
        load(api.getConstructors(params), body -> Repository.setConstructorsList(body.getItems()));
        load(api.getModGroups(params), body -> Repository.setModGroupList(body.getModGroupItemList()));
        load(api.getMods(params), body -> Repository.setModsList(body.getMods()));
        load(api.getStockItems(params), body -> Repository.setStocks(body.getItems()));
        load(api.getCities(params), body -> Repository.setCities(body.getItems()));
        load(api.getApplicationSettings(params), body -> StorageSettingAppManager.setContactsPageUrl(body.ContactsPageUrl));
    }

    private <T> void load(Call<T> call, Loaded<T> loaded) {
        loadsLeft++;
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // Once another request has failed, this body is dropped and the counter is left
                // alone.
                if (failed) return;
                // An unsuccessful response marks the start as failed; this method shows no dialog
                // of its own for it.
                if (!Utils.checkResponseSuccess(SplashActivity.this, response, true)) {
                    failed = true;
                    return;
                }
                // The body is stored before the decrement. When the last of nine responses drops
                // loadsLeft from 1 to 0, every handler, saveSettings included, has already run.
                loaded.apply(response.body());
                if (--loadsLeft == 0) openMainScreen();
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                if (failed) return;
                failed = true;
                // Only the first failure shows the closing dialog; later ones return at the check
                // above.
                MessageManager.showCloseErrorDialog(SplashActivity.this, t);
            }
        });
    }

    private void openMainScreen() {
        Intent intent = new Intent(this, StorageSettingAppManager.isNewDesignEnabled() ? MainBottomActivity.class : MainActivity.class);
        // The action id is copied only together with the type, and a missing id becomes 0.
        if (getIntent().hasExtra(EXTRA_ACTION_TYPE)) {
            intent.putExtra(EXTRA_ACTION_TYPE, getIntent().getIntExtra(EXTRA_ACTION_TYPE, 0));
            intent.putExtra(EXTRA_ACTION_ID, getIntent().getIntExtra(EXTRA_ACTION_ID, 0));
        }
        startActivity(intent);
        // The launcher is finished so that going back from the main screen does not return to it.
        finish();
    }

    /**
     * A flag the response lacks (-1) keeps the stored value.
     */
    private static void setFlag(int value, Flag flag) {
        // For example, 1 stores true, 0 stores false, and -1 leaves the stored flag as it was; any
        // other value also stores false.
        if (value != -1) flag.set(value == 1);
    }

    private void saveSettings(GetControlSettingItemsResult settings) {
        // The boolean flags go through setFlag. The texts, times, percents and URLs after them are
        // written as received, with no -1 check.
        Repository.setSettingControlItemList(settings.getControlItemsList());
        setFlag(settings.getIsShowRowGiftInBasket(), StorageSettingAppManager::setIsShowGiftInBasket);
        setFlag(settings.getIsShowRowCityInBlankOrder(), StorageSettingAppManager::setShowCityBlockInBlankOrder);
        setFlag(settings.getIsShowRowCountPersonsInBlankOrder(), StorageSettingAppManager::setIsShowCountPersonsInBlankOrder);
        setFlag(settings.getIsShowRowMetroInBlankOrder(), StorageSettingAppManager::setIsShowMetroInBlankOrder);
        setFlag(settings.getIsShowRowPaymentOnline(), StorageSettingAppManager::setIsShowRowPaymentOnline);
        setFlag(settings.getIsShowRowPhoneDestination(), StorageSettingAppManager::setIsShowRowPhoneDestination);
        setFlag(settings.getIsShowRowNameDestination(), StorageSettingAppManager::setIsShowRowNameDestination);
        setFlag(settings.getIsRequiredPhoneDestination(), StorageSettingAppManager::setIsRequiredPhoneDestination);
        setFlag(settings.getIsRequiredNameDestination(), StorageSettingAppManager::setIsRequiredNameDestination);
        setFlag(settings.getIsShowPaymentType(), StorageSettingAppManager::setIsShowPaymentType);
        setFlag(settings.getIsShowAppNameInDrawer(), StorageSettingAppManager::setIsShowAppNameInDrawer);
        setFlag(settings.getNewDesignEnabled(), StorageSettingAppManager::setNewDesignEnabled);
        setFlag(settings.getDarkProgressBar(), StorageSettingAppManager::setDarkProgressBar);
        setFlag(settings.getBonusEnabled(), StorageSettingAppManager::setBonusEnabled);
        setFlag(settings.getIsShowRowCardCourierPayment(), StorageSettingAppManager::setIsShowRowCardCourierPayment);
        setFlag(settings.getIsShowFromLabelInPrice(), StorageSettingAppManager::setShowFromLabelInPrice);
        setFlag(settings.getShowRandomProductModifiersButton(), StorageSettingAppManager::setShowRandomModifiersButton);
        StorageSettingAppManager.setUrlPageForDisplayZonesDelivery(settings.getUrlPageForDisplayZonesDelivery());
        StorageSettingAppManager.setWelcomeText(settings.getWelcomeText());
        StorageSettingAppManager.setWorkTimeFrom(settings.getWorkTimeFrom());
        StorageSettingAppManager.setWorkTimeTo(settings.getWorkTimeTo());
        StorageSettingAppManager.setWorkTimeMessage(settings.getWorkTimeMessage());
        StorageSettingAppManager.setMaxBonusPercent(settings.getMaxBonusPercent());
        StorageSettingAppManager.setBonusPercent(settings.getBonusPercent());
        StorageSettingAppManager.setAuthorizationEnabled(settings.isAuthorizationEnabled());
        StorageSettingAppManager.setOrdersEmptyText(settings.getOrdersEmptyText());
        StorageSettingAppManager.setBasketEmptyText(settings.getBasketEmptyText());
        StorageSettingAppManager.setBasketEmptySubtitle(settings.getBasketEmptySubtitle());
        StorageSettingAppManager.setBasketEmptyImageUrl(settings.getBasketEmptyImageUrl());
        StorageSettingAppManager.setDateTimeDelivery(settings.getDateTimeDelivery());
        StorageSettingAppManager.setDateTimePickup(settings.getDateTimePickup());
        StorageSettingAppManager.setDeliveryType(settings.getDeliveryType());
        StorageSettingAppManager.setCurrency(settings.getCurrency());
        InfoPaymentOnline payment = settings.getInfoPaymentOnline();
        // SB online payment is on if either the top-level flag or the payment info's flag is set,
        // and a missing payment info counts as off. && binds before ||, so the null check guards
        // the call.
        StorageSettingAppManager.setIsEnabledOnlinePaymentSB(settings.isEnabledPaymentSB() || payment != null && payment.isEnabledPaymentSB());
        // Without payment info, the three payment page URLs keep their stored values.
        if (payment != null) {
            StorageSettingAppManager.setUrlSuccessPayment(payment.getUrlSuccessPaymentSB());
            StorageSettingAppManager.setUrlFailPaymentPage(payment.getUrlFailPaymentSB());
            StorageSettingAppManager.setUrlCancelPaymentSB(payment.getUrlCancelPaymentSB());
        }
    }
}
