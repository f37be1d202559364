/*
 * Checks how BuilderClassService.getClass maps parsed json-simple objects onto the web-service
 * result classes. It covers success flags given in several forms, strings read as numbers, nested
 * lists and null lists, and inputs that produce no result at all. Each test parses literal JSON
 * text through the json helper and asserts on the fields of the returned object.
 */
package ru.dalnedor.otf.core.webService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.dalnedor.otf.core.webService.result.ApplicationSettingsResult;
import ru.dalnedor.otf.core.webService.result.AvailableTimeResult;
import ru.dalnedor.otf.core.webService.result.CreateOrderResult;
import ru.dalnedor.otf.core.webService.result.GetMenuItemsResult;
import ru.dalnedor.otf.core.webService.result.GetStockItemsResult;
import ru.dalnedor.otf.core.webService.result.UpdateBasketResult;

@RunWith(RobolectricTestRunner.class)
public class BuilderClassServiceTest {

    /**
     * Parses the text with json-simple and casts the top-level value, so the text must be a JSON
     * object; a top-level array would fail the cast.
     */
    private static JSONObject json(String text) throws Exception {
        return (JSONObject) new JSONParser().parse(text);
    }

    @Test
    public void createOrderCountsAnAbsentSuccessAsSuccess() throws Exception {
        // The JSON has no "success" key, yet the result must report success. totalPrice is a
        // string ("350.5") that has to become the float 350.5.
        CreateOrderResult order = BuilderClassService.getClass(CreateOrderResult.class, json(
                "{\"id\":42,\"totalPrice\":\"350.5\",\"urlOnlinePaymentSB\":\"http://pay\","
                        + "\"productItems\":[{\"id\":1,\"name\":\"Пицца\",\"count\":2,\"price\":175.25}]}"));
        assertTrue(order.isSuccess());
        assertEquals(42, order.getID());
        assertEquals(350.5f, order.TotalPrice, 0.001f);
        assertEquals("http://pay", order.urlOnlinePaymentSB);
        assertEquals("Пицца", order.ProductsList.get(0).getName());
        assertEquals(2, order.ProductsList.get(0).getCount());

        // Here success is the number 0, and err_code is the string "5" that must be read as the
        // int 5.
        CreateOrderResult failed = BuilderClassService.getClass(CreateOrderResult.class, json(
                "{\"success\":0,\"err_description\":\"Нет товаров\",\"err_code\":\"5\"}"));
        assertFalse(failed.isSuccess());
        assertEquals("Нет товаров", failed.getErrDescription());
        assertEquals(5, failed.errorCode);
    }

    @Test
    public void listsAndFlagsAreReadFromTheirKeys() throws Exception {
        // deliveryTimeByUser is JSON null but must come back as an empty list rather than a null
        // field, so callers can iterate it directly.
        AvailableTimeResult times = BuilderClassService.getClass(AvailableTimeResult.class, json(
                "{\"success\":true,\"deliveryTime\":[{\"id\":1,\"name\":\"10:00-11:00\"}],\"deliveryTimeByUser\":null}"));
        assertTrue(times.isSuccess());
        assertEquals("10:00-11:00", times.TimeDelivery.get(0).getTimeText());
        assertTrue(times.TimeDeliveryByUser.isEmpty());

        // Here success is the string "1", and the ratio arrives as a JSON double that is stored as
        // a float.
        GetStockItemsResult stocks = BuilderClassService.getClass(GetStockItemsResult.class, json(
                "{\"success\":\"1\",\"items\":[{\"id\":3,\"name\":\"Акция\",\"img_height_ratio\":0.5}]}"));
        assertEquals(3, stocks.getItems().get(0).getId());
        assertEquals(0.5f, stocks.getItems().get(0).getImgHeightRatio(), 0.001f);

        // success is forced on; "True" reads as true
        ApplicationSettingsResult settings = BuilderClassService.getClass(ApplicationSettingsResult.class, json(
                "{\"success\":0,\"contactsPage\":\"http://about\",\"existBonusesSystem\":1,\"existMobileAuthorization\":\"True\"}"));
        assertTrue(settings.isSuccess());
        assertEquals("http://about", settings.ContactsPageUrl);
        // existBonusesSystem is the integer 1, so a numeric 1 must also read as true.
        assertTrue(settings.IsExistsBonusSystem);
        assertTrue(settings.IsExistsMobileAuthorisation);
    }

    @Test
    public void menuCategoriesKeepTheirProductsAndConstructors() throws Exception {
        // Each category nests two lists, productItems and constructorItems. The product price is
        // the string "240", which must parse to 240f.
        GetMenuItemsResult menu = BuilderClassService.getClass(GetMenuItemsResult.class, json(
                "{\"success\":true,\"items\":[{\"id\":2,\"name\":\"Боулы\",\"productItems\":[{\"id\":5,\"price\":\"240\"}],"
                        + "\"constructorItems\":[{\"id\":1,\"name\":\"Собери боул\",\"imgUrl\":\"http://c1\"}]}]}"));
        assertEquals(240f, menu.menuItemsList.get(0).getProductItemList().get(0).getPrice(), 0.001f);
        assertEquals(1, menu.menuItemsList.get(0).getConstructorSimpleList().get(0).getId());
        assertEquals("Собери боул", menu.menuItemsList.get(0).getConstructorSimpleList().get(0).getName());
    }

    @Test
    public void malformedValuesGiveNoResult() throws Exception {
        // An id of "4.5" cannot be read as an int, so getClass returns null instead of a partly
        // filled object.
        assertNull(BuilderClassService.getClass(CreateOrderResult.class, json("{\"id\":\"4.5\"}")));
        // A number sits where a delivery-time object is expected, and this also yields null for
        // the whole result.
        assertNull(BuilderClassService.getClass(AvailableTimeResult.class, json("{\"deliveryTime\":[1]}")));
        assertNull(BuilderClassService.getClass(CreateOrderResult.class, null));

        // Unlike the string err_code above, this err_code is a plain JSON number.
        UpdateBasketResult basket = BuilderClassService.getClass(UpdateBasketResult.class, json(
                "{\"success\":false,\"err_code\":40,\"err_description\":\"Промокод не найден\"}"));
        assertFalse(basket.isSuccess());
        assertEquals(40, basket.errorCode);
    }
}
