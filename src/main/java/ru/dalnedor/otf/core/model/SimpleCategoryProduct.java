/*
 * Groups products under a category id and name, mapped to "id", "name" and "productItems". The
 * class offers setters only, so its values leave it through Gson's JSON mapping.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SimpleCategoryProduct {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("productItems")
    private List<ProductItemSimple> productList;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProductList(List<ProductItemSimple> productList) {
        this.productList = productList;
    }
}
