package ru.dalnedor.otf.core.model;

/**
 * Two products shown side by side in one list row; the right one may be null.
 */
public class HolderProductItemRow {

    private ProductItem leftItem;
    private ProductItem rightItem;

    public ProductItem getLeftItem() {
        return leftItem;
    }

    public void setLeftItem(ProductItem leftItem) {
        this.leftItem = leftItem;
    }

    public ProductItem getRightItem() {
        return rightItem;
    }

    public void setRightItem(ProductItem rightItem) {
        this.rightItem = rightItem;
    }
}
