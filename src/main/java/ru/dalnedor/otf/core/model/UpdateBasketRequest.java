/*
 * Body of a basket-update request. The constructor stamps the application id from App.getAppID()
 * and the platform string "android". The caller then sets the delivery region and the product list
 * before the request is serialized. platform_type has no setter, so it stays "android".
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.dalnedor.otf.core.App;

public class UpdateBasketRequest {

    @Expose
    @SerializedName("appID")
    private String appID;

    @Expose
    @SerializedName("platform_type")
    private String platform_type;

    /**
     * The constructor does not set this, so it is 0 unless setIdRegionDelivery is called.
     */
    @Expose
    @SerializedName("idRegionDelivery")
    private int idRegionDelivery;

    /**
     * Null until setProducts is called. The list is held by reference, not copied.
     */
    @Expose
    @SerializedName("productItems")
    private List<ProductItemSimple> products;

    public UpdateBasketRequest(){
        this.appID =  App.getAppID();
        this.platform_type = "android";
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public int getIdRegionDelivery() {
        return idRegionDelivery;
    }

    public void setIdRegionDelivery(int idRegionDelivery) {
        this.idRegionDelivery = idRegionDelivery;
    }

    public List<ProductItemSimple> getProducts() {
        return products;
    }

    public void setProducts(List<ProductItemSimple> products) {
        this.products = products;
    }

    @Override
    public String toString() {
        return "UpdateBasketRequest{" +
                "appID='" + appID + '\'' +
                ", platform_type='" + platform_type + '\'' +
                ", idRegionDelivery=" + idRegionDelivery +
                ", products=" + products +
                '}';
    }

}
