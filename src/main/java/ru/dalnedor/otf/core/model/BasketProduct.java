/*
 * Gson model of one basket line built from a BasketItem. The constructor takes the product's id,
 * name and image, and the line's id, count, total price text and modifier list as they are at that
 * moment. count is an int copy, so later count changes on the BasketItem do not reach this object,
 * which has getters only.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Basket line as exchanged with the server. id is the product id, generatedID is the basket
 * line's own id, which the server echoes so the answer can be matched to the line.
 */
public class BasketProduct {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("generatedID")
    private int generatedID;

    @Expose
    @SerializedName("count")
    private int count;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("priceDescription")
    private String priceDescription;

    @Expose
    @SerializedName("imgUrl")
    private String imgUrl;

    @Expose
    @SerializedName("selectedModifiers")
    private List<SimpleModItem> selectedModifiers;

    /**
     * Lets Gson create the object when reading a reply; its fields then come only from the JSON.
     */
    public BasketProduct() {
    }

    public BasketProduct(BasketItem basketItem) {
        this.id = basketItem.getProductItem().getId();
        this.generatedID = basketItem.getId();
        this.count = basketItem.getCount();
        this.name = basketItem.getProductItem().getName();
        // Holds the text from getTotalPrice, sent under the key priceDescription.
        this.priceDescription = basketItem.getTotalPrice();
        this.imgUrl = basketItem.getProductItem().getImgUrl();
        this.selectedModifiers = basketItem.getModifiersList();
    }

    public int getId() {
        return id;
    }

    public int getGeneratedID() {
        return generatedID;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public List<SimpleModItem> getSelectedModifiers() {
        return selectedModifiers;
    }
}
