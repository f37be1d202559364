/*
 * Holds the reply to order creation as Gson decodes it: the new order id, an order identifier and
 * online payment URL strings, the total price, the returned product items and a bonus count. Every
 * field keeps its default when its key is absent, so id stays -1 and the strings stay empty rather
 * than null. Getters hand out the field values directly, and toString prints these fields together
 * with the inherited status fields.
 */
package ru.dalnedor.otf.core.webService.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.ProductItemSimple;

public class CreateOrderResult extends CommonResult {

    /**
     * -1 is left when the reply carries no id, which a caller can test before using the value.
     */
    @Expose
    @SerializedName("id")
    public int id = -1;

    @Expose
    @SerializedName("idOrderSB")
    public String idOrderSB = "";

    @Expose
    @SerializedName("urlOnlinePaymentSB")
    public String urlOnlinePaymentSB = "";

    @Expose
    @SerializedName("totalPrice")
    public float TotalPrice = 0;

    @Expose
    @SerializedName("productItems")
    public List<ProductItemSimple> ProductsList = new ArrayList<>();

    /**
     * No initializer, so the int default 0 applies when the key is missing.
     */
    @Expose
    @SerializedName("bonusesToCheckout")
    public int bonusesToCheckout;


    public int getID() {
        return id;
    }
    public void setID(int ID) {
        this.id = ID;
    }

    public String getIdOrderSB() {
        return idOrderSB;
    }
    public void setIdOrderSB(String idOrderSB) {
        this.idOrderSB = idOrderSB;
    }

    public String getUrlOnlinePaymentSB() {
        return urlOnlinePaymentSB;
    }
    public void setUrlOnlinePaymentSB(String urlOnlinePaymentSB) {
        this.urlOnlinePaymentSB = urlOnlinePaymentSB;
    }

    public float getTotalPrice() {
        return TotalPrice;
    }
    public void setTotalPrice(float totalPrice) {
        TotalPrice = totalPrice;
    }

    /**
     * Returns the live list, so changes the caller makes show up in this result.
     */
    public List<ProductItemSimple> getProductsList() {
        return ProductsList;
    }

    public void setProductsList(List<ProductItemSimple> productsList) {
        ProductsList = productsList;
    }

    public int getBonusesToCheckout() {
        return bonusesToCheckout;
    }

    public void setBonusesToCheckout(int bonusesToCheckout) {
        this.bonusesToCheckout = bonusesToCheckout;
    }

    @Override
    public String toString() {
        return "CreateOrderResult{" +
                "ID=" + id +
                ", idOrderSB='" + idOrderSB + '\'' +
                ", urlOnlinePaymentSB='" + urlOnlinePaymentSB + '\'' +
                ", totalPrice=" + TotalPrice +
                ", bonusesToCheckout=" + bonusesToCheckout +
                ", ProductsList=" + ProductsList +
                ", success=" + success +
                ", errDescription='" + errDescription + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
