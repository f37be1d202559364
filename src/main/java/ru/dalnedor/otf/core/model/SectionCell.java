/*
 * A selectable cell inside a Section. Gson fills its id, cell type, name, description, price and
 * three flags from JSON. Local fields without @Expose carry the ISelected state, a link to the
 * parent section, a product count and a price text. getPriceText rebuilds that text from the price
 * on every call, and clone makes a field-by-field copy that shares the parent section with the
 * original.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.legacy.listener.ISelected;

public class SectionCell implements ISelected, Cloneable {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("cellType")
    private int typeCell;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("price")
    private float price;
    /**
     * The JSON key is spelled isClicableCell, and it must match the incoming data exactly, so it
     * cannot be renamed on one side only.
     */
    @Expose
    @SerializedName("isClicableCell")
    private boolean isClickableCell;
    @Expose
    @SerializedName("isMultipleSelect")
    private boolean isMultipleSelect;
    @Expose
    @SerializedName("isMultipleValues")
    private boolean isMultipleValues;

    /**
     * Overwritten on every getPriceText call, so a value passed to setPriceText lasts only until
     * that getter runs.
     */
    private String priceText;
    private boolean isSelected;
    private Section parentSection;
    private int countProduct;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTypeCell() {
        return typeCell;
    }

    public void setTypeCell(int typeCell) {
        this.typeCell = typeCell;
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

    /**
     * The int cast cuts off the fraction rather than rounding it. For example, a price of 99.9
     * gives "99 " plus the currency text. The result is also stored, so toString shows the last
     * computed text.
     */
    public String getPriceText() {
        setPriceText((int) getPrice() + " " + StorageSettingAppManager.getCurrencyText());
        return priceText;
    }

    public void setPriceText(String priceText) {
        this.priceText = priceText;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isClickableCell() {
        return isClickableCell;
    }

    public void setClickableCell(boolean clickableCell) {
        isClickableCell = clickableCell;
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public Section getParentSection() {
        return parentSection;
    }

    public void setParentSection(Section parentSection) {
        this.parentSection = parentSection;
    }

    public boolean isMultipleSelect() {
        return isMultipleSelect;
    }

    public void setMultipleSelect(boolean multipleSelect) {
        isMultipleSelect = multipleSelect;
    }

    public int getCountProduct() {
        return countProduct;
    }

    public void setCountProduct(int countProduct) {
        this.countProduct = countProduct;
    }

    public boolean isMultipleValues() {
        return isMultipleValues;
    }

    public void setMultipleValues(boolean multipleValues) {
        isMultipleValues = multipleValues;
    }

    /**
     * isMultipleValues and countProduct keep the Java defaults false and 0, and parentSection
     * stays null.
     */
    public SectionCell() {
        this.id = -1;
        this.typeCell = 0;
        this.name = "";
        this.description = "";
        this.priceText = "";
        this.price = 0;
        this.isClickableCell = false;
        this.isSelected = false;
        this.isMultipleSelect = false;
    }

    /**
     * Object.clone copies each field: primitives by value, and the strings and parentSection by
     * reference. Because the class implements Cloneable, the declared CloneNotSupportedException
     * is not raised by this call.
     */
    @Override
    public SectionCell clone() throws CloneNotSupportedException {
        return (SectionCell) super.clone();
    }

    /**
     * Includes parentSection through its own toString but leaves description out.
     */
    @Override
    public String toString() {
        return "SectionCell{" +
                "id=" + id +
                ", typeCell=" + typeCell +
                ", name='" + name + '\'' +
                ", priceText='" + priceText + '\'' +
                ", price=" + price +
                ", isClickableCell=" + isClickableCell +
                ", isSelected=" + isSelected +
                ", isMultipleSelect=" + isMultipleSelect +
                ", isMultipleValues=" + isMultipleValues +
                ", parentSection=" + parentSection +
                ", countProduct=" + countProduct +
                '}';
    }

}
