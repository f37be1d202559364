/*
 * Flattens a configured ConstructorItem into the shape sent in a basket payload. The constructor
 * copies the header fields from the item, then walks every section and cell, keeping one
 * BasketConstructorProduct for each cell whose product count is above zero. Each field carries a
 * JSON key, so Gson writes the copy under those names. The getters and setters only read and
 * replace fields.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BasketConstructor {
    /**
     * Holds the item's per-instance tempIdProduct rather than its id; the catalog id goes to
     * constructorID instead.
     */
    @SerializedName ("id")@Expose
    private int id;
    @SerializedName ("constructor_id")@Expose
    private int constructorID;
    @SerializedName ("name")@Expose
    private String name;
    @SerializedName ("textStart")@Expose
    private String textStart;
    @SerializedName ("textEnd")@Expose
    private String textEnd;
    @SerializedName ("imgUrl")@Expose
    private String imgUrl;
    /**
     * The constructor does not fill this field, so it stays null until setPriceDescription is
     * called.
     */
    @SerializedName ("priceDescription")@Expose
    private String priceDescription;
    @SerializedName ("count")@Expose
    private int count;
    /**
     * Also not copied from the item, so it stays 0 after construction even though ConstructorItem
     * holds a value under the same selectedCategory key.
     */
    @SerializedName ("selectedCategory")@Expose
    private int indexSectionForName;
    @SerializedName ("productItems")@Expose
    private List<BasketConstructorProduct> products;

    /**
     * Reads ci through its getters. A ci whose sections list was null therefore yields an empty
     * products list, because getSectionsList replaces null with an empty list.
     */
    public BasketConstructor(ConstructorItem ci) {
        id = ci.getTempIdProduct();
        constructorID = ci.getId();
        count = ci.getCount();
        name = ci.getName();
        textStart = ci.getTextStart();
        textEnd = ci.getTextEnd();
        imgUrl = ci.getImgUrl();

        // The product list is rebuilt from scratch, and cells with a count of 0 or less are
        // dropped. Example: a section whose cells have counts 0, 2 and 1 yields two products, in
        // cell order.
        products = new ArrayList<>();
        for (Section section:ci.getSectionsList()) {
            for (SectionCell cell:section.getCellsListOfSection()) {
                if (cell.getCountProduct() > 0) {
                    products.add(new BasketConstructorProduct(cell));
                }
            }
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getConstructorID() {
        return constructorID;
    }

    public void setConstructorID(int constructorID) {
        this.constructorID = constructorID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTextStart() {
        return textStart;
    }

    public void setTextStart(String textStart) {
        this.textStart = textStart;
    }

    public String getTextEnd() {
        return textEnd;
    }

    public void setTextEnd(String textEnd) {
        this.textEnd = textEnd;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    public void setPriceDescription(String priceDescription) {
        this.priceDescription = priceDescription;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndexSectionForName() {
        return indexSectionForName;
    }

    public void setIndexSectionForName(int indexSectionForName) {
        this.indexSectionForName = indexSectionForName;
    }

    public List<BasketConstructorProduct> getProducts() {
        return products;
    }

    public void setProducts(List<BasketConstructorProduct> products) {
        this.products = products;
    }

    @Override
    public String toString() {
        return "BasketConstructor{" +
                "id=" + id +
                ", constructorID=" + constructorID +
                ", name='" + name + '\'' +
                ", textStart='" + textStart + '\'' +
                ", textEnd='" + textEnd + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", priceDescription='" + priceDescription + '\'' +
                ", count=" + count +
                ", indexSectionForName=" + indexSectionForName +
                ", products=" + products +
                '}';
    }
}
