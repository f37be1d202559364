/*
 * Checks that both of the app's paths for updating the basket, the App.getApi() calls and the
 * older WebServiceApp.updateBasket, get the same totals and errors from a local ShopServer. The
 * server starts once for the class, and its base URL is published in the otf.serverUrl system
 * property until the class finishes. Each test fills the shared App.getBasket() through fillBasket
 * and then sends it both ways.
 */
package ru.dalnedor.otf.core.webService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Basket;
import ru.dalnedor.otf.core.model.BasketResult;
import ru.dalnedor.otf.core.model.ModItem;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.Region;
import ru.dalnedor.otf.core.model.SimpleModItem;
import ru.dalnedor.otf.core.webService.result.UpdateBasketResult;
import ru.dalnedor.otf.stub.ShopServer;

/** Basket totals from the server stand-in, through both of the app's transports. */
@RunWith(RobolectricTestRunner.class)
public class ServerBasketTest {
    /**
     * Shared by every test in the class, started in startServer and stopped in stopServer.
     */
    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // ShopServer.start is given 0 as the port, and the address the server ends up on is read
        // back through getBaseUrl.
        server = new ShopServer().start(0);
        System.setProperty("otf.serverUrl", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        // The property is cleared before the server stops, so nothing read later points at a
        // closed address.
        System.clearProperty("otf.serverUrl");
        server.stop();
    }

    /** Two Margheritas (450) with a 40 modifier each, delivered to the 300 region. */
    private static Basket fillBasket() throws Exception {
        // App.getBasket() returns the app-wide basket, and the product is added to it directly.
        Basket basket = App.getBasket();
        ProductItem pizza = new ProductItem();
        pizza.setId(101);
        pizza.setPrice(450);
        ModItem mod = new ModItem();
        mod.setId(21);
        mod.setPrice(40);
        mod.setCount(1);
        // Each pizza carries one 40 modifier, so one line costs 490. With two pizzas that is 2 ×
        // (450 + 40) = 980 before delivery.
        pizza.setSelectedModifiers(Collections.singletonList(new SimpleModItem(mod)));
        basket.addProduct(pizza, 2);
        // Fetches the regions from the server and keeps the one with id 3. If no region has that
        // id, the basket is left without a district.
        for (Region region : App.getApi().getRegionsItems(new PostParams()).execute().body().getRegionsList()) {
            if (region.getId() == 3) basket.setRegion(region);
        }
        return basket;
    }

    @Test
    public void bothTransportsGetTheTotalsTheServerComputed() throws Exception {
        Basket basket = fillBasket();

        BasketResult result = App.getApi().updateBasket(basket.getBasketObject()).execute().body();
        assertTrue(result.isSuccess());
        // 980 is the goods total alone, and adding the 300 delivery of region 3 gives the 1280
        // total.
        assertEquals(980, result.getNoDeliveryPrice());
        assertEquals(1280f, result.getTotalPrice(), 0.001f);
        // The server must echo each basket line's own id back as generatedID, so results can be
        // matched to lines.
        assertEquals(basket.getListGoods().get(0).getId(), result.getProducts().get(0).getGeneratedID());

        // The older transport sends the basket as JSON parameters instead of getBasketObject() and
        // reads the same totals from public fields.
        UpdateBasketResult legacy = WebServiceApp.updateBasket(basket.getBasketJsonForParams());
        assertTrue(legacy.isSuccess());
        assertEquals(980, legacy.noDeliveryPrice);
        assertEquals(1280f, legacy.totalPrice, 0.001f);
    }

    @Test
    public void anUnknownPromoCodeComesBackAsError40() throws Exception {
        Basket basket = fillBasket();
        // The server must reject this code with error 40 and a non-empty description, and the
        // older transport must see the same code.
        basket.setPromoCode("NOPE");

        BasketResult result = App.getApi().updateBasket(basket.getBasketObject()).execute().body();
        assertEquals(40, result.errorCode);
        assertFalse(result.getErrDescription().isEmpty());
        assertEquals(40, WebServiceApp.updateBasket(basket.getBasketJsonForParams()).errorCode);
    }
}
