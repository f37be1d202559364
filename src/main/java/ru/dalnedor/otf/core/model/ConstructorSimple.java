/*
 * Adds an id, a display name and an image address to the fields inherited from CatalogItem. Gson
 * fills each one from the JSON keys "id", "name" and "imgUrl", and callers read them through plain
 * getters.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Constructor entry listed inside a catalog category.
 */
public class ConstructorSimple extends CatalogItem {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("imgUrl")
    private String imgUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
