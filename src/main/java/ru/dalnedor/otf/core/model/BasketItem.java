/*
 * Represents one line of the shopping cart in memory: a product, its count, a display price and
 * the chosen modifiers. isEquals decides whether a stored SimpleBasketItem describes the same
 * line. It compares the product id first and then the modifier sets through isEqualsModifiers. The
 * no-argument and three-argument constructors assign a random id. The SimpleBasketItem constructor
 * copies only the id and leaves the product null.
 */
package ru.dalnedor.otf.core.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Represents product in Shopping cart.
 * which added by user for order.
 * It maybe customized by some ProductModifiers.
 */
public class BasketItem {
    /**
     * Comes from Random.nextInt with no bound, so it can be negative, and it is not checked
     * against other items.
     */
    private int id;
    public ProductItem productItem;      // Product represent in this item
    public int count;                // Number of order per item
    private String totalPrice;
    /**
     * Null until it is set or first read. getModifiersList creates an empty list on demand, and
     * isEqualsModifiers treats null as empty.
     */
    private List<SimpleModItem> modifiersList;

    public BasketItem() {
        this.id = new Random().nextInt();
        this.productItem = null;
        this.count = 0;
        this.totalPrice = "";
        this.modifiersList = null;
    }

    /**
     * Items built here have no product, so isEquals returns false for them until setProductItem is
     * called.
     */
    public BasketItem(SimpleBasketItem sbi) {
        this.id = sbi.getId();
        this.productItem = null;
        this.count = 0;
        this.totalPrice = "";
        this.modifiersList = null;
    }

    public BasketItem(ProductItem product, int count, String totalPrice) {
        if (product == null) {
            throw new NullPointerException("product == null");
        }
        this.id = new Random().nextInt();
        this.productItem = product;
        this.count = count;
        this.totalPrice = totalPrice;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public List<SimpleModItem> getModifiersList() {
        if (modifiersList == null) {
            modifiersList = new ArrayList<>();
        }
        return modifiersList;
    }

    public void setModifiersList(List<SimpleModItem> modifiersList) {
        this.modifiersList = modifiersList;
    }

    public ProductItem getProductItem() {
        return productItem;
    }

    public void setProductItem(ProductItem product) {
        this.productItem = product;
    }

    public int getCount() {
        return this.count;
    }
    public void setCount(int count) {
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Sizes must match, but order does not. Each entry here must find some entry in cModifiers
     * with the same id and count, and one entry there may match several here. Example: [id 5 x2]
     * against [id 5 x2] gives true, against [id 5 x1] gives false, and null against an empty list
     * gives true.
     */
    public boolean isEqualsModifiers(List<SimpleModItem> cModifiers) {
        int m1 = modifiersList == null ? 0 : modifiersList.size();
        int m2 = cModifiers == null ? 0 : cModifiers.size();

        if (m1 == 0 && m2 == 0) {
            return true;
        }

        if (m1 == m2) {
            boolean allEquals = true;
            for (SimpleModItem modItemFrom:modifiersList) {
                boolean isEquals = false;
                for (SimpleModItem s:cModifiers) {
                    boolean currentEquals = true;
                    if (s.getId() != modItemFrom.getId()) {
                        currentEquals = false;
                    } else {
                        if (s.getCount() != modItemFrom.getCount()) {
                            currentEquals = false;
                        }
                    }

                    isEquals = isEquals | currentEquals;
                }
                allEquals = allEquals & isEquals;
            }
            return allEquals;
        } else {
            return false;
        }
    }

    /**
     * Every case with a null on either side returns false, so two items without products never
     * count as equal. Otherwise the product id is compared with sbi's id before the modifiers.
     */
    public boolean isEquals(SimpleBasketItem sbi) {
        if (productItem == null && sbi == null) {
            return false;
        }

        if (productItem != null && sbi == null) {
            return false;
        }

        if (productItem == null && sbi != null) {
            return false;
        }

        if (productItem.getId() == sbi.getId()) {
            return isEqualsModifiers(sbi.getModifiers());
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "BasketItem{" +
                "productItem=" + productItem +
                ", count=" + count +
                ", totalPrice='" + totalPrice + '\'' +
                ", modifiersList=" + modifiersList +
                '}';
    }
}
