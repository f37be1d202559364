/*
 * Holds one product line parsed by Gson: identity, quantity, price data, image, weight and the
 * chosen modifiers, all behind plain accessors. The modifier list has only a getter, so it is
 * filled through JSON or by a subclass via the protected field.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Product as listed in orders and basket answers. The fields stay protected so AdditionalProduct
 * can read them.
 */
public class ProductItemSimple {

    @Expose
    @SerializedName("id")
    protected int id;

    @Expose
    @SerializedName("count")
    protected int count;

    @Expose
    @SerializedName("name")
    protected String name;

    /**
     * price is a float, so fractional amounts survive. priceDescription is separate server text
     * and is not derived from price or count.
     */
    @Expose
    @SerializedName("price")
    protected float price;

    @Expose
    @SerializedName("priceDescription")
    protected String priceDescription;

    @Expose
    @SerializedName("imgUrl")
    protected String imgUrl;

    /**
     * Weight is free text as sent, not a number.
     */
    @Expose
    @SerializedName("weight")
    protected String weight;

    /**
     * Each entry is a SimpleModItem with id, count, name and price. The list is null when the key
     * is missing, and the getter returns this same list.
     */
    @Expose
    @SerializedName("selectedModifiers")
    protected List<SimpleModItem> selectedModifiers;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    public void setPriceDescription(String priceDescription) {
        this.priceDescription = priceDescription;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public List<SimpleModItem> getSelectedModifiers() {
        return selectedModifiers;
    }
}
