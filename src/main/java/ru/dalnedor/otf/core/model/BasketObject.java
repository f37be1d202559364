/*
 * Request payload for the basket. It carries the app id, the delivery region, the promo code and
 * four lists: regular, additional, bonus and constructor positions, each under the JSON key in its
 * annotation. It has no logic: callers fill it through the setters and Gson writes it using the
 * serialized names. The lists start uninitialized, so any list left unset is null.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BasketObject {
    @SerializedName("appID")@Expose
    private String appId;
    /**
     * Sent as idRegionDelivery; as an int it defaults to 0 when never set.
     */
    @SerializedName("idRegionDelivery")@Expose
    private int regionID;
    @SerializedName("promoCode")@Expose
    private String promoCode;
    /**
     * BasketResult reads the same productItems key back as a list of BasketProduct.
     */
    @SerializedName("productItems")@Expose
    private List<BasketProduct> products;                  // позиции из корзины
    /**
     * Sent as BasketProduct items, while BasketResult reads the same additionalProductItems key as
     * a list of AdditionalCategory.
     */
    @SerializedName("additionalProductItems")@Expose
    private List<BasketProduct> additionalProducts;        // дополнительные продукты
    @SerializedName("bonusesProductItems")@Expose
    private List<BasketProduct> bonusProducts;       // позиция на которую тратятся бонусы
    /**
     * Holds BasketConstructor copies built from ConstructorItem, each listing only cells with a
     * positive product count.
     */
    @SerializedName("constructorItems")@Expose
    private List<BasketConstructor> constructors;           // конструкторы с выбранными товарами

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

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

    public List<BasketProduct> getAdditionalProducts() {
        return additionalProducts;
    }

    public void setAdditionalProducts(List<BasketProduct> additionalProducts) {
        this.additionalProducts = additionalProducts;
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

    @Override
    public String toString() {
        return "BasketObject{" +
                "appId='" + appId + '\'' +
                ", regionID=" + regionID +
                ", promoCode='" + promoCode + '\'' +
                ", products=" + products +
                ", additionalProducts=" + additionalProducts +
                ", bonusProducts=" + bonusProducts +
                ", constructors=" + constructors +
                '}';
    }
}
