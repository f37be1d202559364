/*
 * Base entry of a catalog list: an item type taken from the four TYPE_ constants plus a category
 * id, with constructors that set either or both.
 */
package ru.dalnedor.otf.core.model;

public class CatalogItem {
    public static final int TYPE_CATEGORY  = 1;
    public static final int TYPE_PRODUCT = 2;
    public static final int TYPE_DIVIDER = 3;
    public static final int TYPE_CONSTRUCTOR = 4;

    /**
     * Defaults to 0, which matches none of the TYPE_ constants; Category's constructor leaves it
     * at that default.
     */
    private int itemType;
    /**
     * Stays 0 when the one-argument constructor is used.
     */
    private int categoryID;

    public CatalogItem() {
    }

    public CatalogItem(int itemType) {
        this.itemType = itemType;
    }

    public CatalogItem(int itemType, int categoryID) {
        this.itemType = itemType;
        this.categoryID = categoryID;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    @Override
    public String toString() {
        return "CatalogItem{" +
                "itemType=" + itemType +
                ", categoryID=" + categoryID +
                '}';
    }
}
