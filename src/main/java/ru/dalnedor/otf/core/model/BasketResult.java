/*
 * Server reply to a basket request. It adds the returned positions, the total, and the delivery
 * and bonus texts to the success flag and error fields inherited from CommonResult. Gson fills it
 * by the keys in the annotations. The product, bonus and constructor lists start empty, so a reply
 * that omits them leaves empty lists when Gson builds the object through its no-argument
 * constructor. additionalProducts has no default and stays null when absent.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.webService.result.CommonResult;

public class BasketResult extends CommonResult {
    /**
     * Defaults to 0 when the reply has no idRegionDelivery key.
     */
    @SerializedName("idRegionDelivery")@Expose
    private int regionID;
    @SerializedName("promoCode")@Expose
    private String promoCode;
    @SerializedName("productItems")@Expose
    private List<BasketProduct> products = new ArrayList<>();                  // позиции из корзины
    @SerializedName("bonusesProductItems")@Expose
    private List<BasketProduct> bonusProducts = new ArrayList<>();       // позиция на которую тратятся бонусы

    @SerializedName("constructorItems")@Expose
    private List<BasketConstructor> constructors = new ArrayList<>();           // конструкторы с выбранными товарами
    @SerializedName("additionalProductItems")@Expose
    List<AdditionalCategory> additionalProducts;       // дополнительные продукты

    /**
     * Held as a float, so the sum has float precision; the delivery and bonus amounts arrive as
     * ready display text instead.
     */
    @SerializedName("totalPrice")@Expose
    public float totalPrice;                // Общая сумма заказа
    @SerializedName("deliveryPriceDescription")@Expose
    public String deliveryPrice;            // цена доставки с валютой
    @SerializedName("bonussesCountDescription")@Expose
    public String bonusesCount;             // количество бонусов с единицами измерения (пример : "10 b")
    /**
     * Stored as an int, so Gson can read it only when the server sends an integral number.
     */
    @SerializedName("noDeliveryPrice")@Expose
    public int noDeliveryPrice;
    /**
     * Public with no getter or setter, so it is read and written directly as a field.
     */
    @SerializedName("message")@Expose
    public String message;

    public int getRegionID() {
        return regionID;
    }

    public void setRegionID(int regionID) {
        this.regionID = regionID;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public List<BasketProduct> getProducts() {
        return products;
    }

    public void setProducts(List<BasketProduct> products) {
        this.products = products;
    }

    public List<BasketProduct> getBonusProducts() {
        return bonusProducts;
    }

    public void setBonusProducts(List<BasketProduct> bonusProducts) {
        this.bonusProducts = bonusProducts;
    }

    public List<BasketConstructor> getConstructors() {
        return constructors;
    }

    public void setConstructors(List<BasketConstructor> constructors) {
        this.constructors = constructors;
    }

    public List<AdditionalCategory> getAdditionalProducts() {
        return additionalProducts;
    }

    public void setAdditionalProducts(List<AdditionalCategory> additionalProducts) {
        this.additionalProducts = additionalProducts;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getDeliveryPrice() {
        return deliveryPrice;
    }

    public void setDeliveryPrice(String deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    public String getBonusesCount() {
        return bonusesCount;
    }

    public void setBonusesCount(String bonusesCount) {
        this.bonusesCount = bonusesCount;
    }

    public int getNoDeliveryPrice() {
        return noDeliveryPrice;
    }

    public void setNoDeliveryPrice(int noDeliveryPrice) {
        this.noDeliveryPrice = noDeliveryPrice;
    }

    /**
     * Also prints the inherited success, errDescription and errorCode.
     */
    @Override
    public String toString() {
        return "BasketResult{" +
                "regionID=" + regionID +
                ", promoCode='" + promoCode + '\'' +
                ", products=" + products +
                ", bonusProducts=" + bonusProducts +
                ", constructors=" + constructors +
                ", additionalProducts=" + additionalProducts +
                ", totalPrice=" + totalPrice +
                ", deliveryPrice='" + deliveryPrice + '\'' +
                ", bonusesCount='" + bonusesCount + '\'' +
                ", noDeliveryPrice=" + noDeliveryPrice +
                ", success=" + success +
                ", errDescription='" + errDescription + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
