/*
 * Describes one order: id, total, status, bonus and date texts, plus a product list that Gson
 * fills from arrayProducts. isExpanded has no @Expose, so it holds local state that Gson skips
 * when it requires that annotation. The product list is kept non-null: the constructor goes
 * through setProductsList(null), and the getter recreates an empty list if one was replaced by
 * null.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class OrderInfo {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("totalPrice")
    private float totalPrice;

    @Expose
    @SerializedName("statusDescription")
    private String statusDescription;

    @Expose
    @SerializedName("bonusesDescription")
    private String bonusesDescription;

    @Expose
    @SerializedName("dateDescription")
    private String dateDescription;

    @Expose
    @SerializedName("arrayProducts")
    private List<ProductItemSimple> productsList;

    private boolean isExpanded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public String getBonusesDescription() {
        return bonusesDescription;
    }

    public void setBonusesDescription(String bonusesDescription) {
        this.bonusesDescription = bonusesDescription;
    }

    public String getDateDescription() {
        return dateDescription;
    }

    public void setDateDescription(String dateDescription) {
        this.dateDescription = dateDescription;
    }

    /**
     * Gson sets fields by reflection and bypasses setProductsList, so an explicit "arrayProducts":
     * null would leave the field null. This check turns that case into an empty, stored list.
     */
    public List<ProductItemSimple> getProductsList() {
        if (null == productsList){
            productsList = new ArrayList<>();
        }

        return productsList;
    }

    /**
     * Null becomes a new empty list. A non-null list is stored by reference, so the caller's later
     * changes to it show through this object.
     */
    public void setProductsList(List<ProductItemSimple> productsList) {
        if (null == productsList){
            this.productsList = new ArrayList<>();
        } else {
            this.productsList = productsList;
        }
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    /**
     * An id of -1 marks an order that was never loaded. The last call creates the empty product
     * list through the same null rule the setter enforces.
     */
    public OrderInfo() {
        this.id = -1;
        this.totalPrice = 0;
        this.statusDescription = "";
        this.bonusesDescription = "";
        this.dateDescription = "";
        this.isExpanded = false;
        setProductsList (null);
    }

}
