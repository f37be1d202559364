/*
 * Robolectric tests of the main bottom-navigation screen, run against one ShopServer shared by
 * every test in the class. Each test starts the app through ShopTestSupport.startApp, taps views
 * with performClick and then checks the fragment shown, the basket in App, the basket widgets or
 * the intents the screen started. shownFragment drains the main looper before reading the
 * container, so fragment transactions from a tap have run by then. Tests that change shared state,
 * such as the server's work time, put it back in a finally block so later tests see the default.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.fragment.AboutWebViewFragment;
import ru.dalnedor.otf.fragment.BasketFragment;
import ru.dalnedor.otf.fragment.CatalogFragment;
import ru.dalnedor.otf.fragment.ProfileFragment;
import ru.dalnedor.otf.stub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MainBottomActivityTest {
    /**
     * Started once before the first test and stopped after the last one, so every test here talks
     * to the same server state.
     */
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
     * Runs the main looper until it is idle before the lookup, because a fragment transaction from
     * a tab tap is committed later; without this the container could still hold the previous
     * fragment.
     */
    private static Fragment shownFragment(MainBottomActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Scans adapter positions from 0 and returns the first one with the given view type; the loop
     * has no upper bound, so the caller must pass a type that the adapter really holds.
     */
    private static int positionOf(RecyclerView list, int viewType) {
        for (int i = 0; ; i++) {
            if (list.getAdapter().getItemViewType(i) == viewType) return i;
        }
    }

    @Test
    public void theTabsShowTheirScreens() throws Exception {
        // Each bottom-navigation tap replaces the fragment in R.id.container, and the last tap
        // checks that going back to the catalog works after the other tabs.
        MainBottomActivity main = ShopTestSupport.startApp();
        assertTrue(shownFragment(main) instanceof CatalogFragment);
        main.findViewById(R.id.navigation_basket).performClick();
        assertTrue(shownFragment(main) instanceof BasketFragment);
        main.findViewById(R.id.navigation_profile).performClick();
        assertTrue(shownFragment(main) instanceof ProfileFragment);
        main.findViewById(R.id.navigation_about).performClick();
        assertTrue(shownFragment(main) instanceof AboutWebViewFragment);
        main.findViewById(R.id.navigation_catalog).performClick();
        assertTrue(shownFragment(main) instanceof CatalogFragment);
    }

    @Test
    public void categoryTabsAndTheGridFollowEachOther() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        TabLayout tabs = main.findViewById(R.id.tabLayoutCategories);
        RecyclerView grid = main.findViewById(R.id.rvProducts);
        // The catalog served for these tests has three categories, so the tab bar has three tabs.
        assertEquals(3, tabs.getTabCount());

        // Selecting the third tab scrolls the grid to that category; settling 100 ms lets the
        // scroll and layout pass run before the first visible row is read.
        tabs.getTabAt(2).select();
        ProductScreensSupport.settle(100);
        // The first visible row after the jump has to be the category header, which the grid shows
        // as view type 1 with the category name in tvName.
        int drinksHeader = ((GridLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition();
        assertEquals(1, grid.getAdapter().getItemViewType(drinksHeader));
        assertEquals("Напитки", ((TextView) grid.findViewHolderForAdapterPosition(drinksHeader).itemView.findViewById(R.id.tvName)).getText());

        // Back at the top of the grid, the tab selection must follow the grid back to the first
        // category.
        grid.scrollToPosition(0);
        ProductScreensSupport.settle(100);
        grid.scrollBy(0, -1);
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void aPromoOpensItsSheet() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        // scrollTo returns the row view of promo 0, and its tap opens the promo sheet as a dialog,
        // which ShadowDialog exposes as the latest one.
        ProductScreensSupport.scrollTo(main.findViewById(R.id.rvPromo), 0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Вторая пицца за полцены", ((TextView) sheet.findViewById(R.id.tvName)).getText());
        // The arrow in the sheet closes it.
        sheet.findViewById(R.id.ivArrow).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRowReusedForAnItemWithoutAPictureDropsThePreviousOne() throws Exception {
        // Checks that a reused row clears its old picture: first the bitmap of promo 0 must have
        // loaded, otherwise a null drawable later would prove nothing.
        MainBottomActivity main = ShopTestSupport.startApp();
        RecyclerView promos = main.findViewById(R.id.rvPromo);
        RecyclerView.ViewHolder promo = promos.findViewHolderForAdapterPosition(0);
        ImageView image = promo.itemView.findViewById(R.id.ivImage);
        ShopTestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        // Stock 1 gets an empty image URL, then the row of promo 0 is rebound to it; the 500 ms
        // settle gives any pending load time to land in the view.
        Repository.getStocks().get(1).setImgUrl("");
        promos.getAdapter().onBindViewHolder(promo, 1);
        ProductScreensSupport.settle(500);
        assertNull(image.getDrawable());

        RecyclerView grid = main.findViewById(R.id.rvProducts);
        // The same check on the product grid: the row of Маргарита at position 1 is rebound to
        // position 3. Its icon may show a placeholder, so the test only rules out a loaded bitmap.
        RecyclerView.ViewHolder product = grid.findViewHolderForAdapterPosition(1); // Маргарита
        ImageView icon = product.itemView.findViewById(R.id.ivIcon);
        ShopTestSupport.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        grid.getAdapter().onBindViewHolder(product, 3); // Четыре сыра, without a picture
        ProductScreensSupport.settle(500);
        assertFalse(icon.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void quickAddFillsTheBadgeAndTheWidgetAndTheServerTotals() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        RecyclerView grid = main.findViewById(R.id.rvProducts);
        // Position 3 follows from the row order: header 0, Маргарита 1, Пепперони 2, Четыре сыра
        // 3. Tapping the price of a product without modifiers adds it without opening the product
        // screen.
        int fourCheeses = 3; // the pizza header, then Маргарита, Пепперони, Четыре сыра (no modifiers)
        ProductScreensSupport.scrollTo(grid, fourCheeses).findViewById(R.id.tvPrice).performClick();

        // One tap gives one basket item, so the badge shows "1", the basket widget is visible and
        // its label reads "1 товар".
        assertEquals(1, App.getBasket().getCountItems());
        assertEquals("1", ((TextView) main.findViewById(R.id.tvBadgeCount)).getText());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutBasket).getVisibility());
        assertEquals("1 товар", ((TextView) main.findViewById(R.id.tvBasketCount)).getText());
        // the server counts its discounted price
        ShopTestSupport.waitFor(() -> App.getBasket().getTotalItemsCost() == 490);
    }

    @Test
    public void theWidgetHidesOnReturnWhenTheBasketWasEmptiedMeanwhile() throws Exception {
        // startApp runs first so the catalog is loaded; the screen under test is then built
        // through a controller, which lets the test pause and resume it.
        ShopTestSupport.startApp();
        ActivityController<MainBottomActivity> controller = Robolectric.buildActivity(MainBottomActivity.class).setup();
        MainBottomActivity main = controller.get();
        ProductScreensSupport.scrollTo(main.findViewById(R.id.rvProducts), 3).findViewById(R.id.tvPrice).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutBasket).getVisibility());

        // another screen empties the basket (an order is done) while the catalog waits below
        controller.pause();
        // Clearing the basket while the screen is paused stands for another screen finishing an
        // order. On resume the screen has to read the basket again and hide the widget.
        App.getBasket().clear();
        controller.resume();
        assertEquals(View.GONE, main.findViewById(R.id.layoutBasket).getVisibility());
    }

    @Test
    public void rowsOpenTheProductAndTheConstructorAndTheBasketFollowsTheirResult() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        RecyclerView grid = main.findViewById(R.id.rvProducts);
        // while the grid is re-laid out its rows have no position: a tap then does nothing
        View row = ProductScreensSupport.scrollTo(grid, 1);
        // After notifyDataSetChanged the rows have no adapter position until the next layout, so
        // neither the row tap nor the price tap may start an activity.
        grid.getAdapter().notifyDataSetChanged();
        row.performClick();
        row.findViewById(R.id.tvPrice).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        // scrollTo settles the grid, so the row has a position again, and its tap starts
        // ProductActivity with the product as a string extra that contains its name.
        ProductScreensSupport.scrollTo(grid, 1).performClick();
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertTrue(product.getStringExtra("product").contains("Маргарита"));

        // The first row of view type 4 opens the constructor screen; its intent has to carry
        // constructor_id 1.
        ProductScreensSupport.scrollTo(grid, positionOf(grid, 4)).findViewById(R.id.layout).performClick();
        Intent constructor = shadowOf(main).getNextStartedActivity();
        assertEquals(ConstructorBottomActivity.class.getName(), constructor.getComponent().getClassName());
        assertEquals(1, constructor.getIntExtra("constructor_id", 0));

        // the constructor screen put a line in the basket and asked for the basket tab
        App.getBasket().addProduct(Repository.getProductFromMenuById(301), 2);
        // RESULT_GO_TO_BASKET handed back to the main screen refreshes the badge to one line and
        // switches the container to the basket fragment.
        shadowOf(main).receiveResult(constructor, MainBottomActivity.RESULT_GO_TO_BASKET, null);
        assertEquals("1", ((TextView) main.findViewById(R.id.tvBadgeCount)).getText());
        assertTrue(shownFragment(main) instanceof BasketFragment);
        // The server's total for two of product 301 is expected to be 240.
        ShopTestSupport.waitFor(() -> App.getBasket().getTotalItemsCost() == 240);
    }

    @Test
    public void outsideWorkingHoursTheStartWarns() throws Exception {
        // The work window starts two hours from now and lasts one hour, so the present moment is
        // outside it; at 14:35 the server gets "16:00" to "17:00".
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 2);
        String from = String.format(Locale.ROOT, "%02d:00", later.get(Calendar.HOUR_OF_DAY));
        later.add(Calendar.HOUR_OF_DAY, 1);
        server.setWorkTime(from, String.format(Locale.ROOT, "%02d:00", later.get(Calendar.HOUR_OF_DAY)));
        try {
            ShopTestSupport.startApp();
            // Starting outside working hours must leave a warning dialog on screen.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
        } finally {
            // Restores the whole-day window so the other tests, which share this server, start
            // inside working hours.
            server.setWorkTime("00:00", "23:59");
        }
    }

    @Test
    public void theUsersOrdersAndTheRegionsLoadInTheBackground() throws Exception {
        // The stored user's phone is written with brackets, spaces and dashes, while the order
        // carries digits only; the test expects the start to load this one order, so both forms
        // must refer to the same phone.
        User user = new User();
        user.setName("Иван");
        user.setPhone("+7 (900) 123–45–67");
        Settings.setUser(user, RuntimeEnvironment.getApplication());
        // an order of this phone, placed before the start
        PostParams order = new PostParams();
        order.put("name", "Иван");
        order.put("phone", "+79001234567");
        order.put("deliveryWayID", 1);
        order.put("productItems", Collections.singletonList(Collections.singletonMap("id", 302)));
        // execute() sends the order synchronously, so it exists on the server before the app
        // starts.
        App.getApi().performOrder(order.toJSONString()).execute();

        ShopTestSupport.startApp();
        // Orders and regions load in the background, so the test polls until the single order and
        // all three regions are in Repository.
        ShopTestSupport.waitFor(() -> Repository.getOrders().size() == 1 && Repository.getRegions().size() == 3);
    }
}
