/*
 * Gson model of one chosen constructor cell, copying the cell's id and product count when built
 * from it; the empty constructor leaves both at 0.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A chosen constructor cell as sent with the basket.
 */
public class BasketConstructorProduct {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("count")
    private int count;

    public BasketConstructorProduct() {
    }

    public BasketConstructorProduct(SectionCell cell) {
        this.id = cell.getId();
        this.count = cell.getCountProduct();
    }
}
