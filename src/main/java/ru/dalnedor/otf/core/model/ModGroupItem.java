/*
 * Describes one modifier group from server JSON: name, description, whether a choice is required,
 * whether prices are shown, how items are picked, and the lower and upper counts. Every field has
 * a getter and setter, and nothing is checked or derived here.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Group of modifiers. selectionType: 1 counter, 3 counter with one ingredient, 4 radio,
 * 5 checkbox.
 */
public class ModGroupItem {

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
     * The key "required" maps to isRequired, which is false when the key is absent.
     */
    @Expose
    @SerializedName("required")
    private boolean isRequired;

    @Expose
    @SerializedName("isDisplayPrice")
    private boolean isDisplayPrice;

    /**
     * Read from "selectType". Any integer is kept, including values outside the listed codes, and
     * the value is 0 when the key is missing.
     */
    @Expose
    @SerializedName("selectType")
    private int selectionType;

    /**
     * Read from "min" and "max", exactly as sent; nothing here keeps min at or below max, and both
     * default to 0.
     */
    @Expose
    @SerializedName("min")
    private int minCountMod;

    @Expose
    @SerializedName("max")
    private int maxCountMod;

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

    public boolean isRequired() {
        return isRequired;
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    public boolean isDisplayPrice() {
        return isDisplayPrice;
    }

    public void setDisplayPrice(boolean displayPrice) {
        isDisplayPrice = displayPrice;
    }

    public int getSelectionType() {
        return selectionType;
    }

    public void setSelectionType(int selectionType) {
        this.selectionType = selectionType;
    }

    public int getMinCountMod() {
        return minCountMod;
    }

    public void setMinCountMod(int minCountMod) {
        this.minCountMod = minCountMod;
    }

    public int getMaxCountMod() {
        return maxCountMod;
    }

    public void setMaxCountMod(int maxCountMod) {
        this.maxCountMod = maxCountMod;
    }
}
