/*
 * Holds one line of a basket answer parsed by Gson: product id, quantity, the server's price text
 * and the modifiers chosen for it, each with a getter and setter.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Basket line as returned by the legacy updateBasket answer.
 */
public class SimpleBasketItem {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("count")
    private int count;

    @Expose
    @SerializedName("priceDescription")
    private String priceDescription;

    /**
     * Read from "modifiers", not from "selectedModifiers" as in ProductItemSimple. It is null when
     * absent, and the getter and setter share the list object with callers.
     */
    @Expose
    @SerializedName("modifiers")
    private List<SimpleModItem> modifiers;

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

    public String getPriceDescription() {
        return priceDescription;
    }

    public void setPriceDescription(String priceDescription) {
        this.priceDescription = priceDescription;
    }

    public List<SimpleModItem> getModifiers() {
        return modifiers;
    }

    public void setModifiers(List<SimpleModItem> modifiers) {
        this.modifiers = modifiers;
    }
}
