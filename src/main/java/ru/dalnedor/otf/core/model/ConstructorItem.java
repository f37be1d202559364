/*
 * Configurable product built from sections of selectable cells, parsed from JSON under the keys in
 * its annotations. computeTotalSum walks every section's cells and adds the prices of the selected
 * ones by cell type. getTotalPriceText formats that sum with the currency text. Each instance gets
 * a random tempIdProduct, which BasketConstructor later uses as its basket id. clone copies the
 * sections, so a working copy can be edited apart from its source, and the sections list is never
 * returned as null.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;

public class ConstructorItem implements Cloneable {
    @SerializedName("id") @Expose
    private int id;
    /**
     * Has no JSON annotation. It is assigned by the constructors, copied unchanged by clone, and
     * used by BasketConstructor as the basket line id.
     */
    private int tempIdProduct;
    @SerializedName("name") @Expose
    private String name;
    @SerializedName ("textStart") @Expose
    private String textStart;
    @SerializedName ("textEnd") @Expose
    private String textEnd;
    @SerializedName ("imgUrl") @Expose
    private String imgUrl;
    /**
     * Has no JSON annotation. Both constructors start it at 1, and BasketConstructor copies it as
     * the basket count.
     */
    private int count;
    @SerializedName("selectedCategory")@Expose
    private int indexSectionForName;
    @SerializedName("categoryItems")@Expose
    private List<Section> sectionsList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTempIdProduct() {
        return tempIdProduct;
    }

    public void setTempIdProduct(int tempIdProduct) {
        this.tempIdProduct = tempIdProduct;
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

    public int getIndexSectionForName() {
        return indexSectionForName;
    }

    public void setIndexSectionForName(int indexSectionForName) {
        this.indexSectionForName = indexSectionForName;
    }

    public List<Section> getSectionsList() {
        if (sectionsList == null) {
            sectionsList = new ArrayList<>();
        }
        return sectionsList;
    }

    public void setSectionsList(List<Section> sectionsList) {
        if (sectionsList == null) {
            this.sectionsList = new ArrayList<>();
        } else {
            this.sectionsList = sectionsList;
        }
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Only cells with isSelected true count, and an empty sections list gives 0. Example: a
     * selected type 1 cell at 100 and a selected type 3 cell at 50 with count 2 give 100 + 100 =
     * 200. An unselected cell or a type 4 cell adds nothing.
     */
    public int computeTotalSum() {
        int total = 0;
        for (Section s:getSectionsList()) {
            for (SectionCell cell:s.getCellsListOfSection()) {
                if (cell.isSelected()) {
                    // cell types 1 and 2 add their price once, type 3 adds price times product count;
                    // the running total is truncated to int after each cell
                    switch (cell.getTypeCell()) {
                        case 1:
                        case 2:
                            total = (int) (total + cell.getPrice());
                            break;
                        case 3:
                            total = (int) (total + cell.getPrice() * cell.getCountProduct());
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        return total;
    }

    /**
     * Recomputes the sum on every call and passes it to Utils.formatBalance as decimal text, then
     * appends a space and the currency text from StorageSettingAppManager.
     */
    public String getTotalPriceText () {
        return Utils.formatBalance(computeTotalSum()+"") + " " + StorageSettingAppManager.getCurrencyText();
    }

    public ConstructorItem() {
        this.id = -1;
        this.name = "";
        this.textStart = "";
        this.textEnd = "";
        this.imgUrl = "";
        this.indexSectionForName = -1;
        this.count = 1;

        // The bound 9999999 is exclusive, so values fall in 0 to 9999998, and two items can draw
        // the same one.
        this.tempIdProduct = new Random().nextInt(9999999);

        // Goes through the setter so the list starts as an empty ArrayList.
        setSectionsList(null);
    }

    /**
     * Same defaults for count and temp id as the no-argument constructor; a null sectionsList
     * becomes an empty list.
     */
    public ConstructorItem(int id, String name, String textStart, String textEnd, String imgUrl, int indexSectionForName, List<Section> sectionsList) {
        this.id = id;
        this.name = name;
        this.textStart = textStart;
        this.textEnd = textEnd;
        this.imgUrl = imgUrl;
        this.indexSectionForName = indexSectionForName;
        this.count = 1;
        // Overwritten just below by a random value, so -1 never remains after construction.
        this.tempIdProduct = -1;

        this.tempIdProduct = new Random().nextInt(9999999);

        setSectionsList(sectionsList);
    }

    /**
     * Copies the sections and their cells too, so choices made on the clone stay out of the
     * original. The clone keeps the same tempIdProduct.
     */
    @Override
    public ConstructorItem clone() throws CloneNotSupportedException {
        ConstructorItem copy = (ConstructorItem)super.clone();
        // super.clone copies field references, so without a new list the copy and the original
        // would share one list of Sections.
        copy.sectionsList = new ArrayList<>();
        for (Section section : getSectionsList()) {
            copy.sectionsList.add(section.clone());
        }
        return copy;
    }

    @Override
    public String toString() {
        return "ConstructorItem{" +
                "id=" + id +
                ", tempIdProduct=" + tempIdProduct +
                ", name='" + name + '\'' +
                ", textStart='" + textStart + '\'' +
                ", textEnd='" + textEnd + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", count=" + count +
                ", indexSectionForName=" + indexSectionForName +
                '}';
    }
}
