/*
 * Exercises Basket with hand-built products and modifiers, without network or UI. The product and
 * modifier helpers set only an id, a name, a price and a minimal count or count. The tests check
 * three things. The first covers how added products merge into lines and how item counts, the
 * item-count text and the total follow. The second covers the JSON request body and the basket
 * object built from the same lines. The third covers removing constructor entries.
 */
package ru.dalnedor.otf.core;

import static org.junit.Assert.assertEquals;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ModItem;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.SimpleModItem;

@RunWith(RobolectricTestRunner.class)
public class BasketTest {

    /**
     * Builds a product named "product <id>"; minimalCount is the lowest count the basket is
     * expected to keep for it.
     */
    static ProductItem product(int id, float price, int minimalCount) {
        ProductItem product = new ProductItem();
        product.setId(id);
        product.setName("product " + id);
        product.setPrice(price);
        product.setMinimalCount(minimalCount);
        return product;
    }

    /**
     * Wraps a ModItem with the given price and count in the SimpleModItem form that products take
     * as selected modifiers.
     */
    static SimpleModItem modifier(int id, int price, int count) {
        ModItem mod = new ModItem();
        mod.setId(id);
        mod.setName("mod " + id);
        mod.setPrice(price);
        mod.setCount(count);
        return new SimpleModItem(mod);
    }

    @Test
    public void linesMergeOnlyWithTheSameModifiersAndCountsFollow() {
        Basket basket = new Basket();
        basket.addProduct(product(1, 100, 0), 1);
        // The same id with no modifiers merges into the first line, giving count 1 + 2 = 3.
        basket.addProduct(product(1, 100, 0), 2);
        ProductItem withMod = product(1, 100, 0);
        withMod.setSelectedModifiers(Collections.singletonList(modifier(7, 15, 2)));
        // The same id but with a modifier stays a separate line of count 1.
        basket.addProduct(withMod, 1);
        // Added with count 1 but minimalCount 3; the counts below expect this line to hold 3.
        basket.addProduct(product(2, 50, 3), 1);

        assertEquals(3, basket.getCountProducts());
        assertEquals(3 + 1 + 3, basket.getCountItems());
        assertEquals(3, basket.getCountProductItemsById(1));
        // Seven takes the Russian plural form "товаров".
        assertEquals("7 товаров", basket.getTextCountProducts());
        // main products at base price: 4 × 100 + 3 × 50
        assertEquals(550f, basket.computeTotalPrice(), 0.001f);

        // Setting id 2 to zero removes its 3 items, leaving 3 + 1 = 4, and four takes the form
        // "товара".
        basket.setProductCountByID(2, 0);
        assertEquals(4, basket.getCountItems());
        assertEquals("4 товара", basket.getTextCountProducts());
    }

    @Test
    public void requestBodiesCarryLinesRegionAndPromoCode() {
        Basket basket = new Basket();
        ProductItem withMod = product(5, 200, 0);
        withMod.setSelectedModifiers(Collections.singletonList(modifier(9, 30, 1)));
        basket.addProduct(withMod, 2);
        basket.setPromoCode("SALE");

        JSONObject json = basket.getBasketJsonForParams();
        assertEquals("SALE", json.get("promoCode"));
        JSONObject line = (JSONObject) ((JSONArray) json.get("productItems")).get(0);
        assertEquals(5, ((Number) line.get("id")).intValue());
        assertEquals(2, ((Number) line.get("count")).intValue());
        JSONObject mod = (JSONObject) ((JSONArray) line.get("modifiers")).get(0);
        assertEquals(9, ((Number) mod.get("id")).intValue());

        assertEquals(1, basket.getBasketObject().getProducts().size());
        // Each basket line's id must match the generated id of the matching product in the basket
        // object.
        assertEquals(basket.getListGoods().get(0).getId(), basket.getBasketObject().getProducts().get(0).getGeneratedID());
    }

    @Test
    public void removingAConstructorDropsEveryEntryWithItsId() {
        Basket basket = new Basket();
        ConstructorItem constructor = new ConstructorItem();
        // The same constructor instance is added twice, so both entries share one temporary id.
        basket.addConstructorItem(constructor);
        basket.addConstructorItem(constructor);

        basket.removeConstructorProduct(constructor.getTempIdProduct());
        assertEquals(0, basket.getConstructorsList().size());
    }
}
