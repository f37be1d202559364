/*
 * Keeps app-wide settings in one private SharedPreferences file, using static getter and setter
 * pairs that are each bound to one key constant. initInstance must run before any value is kept:
 * until then the shared handle is null, setters do nothing and getters return their per-key
 * defaults. Most pairs go through six private helpers that check the handle, read a key only if it
 * is present, and write with apply. Currency is split over four keys, the color scheme is stored
 * as a Gson JSON string, and several text getters turn escaped line breaks into real ones.
 */
package ru.dalnedor.otf.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.model.ControlItem;
import ru.dalnedor.otf.core.model.Currency;

public class StorageSettingAppManager {

    /**
     * Log tag used by the clear method and by the metro, drawer, zones and currency methods.
     */
    private static String TAG_TEST = "otf_SSAManager";

    /**
     * setCurrency writes these four currency keys together, and getCurrency treats the number-code
     * key as the sign that a currency was stored.
     */
    public static final String PARAM_CURRENCY_NUMBER_CODE = "currencyNumberCode";
    public static final String PARAM_CURRENCY_TEXT_CODE = "currencyTextCode";
    public static final String PARAM_CURRENCY_HTML_CODE = "currencyHtmlCode";
    public static final String PARAM_CURRENCY_NAME = "currencyName";

    /**
     * URL keys; each of their getters falls back to an empty string when the key is unset.
     */
    public static final String PARAM_URL_PAGE_SUCCESS_PAYMENT = "urlPageSuccessPayment";
    public static final String PARAM_URL_PAGE_FAIL_PAYMENT = "urlPageFailPayment";
    public static final String PARAM_URL_PAGE_FOR_PAYMENT = "urlPageForOnlinePayment";
    public static final String PARAM_URL_PAGE_ZONES_DELIVERY = "urlZonesDelivery";
    public static final String PARAM_URL_PAGE_CONTACTS = "contactsPage";
    public static final String PARAM_URL_PAGE_CANCEL_PAYMENT_SBERBANK = "urlPageCancelPaymentSberbank";

    public static final String PARAM_IS_ENABLED_ONLINE_PAYMENT_SB = "isEnabledPaymentSB";
    public static final String PARAM_IS_SHOW_RANDOM_PRODUCT_MODIFIERS_BUTTON = "IsShowRandomProductModifiersButton";
    public static final String PARAM_IS_SHOW_FROM_LABEL_IN_PRICE = "IsShowFromLabelInPrice";

    public static final String PARAM_IS_SHOW_APP_NAME_IN_DRAWER = "isShowAppNameInDrawer";

    /**
     * Boolean keys for order form rows; the default applied on read differs from getter to getter,
     * so check the getter before relying on one.
     */
    public static final String PARAM_IS_SHOW_BLOCK_CITY = "isShowRowCityInBlankOrder";
    public static final String PARAM_IS_SHOW_BLOCK_METRO = "isShowRowMetroInBlankOrder";

    public static final String PARAM_IS_SHOW_BLOCK_PERSONS = "isShowRowCountPersonsInBlankOrder";
    public static final String PARAM_IS_SHOW_GIFT = "IsShowRowGift";
    public static final String PARAM_IS_SHOW_BLOCK_PAYMENT_TYPE = "isShowPaymentType";
    public static final String PARAM_IS_SHOW_BLOCK_PAYMENT_ONLINE = "IsShowRowPaymentOnline";
    public static final String PARAM_IS_SHOW_BLOCK_PHONE_DESTINATION = "IsShowRowPhoneDestination";
    public static final String PARAM_IS_SHOW_BLOCK_NAME_DESTINATION = "IsShowRowNameDestination";

    public static final String PARAM_IS_REQUIRED_PHONE_DESTINATION = "isRequiredPhoneDestination";
    public static final String PARAM_IS_REQUIRED_NAME_DESTINATION = "isRequiredNameDestination";
    public static final String PARAM_IS_SHOW_CARD_COURIER_PAYMENT = "isShowRowCardCourierPayment";

    public static final String PARAM_CURRENCY = "currency";
    public static final String PARAM_NEW_DESIGN_ENABLED = "newDesignEnabled";
    public static final String PARAM_COLOR_SCHEME = "colorScheme";
    public static final String PARAM_PRODUCT_ITEMS_OVERRIDE = "productItemsOverride";
    public static final String PARAM_WELCOME_TEXT = "welcomeText";
    public static final String PARAM_WORK_TIME_FROM = "workTimeFrom";
    public static final String PARAM_WORK_TIME_TO = "workTimeTo";
    public static final String PARAM_WORK_TIME_MESSAGE = "workTimeMessage";
    public static final String PARAM_DARK_PROGRESS_BAR = "darkProgressBar";
    public static final String PARAM_IS_BONUS_ENABLED = "isBonusEnabled";
    public static final String PARAM_MAX_BONUS_PERCENT = "maxBonusPercent";
    public static final String PARAM_BONUS_PERCENT = "bonusPercent";
    public static final String PARAM_AUTHORIZATION_ENABLED = "isEnabledAuthorization";

    public static final String PARAM_BASKET_EMPTY_TEXT = "basketEmptyText";
    public static final String PARAM_ORDERS_EMPTY_TEXT = "ordersEmptyText";
    public static final String PARAM_BASKET_EMPTY_SUBTITLE = "basketEmptySubtitle";
    public static final String PARAM_BASKET_EMPTY_IMAGE_URL = "basketEmptyImageUrl";

    public static final String PARAM_DATE_TIME_DELIVERY = "dateTimeDelivery";
    public static final String PARAM_DATE_TIME_PICKUP = "dateTimePickup";
    public static final String PARAM_DELIVERY_TYPE = "deliveryType";

    /**
     * Name of the preferences file; with a different name every getter would see an empty file and
     * return its default.
     */
    private static final String STORAGE_SETTING_APP = "OTF_Settings_app";
    /**
     * Process-wide handle shared by all methods; it is null until initInstance has run.
     */
    private static SharedPreferences storageInstance;


    /**
     * Only the first call opens the file; later calls, even with another context, keep the
     * existing handle.
     */
    public static void initInstance(Context context) {
        if (storageInstance == null) {
            storageInstance = context.getSharedPreferences(STORAGE_SETTING_APP, Context.MODE_PRIVATE);
        }
    }

    /**
     * Hands out the shared handle itself; before initInstance callers receive null.
     */
    public static SharedPreferences getStorageInstance() {
        return storageInstance;
    }


    /**
     * Returns the stored string only when the handle exists and the key is present, otherwise
     * default_value. A key written with another type makes getString throw ClassCastException.
     */
    private static String getStringValueFromShared(String param_name, String default_value) {
        SharedPreferences localStorage = getStorageInstance();
        if (localStorage != null) {
            if (localStorage.contains(param_name)) {
                return localStorage.getString(param_name, default_value);
            }

        }
        return default_value;
    }

    /**
     * Null is written as an empty string, so a cleared value reads back as "" rather than as the
     * getter's default; with no handle the write is dropped.
     */
    private static void setStringValueToShared(String param_name, String value_param) {
        SharedPreferences localStorage = getStorageInstance();
        if (localStorage != null) {
            if (value_param == null) {
                value_param = "";
            }
            // apply updates the in-memory values at once and writes to disk in the background, so
            // a read right after this sees the new value.
            localStorage.edit().putString(param_name, value_param).apply();
        }
    }

    /**
     * Same presence rule as the string reader, applied to int values.
     */
    private static int getIntValueFromShared(String param_name, int default_value) {
        SharedPreferences localStorage = getStorageInstance();
        if (localStorage != null) {
            if (localStorage.contains(param_name)) {
                return localStorage.getInt(param_name, default_value);
            }

        }
        return default_value;
    }

    private static void setIntValueToShared(String param_name, int value_param) {
        SharedPreferences localStorage = getStorageInstance();
        if (localStorage != null) {
            localStorage.edit().putInt(param_name, value_param).apply();
        }
    }

    /**
     * Same presence rule, applied to booleans; each getter below picks its own default of true or
     * false.
     */
    private static boolean getBoolValueFromShared(String param_name, boolean default_value) {
        SharedPreferences localStorage = getStorageInstance();
        if (localStorage != null) {
            if (localStorage.contains(param_name)) {
                return localStorage.getBoolean(param_name, default_value);
            }

        }
        return default_value;
    }

    private static void setBoolValueToShared(String param_name, boolean value_param) {
        SharedPreferences localStorage = getStorageInstance();
        if (localStorage != null) {
            localStorage.edit().putBoolean(param_name, value_param).apply();
        }
    }

    /**
     * Removes every key in this file, so afterwards each getter returns its default until values
     * are set again.
     */
    public static void clearStorages(Context context) {
        SharedPreferences localStorage = getStorageInstance();
        if (localStorage != null) {
            localStorage.edit().clear().apply();
            Log.d(TAG_TEST, "Очищены данные настроек приложения пользователя.");
        }
    }

    public static void setIsShowCountPersonsInBlankOrder(boolean is_show) {
        setBoolValueToShared(PARAM_IS_SHOW_BLOCK_PERSONS, is_show);
    }


    /**
     * Defaults to true, so the persons row shows until it is switched off explicitly.
     */
    public static boolean getIsShowCountPersonsInBlankOrder() {
        return getBoolValueFromShared(PARAM_IS_SHOW_BLOCK_PERSONS, true);
    }

    public static void setIsShowGiftInBasket(boolean is_show) {
        setBoolValueToShared(PARAM_IS_SHOW_GIFT, is_show);
    }

    /**
     * Also defaults to true, unlike the city, online payment and destination rows, which default
     * to false.
     */
    public static boolean isShowGiftInBasket() {
        return getBoolValueFromShared(PARAM_IS_SHOW_GIFT, true);
    }

    public static void setShowCityBlockInBlankOrder(boolean is_show) {
        setBoolValueToShared(PARAM_IS_SHOW_BLOCK_CITY, is_show);
    }

    public static boolean isShowCityBlockInBlankOrder() {
        return getBoolValueFromShared(PARAM_IS_SHOW_BLOCK_CITY, false);
    }

    public static void setIsShowRowPaymentOnline(boolean is_show) {
        setBoolValueToShared(PARAM_IS_SHOW_BLOCK_PAYMENT_ONLINE, is_show);
    }

    public static boolean getIsShowRowPaymentOnline() {
        return getBoolValueFromShared(PARAM_IS_SHOW_BLOCK_PAYMENT_ONLINE, false);
    }

    public static void setIsShowRowPhoneDestination(boolean is_show) {
        setBoolValueToShared(PARAM_IS_SHOW_BLOCK_PHONE_DESTINATION, is_show);
    }

    public static boolean getIsShowRowPhoneDestination() {
        return getBoolValueFromShared(PARAM_IS_SHOW_BLOCK_PHONE_DESTINATION, false);
    }

    public static void setIsShowRowNameDestination(boolean is_show) {
        setBoolValueToShared(PARAM_IS_SHOW_BLOCK_NAME_DESTINATION, is_show);
    }

    public static boolean getIsShowRowNameDestination() {
        return getBoolValueFromShared(PARAM_IS_SHOW_BLOCK_NAME_DESTINATION, false);
    }

    /**
     * Writes the key directly rather than through setBoolValueToShared, with the same effect plus
     * a log line.
     */
    public static void setIsShowMetroInBlankOrder(boolean is_show) {
        Log.d(TAG_TEST, "begin setIsShowMetroInBlankOrder");
        SharedPreferences localStorage = getStorageInstance();
        if (localStorage != null) {
            localStorage.edit().putBoolean(PARAM_IS_SHOW_BLOCK_METRO, is_show).apply();
        }
    }

    public static boolean getIsShowMetroInBlankOrder() {
        Log.d(TAG_TEST, "begin geIsShowMetroInBlankOrder");
        SharedPreferences localStorage = getStorageInstance();
        // Short-circuits to false when there is no handle or no stored key, which matches a false
        // default.
        return localStorage != null && localStorage.contains(PARAM_IS_SHOW_BLOCK_METRO) && localStorage.getBoolean(PARAM_IS_SHOW_BLOCK_METRO, false);
    }

    public static void setIsRequiredPhoneDestination(boolean is_show) {
        setBoolValueToShared(PARAM_IS_REQUIRED_PHONE_DESTINATION, is_show);
    }

    public static boolean getIsRequiredPhoneDestination() {
        return getBoolValueFromShared(PARAM_IS_REQUIRED_PHONE_DESTINATION, false);
    }

    public static void setIsRequiredNameDestination(boolean is_show) {
        setBoolValueToShared(PARAM_IS_REQUIRED_NAME_DESTINATION, is_show);
    }

    public static boolean getIsRequiredNameDestination() {
        return getBoolValueFromShared(PARAM_IS_REQUIRED_NAME_DESTINATION, false);
    }

    public static void setIsShowPaymentType(boolean is_show) {
        setBoolValueToShared(PARAM_IS_SHOW_BLOCK_PAYMENT_TYPE, is_show);
    }

    public static boolean getIsShowPaymentType() {
        // Defaults to true: the payment type row shows unless a false was stored.
        return getBoolValueFromShared(PARAM_IS_SHOW_BLOCK_PAYMENT_TYPE, true);
    }

    /**
     * Applies the same null-to-empty rule as setStringValueToShared, written out inline with a log
     * line.
     */
    public static void setUrlPageForDisplayZonesDelivery(String url) {
        Log.d(TAG_TEST, "begin setUrlPageForDisplayZonesDelivery");
        SharedPreferences localStorage = getStorageInstance();
        if (localStorage != null) {
            if (url == null) {
                url = "";
            }
            localStorage.edit().putString(PARAM_URL_PAGE_ZONES_DELIVERY, url).apply();
        }
    }

    public static String getUrlPageForDisplayZonesDelivery() {
        return getStringValueFromShared(PARAM_URL_PAGE_ZONES_DELIVERY, "");
    }

    public static void setContactsPageUrl(String url) {
        setStringValueToShared(PARAM_URL_PAGE_CONTACTS, url);
    }

    public static String getContactsPageUrl() {
        return getStringValueFromShared(PARAM_URL_PAGE_CONTACTS, "");
    }

    public static void setIsShowAppNameInDrawer(boolean is_show) {
        Log.d(TAG_TEST, "begin setIsShowAppNameInDrawer");
        SharedPreferences localStorage = getStorageInstance();
        if (localStorage != null) {
            localStorage.edit().putBoolean(PARAM_IS_SHOW_APP_NAME_IN_DRAWER, is_show).apply();
        }
    }

    public static boolean getIsShowAppNameInDrawer() {
        Log.d(TAG_TEST, "begin setIsShowAppNameInDrawer");
        SharedPreferences localStorage = getStorageInstance();
        // Works the opposite way to the metro getter: with no handle or no key the result is true,
        // and only a stored false hides the name.
        return localStorage == null || !localStorage.contains(PARAM_IS_SHOW_APP_NAME_IN_DRAWER) || localStorage.getBoolean(PARAM_IS_SHOW_APP_NAME_IN_DRAWER, true);
    }


    /**
     * Each field is written with its own edit and apply, giving four commits in a row. A null
     * currency stores -1 and empty strings instead of removing the keys. getCurrency then still
     * builds a Currency from those values, and the symbol getters return "" instead of their
     * fallbacks.
     */
    public static void setCurrency(Currency currency) {
        Log.d(TAG_TEST, "begin setCurrency");
        SharedPreferences localStorage = getStorageInstance();
        if (localStorage == null) {
            return;
        }
        if (currency == null) {
            localStorage.edit().putInt(PARAM_CURRENCY_NUMBER_CODE, -1).apply();
            localStorage.edit().putString(PARAM_CURRENCY_TEXT_CODE, "").apply();
            localStorage.edit().putString(PARAM_CURRENCY_HTML_CODE, "").apply();
            localStorage.edit().putString(PARAM_CURRENCY_NAME, "").apply();
        } else {
            localStorage.edit().putInt(PARAM_CURRENCY_NUMBER_CODE, currency.getNumberCodeISO4217()).apply();
            localStorage.edit().putString(PARAM_CURRENCY_TEXT_CODE, currency.getSymbolCodeISO4217()).apply();
            localStorage.edit().putString(PARAM_CURRENCY_HTML_CODE, currency.getCodeHTML()).apply();
            localStorage.edit().putString(PARAM_CURRENCY_NAME, currency.getNameCurrency()).apply();
        }
    }

    /**
     * Returns null when there is no handle or the number-code key was never written. Otherwise it
     * builds a Currency and copies each remaining field only if its key exists, so absent fields
     * keep whatever value Currency starts with.
     */
    private static Currency getCurrency() {
        SharedPreferences localStorage = getStorageInstance();
        if (localStorage == null) {
            return null;
        }
        Currency currency_result = null;

        if (localStorage.contains(PARAM_CURRENCY_NUMBER_CODE)) {
            currency_result = new Currency();

            currency_result.setNumberCodeISO4217(
                    localStorage.getInt(PARAM_CURRENCY_NUMBER_CODE, -1)
            );
            if (localStorage.contains(PARAM_CURRENCY_TEXT_CODE)) {
                currency_result.setSymbolCodeISO4217(
                        localStorage.getString(PARAM_CURRENCY_TEXT_CODE, "")
                );
            }
            if (localStorage.contains(PARAM_CURRENCY_HTML_CODE)) {
                currency_result.setCodeHTML(
                        localStorage.getString(PARAM_CURRENCY_HTML_CODE, "")
                );
            }
            if (localStorage.contains(PARAM_CURRENCY_NAME)) {
                currency_result.setNameCurrency(
                        localStorage.getString(PARAM_CURRENCY_NAME, "")
                );
            }
        }

        return currency_result;
    }

    public static String getCurrencyText() {
        Currency currency_item = getCurrency();
        // Html.fromHtml resolves entities in the stored HTML code, and concatenating with "" turns
        // the resulting Spanned into a String. The fixed entity is used only when no currency was
        // stored. Example: after setCurrency(null) the HTML code is "", so this returns "" and not
        // the fallback.
        return "" + Html.fromHtml(currency_item == null ? "&#8381;" : currency_item.getCodeHTML());
    }

    public static String getCurrencyCode() {
        Currency currency_item = getCurrency();
        // Falls back to "RUB" only when no currency was stored; the stored symbol code also passes
        // through Html.fromHtml, so any entities in it are resolved.
        return "" + Html.fromHtml(currency_item == null ? "RUB" : currency_item.getSymbolCodeISO4217());
    }


    public static boolean getIsEnabledOnlinePaymentSB() {
        // SB online payment is off until it is enabled explicitly.
        return getBoolValueFromShared(PARAM_IS_ENABLED_ONLINE_PAYMENT_SB, false);
    }

    public static void setIsEnabledOnlinePaymentSB(boolean enabled) {
        setBoolValueToShared(PARAM_IS_ENABLED_ONLINE_PAYMENT_SB, enabled);
    }


    public static String getUrlSuccessPayment() {
        return getStringValueFromShared(PARAM_URL_PAGE_SUCCESS_PAYMENT, "");
    }

    public static void setUrlSuccessPayment(String url) {
        setStringValueToShared(PARAM_URL_PAGE_SUCCESS_PAYMENT, url);
    }

    public static String getUrlFailPaymentPage() {
        return getStringValueFromShared(PARAM_URL_PAGE_FAIL_PAYMENT, "");
    }

    public static void setUrlFailPaymentPage(String url) {
        setStringValueToShared(PARAM_URL_PAGE_FAIL_PAYMENT, url);
    }

    public static String getUrlPaymentPage() {
        return getStringValueFromShared(PARAM_URL_PAGE_FOR_PAYMENT, "");
    }

    public static void setUrlPaymentPage(String url) {
        setStringValueToShared(PARAM_URL_PAGE_FOR_PAYMENT, url);
    }


    public static String getUrlCancelPaymentSB() {
        return getStringValueFromShared(PARAM_URL_PAGE_CANCEL_PAYMENT_SBERBANK, "");
    }

    public static void setUrlCancelPaymentSB(String url) {
        setStringValueToShared(PARAM_URL_PAGE_CANCEL_PAYMENT_SBERBANK, url);
    }

    public static void setNewDesignEnabled(boolean enabled) {
        setBoolValueToShared(PARAM_NEW_DESIGN_ENABLED, enabled);
    }

    public static boolean isNewDesignEnabled() {
        // The new design defaults to on when the key was never written.
        return getBoolValueFromShared(PARAM_NEW_DESIGN_ENABLED, true);
    }

    public static void setColorScheme(List<ControlItem> items) {
        // Gson serializes the list to JSON text; a null list becomes the text "null", which reads
        // back as null and therefore as an empty list.
        setStringValueToShared(PARAM_COLOR_SCHEME, new Gson().toJson(items));
    }

    public static List<ControlItem> getColorScheme() {
        // An unset key yields "", and Gson returns null for empty input; the check on return turns
        // that into an empty ArrayList, so callers never receive null.
        String items = getStringValueFromShared(PARAM_COLOR_SCHEME, "");
        // The anonymous TypeToken subclass captures the full List<ControlItem> type, so Gson
        // builds ControlItem elements rather than generic maps.
        List<ControlItem> arrResult = new Gson().fromJson(items, new TypeToken<List<ControlItem>>() {
        }.getType());
        return arrResult == null ? new ArrayList<>() : arrResult;
    }

    public static void setWelcomeText(String text) {
        setStringValueToShared(PARAM_WELCOME_TEXT, text);
    }

    public static String getWelcomeText() {
        return getStringValueFromShared(PARAM_WELCOME_TEXT, "");
    }

    public static void setWorkTimeFrom(String workTimeFrom) {
        setStringValueToShared(PARAM_WORK_TIME_FROM, workTimeFrom);
    }

    public static String getWorkTimeFrom() {
        return getStringValueFromShared(PARAM_WORK_TIME_FROM, "");
    }

    public static void setWorkTimeTo(String workTimeTo) {
        setStringValueToShared(PARAM_WORK_TIME_TO, workTimeTo);
    }

    public static String getWorkTimeTo() {
        return getStringValueFromShared(PARAM_WORK_TIME_TO, "");
    }

    public static void setWorkTimeMessage(String workTimeMessage) {
        setStringValueToShared(PARAM_WORK_TIME_MESSAGE, workTimeMessage);
    }

    public static String getWorkTimeMessage(Context context) {
        // Reads with the resource text as default, and also substitutes it when the stored value
        // is empty, which is what setStringValueToShared stores for null.
        String message = getStringValueFromShared(PARAM_WORK_TIME_MESSAGE,
                context.getString(R.string.work_time_message));
        if (message.isEmpty()) {
            return context.getString(R.string.work_time_message);
        }
        // escaped "\n" and double spaces both mean a line break
        message = message.replace("\\n", "\n");
        // Example: a stored "Mon-Fri  9-21" becomes "Mon-Fri\n9-21". Three spaces in "a   b" give
        // "a\n b", because replace consumes the pairs from left to right.
        message = message.replace("  ", "\n");

        return message;
    }

    public static void setDarkProgressBar(boolean darkProgressBar) {
        setBoolValueToShared(PARAM_DARK_PROGRESS_BAR, darkProgressBar);
    }

    public static boolean isDarkProgressBarEnabled() {
        // The dark progress bar is off unless it was stored as true.
        return getBoolValueFromShared(PARAM_DARK_PROGRESS_BAR, false);
    }

    public static void setBonusEnabled(boolean bonusEnabled) {
        setBoolValueToShared(PARAM_IS_BONUS_ENABLED, bonusEnabled);
    }

    public static boolean isBonusEnabled() {
        // Bonuses default to enabled.
        return getBoolValueFromShared(PARAM_IS_BONUS_ENABLED, true);
    }

    public static void setMaxBonusPercent(int maxBonusPercent) {
        setIntValueToShared(PARAM_MAX_BONUS_PERCENT, maxBonusPercent);
    }

    public static int getMaxBonusPercent() {
        // When nothing is stored, the maximum bonus percent is 0 while the bonus percent below is
        // 100; callers reading both see that pair.
        return getIntValueFromShared(PARAM_MAX_BONUS_PERCENT, 0);
    }

    public static void setBonusPercent(int bonusPercent) {
        setIntValueToShared(PARAM_BONUS_PERCENT, bonusPercent);
    }

    public static int getBonusPercent() {
        return getIntValueFromShared(PARAM_BONUS_PERCENT, 100);
    }

    public static void setAuthorizationEnabled(boolean authorizationEnabled) {
        setBoolValueToShared(PARAM_AUTHORIZATION_ENABLED, authorizationEnabled);
    }

    public static boolean isAuthorizationEnabled() {
        // Authorization stays off until a true is stored.
        return getBoolValueFromShared(PARAM_AUTHORIZATION_ENABLED, false);
    }

    public static boolean getIsShowRowCardCourierPayment() {
        return getBoolValueFromShared(PARAM_IS_SHOW_CARD_COURIER_PAYMENT, false);
    }

    public static void setIsShowRowCardCourierPayment(boolean is_show) {
        setBoolValueToShared(PARAM_IS_SHOW_CARD_COURIER_PAYMENT, is_show);
    }

    public static String getBasketEmptyText() {
        String text = getStringValueFromShared(PARAM_BASKET_EMPTY_TEXT, "");
        // An empty value covers both an unset key and one stored from null; either case shows the
        // built-in message.
        if (text.isEmpty()) {
            text = "Ваша корзина пока пуста - давайте её наполним";
        }
        // Turns the two-character sequence backslash-n in stored text into a real newline; this
        // also runs on the built-in default, which holds no such sequence.
        text = text.replace("\\n", "\n");
        return text;
    }

    public static void setBasketEmptyText(String basketEmptyText) {
        setStringValueToShared(PARAM_BASKET_EMPTY_TEXT, basketEmptyText);
    }

    public static String getOrdersEmptyText() {
        String text = getStringValueFromShared(PARAM_ORDERS_EMPTY_TEXT, "");
        if (text.isEmpty()) {
            text = "Здесь будут все ваши последние заказы";
        }
        text = text.replace("\\n", "\n");
        return text;
    }

    public static void setOrdersEmptyText(String ordersEmptyText) {
        setStringValueToShared(PARAM_ORDERS_EMPTY_TEXT, ordersEmptyText);
    }

    public static String getBasketEmptySubtitle() {
        String subtitle = getStringValueFromShared(PARAM_BASKET_EMPTY_SUBTITLE, "");
        // Unlike the two texts above there is no fallback: an unset subtitle returns "".
        subtitle = subtitle.replace("\\n", "\n");
        return subtitle;
    }

    public static void setBasketEmptySubtitle(String basketEmptySubtitle) {
        setStringValueToShared(PARAM_BASKET_EMPTY_SUBTITLE, basketEmptySubtitle);
    }

    public static String getBasketEmptyImageUrl() {
        return getStringValueFromShared(PARAM_BASKET_EMPTY_IMAGE_URL, "");
    }

    public static void setBasketEmptyImageUrl(String basketEmptyImageUrl) {
        setStringValueToShared(PARAM_BASKET_EMPTY_IMAGE_URL, basketEmptyImageUrl);
    }

    public static boolean isShowFromLabelInPrice() {
        // The from-label in prices shows by default, while the random modifiers button below is
        // hidden by default.
        return getBoolValueFromShared(PARAM_IS_SHOW_FROM_LABEL_IN_PRICE, true);
    }

    public static void setShowFromLabelInPrice(boolean enabled) {
        setBoolValueToShared(PARAM_IS_SHOW_FROM_LABEL_IN_PRICE, enabled);
    }

    public static boolean isShowRandomModifiersButton() {
        return getBoolValueFromShared(PARAM_IS_SHOW_RANDOM_PRODUCT_MODIFIERS_BUTTON, false);
    }

    public static void setShowRandomModifiersButton(boolean enabled) {
        setBoolValueToShared(PARAM_IS_SHOW_RANDOM_PRODUCT_MODIFIERS_BUTTON, enabled);
    }

    public static int getDateTimeDelivery() {
        // Both date-time values default to 1 and the delivery type defaults to 0 when never set;
        // the numbers are stored and returned unchanged.
        return getIntValueFromShared(PARAM_DATE_TIME_DELIVERY, 1);
    }

    public static void setDateTimeDelivery(int dateTimeDelivery) {
        setIntValueToShared(PARAM_DATE_TIME_DELIVERY, dateTimeDelivery);
    }

    public static int getDateTimePickup() {
        return getIntValueFromShared(PARAM_DATE_TIME_PICKUP, 1);
    }

    public static void setDateTimePickup(int dateTimePickup) {
        setIntValueToShared(PARAM_DATE_TIME_PICKUP, dateTimePickup);
    }

    public static int getDeliveryType() {
        return getIntValueFromShared(PARAM_DELIVERY_TYPE, 0);
    }

    public static void setDeliveryType(int deliveryType) {
        setIntValueToShared(PARAM_DELIVERY_TYPE, deliveryType);
    }
}
