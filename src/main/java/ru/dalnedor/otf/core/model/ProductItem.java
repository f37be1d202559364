/*
 * Represents a catalog product, and, through the constructors that take a BasketProduct or
 * ProductItemSimple, a basket or order line built from them. The price is kept in two fields:
 * priceString, read from JSON "price", and priceInt, a float that is never written to JSON.
 * getPrice merges them through a fallback chain, and calculateFullPrice and getPriceText build on
 * getPrice. The type field also serves as the CatalogItem item type, so getItemType/setItemType
 * and getType/setType share one value. The modifier lists are created on first access, so callers
 * can iterate without null checks.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;

public class ProductItem extends CatalogItem implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("type")
    private int type; // also serves as CatalogItem item type
    @Expose
    @SerializedName("count")
    private int count;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("property")
    private String property;
    @Expose
    @SerializedName("imgUrl")
    private String imgUrl;
    @Expose
    @SerializedName("weight")
    private String weight;
    @Expose
    @SerializedName("bonusesDescription")
    private String bonusesDescription;
    @Expose
    @SerializedName("price")
    private String priceString;
    @Expose(serialize = false)
    private float priceInt;
    /**
     * Gson runs field initializers through the no-argument constructor, so this stays 1 when the
     * JSON omits minimalCount.
     */
    @Expose
    @SerializedName("minimalCount")
    private int minimalCount = 1;
    /**
     * Zero means no discount: getPriceDiscountedText then returns an empty string.
     */
    @Expose
    @SerializedName("discounted_price")
    private int priceDiscounted;
    @Expose
    @SerializedName("nameWindowModifiers")
    private String nameWindowModifiers;
    @Expose
    @SerializedName("modGroups")
    private List<Integer> modGroups;
    @Expose
    @SerializedName("selectedModifiers")
    private List<SimpleModItem> selectedModifiers;

    @Expose
    @SerializedName("proteins")
    private String proteins;
    @Expose
    @SerializedName("fats")
    private String fats;
    @Expose
    @SerializedName("carbs")
    private String carbs;
    @Expose
    @SerializedName("calories")
    private String calories;

    /**
     * Not exposed, so it stays null until setProductType is called.
     */
    private ProductType productType;

    /**
     * priceString, modGroups and selectedModifiers stay null and count stays 0. getPrice returns 0
     * for a null priceString, and the list getters create empty lists, so the object is usable at
     * once.
     */
    public ProductItem() {
        this.id = -1;
        this.type = -1;
        this.name = "";
        this.description = "";
        this.property = "";
        this.imgUrl = "";
        this.weight = "";
        this.bonusesDescription = "";
        this.nameWindowModifiers = "";
    }

    /**
     * The int price goes through setPrice so that both price fields agree. For example, 150 gives
     * priceInt 150.0 and priceString "150.0".
     */
    public ProductItem(int id, int type, String name, String description, String property, String imgUrl, String weight, int price, int priceDiscounted) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.description = description;
        this.property = property;
        this.imgUrl = imgUrl;
        this.weight = weight;
        setPrice(price);
        this.priceDiscounted = priceDiscounted;
        this.nameWindowModifiers = "";

    }

    /**
     * Copies only the id, name, count, price text, image and modifiers. type stays 0, not -1 as in
     * the no-argument constructor, and the other strings stay null. The price arrives as a
     * description string, so getPrice parses it and returns 0 when it is not a plain number. The
     * modifier list is stored as returned, without a copy.
     */
    public ProductItem(BasketProduct basketProduct) {
        this.id = basketProduct.getId();
        this.name = basketProduct.getName();
        this.count = basketProduct.getCount();
        this.priceString = basketProduct.getPriceDescription();
        this.imgUrl = basketProduct.getImgUrl();
        this.selectedModifiers = basketProduct.getSelectedModifiers();
    }

    /**
     * Same copying as the BasketProduct constructor, with weight added. Fields it does not touch
     * keep their Java defaults.
     */
    public ProductItem(ProductItemSimple productItemSimple) {
        this.id = productItemSimple.getId();
        this.name = productItemSimple.getName();
        this.count = productItemSimple.getCount();
        this.priceString = productItemSimple.getPriceDescription();
        this.imgUrl = productItemSimple.getImgUrl();
        this.weight = productItemSimple.getWeight();
        this.selectedModifiers = productItemSimple.getSelectedModifiers();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Reads the same field as getType, so a change through either pair of accessors shows in both.
     */
    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public void setItemType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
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

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * The checks run in this order. A null priceString yields 0 even when priceInt is set.
     * Otherwise a positive priceInt wins. Otherwise priceString is parsed. For example, "99.5"
     * with priceInt 0 gives 99.5, and "99 rub" throws inside parseFloat and gives 0. A negative
     * priceInt also falls through to parsing.
     */
    public float getPrice() {
        if (null == priceString){
            return 0.0f;
        }

        if (priceInt > 0.0){
            return priceInt;
        }

        try {
            return Float.parseFloat(priceString);
        } catch (NumberFormatException nfe) {
            return 0.0f;
        }
    }

    /**
     * Adds count times price for each selected modifier to the base price. For example, a base of
     * 200 plus one modifier with count 2 and price 30 gives 260. Using the getter treats a null
     * list as empty.
     */
    public float calculateFullPrice(){
        float result = getPrice();
        for (SimpleModItem simpleModItem : getSelectedModifiers()){
            result += simpleModItem.getCount() * simpleModItem.getPrice();
        }

        return result;
    }

    /**
     * Keeps both price fields in step. String.valueOf on a float always adds a decimal part, so
     * 150 becomes "150.0".
     */
    public void setPrice(float price) {
        this.priceInt = price;
        this.priceString = String.valueOf(price);
    }

    public int getPriceDiscounted() {
        return priceDiscounted;
    }

    public String getPriceString() {
        return priceString;
    }

    /**
     * Changes only the string. A positive priceInt set earlier still takes precedence in getPrice.
     */
    public void setPriceString(String priceString) {
        this.priceString = priceString;
    }

    public void setPriceDiscounted(int priceDiscounted) {
        this.priceDiscounted = priceDiscounted;
    }

    public String getBonusesDescription() {
        return bonusesDescription;
    }

    public void setBonusesDescription(String bonusesDescription) {
        this.bonusesDescription = bonusesDescription;
    }

    /**
     * Formats whatever getPrice resolves, so an unparsable price text is shown as the formatted
     * zero.
     */
    public String getPriceText() {
        return Utils.formatMoney(getPrice());
    }

    /**
     * Uses the whole-number discount followed by the currency text from StorageSettingAppManager.
     * For example, 120 gives "120 " plus that text.
     */
    public String getPriceDiscountedText() {
        if (priceDiscounted == 0) {
            return "";
        } else {
            return priceDiscounted + " " + StorageSettingAppManager.getCurrencyText();
        }
    }

    public String getNameWindowModifiers() {
        return nameWindowModifiers;
    }

    public void setNameWindowModifiers(String nameWindowModifiers) {
        this.nameWindowModifiers = nameWindowModifiers;
    }

    /**
     * The new list is stored in the field, so items the caller adds to it persist on this object.
     */
    public List<Integer> getModGroups() {
        if (null == modGroups) {
            modGroups = new ArrayList<>();
        }
        return modGroups;
    }

    public void setModGroups(List<Integer> modGroups) {
        this.modGroups = modGroups;
    }

    public List<SimpleModItem> getSelectedModifiers() {
        if (null == selectedModifiers) {
            selectedModifiers = new ArrayList<>();
        }
        return selectedModifiers;
    }

    /**
     * Accepts null. The next getSelectedModifiers call then replaces it with an empty list.
     */
    public void setSelectedModifiers(List<SimpleModItem> selectedModifiers) {
        this.selectedModifiers = selectedModifiers;
    }

    public int getMinimalCount() {
        return minimalCount;
    }

    public void setMinimalCount(int minimalCount) {
        this.minimalCount = minimalCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public float getPriceInt() {
        return priceInt;
    }

    /**
     * Takes an int although the field is a float, and leaves priceString unchanged. If priceString
     * is null, getPrice still returns 0 whatever is set here.
     */
    public void setPriceInt(int priceInt) {
        this.priceInt = priceInt;
    }

    public String getProteins() {
        return proteins;
    }

    public void setProteins(String proteins) {
        this.proteins = proteins;
    }

    public String getFats() {
        return fats;
    }

    public void setFats(String fats) {
        this.fats = fats;
    }

    public String getCarbs() {
        return carbs;
    }

    public void setCarbs(String carbs) {
        this.carbs = carbs;
    }

    public String getCalories() {
        return calories;
    }

    public void setCalories(String calories) {
        this.calories = calories;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    @Override
    public String toString() {
        return "ProductItem{" +
                "id=" + id +
                ", type=" + type +
                ", count=" + count +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", property='" + property + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", weight='" + weight + '\'' +
                ", bonusesDescription='" + bonusesDescription + '\'' +
                ", priceString='" + priceString + '\'' +
                ", priceInt=" + priceInt +
                ", minimalCount=" + minimalCount +
                ", priceDiscounted=" + priceDiscounted +
                ", nameWindowModifiers='" + nameWindowModifiers + '\'' +
                ", modGroups=" + modGroups +
                ", selectedModifiers=" + selectedModifiers +
                ", proteins='" + proteins + '\'' +
                ", fats='" + fats + '\'' +
                ", carbs='" + carbs + '\'' +
                ", calories='" + calories + '\'' +
                '}';
    }

}
