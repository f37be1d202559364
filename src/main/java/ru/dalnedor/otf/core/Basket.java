/*
 * Keeps a shopping cart's state: regular product lines, additional products, bonus products and
 * constructor items, plus the promo code, region and several totals and texts set from outside.
 * The add methods raise the count of an existing entry with the same id (for regular lines, also
 * equal modifiers) or else append a new entry; the removal methods lower a count and drop the
 * entry once it falls to zero or below the product's minimal count. getBasketObject and
 * getBasketJsonForParams turn the lists into request data, the count and total methods summarise
 * them, and the update methods bring the lists in line with item lists passed in from outside.
 */
package ru.dalnedor.otf.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import ru.dalnedor.otf.core.model.AdditionalCategory;
import ru.dalnedor.otf.core.model.AdditionalProduct;
import ru.dalnedor.otf.core.model.BasketConstructor;
import ru.dalnedor.otf.core.model.BasketItem;
import ru.dalnedor.otf.core.model.BasketObject;
import ru.dalnedor.otf.core.model.BasketProduct;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.ProductItemSimple;
import ru.dalnedor.otf.core.model.Region;
import ru.dalnedor.otf.core.model.Section;
import ru.dalnedor.otf.core.model.SectionCell;
import ru.dalnedor.otf.core.model.SimpleBasketItem;
import ru.dalnedor.otf.core.model.SimpleModItem;
import ru.dalnedor.otf.legacy.listener.IBasketEntity;

/**
 * Callers work with the cart through IBasketEntity; most overrides here simply read or write one
 * field.
 */
public class Basket implements IBasketEntity {

    /**
     * The log tag is built from the runtime class's simple name, so a subclass logs under its own
     * name with the same "otf_" prefix.
     */
    private String TAG_TEST = "otf_" + getClass().getSimpleName();
    private String promoCode = "";
    /**
     * While true, computeTotalPrice returns totalSumBasket as stored instead of summing the
     * regular lines.
     */
    private boolean promoCodeApplied;
    /**
     * Public and also set through setTotalPrice; nothing in this class computes it, and clear
     * resets it to 0.
     */
    public float totalSumBasket = 0.0f;
    public String deliverySum = "";
    public String countBonuses = "";
    public String giftMessage = "";
    /**
     * Only stored and returned here; it is not derived from the lists, and clear resets it to 0.
     */
    private int totalItemsCost;
    /**
     * Starts at 1, and clear puts it back to 1, not 0.
     */
    private int instrumentsCount = 1;


    /**
     * Выбранный регион
     */
    public Region region;


    /**
     * Additional products are merged by product id alone; modifiers play no part in matching these
     * entries.
     */
    private List<BasketItem> mBasketAdditionProductList = new ArrayList<>();
    /**
     * clear does not empty this list; only the bonus add and remove methods change it.
     */
    private List<BasketItem> mBasketBonusProductList = new ArrayList<>();
    /**
     * Catalogue of additional categories; it is used to refresh the prices of additional items
     * already in the cart and to build preview items by category.
     */
    private List<AdditionalCategory> supplyAdditionalProductsList = new ArrayList<>();

    /**
     * Constructor entries are looked up and removed by getTempIdProduct, not by getId.
     */
    private List<ConstructorItem> constructorsList = new ArrayList<>();


    /**
     * Regular lines; two lines may share a product id when their selected modifiers differ.
     */
    private List<BasketItem> mBasketList = new ArrayList<>();

    @Override
    public String getPromoCode() {
        return promoCode;
    }

    @Override
    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }


    @Override
    public Region getRegion() {
        return region;
    }

    @Override
    public void setRegion(Region region) {
        this.region = region;
    }


    @Override
    public boolean isApplyPromoCode() {
        return promoCodeApplied;
    }

    @Override
    public void setApplyPromoCode(boolean promoCodeApplied) {
        this.promoCodeApplied = promoCodeApplied;
    }

    @Override
    public float getTotalPrice() {
        return totalSumBasket;
    }

    @Override
    public void setTotalPrice(float totalSumBasket) {
        this.totalSumBasket = totalSumBasket;
    }

    @Override
    public String getDeliverySum() {
        return deliverySum;
    }

    @Override
    public void setDeliverySum(String deliverySum) {
        this.deliverySum = deliverySum;
    }

    public String getCountBonuses() {
        return countBonuses;
    }

    @Override
    public void setCountBonuses(String countBonuses) {
        this.countBonuses = countBonuses;
    }

    public String getGiftMessage() {
        return giftMessage;
    }

    @Override
    public void setGiftMessage(String giftMessage) {
        this.giftMessage = giftMessage;
    }


    @Override
    public List<ConstructorItem> getConstructorsList() {
        // Lazy re-creation means callers of this getter never receive null, even if the field was
        // set to null.
        if (constructorsList == null) {
            constructorsList = new ArrayList<>();
        }
        return constructorsList;
    }

    //region Set constructor products list

    /**
     * Установка списка конструкторов
     */
    public void setConstructorsList(List<ConstructorItem> constructorsList) {
        // A null argument becomes a fresh empty list, so later loops need no null checks; a
        // non-null list is stored as given, not copied.
        if (constructorsList == null) {
            this.constructorsList = new ArrayList<>();
        } else {
            this.constructorsList = constructorsList;
        }
    }

    //endregion


    //region Add constructor products

    /**
     * @param constructorItem Конструктор для добавления
     */
    @Override
    public void addConstructorItem(ConstructorItem constructorItem) {
        // Logs exactly one analytics event, whatever count the item already carries.
        getConstructorsList().add(constructorItem);
        Statistics.logConstructorAddedToCart(constructorItem);
    }

    /**
     * The constructor goes in as one entry that carries the count, like a product line.
     */
    public void addConstructorItem(ConstructorItem constructorItem, int count) {
        // The item is appended without looking for an equal constructor already in the list, and
        // one analytics event is logged per unit, so a count of 3 logs 3 events.
        constructorItem.setCount(count);
        getConstructorsList().add(constructorItem);
        for (int i = 0; i < count; i++) {
            Statistics.logConstructorAddedToCart(constructorItem);
        }
    }

    //endregion


    //region Set additional product products list

    @Override
    public void setSupplyAdditionalProductsList(List<AdditionalCategory> list) {
        // Stores the list as given, or an empty list for null, before the price refresh below
        // reads it.
        if (list == null) {
            supplyAdditionalProductsList = new ArrayList<>();
        } else {
            supplyAdditionalProductsList = list;
        }
        // For each additional item in the cart, a product with the same id in any category copies
        // its price description into the item's total price. The break leaves only the product
        // loop, so the category loop goes on, and if the id appears in several categories the last
        // match wins.
        for (BasketItem item : getListAdditionalGoods()) {
            Iterator<AdditionalCategory> iterator = supplyAdditionalProductsList.iterator();
            while (iterator.hasNext()) {
                AdditionalCategory category = iterator.next();
                Iterator<? extends ProductItemSimple> iterator2 = category.getProductList().iterator();

                boolean isChanged = false;
                while (iterator2.hasNext()) {
                    ProductItemSimple product = iterator2.next();
                    if (product.getId() == item.productItem.getId()) {
                        item.setTotalPrice(product.getPriceDescription());
                        isChanged = true;
                    }
                    if (isChanged) {
                        break;
                    }
                }
            }
        }
    }

    public List<AdditionalCategory> getSupplyAdditionalProductsList() {

        // Lazy re-creation keeps callers of this getter from ever receiving null.
        if (this.supplyAdditionalProductsList == null) {
            this.supplyAdditionalProductsList = new ArrayList<>();
        }

        return this.supplyAdditionalProductsList;
    }


    //endregion


    //region Get goods list

    @Override
    public List<BasketItem> getListGoods() {
        if (mBasketList == null) {
            mBasketList = new ArrayList<>();
        }
        return mBasketList;
    }

    @Override
    public List<BasketItem> getListAdditionalGoods() {
        if (mBasketAdditionProductList == null) {
            mBasketAdditionProductList = new ArrayList<>();
        }
        return mBasketAdditionProductList;
    }

    @Override
    public List<BasketItem> getListGoodsByIdAdditionalCategory(int idCategory) {
        // Builds new BasketItem copies of every product in each category whose id matches,
        // carrying id, name, image, count and price description. The copies are returned, not
        // added to the cart, and categories sharing the id all contribute their products.
        List<AdditionalCategory> listAdditionalCategory = supplyAdditionalProductsList;
        List<BasketItem> listGoods = new ArrayList<>();
        for (AdditionalCategory additionalCategory : listAdditionalCategory) {
            if (additionalCategory.getId() == idCategory) {
                for (ProductItemSimple product : additionalCategory.getProductList()) {
                    BasketItem basketItem = new BasketItem();
                    ProductItem productItem = new ProductItem();
                    productItem.setId(product.getId());
                    productItem.setName(product.getName());
                    productItem.setImgUrl(product.getImgUrl());
                    basketItem.productItem = productItem;
                    basketItem.count = product.getCount();
                    basketItem.setTotalPrice(product.getPriceDescription());
                    listGoods.add(basketItem);
                }
            }
        }
        return listGoods;
    }

    //endregion


    //region Add product

    public void addProduct(ProductItemSimple product, int count) {
        // A null product fails at once with an explicit message; otherwise it is wrapped in a
        // ProductItem and handed to the ProductItem overload.
        if (product == null) {
            throw new NullPointerException("Basket: add product == null");
        }
        ProductItem productItem = new ProductItem(product);
        addProduct(productItem, count);
    }

    @Override
    public void addProduct(ProductItem product, int count) {
        if (product == null) {
            throw new NullPointerException("Basket: add product == null");
        }
        // Line total for the requested count. For example, count 2 at price 150.0 passes "300.0"
        // to formatBalance, and the currency text is appended after a space.
        String strSumProduct = Utils.formatBalance(count * product.getPrice() + "") + " " + StorageSettingAppManager.getCurrencyText();

        BasketItem basketItem = new BasketItem(product, count, strSumProduct);

        // Analytics are logged once per requested unit, before the merge check, so they fire
        // whether the units join an existing line or start a new one.
        for (int i = 0; i < count; i++) {
            Statistics.logProductAddedToCart(product);
        }

        // A line with the same product id and equal modifiers absorbs the new units and the method
        // returns. The merged line's total price and minimal count are left untouched.
        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem bi = mBasketList.get(i);
            if (bi.productItem.getId() == product.getId() && bi.isEqualsModifiers(product.getSelectedModifiers())) {
                bi.count = bi.count + count;
                return;
            }
        }

        // From here on only a new line is being built, so its modifiers, count and unit price are
        // set here.
        basketItem.setModifiersList(product.getSelectedModifiers());
        // A new line starts with at least the product's minimal count: count 1 with a minimal
        // count of 3 stores 3.
        basketItem.setCount(Math.max(count, product.getMinimalCount()));
        // Unit price including modifiers, not multiplied by the line count. For example, price 200
        // plus one modifier with count 2 at price 30 gives 260, and its formatMoney form replaces
        // the total built earlier.
        float priceWithMod = product.getPrice();
        for (SimpleModItem simpleModItem : basketItem.getModifiersList()) {
            priceWithMod += simpleModItem.getCount() * simpleModItem.getPrice();
        }
        basketItem.setTotalPrice(Utils.formatMoney(priceWithMod));
        mBasketList.add(basketItem);
    }


    @Override
    public void addAdditionalProduct(ProductItem product, int count) {
        Log.d(TAG_TEST, "begin addAdditionalProduct");
        if (product == null) {
            throw new NullPointerException("Basket: add product == null");
        }
        // Total for the units being added, in the same format as in addProduct; it is used both
        // for a new entry and for an entry that is already present.
        String strSumProduct = Utils.formatBalance(count * product.getPrice() + "") + " " + StorageSettingAppManager.getCurrencyText();
        Log.d(TAG_TEST, "totalPriceProduct: " + strSumProduct);
        BasketItem basketItem = new BasketItem(product, count, strSumProduct);
        // One analytics event per requested unit, logged before the search for an existing entry.
        for (int i = 0; i < count; i++) {
            Statistics.logAdditionalProductAddedToCart(product);
        }
        int idProduct = product.getId();
        boolean isFound = false;
        Log.d(TAG_TEST, "В корзине добавок уже элементов: " + mBasketAdditionProductList.size()
                + ". Добавить надо id: " + idProduct);

        // Additional products match on id only, so the first entry with the id takes the new
        // units.
        for (int i = 0; i < mBasketAdditionProductList.size(); i++) {
            BasketItem bi = mBasketAdditionProductList.get(i);
            ProductItem productItem = bi.productItem;
            if (productItem.getId() == idProduct) {
                Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + productItem.getId());
                bi.count = bi.count + count;
                bi.setTotalPrice(strSumProduct);
                isFound = true;
                break;
            }
        }
        if (isFound == false) {
            // As with regular products, a new entry starts at no less than the minimal count; an
            // entry that absorbed new units is not checked against it.
            basketItem.setCount(Math.max(count, product.getMinimalCount()));
            mBasketAdditionProductList.add(basketItem);
            Log.d(TAG_TEST, "В корзине дополнительных продуктов уже элементов: " + mBasketAdditionProductList.size());
        }

    }

    //endregion


    //region Remove product

    @Override
    public void removeProductById(int idProduct) {
        // Searches the regular lines, then constructors by temporary id, then additional products.
        // It removes at most one entry and stops at the first list that holds the id, so a regular
        // line shadows a constructor or additional item with the same id.
        if (mBasketList == null) {
            return;
        }
        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem bi = mBasketList.get(i);
            if (bi.productItem.getId() == idProduct) {
                mBasketList.remove(i);
                return;
            }
        }
        for (int i = 0; i < constructorsList.size(); i++) {
            ConstructorItem cti = constructorsList.get(i);
            if (cti.getTempIdProduct() == idProduct) {
                constructorsList.remove(i);
                return;
            }
        }
        for (int i = 0; i < mBasketAdditionProductList.size(); i++) {
            BasketItem bi = mBasketAdditionProductList.get(i);
            if (bi.getProductItem().getId() == idProduct) {
                mBasketAdditionProductList.remove(i);
                break;
            }
        }
    }

    @Override
    public void removeProductByIdWithModifiers(int idProduct, List<SimpleModItem> selectedModifiers) {
        if (mBasketList == null) {
            return;
        }
        // Matches on both id and equal modifiers and, unlike removeProductById, does not stop
        // after the first removal.
        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem bi = mBasketList.get(i);
            if (bi.productItem.getId() == idProduct && bi.isEqualsModifiers(selectedModifiers)) {
                mBasketList.remove(i);
            }
        }
    }

    @Override
    public void removeAdditionalProductById(int idProduct) {
        // Removes only the first additional entry whose product id matches.
        if (mBasketAdditionProductList == null) {
            return;
        }
        for (int i = 0; i < mBasketAdditionProductList.size(); i++) {
            BasketItem bi = mBasketAdditionProductList.get(i);
            if (bi.productItem.getId() == idProduct) {
                mBasketAdditionProductList.remove(i);
                break;
            }
        }
    }


    //endregion

    @Override
    public void clear() {
        // Empties the regular, additional and constructor lists and resets the promo, totals,
        // texts and instruments count; the bonus list, region and supply catalogue are left as
        // they are.
        mBasketList.clear();
        mBasketAdditionProductList.clear();

        constructorsList.clear();
        promoCode = "";
        promoCodeApplied = false;
        totalSumBasket = 0.0f;
        deliverySum = "";
        countBonuses = "";
        giftMessage = "";
        totalItemsCost = 0;
        instrumentsCount = 1;
    }


    //region Count

    @Override
    public int getCountProducts() {
        // Counts entries, not units, and leaves out the bonus list; getCountItems sums unit counts
        // instead.
        return mBasketList.size() + mBasketAdditionProductList.size() + getConstructorsList().size();
    }

    @Override
    public List<BasketItem> getBasketBonusProductList() {
        // Lazy re-creation keeps callers of this getter from ever receiving null.
        if (mBasketBonusProductList == null) {
            mBasketBonusProductList = new ArrayList<>();
        }
        return mBasketBonusProductList;
    }

    @Override
    public int getCountProductItemsById(int id) {
        Log.d(TAG_TEST, "begin getCountProductItemsById");
        // Returns the count of the first regular line with the id, whatever its modifiers, so with
        // several modifier variants only the first line's count is returned; 0 when the id is
        // absent.
        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem bi = mBasketList.get(i);
            if (bi.productItem.getId() == id) {
                return bi.count;
            }
        }
        return 0;
    }


    /**
     * Sets the count of the first regular line with the id, removing it when iCount is 0. Only
     * when no regular line matches does it try constructors by temporary id. Additional products
     * are not touched, and other values, negative ones included, are stored as given.
     */
    public void setProductCountByID(int id, int iCount) {
        for (int i = 0; i < mBasketList.size(); i++) {
            if (mBasketList.get(i).productItem.getId() == id) {
                if (iCount == 0) {
                    mBasketList.remove(i);
                } else {
                    mBasketList.get(i).setCount(iCount);
                }
                return;
            }
        }

        for (int i = 0; i < constructorsList.size(); i++) {
            ConstructorItem cti = constructorsList.get(i);
            if (cti.getTempIdProduct() == id) {
                if (iCount == 0) {
                    constructorsList.remove(i);
                } else {
                    constructorsList.get(i).setCount(iCount);
                }
                return;
            }
        }
    }

    /**
     * Узнайть количество определенной добавки
     */
    public int getCountAdditionalProductItemsById(int id) {
        Log.d(TAG_TEST, "begin getCountAdditionalProductItemsById");
        // Returns the first matching entry's count, or 0 if the id is absent.
        for (BasketItem bi : mBasketAdditionProductList) {
            if (bi.productItem.getId() == id) {
                return bi.count;
            }
        }

        return 0;
    }

    @Override
    public String getTextCountProducts() {
        // The word's ending depends on the total unit count from getCountItems; a count of 0 or
        // less gives an empty string.
        int value = getCountItems();

        String text = "";

        if (value > 0) {
            text = value + " товар";

            // Up to 20 the ending comes straight from the value: 1 gives "1 товар", 3 gives "3
            // товара" and 7 gives "7 товаров".
            if (value > 0 && value <= 20) {
                if (value == 2 || value == 3 || value == 4) {
                    text += "а";
                }
                if (value > 4) {
                    text += "ов";
                }
            } else if (value > 20) {
                // Above 20 the ending follows the last digit of the value mod 100. For example, 21
                // gives "21 товар", 25 gives "25 товаров" and 102 gives "102 товара". A last digit
                // of 1 adds no ending; 11 to 14 mod 100 and a last digit of 0 take "ов".
                value = Math.abs(value) % 100;
                int n1 = value % 10;
                if ((n1 == 2 || n1 == 3 || n1 == 4) && value / 10 != 1) {
                    text += "а";
                }
                if (n1 > 4 || n1 == 0 || value / 10 == 1) {
                    text += "ов";
                }
            }
        }
        return text;
    }


    public BasketObject getBasketObject() {
        // The app id is always set, while the region id and promo code are set only when there is
        // a region and a non-empty code. Regular, additional and constructor entries are converted
        // one by one; bonus items are not included here, unlike in getBasketJsonForParams.
        BasketObject basketObject = new BasketObject();
        basketObject.setAppId(App.getAppID());
        if (getRegion() != null) {
            basketObject.setRegionID(getRegion().getId());
        }
        if (!promoCode.isEmpty()) {
            basketObject.setPromoCode(promoCode);
        }
        List<BasketProduct> products = new ArrayList<>();
        for (BasketItem bi : mBasketList) {
            products.add(new BasketProduct(bi));
        }
        basketObject.setProducts(products);

        List<BasketProduct> additionalProducts = new ArrayList<>();
        for (BasketItem bi : getListAdditionalGoods()) {
            additionalProducts.add(new BasketProduct(bi));
        }
        basketObject.setAdditionalProducts(additionalProducts);

        List<BasketConstructor> constructors = new ArrayList<>();
        for (ConstructorItem ci : getConstructorsList()) {
            constructors.add(new BasketConstructor(ci));
        }
        basketObject.setConstructors(constructors);

        return basketObject;
    }

    @Override
    public JSONObject getBasketJsonForParams() {
        JSONObject basketJson = new JSONObject();
        basketJson.put("appID", App.getAppID());

        if (getRegion() != null) {
            basketJson.put("idRegionDelivery", getRegion().getId());
        }

        if (!promoCode.equalsIgnoreCase("")) {
            basketJson.put("promoCode", promoCode);
        }

        JSONArray productsArray = new JSONArray();
        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem productInBasket = mBasketList.get(i);

            JSONObject product = new JSONObject();
            product.put("id", productInBasket.productItem.getId());
            product.put("count", productInBasket.count);
            JSONArray modifiers = new JSONArray();
            // Each modifier is sent with its id, count and name, taken from the line's own
            // modifiers list.
            for (SimpleModItem modItem : productInBasket.getModifiersList()) {
                JSONObject objectMod = new JSONObject();
                objectMod.put("id", modItem.getId());
                objectMod.put("count", modItem.getCount());
                objectMod.put("name", modItem.getName());

                modifiers.add(objectMod);
            }
            product.put("modifiers", modifiers);

            productsArray.add(product);
        }

        basketJson.put("productItems", productsArray);

        JSONArray additionalProductsArray = new JSONArray();
        for (BasketItem prInBasket : mBasketAdditionProductList) {
            JSONObject product = new JSONObject();
            product.put("id", prInBasket.productItem.getId());
            product.put("count", prInBasket.count);
            additionalProductsArray.add(product);
        }
        basketJson.put("additionalProductItems", additionalProductsArray);


        JSONArray constructorProductsArray = new JSONArray();
        Log.d(TAG_TEST, "В конструкторе элементов: " + getConstructorsList().size());
        for (ConstructorItem ci : getConstructorsList()) {
            JSONObject product = new JSONObject();

            // "id" carries the constructor's temporary product id, the same key used for lookups
            // in this class, and "constructor_id" carries the constructor's own id.
            product.put("id", ci.getTempIdProduct());
            product.put("constructor_id", ci.getId());

            product.put("count", ci.getCount());
            JSONArray cellsArray = new JSONArray();

            // Only selected cells are sent, each with its product count; unselected cells of every
            // section are skipped.
            for (Section section : ci.getSectionsList()) {
                for (SectionCell cell : section.getCellsListOfSection()) {
                    if (cell.isSelected()) {

                        JSONObject jsonCell = new JSONObject();
                        jsonCell.put("id", cell.getId());
                        jsonCell.put("count", cell.getCountProduct());
                        cellsArray.add(jsonCell);
                        Log.d(TAG_TEST, "Добавлен продукт");
                    }
                }
            }

            product.put("productItems", cellsArray);

            constructorProductsArray.add(product);
        }

        basketJson.put("constructorItems", constructorProductsArray);


        JSONArray bonusProductsArray = new JSONArray();
        // Read through the getter, so a null bonus list is sent as an empty array.
        for (BasketItem pr : getBasketBonusProductList()) {
            JSONObject product = new JSONObject();
            product.put("id", pr.productItem.getId());
            product.put("count", pr.count);
            bonusProductsArray.add(product);
        }

        basketJson.put("bonusesProductItems", bonusProductsArray);
        return basketJson;
    }


    @Override
    public void removeProductById(int idProduct, int count) {
        // Lowers the first regular line with the id, whatever its modifiers. When it drops below
        // the minimal count or to zero, removeProductById removes that same first line. For
        // example, count 3 with minimal count 2 minus 2 leaves 1, so the line is dropped.
        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem bi = mBasketList.get(i);
            ProductItem productItem = bi.productItem;
            if (productItem.getId() == idProduct) {
                Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + productItem.getId());
                bi.count = bi.count - count;
                // Removal happens whenever the remaining count is below the minimal count, not
                // only at zero.
                if (bi.count < productItem.getMinimalCount() || bi.count <= 0) {
                    removeProductById(idProduct);
                }
                break;
            }
        }
    }

    @Override
    public void removeProductByIdWithModifiers(int idProduct, List<SimpleModItem> selectedModifiers, int count) {

        // Same as the overload above, but the line must also have equal modifiers, and removal
        // goes through the modifier-aware remove.
        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem bi = mBasketList.get(i);
            ProductItem productItem = bi.productItem;
            if (productItem.getId() == idProduct && bi.isEqualsModifiers(selectedModifiers)) {

                bi.count = bi.count - count;
                if (bi.count < productItem.getMinimalCount() || bi.count <= 0) {
                    removeProductByIdWithModifiers(idProduct, selectedModifiers);
                }
                break;
            }
        }
    }


    /**
     * Уменьшить колличество определенной добавки в продукте
     */
    @Override
    public void removeProductByIdFromAdditionalProductsList(int idProduct, int count) {
        Log.d(TAG_TEST, "В корзине уже элементов: " + mBasketAdditionProductList.size()
                + ". Удалить надо " + idProduct + " в количестве " + count);
        // Additional entries are dropped only at zero or below; the minimal count is not checked
        // here.
        for (int i = 0; i < mBasketAdditionProductList.size(); i++) {
            BasketItem bi = mBasketAdditionProductList.get(i);
            ProductItem productItem = bi.productItem;
            if (productItem.getId() == idProduct) {
                Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + productItem.getId());
                bi.count = bi.count - count;
                if (bi.count <= 0) {
                    removeAdditionalProductById(idProduct);
                }
                break;
            }
        }

    }

    @Override
    public void addBonusProduct(ProductItem product, int count) {
        Log.d(TAG_TEST, "begin addBonusProduct");
        if (product == null) {
            throw new NullPointerException("Basket: add product == null");
        }
        // Bonus items are priced as "0" plus the currency text. They merge by id with no
        // minimal-count rule and no analytics event.
        String strSumProduct = "0 " + StorageSettingAppManager.getCurrencyText();
        BasketItem basketItem = new BasketItem(product, count, strSumProduct);
        int idProduct = product.getId();
        boolean isFound = false;
        Log.d(TAG_TEST, "В корзине товаров за бонусы уже элементов: " + mBasketBonusProductList.size()
                + ". Добавить надо id: " + idProduct);

        for (int i = 0; i < mBasketBonusProductList.size(); i++) {
            BasketItem bi = mBasketBonusProductList.get(i);
            ProductItem productItem = bi.productItem;
            if (productItem.getId() == idProduct) {
                Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + productItem.getId());
                bi.count = bi.count + count;
                isFound = true;
                break;
            }
        }
        if (isFound == false) {
            mBasketBonusProductList.add(basketItem);
            Log.d(TAG_TEST, "В корзине дополнительных продуктов уже элементов: " + mBasketBonusProductList.size());
        }

    }

    @Override
    public int getCountBonusProductItemsById(int id) {
        Log.d(TAG_TEST, "begin getCountBonusProductItemsById");
        for (BasketItem bi : mBasketBonusProductList) {
            if (bi.productItem.getId() == id) {
                return bi.count;
            }
        }

        return 0;
    }

    @Override
    public void removeBonusProductById(int idProduct) {
        // Does not stop after the first removal, unlike removeAdditionalProductById.
        if (mBasketBonusProductList == null) {
            return;
        }
        for (int i = 0; i < mBasketBonusProductList.size(); i++) {
            BasketItem bi = mBasketBonusProductList.get(i);
            if (bi.productItem.getId() == idProduct) {
                mBasketBonusProductList.remove(i);
            }
        }
    }

    @Override
    public void removeBonusProductById(int idProduct, int count) {
        Log.d(TAG_TEST, "В корзине уже элементов: " + mBasketBonusProductList.size() + ". Удалить надо " + idProduct + " в количестве " + count);
        // Lowers the first bonus entry with the id and removes entries with that id once the count
        // reaches zero or less.
        for (int i = 0; i < mBasketBonusProductList.size(); i++) {
            BasketItem bi = mBasketBonusProductList.get(i);
            ProductItem productItem = bi.productItem;
            if (productItem.getId() == idProduct) {
                Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + productItem.getId());
                bi.count = bi.count - count;
                if (bi.count <= 0) {
                    removeBonusProductById(idProduct);
                }
                break;
            }
        }
    }

    @Override
    public List<BasketItem> getListConstructorProducts() {

        // Projects each constructor into a new BasketItem for display and counting. These objects
        // are rebuilt on each call, so changing them does not change the constructors.
        List<BasketItem> listBasketItems = new ArrayList<>();

        for (ConstructorItem ci : getConstructorsList()) {
            ProductItem pi = new ProductItem();
            pi.setId(ci.getTempIdProduct());
            String strChoices = "";
            // The section index is 1-based, so it is decremented first: 2 picks the section at
            // position 1, and 0 or any out-of-range value leaves the middle part of the name
            // empty.
            int indexSection = ci.getIndexSectionForName();
            indexSection--;
            if (indexSection > -1 && indexSection < ci.getSectionsList().size()) {
                Section section = ci.getSectionsList().get(indexSection);
                strChoices = section.getName();
            }

            // The three parts are joined with single spaces, so an empty section name leaves two
            // spaces between the start and end texts.
            pi.setName(String.format("%1$s %2$s %3$s", ci.getTextStart(),
                    strChoices, ci.getTextEnd()));
            pi.setImgUrl(ci.getImgUrl());


            // The unit price comes from the constructor's own computeTotalSum; the line total
            // below is count times that price, with the currency appended.
            float price = ci.computeTotalSum();

            pi.setPrice(price);

            BasketItem bi = new BasketItem();
            bi.productItem = pi;
            bi.count = ci.getCount();
            bi.setTotalPrice(Utils.formatBalance(bi.count * bi.productItem.getPrice() + "") + " " + StorageSettingAppManager.getCurrencyText());
            listBasketItems.add(bi);
        }

        return listBasketItems;
    }

    @Override
    public void addConstructorProduct(ProductItem product, int count) {
        Log.d(TAG_TEST, "begin addBonusProduct");
        if (product == null) {
            throw new NullPointerException("Basket: add product == null");
        }
        // Only raises the count of an existing constructor with this temporary id; if none
        // matches, nothing is added.
        int idProduct = product.getId();
        List<ConstructorItem> listConstructorProducts = getConstructorsList();

        Log.d(TAG_TEST, "В корзине товаров конструктора уже элементов: " + listConstructorProducts.size()
                + ". Добавить надо id: " + idProduct);

        for (int i = 0; i < listConstructorProducts.size(); i++) {
            ConstructorItem bi = listConstructorProducts.get(i);
            if (bi.getTempIdProduct() == idProduct) {
                Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + idProduct);
                bi.setCount(bi.getCount() + count);
                break;
            }
        }

    }

    @Override
    public int getCountConstructorProductItemsById(int id) {
        Log.d(TAG_TEST, "begin getCountConstructorProductItemsById");
        // Returns the count of the first constructor with the temporary id, or 0 if there is none.
        for (ConstructorItem bi : constructorsList) {
            if (bi.getTempIdProduct() == id) {
                return bi.getCount();
            }
        }

        return 0;
    }


    @Override
    public void removeConstructorProduct(int idProduct, int count) {

        List<ConstructorItem> listConstructorProducts = getConstructorsList();

        Log.d(TAG_TEST, "В корзине уже элементов: " + listConstructorProducts.size()
                + ". Удалить надо " + idProduct + " в количестве " + count);
        for (int i = 0; i < listConstructorProducts.size(); i++) {
            ConstructorItem bi = listConstructorProducts.get(i);
            if (bi.getTempIdProduct() == idProduct) {
                Log.d(TAG_TEST, "Найден продукт в корзине с идентификатором: " + idProduct);
                // Lowers the count of the first matching constructor and, once it reaches zero or
                // less, removes every constructor with that temporary id.
                bi.setCount(bi.getCount() - count);
                if (bi.getCount() <= 0) {
                    removeConstructorProduct(idProduct);
                }
                break;
            }
        }
    }

    @Override
    public void removeConstructorProduct(int idProduct) {

        List<ConstructorItem> listConstructorProducts = getConstructorsList();

        if (listConstructorProducts == null) {
            return;
        }
        for (int i = 0; i < listConstructorProducts.size(); i++) {
            ConstructorItem bi = listConstructorProducts.get(i);
            if (bi.getTempIdProduct() == idProduct) {
                // Stepping i back after a removal rechecks the element that shifted into slot i,
                // so every constructor with the id is removed.
                listConstructorProducts.remove(i--);
            }
        }
    }


    //endregion

    //region Getting total items count and price

    public int getCountItems() {
        // Sums unit counts over regular lines, additional items and constructors; constructor
        // counts are read through freshly built items, and bonus items are left out.
        int totalCount = 0;

        for (BasketItem bi : mBasketList) {
            totalCount = totalCount + bi.count;
        }

        for (BasketItem bi : mBasketAdditionProductList) {
            totalCount = totalCount + bi.count;
        }

        for (BasketItem bi : getListConstructorProducts()) {
            totalCount = totalCount + bi.count;
        }

        return totalCount;
    }

    /**
     * Подсчет итоговой цены заказа
     * (цена * количество)
     */
    public float computeTotalPrice() {
        // With a promo applied, the stored total is returned as is. Otherwise only regular lines
        // are summed, with no modifiers: 2 × 150 plus 1 × 99 gives 399.
        float result = 0.0f;
        List<BasketItem> listBasketItems = mBasketList;

        if (promoCodeApplied) {
            return totalSumBasket;
        }

        for (int i = 0; i < listBasketItems.size(); i++) {
            BasketItem itemBasket = listBasketItems.get(i);
            result += itemBasket.productItem.getPrice() * itemBasket.count;
        }

        return result;
    }

    /**
     * Сумма товаров, добавок и конструкторов с учетом выбранных модификаторов
     */
    public int getTotalSumCalculated() {
        // The compound += casts each float sum back to int, so fractions are dropped at every
        // step: adding 99.5 × 1 to 0 leaves 99.
        int result = 0;

        List<BasketItem> listBasketItems = getListGoods();

        for (BasketItem product : listBasketItems) {
            result += product.getProductItem().getPrice() * product.getCount();

            //Получаем добавки выбранные (на каждую единицу)
            for (SimpleModItem mod : product.getProductItem().getSelectedModifiers()) {
                // Modifiers are charged per unit, taken from the product's selected modifiers.
                // Price 200 × 2 plus one modifier with count 1 at 30 × 2 gives 460.
                result += mod.getCount() * mod.getPrice() * product.getCount();
            }
        }

        listBasketItems = mBasketAdditionProductList;

        // Additional items add price times count, with no modifiers.
        for (BasketItem product : listBasketItems) {
            result += product.getProductItem().getPrice() * product.getCount();
        }

        listBasketItems = getListConstructorProducts();

        for (BasketItem product : listBasketItems) {
            result += product.getProductItem().getPrice() * product.getCount();

            //Получаем добавки выбранные
            for (SimpleModItem mod : product.getProductItem().getSelectedModifiers()) {
                // Constructor modifiers are added once, not multiplied by the constructor's count.
                result += mod.getCount() * mod.getPrice();
            }
        }


        return result;
    }

    public int getTotalItemsCost() {
        return totalItemsCost;
    }

    public void setTotalItemsCost(int totalItemsCost) {
        this.totalItemsCost = totalItemsCost;
    }

    //endregion

    //region Getting instruments count

    public int getInstrumentsCount() {
        return instrumentsCount;
    }

    public void setInstrumentsCount(int instrumentsCount) {
        this.instrumentsCount = instrumentsCount;
    }

    //endregion


    //region Methods for saving state

    public boolean updateItems(List<SimpleBasketItem> listItem) {
        //Добавить в список новые продты
        List<BasketItem> list = new ArrayList<>();
        boolean isChanges = false;
        // For each incoming item, the scan stops at a regular line with the same id. Reaching the
        // last line without a match looks the id up as a promo item, then as a menu item, and
        // queues a new line with count 1 at that item's price text. With an empty basket the inner
        // loop never runs, so nothing is added.
        for (SimpleBasketItem itemFromServer : listItem) {

            for (int j = 0; j < mBasketList.size(); j++) {//идем по всем продуктам в корзине
                BasketItem basketItem = mBasketList.get(j);
                if (itemFromServer.getId() == basketItem.getProductItem().getId()) {
                    break;
                } else {
                    if (j == mBasketList.size() - 1) {
                        ProductItem pi = Repository.getPromoItemById(itemFromServer.getId());
                        if (pi != null) {
                            BasketItem bi = new BasketItem(pi, 1, pi.getPriceText());
                            list.add(bi);
                        } else {
                            pi = Repository.getProductFromMenuById(itemFromServer.getId());
                            if (pi != null) {
                                BasketItem bi = new BasketItem(pi, 1, pi.getPriceText());
                                list.add(bi);
                            } else {
                                // When neither lookup finds the id, the incoming item is skipped
                                // and isChanges is not set for it.
                                continue;
                            }
                        }
                        isChanges = true;
                        break;
                    }
                }
            }
        }

        // New lines are appended only after all scans, so the scans see only the lines that were
        // there at the start.
        mBasketList.addAll(list);
        return isChanges;
    }


    public void updateProducts(List<BasketProduct> listProducts) {
        // First pass: an incoming product updates the line whose BasketItem id equals its
        // generated id, taking the count, id, price description and modifiers. With no such line,
        // removeProductById is called with the product id, which searches regular, constructor and
        // additional entries in turn. Lines absent from the incoming list are left alone.
        for (BasketProduct itemFromServer : listProducts) {
            boolean isChanged = false;
            for (BasketItem basketItem : mBasketList) {
                if (basketItem.getId() == itemFromServer.getGeneratedID()) {
                    basketItem.setCount(itemFromServer.getCount());
                    basketItem.setId(itemFromServer.getId());
                    basketItem.setTotalPrice(itemFromServer.getPriceDescription());
                    basketItem.setModifiersList(itemFromServer.getSelectedModifiers());
                    isChanged = true;
                    break;
                }
            }
            if (isChanged == false) {
                removeProductById(itemFromServer.getId());
            }
        }

        // Second pass: an incoming product whose id now has a zero count is added with its count.
        // Incoming data with a non-empty name is used directly; otherwise a promo item with that
        // id is used if one is found, and the product is skipped if not.
        for (BasketProduct itemFromServer : listProducts) {
            if (getCountProductItemsById(itemFromServer.getId()) == 0) {
                if (itemFromServer.getName() != null && !itemFromServer.getName().isEmpty()) {
                    addProduct(new ProductItem(itemFromServer), itemFromServer.getCount());
                } else {
                    ProductItem pi = Repository.getPromoItemById(itemFromServer.getId());
                    if (pi != null) {
                        addProduct(pi, itemFromServer.getCount());
                        continue;
                    }
                }
            }
        }

    }

    public void updateAdditionalProducts(List<AdditionalCategory> additionalCategories) {
        // Iterate over a copy, since missing items are removed from the list
        for (BasketItem basketItem : new ArrayList<>(mBasketAdditionProductList)) {
            boolean isFound = false;
            for (AdditionalCategory category : additionalCategories) {
                for (AdditionalProduct product : category.getProductList()) {
                    // An entry is kept if any product in any category has its id; the break leaves
                    // only the product loop of the current category.
                    if (product.getId() == basketItem.getId()) {
                        isFound = true;
                        break;
                    }
                }
            }
            if (isFound == false) {
                removeAdditionalProductById(basketItem.getId());
            }
        }
    }

    public boolean removeBonusItems() {
        List<Integer> listForRemoving = new ArrayList<>();
        boolean isChanges = false;
        for (int i = 0; i < mBasketList.size(); i++) {
            BasketItem basketItem = mBasketList.get(i);
            // Regular lines whose product id resolves to a promo item are marked by index for
            // removal.
            ProductItem pi = Repository.getPromoItemById(basketItem.getProductItem().getId());
            if (pi != null) {
                listForRemoving.add(i);
            }
        }
        // Remove from the end so earlier indices stay valid
        for (int k = listForRemoving.size() - 1; k >= 0; k--) {
            // intValue() selects List.remove(int index); passing the Integer itself would call
            // remove(Object) and look for an equal element instead.
            mBasketList.remove(listForRemoving.get(k).intValue());
            isChanges = true;
        }
        return isChanges;
    }

    //endregion

}
