/*
 * Holds the app's display and behaviour settings as Gson decodes them from a settings reply: a
 * list of control items, many integer show and require flags, delivery and payment options, bonus
 * percentages, work-time and empty-screen texts, a currency and an online payment info object.
 * Most private fields have only getters, so after decoding they change only through reflection,
 * while the public fields can also be assigned directly. Each field keeps its default when its key
 * is missing from the reply, which is why the defaults differ from field to field.
 */
package ru.dalnedor.otf.core.webService.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.ControlItem;
import ru.dalnedor.otf.core.model.Currency;
import ru.dalnedor.otf.core.model.InfoPaymentOnline;

public class GetControlSettingItemsResult extends CommonResult {

    @Expose
    @SerializedName("controlsItems")
    public List<ControlItem> ControlItemsList = new ArrayList<>();

    /**
     * JSON keys are matched case-sensitively, so the mixed capitalisation here (IsShowRowGift
     * against isShowRowCityInBlankOrder) must match the server exactly; -1 is kept when the key is
     * absent.
     */
    @Expose
    @SerializedName("IsShowRowGift")
    public int IsShowRowGiftInBasket = -1;

    @Expose
    @SerializedName("isShowRowCityInBlankOrder")
    public int IsShowRowCityInBlankOrder = -1;

    @Expose
    @SerializedName("isShowRowCountPersonsInBlankOrder")
    public int IsShowRowCountPersonsInBlankOrder = -1;

    @Expose
    @SerializedName("isShowRowMetroInBlankOrder")
    public int IsShowRowMetroInBlankOrder = -1;

    @Expose
    @SerializedName("IsShowRowPaymentOnline")
    public int IsShowRowPaymentOnline = -1;

    @Expose
    @SerializedName("IsShowRowPhoneDestination")
    public int IsShowRowPhoneDestination = -1;

    @Expose
    @SerializedName("IsShowRowNameDestination")
    public int IsShowRowNameDestination = -1;

    @Expose
    @SerializedName("isRequiredPhoneDestination")
    public int IsRequiredPhoneDestination = -1;

    @Expose
    @SerializedName("isRequiredNameDestination")
    public int IsRequiredNameDestination = -1;

    @Expose
    @SerializedName("isShowPaymentType")
    public int IsShowPaymentType = -1;

    @Expose
    @SerializedName("isShowAppNameInDrawer")
    public int IsShowAppNameInDrawer = -1;

    /**
     * No initializer, so this URL is null when the reply omits it, and
     * getUrlPageForDisplayZonesDelivery passes that null on.
     */
    @Expose
    @SerializedName("urlZonesDelivery")
    public String urlPageForDisplayZonesDelivery;

    /**
     * A primitive boolean, so a missing key leaves false.
     */
    @Expose
    @SerializedName("isEnabledPaymentSB")
    private boolean isEnabledPaymentSB;

    @Expose
    @SerializedName("newDesignEnabled")
    public int newDesignEnabled = -1;

    @Expose
    @SerializedName("welcomeText")
    private String welcomeText = "";

    @Expose
    @SerializedName("workTimeFrom")
    private String workTimeFrom = "";

    @Expose
    @SerializedName("workTimeTo")
    private String workTimeTo = "";

    @Expose
    @SerializedName("workTimeMessage")
    private String workTimeMessage = "";

    /**
     * Defaults to -1 like the show flags, while the bonus percentages and the card-courier flag
     * below default to 0.
     */
    @Expose
    @SerializedName("darkProgressBar")
    private int darkProgressBar = -1;

    /**
     * Public, like the early show flags, so code may set it directly as well as read it through
     * getBonusEnabled.
     */
    @Expose
    @SerializedName("isBonusEnabled")
    public int bonusEnabled = -1;

    @Expose
    @SerializedName("maxBonusPercent")
    private int maxBonusPercent = 0;

    @Expose
    @SerializedName("bonusPercent")
    private int bonusPercent = 0;

    @Expose
    @SerializedName("isShowRowCardCourierPayment")
    private int isShowRowCardCourierPayment = 0;

    @Expose
    @SerializedName("ordersEmptyText")
    private String ordersEmptyText = "";

    @Expose
    @SerializedName("basketEmptyText")
    private String basketEmptyText = "";

    @Expose
    @SerializedName("basketEmptySubtitle")
    private String basketEmptySubtitle = "";

    @Expose
    @SerializedName("basketEmptyImageUrl")
    private String basketEmptyImageUrl = "";

    /**
     * The JSON key isEnabledAuthorization differs from the field name; renaming the field does not
     * change decoding, but changing the annotation does.
     */
    @Expose
    @SerializedName("isEnabledAuthorization")
    private boolean authorizationEnabled = false;

    /**
     * Unlike most flags this one defaults to 1, so a reply without the key behaves as if the
     * server had sent 1; dateTimeDelivery and dateTimePickup do the same.
     */
    @Expose
    @SerializedName("IsShowFromLabelInPrice")
    private int isShowFromLabelInPrice = 1;

    @Expose
    @SerializedName("IsShowRandomProductModifiersButton")
    private int showRandomProductModifiersButton = 0;

    @Expose
    @SerializedName("dateTimeDelivery")
    private int dateTimeDelivery = 1;

    @Expose
    @SerializedName("dateTimePickup")
    private int dateTimePickup = 1;

    @Expose
    @SerializedName("deliveryType")
    private int deliveryType = 0;

    /**
     * productItemsOverride, currency and infoPaymentOnline have no initializer, so each of their
     * getters returns null when its key is absent and callers must check before use.
     */
    @Expose
    @SerializedName("productItemsOverride")
    private String productItemsOverride;


    @Expose
    @SerializedName("currency")
    private Currency currency;

    @Expose
    @SerializedName("infoOnlinePayment")
    private InfoPaymentOnline infoPaymentOnline;


    public String getProductItemsOverride() {
        return productItemsOverride;
    }

    public Currency getCurrency() {
        return currency;
    }

    public InfoPaymentOnline getInfoPaymentOnline() {
        return infoPaymentOnline;
    }

    /**
     * Returns the list reference held by this object, not a copy, so edits by the caller change
     * this result.
     */
    public List<ControlItem> getControlItemsList() {
        return ControlItemsList;
    }

    public int getIsShowRowGiftInBasket() {
        return IsShowRowGiftInBasket;
    }

    public int getIsShowRowCityInBlankOrder() {
        return IsShowRowCityInBlankOrder;
    }

    public int getIsShowRowCountPersonsInBlankOrder() {
        return IsShowRowCountPersonsInBlankOrder;
    }

    public int getIsShowRowMetroInBlankOrder() {
        return IsShowRowMetroInBlankOrder;
    }

    public int getIsShowRowPaymentOnline() {
        return IsShowRowPaymentOnline;
    }

    public int getIsShowRowPhoneDestination() {
        return IsShowRowPhoneDestination;
    }

    public int getIsShowRowNameDestination() {
        return IsShowRowNameDestination;
    }

    public int getIsRequiredPhoneDestination() {
        return IsRequiredPhoneDestination;
    }

    public int getIsRequiredNameDestination() {
        return IsRequiredNameDestination;
    }

    public int getIsShowPaymentType() {
        return IsShowPaymentType;
    }

    public int getIsShowAppNameInDrawer() {
        return IsShowAppNameInDrawer;
    }

    public String getUrlPageForDisplayZonesDelivery() {
        return urlPageForDisplayZonesDelivery;
    }


    public boolean isEnabledPaymentSB() { return isEnabledPaymentSB; }

    public int getNewDesignEnabled() {
        return newDesignEnabled;
    }

    public String getWelcomeText() {
        return welcomeText;
    }

    public String getWorkTimeFrom() {
        return workTimeFrom;
    }

    public String getWorkTimeTo() {
        return workTimeTo;
    }

    public String getWorkTimeMessage() {
        return workTimeMessage;
    }

    public int getBonusEnabled() {
        return bonusEnabled;
    }

    public int getMaxBonusPercent() {
        return maxBonusPercent;
    }

    public int getBonusPercent() {
        return bonusPercent;
    }

    public boolean isAuthorizationEnabled() {
        return authorizationEnabled;
    }

    public int getIsShowRowCardCourierPayment() {
        return isShowRowCardCourierPayment;
    }

    public String getBasketEmptyText() {
        return basketEmptyText;
    }

    public String getOrdersEmptyText() {
        return ordersEmptyText;
    }

    public String getBasketEmptySubtitle() {
        return basketEmptySubtitle;
    }

    public String getBasketEmptyImageUrl() {
        return basketEmptyImageUrl;
    }

    public int getIsShowFromLabelInPrice() {
        return isShowFromLabelInPrice;
    }

    public int getShowRandomProductModifiersButton() {
        return showRandomProductModifiersButton;
    }

    public int getDateTimeDelivery() {
        return dateTimeDelivery;
    }

    public int getDateTimePickup() {
        return dateTimePickup;
    }

    public int getDarkProgressBar() {
        return darkProgressBar;
    }

    public int getDeliveryType() {
        return deliveryType;
    }
}
