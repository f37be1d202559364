/*
 * Describes one product modifier from server JSON, plus two fields for the user's current pick.
 * SimpleModItem has a constructor that copies this item's id, name, price and count.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Modifier of a product. count and isSelected hold the user's choice in memory only.
 */
public class ModItem {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    /**
     * Price is a whole int, unlike the float price in SimpleModItem; that copy constructor widens
     * it.
     */
    @Expose
    @SerializedName("price")
    private int price;

    /**
     * Integers from the JSON "groups" array, null when absent. The getter returns this same list,
     * so edits made through it change the item.
     */
    @Expose
    @SerializedName("groups")
    private List<Integer> groups;

    /**
     * Upper bound sent by the server. setCount never compares against it, so any limit on count is
     * kept by the caller.
     */
    @Expose
    @SerializedName("maxCount")
    private int maxCount;

    private int count;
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

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public List<Integer> getGroups() {
        return groups;
    }

    public void setGroups(List<Integer> groups) {
        this.groups = groups;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
