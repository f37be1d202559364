/*
 * Catalog category read from JSON. It holds ids, names, an image, display flags, and the products
 * and constructors the category contains. It extends CatalogItem and tracks a selected flag
 * through ISelected. The display flags arrive as ints and the accessors turn them into booleans.
 * Neither contained list is returned as null: the constructor starts productItemList empty, and
 * both getters replace a null list with an empty one.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.legacy.listener.ISelected;

public class Category extends CatalogItem implements ISelected {
    @SerializedName("id") @Expose
    private int id = -1;
    @SerializedName ("parentID") @Expose
    private int parentId = -1;
    @SerializedName("name") @Expose
    private String name = "";
    @SerializedName ("description") @Expose
    private String description;
    @SerializedName ("parentName") @Expose
    private String parentName = "";
    @SerializedName("imgUrl") @Expose
    private String imgUrl = "";
    /**
     * Kept as the server's int, and only exactly 1 reads as true, so a stored 2 reads false. The
     * main-screen flag below, under the key dispayedOnMainScreen, follows the same rule.
     */
    @SerializedName ("displayedOnDetailMenuScreen")@Expose
    private int isDisplayOnDetailMenuScreen = 0;
    @SerializedName ("dispayedOnMainScreen")@Expose
    private int isDispayOnMainScreen = 0;
    @SerializedName ("isLargeItem")@Expose
    private boolean isLargeItem = false;
    @Expose(serialize = false)
    private boolean isSelected;

    @SerializedName("productItems") @Expose
    private List<ProductItem> productItemList;

    @SerializedName("constructorItems")@Expose
    private List<ConstructorSimple> constructorSimpleList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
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

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isDisplayOnDetailMenuScreen() {
        return isDisplayOnDetailMenuScreen == 1;
    }

    /**
     * Writes 1 for true and 0 for false, so passing through the setter normalizes any other stored
     * value.
     */
    public void setDisplayOnDetailMenuScreen(boolean displayOnDetailMenuScreen) {
        isDisplayOnDetailMenuScreen = displayOnDetailMenuScreen ? 1 : 0;
    }

    public boolean isDispayOnMainScreen() {
        return isDispayOnMainScreen == 1;
    }

    public void setDispayOnMainScreen(boolean dispayOnMainScreen) {
        isDispayOnMainScreen = dispayOnMainScreen ? 1 : 0;
    }

    public boolean isLargeItem() {
        return isLargeItem;
    }

    public void setLargeItem(boolean largeItem) {
        isLargeItem = largeItem;
    }

    /**
     * Implements ISelected; the flag starts false and changes only through setSelected or from
     * JSON.
     */
    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Replaces a null list with an empty one and stores it, so later calls return that same list.
     */
    public List<ProductItem> getProductItemList() {
        if (productItemList == null) {
            productItemList = new ArrayList<>();
        }
        return productItemList;
    }

    /**
     * Unlike setConstructorSimpleList, this setter swaps null for an empty list at once instead of
     * on the next get.
     */
    public void setProductItemList(List<ProductItem> productItemList) {
        if (productItemList == null) {
            this.productItemList = new ArrayList<>();
        } else {
            this.productItemList = productItemList;
        }
    }

    public List<ConstructorSimple> getConstructorSimpleList() {
        if (constructorSimpleList == null) {
            constructorSimpleList = new ArrayList<>();
        }

        return constructorSimpleList;
    }

    public void setConstructorSimpleList(List<ConstructorSimple> constructorSimpleList) {
        this.constructorSimpleList = constructorSimpleList;
    }

    /**
     * Calls the setter with null only so that productItemList starts as an empty list.
     */
    public Category() {
        setProductItemList(null);
    }

    @Override
    public String toString() {
        return "Category{" +
                "id=" + id +
                ", parentId=" + parentId +
                ", name='" + name + '\'' +
                ", parentName='" + parentName + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", isDisplayOnDetailMenuScreen=" + isDisplayOnDetailMenuScreen +
                ", isDispayOnMainScreen=" + isDispayOnMainScreen +
                ", isLargeItem=" + isLargeItem +
                ", isSelected=" + isSelected +
                ", productItemList=" + productItemList +
                ", constructorSimpleList=" + constructorSimpleList +
                '}';
    }
}
