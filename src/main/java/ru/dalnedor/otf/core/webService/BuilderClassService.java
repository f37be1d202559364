/*
 * Converts parsed json-simple JSONObject trees into the app's result and model objects. getClass
 * picks a top-level result parser by the simple name of the requested class. Those parsers fill
 * the shared status fields through parseCommonResult and build lists through getArrayList, which
 * hands each array element to getObjectItem, again chosen by simple class name, for a per-type
 * parser. Scalar helpers turn absent values into defaults (-1, 0, empty text, false, white) rather
 * than null. UpdateBasketResult and ConstructorSimple are filled by Gson from the object's JSON
 * text instead of field by field.
 */
package ru.dalnedor.otf.core.webService;

import android.graphics.Color;
import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.ConstructorSimple;
import ru.dalnedor.otf.core.model.ControlItem;
import ru.dalnedor.otf.core.model.Currency;
import ru.dalnedor.otf.core.model.CustomDrawerItem;
import ru.dalnedor.otf.core.model.DeliveryTime;
import ru.dalnedor.otf.core.model.ModGroupItem;
import ru.dalnedor.otf.core.model.ModItem;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.ProductItemSimple;
import ru.dalnedor.otf.core.model.SettingItem;
import ru.dalnedor.otf.core.model.SimpleBasketItem;
import ru.dalnedor.otf.core.model.SimpleCategoryProduct;
import ru.dalnedor.otf.core.model.SimpleModItem;
import ru.dalnedor.otf.core.model.StockItem;
import ru.dalnedor.otf.core.webService.result.ApplicationSettingsResult;
import ru.dalnedor.otf.core.webService.result.AvailableTimeResult;
import ru.dalnedor.otf.core.webService.result.BonusesProductListResult;
import ru.dalnedor.otf.core.webService.result.CommonResult;
import ru.dalnedor.otf.core.webService.result.CreateOrderResult;
import ru.dalnedor.otf.core.webService.result.GetMenuItemsResult;
import ru.dalnedor.otf.core.webService.result.GetStockItemsResult;
import ru.dalnedor.otf.core.webService.result.UpdateBasketResult;

/**
 * Besides getClass, only the scalar helpers getInteger, getString, getInt and getLong are public;
 * every other parser is reached from getClass, directly or through getArrayList.
 */
public class BuilderClassService {

    // region Поля и константы
    public static String TAG_TEST = "kk_BuilderClassService";       //Тег, в логах
    // endregion

    public static <T extends CommonResult> T  getClass(Class<T> classType, JSONObject objectItem)
    {
        // Dispatches on the class's simple name to one of the top-level result parsers. It returns
        // null when objectItem is null or the name matches no case. It also returns null when
        // anything throws during nested parsing, for example a NumberFormatException from a
        // malformed number deep inside a list; the exception is only logged, so one bad field
        // discards the whole response.
        Log.d(TAG_TEST, "begin getClass: " + classType.getSimpleName());
        CommonResult commonResult = null;
        if (objectItem == null || classType == null) return null;
        try {
            switch (classType.getSimpleName())
            {
                case "GetStockItemsResult":
                    commonResult = getStockItemsResult(objectItem);
                    break;
                case "GetMenuItemsResult":
                    commonResult = getMenuItemsResult(objectItem);
                    break;
                case "UpdateBasketResult":
                    commonResult = getUpdateBasketResult(objectItem);
                    break;
                case "ApplicationSettingsResult":
                    commonResult = getApplicationSettingsResult(objectItem);
                    break;
                case "AvailableTimeResult":
                    commonResult = getAvailableTimeResult(objectItem);
                    break;
                case "CreateOrderResult":
                    commonResult = getCreateOrderResult(objectItem);
                    break;
                case "BonusesProductListResult":
                    commonResult = getBonusesProductListResult(objectItem);
                    break;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG_TEST, "При преобразовании объекта произошел сбой: " + e.getMessage());
            return null;
        }
        // Unchecked cast; each case builds exactly the class whose name it matches, so the cast
        // holds for the listed types.
        return (T) commonResult;
    }
    private static  <T> List<T> getArrayList(JSONObject parentObject, Class<T> dataType, String AJSONArrayName)
    {
        // Never returns null. A null argument, a missing key or a JSON null value all give an
        // empty list, so callers can store the result without checks.
        List<T> resultList = new ArrayList<>();
        JSONArray itemsJSON;
        if (parentObject == null) {
            Log.e(TAG_TEST, "getArrayList: Не удалось обнаружить данные, которые необходимо распарсить.");
            return resultList;
        }
        if (dataType == null) {
            Log.e(TAG_TEST, "getArrayList: Не передан класс, из объектов которого состоит массив.");
            return resultList;
        }
        if (AJSONArrayName == null) {
            Log.e(TAG_TEST, "getArrayList: Не передан название массива, которое слеует найти в источнике для парсинга.");
            return  resultList;
        }
        if (parentObject.containsKey(AJSONArrayName)) {
            Object tempArray = parentObject.get(AJSONArrayName);
            if (tempArray != null) {
                itemsJSON = (JSONArray) parentObject.get(AJSONArrayName);
                // Each element is cast to JSONObject and parsed by getObjectItem. A JSON null
                // element becomes a null entry, as does a type with no matching case, so when
                // nothing throws the list length equals the array length. For example, [{"id":1},
                // null] read as StockItem gives [item, null].
                for (int i = 0; i < itemsJSON.size(); i++) {
                    resultList.add(BuilderClassService.getObjectItem(dataType, (JSONObject) itemsJSON.get(i)));
                }
            }
        }
        return resultList;
    }

    private static <T> T getObjectItem(Class<T> dataType, JSONObject objectItem)
    {
        if (objectItem == null) return null;
        T itemResult = null;
        // Unlisted simple names leave itemResult null. "Category" is built by getMenuItem.
        // ConstructorSimple is filled by Gson from the element's JSON text, so its keys must match
        // Gson's mapping of that class.
        switch (dataType.getSimpleName())
        {
            case "Integer":
                itemResult = (T) BuilderClassService.getInteger(objectItem);
                break;
            case "String":
                itemResult = (T) getString(objectItem);
                break;
            case "ControlItem":
                itemResult = (T) getControlItem(objectItem);
                break;
            case "SettingItem":
                itemResult = (T) getSettingItem(objectItem);
                break;
            case "CustomDrawerItem":
                itemResult = (T) getCustomDrawerItem(objectItem);
                break;
            case "StockItem":
                itemResult = (T)  getStockItem(objectItem);
                break;
            case "Category":
                itemResult = (T)  getMenuItem(objectItem);
                break;
            case "ProductItem":
                itemResult = (T) getProductItem(objectItem);
                break;
            case "ProductItemSimple":
                itemResult = (T) getProductItemSimple(objectItem);
                break;
            case "SimpleBasketItem":
                itemResult = (T) getSimpleBasketItem(objectItem);
                break;
            case "DeliveryTime":
                itemResult = (T) getDeliveryTime(objectItem);
                break;
            case "SimpleCategoryProduct":
                itemResult = (T) getSimpleCategoryProduct(objectItem);
                break;
            case "ModGroupItem":
                itemResult = (T) getModGroupItem(objectItem);
                break;
            case "ModItem":
                itemResult = (T) getModItem(objectItem);
                break;
            case "ConstructorSimple":
                itemResult = (T) new Gson().fromJson(objectItem.toJSONString(), ConstructorSimple.class);
                break;
        }
        return itemResult;
    }
    private static String getStringHexColor(Object value)
    {
        // Normalises a colour value to text that Color.parseColor accepts, falling back to white.
        // A '#' is prepended only when the text contains none anywhere: "FF0000" becomes "#FF0000"
        // and "#00FF00" is kept. "12#34" is kept as is, then fails to parse and gives "#FFFFFF". A
        // null value, or any text parseColor rejects such as "red" turned into "#red", also gives
        // white.
        String resultString = "#FFFFFF";
        try
        {
            if (value != null) {
                resultString = value.toString();
                if (!value.toString().contains("#")) {
                    resultString = "#" + value.toString();
                }
            }
            // Called only to validate; its result is discarded and a rejection lands in the catch.
            Color.parseColor(resultString);
        } catch (Exception e)
        {
            resultString = "#FFFFFF";
        }
        return resultString;
    }
    public static Integer getInteger(Object value)
    {
        // An absent value gives -1, so a real -1 cannot be told apart from a missing one.
        // Non-integer text such as "1.5" makes parseInt throw NumberFormatException to the caller.
        // getInt below does the same but returns a primitive.
        int resultInt = -1;
        if (value != null) resultInt =  Integer.parseInt(value.toString());
        return resultInt;
    }
    public static String getString(Object value)
    {
        String resultString = "";
        if (value != null)  resultString = value.toString();
        return resultString;
    }
    public static int getInt(Object value)
    {
        int resultInt =  -1;
        if (value != null) resultInt = Integer.parseInt(value.toString());
        return resultInt;
    }
    public static long getLong(Object value)
    {
        // Same -1 default as getInt; text that is not an integer or lies outside the long range
        // throws.
        long resultLong =  -1;
        if (value != null) resultLong = Long.valueOf(value.toString());
        return resultLong;
    }
    private static float getFloat(Object value)
    {
        // Unlike the other numeric helpers, a missing value gives 0 rather than -1, so absent
        // prices and ratios read as 0.
        float resultFloat = 0;
        if (value != null) resultFloat = Float.valueOf(value.toString());
        return resultFloat;
    }
    private static double getDouble(Object value)
    {
        // Gives -1 for null; non-numeric text throws.
        double resultDouble = -1;
        if (value != null) resultDouble = Double.valueOf(value.toString());
        return resultDouble;
    }
    /**
     * Only "1" and "true" in any case give true. Every other value, including null, "0", "false" and
     * unrecognised text, gives false.
     */
    private static boolean getBoolean(Object value)
    {
        boolean resultBoolean = false;
        if (value == null) return resultBoolean;
        // Text is compared exactly, without trimming. " 1" or "yes" match neither branch and give
        // false, while "TRUE" lowercases to "true" and gives true.
        if (value.toString().equals("1") || value.toString().equals("0"))
        {
            resultBoolean = value.toString().equals("1");
        }
        else if (value.toString().toLowerCase().equals("true") || value.toString().toLowerCase().equals("false"))
        {
            resultBoolean = value.toString().toLowerCase().equals("true");
        }
        return resultBoolean;
    }
    private static <T extends CommonResult> void parseCommonResult(T objectResult, JSONObject objectItem)
    {
        // Missing keys leave success false, errDescription empty and errorCode -1. objectItem must
        // be non-null, which every caller checks first.
        objectResult.success = getBoolean(objectItem.get("success"));
        objectResult.errDescription = getString(objectItem.get("err_description"));
        objectResult.errorCode = getInt(objectItem.get("err_code"));
    }

    private static Currency getDefaultCurrency()
    {
        // Builds a fixed ruble currency: ISO 4217 numeric code 643, alphabetic code RUB and the
        // HTML entity for the ruble sign.
        Currency newCurrency = new Currency();
        newCurrency.setNumberCodeISO4217(643);
        newCurrency.setSymbolCodeISO4217("RUB");
        newCurrency.setCodeHTML("&#8381;");
        newCurrency.setNameCurrency("Рубль");
        return newCurrency;
    }
    private static Currency getCurrencyItem(JSONObject objectItem)
    {
        Currency resultItem;
        // Reads numberCode, textCode, htmlCode and name. A missing numberCode gives -1 and a
        // missing text field gives an empty string.
        if (objectItem == null) return null;
        resultItem =  new Currency();
        resultItem.setNumberCodeISO4217(BuilderClassService.getInt(objectItem.get("numberCode")));
        resultItem.setSymbolCodeISO4217(BuilderClassService.getString(objectItem.get("textCode")));
        resultItem.setCodeHTML(BuilderClassService.getString(objectItem.get("htmlCode")));
        resultItem.setNameCurrency(BuilderClassService.getString(objectItem.get("name")));
        return resultItem;
    }
    private static ControlItem getControlItem(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        ControlItem resultItem = new ControlItem();
        resultItem.setId(BuilderClassService.getInt(dataItem.get("id")));
        resultItem.setName(BuilderClassService.getString(dataItem.get("name")));
        // A missing or null settingsItems key gives an empty list rather than null; each element
        // goes through getSettingItem.
        List<SettingItem> allItems = getArrayList(dataItem, SettingItem.class, "settingsItems");
        resultItem.setSettingItemList(allItems);
        return resultItem;
    }
    private static SettingItem getSettingItem(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        SettingItem resultItem = new SettingItem();
        resultItem.setId(BuilderClassService.getInt(dataItem.get("id")));
        resultItem.setKey(BuilderClassService.getString(dataItem.get("key")));
        // Every setting value passes through getStringHexColor, so a value that is not a colour is
        // stored as "#FFFFFF".
        resultItem.setValue(BuilderClassService.getStringHexColor(dataItem.get("value")));
        return resultItem;
    }
    private static CustomDrawerItem getCustomDrawerItem(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        Log.d(TAG_TEST, dataItem.toString());
        CustomDrawerItem resultItem = new CustomDrawerItem();
        resultItem.setId(BuilderClassService.getInt(dataItem.get("id")));
        resultItem.setActive(BuilderClassService.getBoolean(dataItem.get("isActive")));
        resultItem.setTextTitle(BuilderClassService.getString(dataItem.get("name")));
        resultItem.setTextBadge(BuilderClassService.getString(dataItem.get("badge")));
        // An absent or empty circleColor hides the marker and stores an empty colour. Any
        // non-empty value shows the marker, and an unparseable one is shown as white. getString
        // maps null to "", which is why an absent key counts as empty.
        String hexColorString = BuilderClassService.getString(dataItem.get("circleColor"));
        resultItem.setVisibleOfflineView(!hexColorString.isEmpty());
        resultItem.setHexColorViewPoint(hexColorString.isEmpty() ? "" : BuilderClassService.getStringHexColor(dataItem.get("circleColor")));
        resultItem.setTextId(BuilderClassService.getString(dataItem.get("android_controller_class_name")));
        resultItem.setUrlImageIcon(BuilderClassService.getString(dataItem.get("imgUrl")));
        resultItem.setCustomId(BuilderClassService.getInt(dataItem.get("customID")));
        resultItem.setNameController(BuilderClassService.getString(dataItem.get("controllerClassName")));
        resultItem.setParams(BuilderClassService.getString(dataItem.get("params")));
        return resultItem;
    }
    private static GetStockItemsResult getStockItemsResult(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        GetStockItemsResult resultItem = new GetStockItemsResult();
        BuilderClassService.parseCommonResult(resultItem, dataItem);
        // StockItem elements come from items; a missing key yields an empty list.
        resultItem.setItems(BuilderClassService.getArrayList(dataItem, StockItem.class, "items"));
        return resultItem;
    }
    private static StockItem getStockItem(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        Log.d(TAG_TEST, dataItem.toString());
        StockItem resultItem = new StockItem();
        resultItem.setId(BuilderClassService.getInt(dataItem.get("id")));
        resultItem.setName(BuilderClassService.getString(dataItem.get("name")));
        resultItem.setDescription(BuilderClassService.getString(dataItem.get("description")));
        resultItem.setImgUrl(BuilderClassService.getString(dataItem.get("imgUrl")));
        // A missing ratio is stored as 0, the getFloat default.
        resultItem.setImgHeightRatio(BuilderClassService.getFloat(dataItem.get("img_height_ratio")));
        return resultItem;
    }
    private static GetMenuItemsResult getMenuItemsResult(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        GetMenuItemsResult resultItem = new GetMenuItemsResult();
        parseCommonResult(resultItem, dataItem);
        // Elements of items are parsed as Category through getMenuItem, which also parses the
        // nested product and constructor lists, so one call builds the whole menu tree.
        resultItem.menuItemsList = getArrayList(dataItem, Category.class, "items");
        return resultItem;
    }
    private static Category getMenuItem(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        Log.d(TAG_TEST, dataItem.toString());
        Category resultItem = new Category();
        resultItem.setId(BuilderClassService.getInt(dataItem.get("id")));
        resultItem.setName(BuilderClassService.getString(dataItem.get("name")));
        // A missing parentID gives -1.
        resultItem.setParentId(BuilderClassService.getInt(dataItem.get("parentID")));
        resultItem.setImgUrl(BuilderClassService.getString(dataItem.get("imgUrl")));
        resultItem.setParentName(BuilderClassService.getString(dataItem.get("parentName")));
        resultItem.setLargeItem(BuilderClassService.getBoolean(dataItem.get("isLargeItem")));
        resultItem.setDispayOnMainScreen(BuilderClassService.getBoolean(dataItem.get("dispayedOnMainScreen")));
        resultItem.setDisplayOnDetailMenuScreen(BuilderClassService.getBoolean(dataItem.get("displayedOnDetailMenuScreen")));
        // Both nested lists are empty when their key is missing; constructor items are filled by
        // Gson.
        resultItem.setProductItemList(getArrayList(dataItem, ProductItem.class, "productItems"));
        resultItem.setConstructorSimpleList(getArrayList(dataItem, ConstructorSimple.class, "constructorItems"));
        return resultItem;
    }
    private static ProductItem getProductItem(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        ProductItem resultItem = new ProductItem();
        resultItem.setId(BuilderClassService.getInt(dataItem.get("id")));
        resultItem.setItemType(BuilderClassService.getInt(dataItem.get("type")));
        resultItem.setName(BuilderClassService.getString(dataItem.get("name")));
        resultItem.setDescription(BuilderClassService.getString(dataItem.get("description")));
        resultItem.setImgUrl(BuilderClassService.getString(dataItem.get("imgUrl")));
        resultItem.setWeight(BuilderClassService.getString(dataItem.get("weight")));
        resultItem.setProperty(BuilderClassService.getString(dataItem.get("property")));
        resultItem.setMinimalCount(BuilderClassService.getInt(dataItem.get("minimalCount")));
        // getFloat gives 0 for a missing price, and the catch turns non-numeric text such as "abc"
        // into 0 as well, so a bad price does not fail the whole response.
        try {
            resultItem.setPrice(BuilderClassService.getFloat(dataItem.get("price")));
        } catch (Exception e)
        {
            resultItem.setPrice(0);
        }
        // Read as an int, so a missing discounted price gives -1. Text with a fraction such as
        // "99.5" throws, which getClass turns into a null result for the whole response.
        resultItem.setPriceDiscounted(getInt(dataItem.get("discounted_price")));
        resultItem.setBonusesDescription(BuilderClassService.getString(dataItem.get("bonusesDescription")));
        resultItem.setNameWindowModifiers(BuilderClassService.getString(dataItem.get("nameWindowModifiers")));
        // Group ids may arrive as numbers or numeric strings, since each is converted through
        // toString before parsing. The list is set only when the key is present.
        if (dataItem.containsKey("modGroups")) {
            List<Integer> modGroupsList = new ArrayList<>();
            JSONArray allGroups = (JSONArray) dataItem.get("modGroups");
            for (int i = 0; i < allGroups.size(); i++)
            {
                modGroupsList.add(Integer.parseInt(allGroups.get(i).toString()));
            }
            resultItem.setModGroups(modGroupsList);
        }

        if (resultItem.getId() == 8) Log.d(TAG_TEST, "Найдены модификаторы у товара: " + resultItem.toString());
        return resultItem;
    }
    private static ProductItemSimple getProductItemSimple(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        ProductItemSimple resultItem = new ProductItemSimple();
        resultItem.setId(BuilderClassService.getInt(dataItem.get("id")));
        resultItem.setName(BuilderClassService.getString(dataItem.get("name")));
        resultItem.setPriceDescription(BuilderClassService.getString(dataItem.get("priceDescription")));
        resultItem.setImgUrl(BuilderClassService.getString(dataItem.get("imgUrl")));
        // The price is a float defaulting to 0, and the count an int defaulting to -1 when
        // missing.
        resultItem.setPrice(BuilderClassService.getFloat(dataItem.get("price")));
        resultItem.setCount(BuilderClassService.getInt(dataItem.get("count")));
        resultItem.setWeight(BuilderClassService.getString(dataItem.get("weight")));
        return resultItem;
    }
    private static UpdateBasketResult getUpdateBasketResult(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        // Unlike the other result parsers, this one re-serialises the object and lets Gson fill
        // UpdateBasketResult. parseCommonResult is therefore not applied, and field names come
        // from Gson's mapping of that class.
        Gson gSon = new Gson();
        String jsonString = dataItem.toJSONString();
        UpdateBasketResult resultItem = gSon.fromJson(jsonString, UpdateBasketResult.class);
        return resultItem;
    }
    private static SimpleBasketItem getSimpleBasketItem(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        SimpleBasketItem resultItem = new SimpleBasketItem();
        resultItem.setId(BuilderClassService.getInt(dataItem.get("id")));
        resultItem.setCount(BuilderClassService.getInt(dataItem.get("count")));
        resultItem.setPriceDescription(BuilderClassService.getString(dataItem.get("priceDescription")));
        // Null elements in modifiers are skipped here, unlike getArrayList, which keeps them as
        // null entries. Each kept element must be a JSON object carrying id and count, and the
        // list is set only when the key exists.
        if (dataItem.containsKey("modifiers")) {
            List<SimpleModItem> allModifiers = new ArrayList<>();
            JSONArray modifiersArray = (JSONArray) dataItem.get("modifiers");
            JSONObject modifierObject;
            for (int i = 0; i < modifiersArray.size(); i++)
            {
                Object modifierItem = modifiersArray.get(i);
                if (modifierItem == null) continue;
                modifierObject = (JSONObject) modifiersArray.get(i);
                SimpleModItem smi = new SimpleModItem();
                smi.setId(BuilderClassService.getInt(modifierObject.get("id")));
                smi.setCount(BuilderClassService.getInt(modifierObject.get("count")));
                allModifiers.add(smi);
            }
            resultItem.setModifiers(allModifiers);
        }
        return resultItem;
    }
    private static ApplicationSettingsResult getApplicationSettingsResult(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        Log.d(TAG_TEST, dataItem.toString());
        ApplicationSettingsResult resultItem = new ApplicationSettingsResult();
        BuilderClassService.parseCommonResult(resultItem, dataItem);
        // success is forced to true after the common fields are read. A settings response with
        // "success": false therefore still counts as successful, while errDescription and
        // errorCode keep the values sent.
        resultItem.success = true;
        resultItem.ContactsPageUrl = BuilderClassService.getString(dataItem.get("contactsPage"));
        resultItem.IsExistsBonusSystem =  BuilderClassService.getBoolean(dataItem.get("existBonusesSystem"));
        resultItem.IsExistsMobileAuthorisation = BuilderClassService.getBoolean(dataItem.get("existMobileAuthorization"));
        return resultItem;
    }
    private static AvailableTimeResult getAvailableTimeResult(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        Log.d(TAG_TEST, dataItem.toString());
        AvailableTimeResult resultItem = new AvailableTimeResult();
        BuilderClassService.parseCommonResult(resultItem, dataItem);
        // Both delivery time lists are parsed from separate keys and are empty, not null, when
        // their key is missing.
        resultItem.TimeDeliveryByUser = BuilderClassService.getArrayList(dataItem, DeliveryTime.class, "deliveryTimeByUser");
        resultItem.TimeDelivery = BuilderClassService.getArrayList(dataItem, DeliveryTime.class, "deliveryTime");
        return resultItem;
    }
    private static DeliveryTime getDeliveryTime(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        DeliveryTime resultItem = new DeliveryTime();
        resultItem.setId(BuilderClassService.getInt(dataItem.get("id")));
        resultItem.setTimeText(BuilderClassService.getString(dataItem.get("name")));
        return resultItem;
    }
    private static CreateOrderResult getCreateOrderResult(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        Log.d(TAG_TEST, dataItem.toString());
        CreateOrderResult resultItem = new CreateOrderResult();
        BuilderClassService.parseCommonResult(resultItem, dataItem);
        // success defaults to true only when the key is absent, and a sent value is honoured.
        // {"id":5} gives success true and id 5, while {"success":0,"id":5} gives false.
        if (!dataItem.containsKey("success")) resultItem.success = true;
        resultItem.setID(BuilderClassService.getInt(dataItem.get("id")));
        resultItem.idOrderSB = BuilderClassService.getString(dataItem.get("idOrderSB"));
        resultItem.urlOnlinePaymentSB = BuilderClassService.getString(dataItem.get("urlOnlinePaymentSB"));
        // A missing total is 0, and the product list is parsed as ProductItemSimple from
        // productItems.
        resultItem.TotalPrice = BuilderClassService.getFloat(dataItem.get("totalPrice"));
        resultItem.ProductsList = BuilderClassService.getArrayList(dataItem, ProductItemSimple.class, "productItems");
        return resultItem;
    }
    private static SimpleCategoryProduct getSimpleCategoryProduct(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        SimpleCategoryProduct resultItem = new SimpleCategoryProduct();
        resultItem.setId(BuilderClassService.getInt(dataItem.get("id")));
        resultItem.setName(BuilderClassService.getString(dataItem.get("name")));
        resultItem.setProductList(BuilderClassService.getArrayList(dataItem, ProductItemSimple.class, "productItems"));
        return resultItem;
    }
    private static ModGroupItem getModGroupItem(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        Log.d(TAG_TEST, dataItem.toString());
        ModGroupItem resultItem = new ModGroupItem();
        resultItem.setId(BuilderClassService.getInt(dataItem.get("id")));
        resultItem.setName(BuilderClassService.getString(dataItem.get("name")));
        resultItem.setDescription(BuilderClassService.getString(dataItem.get("description")));
        // A flag counts as set only when its value parses to exactly 1. A missing key gives -1 and
        // so false, and text such as "true" throws.
        resultItem.setRequired(BuilderClassService.getInt(dataItem.get("required")) == 1);
        resultItem.setDisplayPrice(BuilderClassService.getInt(dataItem.get("isDisplayPrice")) == 1);
        // A missing selectType, min or max is stored as -1.
        resultItem.setSelectionType(BuilderClassService.getInt(dataItem.get("selectType")));
        resultItem.setMinCountMod(BuilderClassService.getInt(dataItem.get("min")));
        resultItem.setMaxCountMod(BuilderClassService.getInt(dataItem.get("max")));
        return resultItem;
    }
    private static ModItem getModItem(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        Log.d(TAG_TEST, dataItem.toString());
        ModItem resultItem = new ModItem();
        resultItem.setId(BuilderClassService.getInt(dataItem.get("id")));
        resultItem.setName(BuilderClassService.getString(dataItem.get("name")));
        resultItem.setDescription(BuilderClassService.getString(dataItem.get("description")));
        // Unlike product prices, a modifier price is read as an int, so fractional text throws and
        // a missing price gives -1.
        resultItem.setPrice(BuilderClassService.getInt(dataItem.get("price")));
        // The groups list is always set, and is empty when the key is absent or null. Each element
        // is converted through toString, so numbers and numeric strings both work.
        List<Integer> allGroup = new ArrayList<>();
        Object objectGroup = dataItem.get("groups");
        if (objectGroup != null) {
            JSONArray group = (JSONArray) objectGroup;
            for (int i = 0; i < group.size(); i++) {
                allGroup.add(BuilderClassService.getInteger(group.get(i).toString()));
            }
        }
        resultItem.setGroups(allGroup);
        return resultItem;
    }
    private static BonusesProductListResult getBonusesProductListResult(JSONObject dataItem)
    {
        if (dataItem == null) return null;
        Log.d(TAG_TEST, dataItem.toString());
        BonusesProductListResult resultItem = new BonusesProductListResult();
        BuilderClassService.parseCommonResult(resultItem, dataItem);
        // Bonus products come from items as full ProductItem objects, with the price fallback and
        // modGroups handling of getProductItem.
        resultItem.ProductsList = getArrayList(dataItem, ProductItem.class, "items");
        return resultItem;
    }
}
