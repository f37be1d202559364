/*
 * Holds one promo entry from server JSON (id, name, description, image address and image height
 * ratio) with getters and setters, plus a selection flag.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Promo (stock) item. isSelected is kept in memory only.
 */
public class StockItem {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("imgUrl")
    private String imgUrl;

    /**
     * Read from "img_height_ratio" and kept as a float exactly as sent, with no range check; it is
     * 0 when the key is missing.
     */
    @Expose
    @SerializedName("img_height_ratio")
    private float imgHeightRatio;

    /**
     * Starts false on each new object, and only setSelected changes it.
     */
    private boolean isSelected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public float getImgHeightRatio() {
        return imgHeightRatio;
    }

    public void setImgHeightRatio(float imgHeightRatio) {
        this.imgHeightRatio = imgHeightRatio;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
