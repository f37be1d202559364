package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Category of extra products offered with the basket.
 */
public class AdditionalCategory {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("productItems")
    private List<AdditionalProduct> productList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Never returns null; a missing list is replaced by an empty one kept on the instance.
     */
    public List<AdditionalProduct> getProductList() {
        if (productList == null) {
            productList = new ArrayList<>();
        }
        return productList;
    }
}
