/*
 * Reports cart, order and push-notification events to AppMetrica (YandexMetrica) and mirrors them
 * to the Facebook app-events logger that App provides, but only once the Facebook SDK is
 * initialized. Each static method builds its own payload. Cart events put the item name, plus id
 * for products, into a JSON string, which serves as the Metrica event parameters and as the
 * Facebook content parameter. The currency code comes from StorageSettingAppManager. Metrica is
 * called unconditionally, while every Facebook call sits behind isInitialized.
 */
package ru.dalnedor.otf.core;

import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.yandex.metrica.YandexMetrica;

import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ProductItem;

public class Statistics {
    /**
     * These human-readable strings are sent as the event names. The notification events send them
     * to Facebook as well.
     */
    private static final String ORDER_CREATED = "Сделан заказ";
    private static final String NOTIFICATION_RECEIVED = "Получено Push-уведомление";
    private static final String NOTIFICATION_OPENED = "Открыто Push-уведомление";
    private static final String ADDED_PRODUCT_TO_CART = "Добавлен товар в корзину";
    /**
     * This has the same text as ADDED_PRODUCT_TO_CART, so Metrica records both under one event
     * name. Only the Facebook content type ("item" versus "additional_item") separates them.
     */
    private static final String ADDED_ADDITIONAL_PRODUCT_TO_CART = "Добавлен товар в корзину";

    public static void logConstructorAddedToCart(ConstructorItem constructorItem) {
        JSONObject params = new JSONObject();
        try {
            params.put("name", constructorItem.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        YandexMetrica.reportEvent(ADDED_PRODUCT_TO_CART, params.toString());
        // Skipping Facebook when the SDK is not initialized keeps the Metrica report independent
        // of Facebook setup.
        if (FacebookSdk.isInitialized()) {
            Bundle facebookParams = new Bundle();
            facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "constructor");
            facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT, params.toString());
            facebookParams.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, StorageSettingAppManager.getCurrencyCode());
            // The logged value is the constructor's computed total sum rather than a single price.
            App.getInstance().getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, constructorItem.computeTotalSum(), facebookParams);
        }
    }

    public static void logProductAddedToCart(ProductItem productItem) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", productItem.getId());
            params.put("name", productItem.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        YandexMetrica.reportEvent(ADDED_PRODUCT_TO_CART, params.toString());
        if (FacebookSdk.isInitialized()) {
            Bundle facebookParams = new Bundle();
            // Facebook bundle values are strings here, so the numeric id is converted with
            // String.valueOf.
            facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, String.valueOf(productItem.getId()));
            facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "item");
            facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT, params.toString());
            facebookParams.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, StorageSettingAppManager.getCurrencyCode());
            // calculateFullPrice() is passed as the value to sum, whereas additional items pass
            // getPrice().
            App.getInstance().getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
                    productItem.calculateFullPrice(),
                    facebookParams);
        }
    }

    public static void logAdditionalProductAddedToCart(ProductItem additionalProductItem) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", additionalProductItem.getId());
            params.put("name", additionalProductItem.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        YandexMetrica.reportEvent(ADDED_ADDITIONAL_PRODUCT_TO_CART, params.toString());
        if (FacebookSdk.isInitialized()) {
            Bundle facebookParams = new Bundle();
            facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, String.valueOf(additionalProductItem.getId()));
            facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "additional_item");
            facebookParams.putString(AppEventsConstants.EVENT_PARAM_CONTENT, params.toString());
            facebookParams.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, StorageSettingAppManager.getCurrencyCode());
            App.getInstance().getFacebookLogger().logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART,
                    additionalProductItem.getPrice(),
                    facebookParams);
        }
    }

    /**
     * Metrica receives only the event name. The price goes to Facebook alone, as a purchase
     * amount.
     */
    public static void logOrderCreated(float price) {
        YandexMetrica.reportEvent(ORDER_CREATED);

        if (FacebookSdk.isInitialized()) {
            // Currency.getInstance throws IllegalArgumentException when the stored code is not a
            // valid ISO 4217 code. No extra parameters are sent.
            App.getInstance().getFacebookLogger().logPurchase(BigDecimal.valueOf(price),
                    Currency.getInstance(StorageSettingAppManager.getCurrencyCode()),
                    null);
        }
    }

    public static void logNotificationReceived() {
        YandexMetrica.reportEvent(NOTIFICATION_RECEIVED);
        if (FacebookSdk.isInitialized()) {
            // The event is sent without parameters, under the same name used for Metrica.
            App.getInstance().getFacebookLogger().logEvent(NOTIFICATION_RECEIVED);
        }
    }

    public static void logNotificationOpened() {
        YandexMetrica.reportEvent(NOTIFICATION_OPENED);
        if (FacebookSdk.isInitialized()) {
            // This mirrors logNotificationReceived, differing only in the event name.
            App.getInstance().getFacebookLogger().logEvent(NOTIFICATION_OPENED);
        }
    }
}
