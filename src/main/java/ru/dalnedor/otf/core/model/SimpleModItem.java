package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A chosen modifier with its count. Serializable, as ProductItem carries a list of them in intents.
 */
public class SimpleModItem implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("count")
    private int count;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("price")
    private float price;

    public SimpleModItem() {
    }

    /**
     * Copies id, name, price and the current count of the modifier.
     */
    public SimpleModItem(ModItem modItem) {
        this.id = modItem.getId();
        this.name = modItem.getName();
        this.price = modItem.getPrice();
        this.count = modItem.getCount();
    }

    public SimpleModItem(int id, int count) {
        this.id = id;
        this.count = count;
    }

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

    public float getPrice() {
        return price;
    }
}
