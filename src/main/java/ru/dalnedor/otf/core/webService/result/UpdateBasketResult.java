/*
 * Holds the basket state returned after a basket update: total price, delivery price and bonus
 * count as server-supplied text, a no-delivery-price number, regular and constructor basket items,
 * and additional categories offered with the basket. The three lists start empty, so a reply
 * without those keys still gives empty lists, while the two description strings stay null when
 * missing. Setters replace fields wholesale, and toString prints every field plus the inherited
 * status fields.
 */
package ru.dalnedor.otf.core.webService.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.AdditionalCategory;
import ru.dalnedor.otf.core.model.SimpleBasketItem;

//Entity object as result data from UpdateBasket method web service.
public class UpdateBasketResult extends CommonResult {

    @Expose
    @SerializedName("totalPrice")
    public float totalPrice;


    /**
     * Read from deliveryPriceDescription as a string, so it holds text rather than a number and
     * cannot take part in arithmetic without parsing.
     */
    @Expose
    @SerializedName("deliveryPriceDescription")
    public String deliveryPrice;

    /**
     * The JSON key bonussesCountDescription must be kept exactly as the server sends it; the Java
     * name can change freely.
     */
    @Expose
    @SerializedName("bonussesCountDescription")
    public String bonusesCount;

    /**
     * An int that stays 0 when the key is absent.
     */
    @Expose
    @SerializedName("noDeliveryPrice")
    public int noDeliveryPrice;


    @Expose
    @SerializedName("productItems")
    public List<SimpleBasketItem> productItems = new ArrayList<>();

    @Expose
    @SerializedName("constructorItems")
    public List<SimpleBasketItem> constructorItems = new ArrayList<>();

    /**
     * Private and keyed additionalProductItems, so other code reaches it only through its getter
     * and setter.
     */
    @Expose
    @SerializedName("additionalProductItems")
    private List<AdditionalCategory> additionalProductSupply = new ArrayList<>();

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


    public List<SimpleBasketItem> getProductItems() {
        return productItems;
    }

    public void setProductItems(List<SimpleBasketItem> productItems) {
        this.productItems = productItems;
    }

    public List<AdditionalCategory> getAdditionalProductSupply() {
        return additionalProductSupply;
    }

    public void setAdditionalProductSupply(List<AdditionalCategory> additionalProductSupply) {
        this.additionalProductSupply = additionalProductSupply;
    }

    public int getNoDeliveryPrice() {
        return noDeliveryPrice;
    }

    public void setNoDeliveryPrice(int noDeliveryPrice) {
        this.noDeliveryPrice = noDeliveryPrice;
    }

    public List<SimpleBasketItem> getConstructorItems() {
        return constructorItems;
    }

    public void setConstructorItems(List<SimpleBasketItem> constructorItems) {
        this.constructorItems = constructorItems;
    }

    @Override
    public String toString() {
        return "UpdateBasketResult{" +
                "totalPrice=" + totalPrice +
                ", deliveryPrice='" + deliveryPrice + '\'' +
                ", bonusesCount='" + bonusesCount + '\'' +
                ", noDeliveryPrice=" + noDeliveryPrice +
                ", productItems=" + productItems +
                ", constructorItems=" + constructorItems +
                ", additionalProductSupply=" + additionalProductSupply +
                ", success=" + success +
                ", errDescription='" + errDescription + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
