/*
 * Robolectric tests of the product screen: each opens a product from its catalog row, changes
 * modifiers and quantity, and checks the buy button's price label, the basket lines and the
 * totals. open taps the catalog row and builds the ProductActivity the main screen started. lines
 * turns the basket into a compact string. After buying, returnTo hands the finished screen's
 * result back to the main screen and waits for the totals the server computes. Some tests change
 * modifier groups in Repository before opening a product, and those changes are not undone in this
 * class.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalnedor.otf.ProductScreensSupport.follow;
import static ru.dalnedor.otf.ProductScreensSupport.pickerButton;
import static ru.dalnedor.otf.ProductScreensSupport.pickerValue;
import static ru.dalnedor.otf.ProductScreensSupport.productRow;
import static ru.dalnedor.otf.ProductScreensSupport.quantity;
import static ru.dalnedor.otf.ProductScreensSupport.returnTo;
import static ru.dalnedor.otf.ProductScreensSupport.settle;
import static ru.dalnedor.otf.ProductScreensSupport.withText;

import android.support.design.widget.BottomNavigationView;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.StringJoiner;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.BasketItem;
import ru.dalnedor.otf.core.model.SimpleModItem;
import ru.dalnedor.otf.stub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopTestSupport.startServer(true);
    }

    @AfterClass
    public static void stopServer() {
        ShopTestSupport.stopServer(server);
    }

    /**
     * The tap only records the started intent; follow checks that it targets ProductActivity and
     * builds that screen from it.
     */
    private static ProductActivity open(MainBottomActivity main, int productId) {
        productRow(main, productId).performClick();
        return follow(main, ProductActivity.class);
    }

    private static String buyLabel(ProductActivity product) {
        return ((TextView) product.findViewById(R.id.btnBuy)).getText().toString();
    }

    /**
     * Formats the expected label with the app's own Utils.formatMoney, so the test does not depend
     * on how sums are formatted.
     */
    private static String price(float sum) {
        return "В корзину за " + Utils.formatMoney(sum);
    }

    /** The basket's lines as "id×count [mod×count ...]". */
    private static String lines() {
        // For product 101 bought twice with modifiers 12 and 21 this gives "101×2 [12×1 21×1]"; a
        // line without modifiers ends in "[]", and an empty basket gives "".
        StringJoiner text = new StringJoiner(" ");
        for (BasketItem line : App.getBasket().getListGoods()) {
            StringJoiner mods = new StringJoiner(" ", "[", "]");
            for (SimpleModItem mod : line.getModifiersList()) mods.add(mod.getId() + "×" + mod.getCount());
            text.add(line.getProductItem().getId() + "×" + line.getCount() + " " + mods);
        }
        return text.toString();
    }

    /**
     * The second of settling lets the screen finish its work after the tap, so the basket and
     * isFinishing can be checked right after.
     */
    private static void buy(ProductActivity product) {
        product.findViewById(R.id.btnBuy).performClick();
        settle(1000);
    }

    private static String badge(MainBottomActivity main) {
        return ((TextView) main.findViewById(R.id.tvBadgeCount)).getText().toString();
    }

    @Test
    public void oneOfAndSeveralOfModifiersAndTheQuantitySetThePriceAndTheLine() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        // Product 101 starts at 450 with nothing selected.
        ProductActivity product = open(main, 101);
        assertEquals(price(450), buyLabel(product));

        // "30 см" is a one-of choice worth 150 and Халапеньо a check box worth 40, so one pizza
        // costs 450 + 150 + 40 = 640, and the other check box, Маслины, stays off.
        withText(product, "30 см").performClick();
        withText(product, "Халапеньо").performClick();
        settle(50);
        assertTrue(((CompoundButton) withText(product, "Халапеньо")).isChecked());
        assertFalse(((CompoundButton) withText(product, "Маслины")).isChecked());
        assertEquals(price(450 + 150 + 40), buyLabel(product));
        // Button 2 is "+", so the quantity goes to 2 and the label doubles to 1280.
        quantity(product, 2).performClick();
        assertEquals(price(2 * 640), buyLabel(product));

        buy(product);
        assertTrue(product.isFinishing());
        // The line holds the size as modifier 12 and Халапеньо as modifier 21, one of each per
        // pizza.
        assertEquals("101×2 [12×1 21×1]", lines());
        // The locally computed sum is already 2 × 640 before the server answers.
        assertEquals(2 * 640, App.getBasket().getTotalSumCalculated());

        // After returnTo the server's total equals the local one, and the badge counts one basket
        // line, not two pizzas.
        returnTo(main, product);
        assertEquals(1280f, App.getBasket().getTotalPrice(), 0.001f);
        assertEquals("1", badge(main));
    }

    @Test
    public void counterModifiersFollowTheirLimitsAndARequiredGroupIsCheckedBeforeBuying() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        // Four taps on "+" of Двойной сыр stop at its own maximum of 3, so the label shows 520 + 3
        // × 70 = 730.
        ProductActivity product = open(main, 102);
        for (int i = 0; i < 4; i++) {
            pickerButton(product, "Двойной сыр", 2).performClick();
            settle(50);
        }
        // the modifier's own maximum is 3
        assertEquals("3", pickerValue(product, "Двойной сыр"));
        assertEquals(price(520 + 3 * 70), buyLabel(product));

        // The size group needs one choice, so buying shows the minimum-count toast for "Размер",
        // keeps the screen open and adds nothing.
        buy(product);
        assertEquals(product.getString(R.string.mod_count_min, "Размер", 1), ShadowToast.getTextOfLatestToast());
        assertFalse(product.isFinishing());
        assertEquals("", lines());

        // "25 см" is modifier 11 and adds nothing to the price, so the total stays 730.
        withText(product, "25 см").performClick();
        buy(product);
        assertEquals("102×1 [11×1 31×3]", lines());
        returnTo(main, product);
        assertEquals(730f, App.getBasket().getTotalPrice(), 0.001f);
    }

    @Test
    public void aCounterGroupStopsAtItsMaximumAndGroupsWithoutLimitsDoNotEndTheChecks() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        // Product 202 costs 350. Соевый соус adds 20 and one Спайси adds 30; the second tap on
        // Спайси is refused because the group already holds its maximum, so Спайси stays at 1 and
        // the label shows 400.
        ProductActivity rolls = open(main, 202);
        pickerButton(rolls, "Соевый соус", 2).performClick();
        settle(50);
        pickerButton(rolls, "Спайси", 2).performClick();
        settle(50);
        pickerButton(rolls, "Спайси", 2).performClick();
        settle(50);
        assertEquals("1", pickerValue(rolls, "Спайси"));
        assertEquals(price(350 + 20 + 30), buyLabel(rolls));

        // "Размер" without limits, then "Добавки" asking for at least one
        Repository.getModGroupById(1).setRequired(false);
        Repository.getModGroupById(1).setMinCountMod(0);
        Repository.getModGroupById(1).setMaxCountMod(0);
        Repository.getModGroupById(2).setMinCountMod(1);
        ProductActivity pizza = open(main, 101);
        buy(pizza);
        assertEquals(pizza.getString(R.string.mod_count_min, "Добавки", 1), ShadowToast.getTextOfLatestToast());
        assertFalse(pizza.isFinishing());
    }

    @Test
    public void checkBoxModifiersStopAtTheGroupMaximum() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        // Group 2 may hold only one pick, so after Халапеньо the tap on Маслины is refused and the
        // price is 450 + 40.
        Repository.getModGroupById(2).setMaxCountMod(1);
        ProductActivity product = open(main, 101);
        withText(product, "Халапеньо").performClick();
        settle(50);
        withText(product, "Маслины").performClick();
        settle(50);

        assertTrue(((CompoundButton) withText(product, "Халапеньо")).isChecked());
        assertFalse(((CompoundButton) withText(product, "Маслины")).isChecked());
        assertEquals(price(450 + 40), buyLabel(product));
        // withText throws when no view shows this text, so this line alone checks that the group
        // label counts down to zero.
        withText(product, "Можно выбрать: 0"); // the group's label: none left
    }

    @Test
    public void theQuantityStartsAtTheMinimalCount() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        // Product 203 starts at its minimal count: 300 shown for a unit price of 150 makes 2
        // pieces. "−" cannot go below that, and "+" gives 3 pieces for 450.
        ProductActivity product = open(main, 203);
        assertEquals(price(300), buyLabel(product));
        quantity(product, 0).performClick();
        assertEquals(price(300), buyLabel(product));
        quantity(product, 2).performClick();
        assertEquals(price(450), buyLabel(product));

        buy(product);
        assertEquals("203×3 []", lines());
        returnTo(main, product);
        assertEquals(450f, App.getBasket().getTotalPrice(), 0.001f);
    }

    @Test
    public void surpriseMePicksModifiersShowsTheSurpriseAndCloses() throws Exception {
        // The setting is on only while the app starts, and the finally block switches it off even
        // when the start fails, so the other tests load without the button.
        server.setSetting("IsShowRandomProductModifiersButton", 1);
        MainBottomActivity main;
        try {
            main = ShopTestSupport.startApp();
        } finally {
            server.setSetting("IsShowRandomProductModifiersButton", 0);
        }
        ProductActivity product = open(main, 102);
        // The surprise keeps the size already chosen and fills the Двойной сыр counter with its
        // maximum of 5 random picks, putting the line into the basket at once.
        withText(product, "30 см").performClick();
        product.findViewById(R.id.btnSurprise).performClick();
        // the size chosen stays; the counter group gets its maximum of 5 random picks
        assertEquals("102×1 [12×1 31×5]", lines());

        // The surprise screen shows the count of 5 and closes itself within the three seconds of
        // settling.
        SurpriseActivity surprise = follow(product, SurpriseActivity.class);
        assertEquals(surprise.getString(R.string.surprise_count, 5),
                ((TextView) surprise.findViewById(R.id.tvCount)).getText().toString());
        settle(3000);
        assertTrue(surprise.isFinishing());

        // Its result makes the product screen show the name of the added product and close; the
        // server's total is 520 + 150 + 5 × 70 = 1020.
        shadowOf(product).receiveResult(surprise.getIntent(), shadowOf(surprise).getResultCode(), null);
        settle(1000);
        assertTrue(product.isFinishing());
        assertEquals("Пепперони", ((TextView) product.findViewById(R.id.tvAddedProduct)).getText().toString());
        returnTo(main, product);
        assertEquals(520f + 150 + 5 * 70, App.getBasket().getTotalPrice(), 0.001f);
    }

    @Test
    public void theBasketButtonOpensTheBasketTabAndCloseAddsNothing() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        // Closing the product screen finishes it without a result that adds anything.
        ProductActivity closed = open(main, 101);
        closed.findViewById(R.id.btnClose).performClick();
        assertTrue(closed.isFinishing());

        ProductActivity product = open(main, 101);
        // The basket button finishes the screen with a result that makes the main screen select
        // the basket tab, while the basket stays empty.
        product.findViewById(R.id.fabBasket).performClick();
        assertTrue(product.isFinishing());
        shadowOf(main).receiveResult(product.getIntent(), shadowOf(product).getResultCode(), null);
        settle(50);
        assertEquals(R.id.navigation_basket, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
        assertEquals(0, App.getBasket().getCountItems());
    }
}
