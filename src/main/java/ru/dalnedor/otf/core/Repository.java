/*
 * Holds the app's loaded catalogue and session data in static fields: categories, constructors,
 * modifiers, promo, bonus and stock items, regions, cities, delivery times, pickup points and
 * orders. Most getters create an empty list on first use, so callers get a list they can iterate
 * rather than null. Setters store the caller's list by reference, and several of them turn null
 * into an empty list. Filtered views such as main-screen or detail-screen categories and the flat
 * catalogue are rebuilt on every call from the stored categories. Colour settings are also written
 * through to StorageSettingAppManager, and getSettingValue reloads them from there when the
 * in-memory list is empty.
 */
package ru.dalnedor.otf.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.CatalogItem;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.City;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ConstructorSimple;
import ru.dalnedor.otf.core.model.ControlItem;
import ru.dalnedor.otf.core.model.CustomDrawerItem;
import ru.dalnedor.otf.core.model.DeliveryTime;
import ru.dalnedor.otf.core.model.ModGroupItem;
import ru.dalnedor.otf.core.model.ModItem;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.PointSelfDelivery;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.Region;
import ru.dalnedor.otf.core.model.Section;
import ru.dalnedor.otf.core.model.SectionCell;
import ru.dalnedor.otf.core.model.SettingItem;
import ru.dalnedor.otf.core.model.StockItem;

public class Repository {
    public static String TAG_TEST = "otf_Repository";
    private static List<CustomDrawerItem> mNavigationMenuItemsCurrentProject;
    private static List<Category> mCategories;
    private static List<ConstructorItem> mConstructorsList;
    private static List<ModGroupItem> modGroupItemsList;
    private static List<ModItem> modItemsList;
    private static List<Region> regions;
    private static Region selectedRegion = null;
    private static List<StockItem> stocks;

    private static List<ControlItem> settingControlItemList = new ArrayList<>();

    /**
     * Empties the navigation menu list in place; since setters keep the caller's list, the list
     * that was passed in is emptied too. No other cached list is touched.
     */
    public static void clear() {
        getmNavigationMenuItemsCurrentProject().clear();
    }

    /**
     * The null check covers the field being reset to null; the setter itself never stores null.
     */
    public static List<ControlItem> getSettingControlItemList() {

        if (settingControlItemList == null) {

            settingControlItemList = new ArrayList<>();
        }

        return settingControlItemList;
    }

    // Stores the settings and persists the colour scheme when the list is not empty
    public static void setSettingControlItemList(List<ControlItem> settingControlItemList) {

        if (settingControlItemList == null) {
            Repository.settingControlItemList = new ArrayList<>();
        } else {
            Repository.settingControlItemList = settingControlItemList;

            if (settingControlItemList.size() != 0) {

                StorageSettingAppManager.setColorScheme(settingControlItemList);
            }
        }
    }

    /**
     * Finds a setting value by control name and then by key, both compared case-insensitively, and
     * returns the first match. If a control matches by name but lacks the key, the scan goes on to
     * later controls with the same name. When nothing matches, the result is "#FFFFFF"; for
     * example, an unknown key for an existing control still yields white.
     */
    public static String getSettingValue(String lableSetting, String key) {

        String color = "#FFFFFF"; // default if not found

        List<ControlItem> listControlItem = Repository.getSettingControlItemList();

        // Repository instance is killed or not exist config settings application
        if(listControlItem.size() == 0) {

            listControlItem = StorageSettingAppManager.getColorScheme();
        }

        // find necessary index in setting
        int indexSettingColor = 0;
        int indexSettingItem = 0;

        for (indexSettingColor = 0; indexSettingColor < listControlItem.size(); indexSettingColor++) {

            ControlItem tmpControlItem = listControlItem.get(indexSettingColor);

            if (tmpControlItem.getName().equalsIgnoreCase(lableSetting)) {

                List<SettingItem> settingItemList = tmpControlItem.getSettingItemList();

                for (indexSettingItem = 0; indexSettingItem < settingItemList.size(); indexSettingItem++) {

                    SettingItem item = settingItemList.get(indexSettingItem);

                    if (item.getKey().equalsIgnoreCase(key)) {

                        color = item.getValue();

                        return color;
                    }
                }
            }
        }
        return color;
    }


    /**
     * A null argument becomes a fresh empty list, so getmNavigationMenuItemsCurrentProject and
     * clear() can work on the field directly.
     */
    public static void setmNavigationMenuItemsCurrentProject(List<CustomDrawerItem> mNavigationMenuItemsCurrentProject) {
        if (mNavigationMenuItemsCurrentProject == null) {
            Repository.mNavigationMenuItemsCurrentProject = new ArrayList<>();
        } else Repository.mNavigationMenuItemsCurrentProject = mNavigationMenuItemsCurrentProject;
    }

    public static List<CustomDrawerItem> getmNavigationMenuItemsCurrentProject() {
        if (mNavigationMenuItemsCurrentProject == null) {
            mNavigationMenuItemsCurrentProject = new ArrayList<>();
        }
        return mNavigationMenuItemsCurrentProject;
    }

    public static void setMenuItems(List<Category> categories) {
        if (categories == null) {
            Repository.mCategories = new ArrayList<>();
        } else Repository.mCategories = categories;
    }


    public static List<Category> getMenuItems() {
        if (mCategories == null) {
            mCategories = new ArrayList<>();
        }
        return mCategories;
    }

    /**
     * Returns a new list on each call, so adding to or removing from it doesn't change the stored
     * categories. Its positions are the ones getMenuItemByIndex expects, not positions in
     * getMenuItems().
     */
    public static List<Category> getMenuCategories() {
        List<Category> categories = new ArrayList<>();
        List<Category> tempCategories = getMenuItems();
        for (int i = 0; i < tempCategories.size(); i++) {
            Category c = tempCategories.get(i);
            if (c.isDispayOnMainScreen()) {
                categories.add(c);
            }
        }
        return categories;
    }

    /**
     * Same filtering as getMenuCategories, but for the detail menu flag; a category can appear in
     * both lists, one, or neither.
     */
    public static List<Category> getMenuSubCategories() {
        List<Category> categories = new ArrayList<>();
        List<Category> tempCategories = getMenuItems();
        for (int i = 0; i < tempCategories.size(); i++) {
            Category c = tempCategories.get(i);
            if (c.isDisplayOnDetailMenuScreen()) {
                categories.add(c);
            }
        }
        return categories;
    }

    /**
     * Gathers products only from main-screen categories, whereas getProductFromMenuById searches
     * every stored category.
     */
    public static List<ProductItem> getAllProducts() {
        List<Category> categories = getMenuCategories();
        List<ProductItem> productItems = new ArrayList<>();
        for (Category c : categories) {
            productItems.addAll(c.getProductItemList());
        }
        return productItems;
    }

    /**
     * Out-of-range indexes, including negative ones, return null instead of throwing.
     */
    public static Category getMenuItemByIndex(int index) {
        List<Category> categories = getMenuCategories();
        if (index >= categories.size() || index < 0) return null;
        return categories.get(index);
    }

    public static Category getMenuSubItemByIndex(int index) {
        List<Category> categories = getMenuSubCategories();
        if (index >= categories.size() || index < 0) return null;
        return categories.get(index);
    }

    /**
     * Searches only main-screen categories, so a category shown only on the detail screen returns
     * null here.
     */
    public static Category getCategoryById(int id) {
        List<Category> tempCategories = getMenuCategories();

        for (int i = 0; i < tempCategories.size(); i++) {
            Category category = tempCategories.get(i);

            if (id == category.getId()) {
                return category;
            }
        }

        return null;
    }

    /**
     * Returns a position in the detail-screen list, or -1 when no match is found. Example: with
     * sub categories [A(id 5, parent 2), B(id 7, parent 2)], id 7 gives 1 on the first pass, and
     * id 2 finds no direct match and gives 0 through the parent pass.
     */
    public static int getMenuSubItemIndexById(int id) {
        List<Category> tempCategories = getMenuSubCategories();

        for (int i = 0; i < tempCategories.size(); i++) {
            Category category = tempCategories.get(i);

            if(id == category.getId()) {
                return i;
            }
        }

        // no direct match: fall back to a sub category whose parent has this id
        for (int i = 0; i < tempCategories.size(); i++) {
            Category category = tempCategories.get(i);

            if(id == category.getParentId()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Scans every stored category regardless of display flags and returns the first product with
     * the id.
     */
    public static ProductItem getProductFromMenuById(int id) {
        List<Category> categories = getMenuItems();
        for (Category c : categories) {
            for (ProductItem item : c.getProductItemList()) {
                if (item.getId() == id) return item;
            }
        }

        return null;
    }

    private static List<DeliveryTime> deliveryTimeList;
    private static List<DeliveryTime> avaiableDeliveryTimeByUser;

    public static List<DeliveryTime> getAvaiableDeliveryTimeByUser() {
        if (avaiableDeliveryTimeByUser == null) {
            avaiableDeliveryTimeByUser = new ArrayList<>();
        }
        return avaiableDeliveryTimeByUser;
    }

    public static void setAvaiableDeliveryTimeByUser(List<DeliveryTime> avaiableTimeByUser) {
        if (avaiableTimeByUser == null) {
            avaiableDeliveryTimeByUser = new ArrayList<>();
        } else avaiableDeliveryTimeByUser = avaiableTimeByUser;
    }

    public static List<DeliveryTime> getDeliveryTimeList() {
        if (deliveryTimeList == null) {
            deliveryTimeList = new ArrayList<>();
        }
        return deliveryTimeList;
    }

    /**
     * Unlike most setters, null is stored as is; getDeliveryTimeList then replaces it with an
     * empty list on the next read.
     */
    public static void setDeliveryTimeList(List<DeliveryTime> deliveryTimeList) {
        Repository.deliveryTimeList = deliveryTimeList;
    }


    public static List<ConstructorItem> getConstructorsList() {

        Log.d(TAG_TEST, "begin getConstructorsList");
        if (mConstructorsList == null) {
            mConstructorsList = new ArrayList<>();
        }
        return mConstructorsList;
    }

    /**
     * A null argument becomes an empty list; otherwise every cell gets a back-link to its section
     * before the list is published. That way, any reader of the stored list sees cells that
     * already know their parent section.
     */
    public static void setConstructorsList(List<ConstructorItem> mConstructorsList) {
        Log.d(TAG_TEST, "begin setConstructorsList");

        if (mConstructorsList == null) {

            Repository.mConstructorsList = new ArrayList<>();
        }
        else {

            for (ConstructorItem constructorItem : mConstructorsList) {
                List<Section> listSection = constructorItem.getSectionsList();
                for (Section section : listSection) {
                    List<SectionCell> listCell = section.getCellsListOfSection();
                    for (SectionCell cell : listCell) {
                        cell.setParentSection(section);
                    }
                }
            }

            Repository.mConstructorsList = mConstructorsList;
        }
    }

    /**
     * Linear scan returning the first constructor with the id, or null.
     */
    public static ConstructorItem getConstructorById(int id) {

        Log.d(TAG_TEST, "begin getConstructorById");
        List<ConstructorItem> constructorItemList;
        constructorItemList = Repository.getConstructorsList();

        for(ConstructorItem item: constructorItemList) {
            if(item.getId() == id) {
                return item;
            }
        }

        return null;
    }

    /**
     * Null is allowed here; getModGroupList swaps it for an empty list when read.
     */
    public static void setModGroupList(List<ModGroupItem> modGroupItemsList) {
        Repository.modGroupItemsList = modGroupItemsList;
    }

    public static List<ModGroupItem> getModGroupList() {
        if (modGroupItemsList == null) {
            modGroupItemsList = new ArrayList<>();
        }
        return modGroupItemsList;
    }

    public static ModGroupItem getModGroupById(int id) {

        List<ModGroupItem> listModGroup = Repository.getModGroupList();

        for(ModGroupItem item: listModGroup) {
            if(item.getId() == id) {
                return item;
            }
        }

        return null;
    }

    public static void setModsList(List<ModItem> modItemsList) {
        Repository.modItemsList = modItemsList;
    }

    public static List<ModItem> getModsList() {
        if (modItemsList == null) {
            modItemsList = new ArrayList<>();
        }
        return modItemsList;
    }

    private static List<ProductItem> promoItemsList;

    public static void setPromoItemsList(List<ProductItem> promoItemsList) {
        Repository.promoItemsList = promoItemsList;
    }

    public static List<ProductItem> getPromoItemsList() {

        if (promoItemsList == null) {
            promoItemsList = new ArrayList<>();
        }
        return promoItemsList;
    }

    /**
     * The loop does not stop at a match, so if ids repeat, the last matching promo item is
     * returned.
     */
    public static ProductItem getPromoItemById(int id) {

        ProductItem itemSearch = null;

        List<ProductItem> listPromoItem = Repository.getPromoItemsList();

        for(ProductItem item: listPromoItem) {
            if(item.getId() == id) {

                itemSearch = item;
            }
        }

        return itemSearch;
    }


    /**
     * Builds a new list of the mods whose group ids contain groupId; the stored mods list is not
     * changed.
     */
    public static List<ModItem> getModsListByGroupId(Integer groupId) {

        List<ModItem> result = getModsList();
        List<ModItem> temp = new ArrayList<>();

        for (ModItem modItem : result) {

            for(Integer modId : modItem.getGroups()) {

                // == covers the same Integer object and both being null; equals covers equal
                // values held in different Integer objects, which == would miss for values outside
                // the Integer cache. The break adds a mod only once even if its groups repeat the
                // id.
                if(modId == groupId || (modId != null && modId.equals(groupId))) {
                    temp.add(modItem);
                    break;
                }
            }
        }

        return temp;
    }

    public static List<Region> getRegions() {
        if (regions == null) {
            regions = new ArrayList<>();
        }
        return regions;
    }

    public static void setRegions(List<Region> regions) {
        Repository.regions = regions;
    }

    /**
     * Unlike the list getters, this may return null when no region has been chosen.
     */
    public static Region getSelectedRegion() {
        return selectedRegion;
    }

    public static void setSelectedRegion(Region selectedRegion) {
        Repository.selectedRegion = selectedRegion;
    }

    private static List<PointSelfDelivery> pointsSelfDelivery;

    public static List<PointSelfDelivery> getPointsSelfDelivery() {
        if (pointsSelfDelivery == null) {
            pointsSelfDelivery = new ArrayList<>();
        }
        return pointsSelfDelivery;
    }

    public static void setPointsSelfDelivery(List<PointSelfDelivery> pointsSelfDelivery) {
        Repository.pointsSelfDelivery = pointsSelfDelivery;
    }

    /**
     * Returns the first pickup point flagged as selected, or null if none is flagged.
     */
    public static PointSelfDelivery getSelectedPointSelfDelivery() {
        for (PointSelfDelivery point : getPointsSelfDelivery()) {
            if (point.isSelected()) {
                return point;
            }
        }
        return null;
    }

    /**
     * Clears the selection flag on every stored pickup point, so a following
     * getSelectedPointSelfDelivery returns null until one is selected again.
     */
    public static void resetSelectedPointSelfDelivery() {
        for (PointSelfDelivery point : getPointsSelfDelivery()) {
            point.setSelected(false);
        }
    }

    public static StockItem getStockByID(int stockID){
        for (StockItem item: getStocks()){
            if (item.getId() == stockID)
                return item;
        }
        return null;
    }


    public static List<StockItem> getStocks() {
        if (stocks==null)
            stocks = new ArrayList<>();
        return stocks;
    }

    public static void setStocks(List<StockItem> stockRespArrayList) {
        if  (stockRespArrayList==null)
            stocks = new ArrayList<>();
        else
            stocks = stockRespArrayList;
    }


    /**
     * Flattens the main-screen categories into one list for a sectioned view: each category is
     * followed by its constructors, then its products, then a divider that carries the category
     * id. Example: a category with 1 constructor and 2 products adds 5 entries. The type and
     * category-id fields are set on the shared model objects themselves, so those changes remain
     * after the call.
     */
    public static List<CatalogItem> getCatalogItems() {
        List<CatalogItem> catalogItems = new ArrayList<>();
        for (Category c: getMenuItems()) {
            if (c.isDispayOnMainScreen()){

                c.setItemType(CatalogItem.TYPE_CATEGORY);
                c.setCategoryID(c.getId());
                catalogItems.add(c);

                for (ConstructorSimple s: c.getConstructorSimpleList()){
                    s.setItemType(CatalogItem.TYPE_CONSTRUCTOR);
                    catalogItems.add(s);
                }
                for (ProductItem p :c.getProductItemList()) {
                    p.setItemType(CatalogItem.TYPE_PRODUCT);
                    p.setCategoryID(c.getId());
                    catalogItems.add(p);
                }
                catalogItems.add(new CatalogItem(CatalogItem.TYPE_DIVIDER,  c.getId() ));
            }
        }
        return catalogItems;
    }

    private static List<ProductItem> bonusProducts;

    public static List<ProductItem> getBonusProducts() {
        if (bonusProducts == null) {
            bonusProducts = new ArrayList<>();
        }
        return bonusProducts;
    }

    public static void setBonusProducts(List<ProductItem> bonusProducts) {
        Repository.bonusProducts = bonusProducts;
    }

    private static List<OrderInfo> orders;

    public static List<OrderInfo> getOrders() {
        if (orders == null) {
            orders = new ArrayList<>();
        }
        return orders;
    }

    public static void setOrders(List<OrderInfo> orders) {
        Repository.orders = orders;
    }

    private static List<City> cities;

    public static List<City> getCities() {
        if (cities == null) {
            cities = new ArrayList<>();
        }
        return cities;
    }

    public static void setCities(List<City> cities) {
        Repository.cities = cities;
    }

    /**
     * Returns null only when no cities are loaded. Otherwise it returns the city whose project id
     * equals cityID, or the first city when none matches.
     */
    public static City getCityByID(String cityID){
        if (getCities().size()==0)
            return null;
        // Uses the field directly, because getCities() above has already made sure it is not null.
        for (City c: cities){
            if (c.getProjectID().equals(cityID))
                return c;
        }
        return cities.get(0);
    }

}
