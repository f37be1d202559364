/*
 * Drives the app end to end under Robolectric against a ShopServer started once for the class.
 * Each test launches the main screen, fills the basket and walks through the basket tab, checkout,
 * address, payment and done screens by clicking real views. It then checks both the UI text and
 * what the server recorded: orders, addresses and bonuses. The server keeps state across tests, so
 * tests read its counts or balance first and then compare, or take the last stored order. waitFor
 * with a condition is used wherever a result depends on a server reply. The two nested shadows
 * record the analytics calls for the test that enables them.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.JsonObject;
import com.yandex.metrica.YandexMetrica;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.adapter.AddressesSelectableAdapter;
import ru.dalnedor.otf.core.component.number_picker.NumberPicker;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.Region;
import ru.dalnedor.otf.core.model.SimpleModItem;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.fragment.CatalogFragment;
import ru.dalnedor.otf.stub.ShopServer;

/** The basket tab and checkout against the shop stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BasketCheckoutTest {
    /**
     * The server keys the user's data by this bare number; signIn stores the user with a leading
     * "+".
     */
    private static final String PHONE = "79001234567";
    /**
     * One instance serves every test, so orders and bonus charges from earlier tests remain on it.
     */
    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopTestSupport.startServer(true);
        // No working hours: checkout goes out without the closed-hours prompt at any time of day.
        server.setWorkTime("", "");
    }

    @AfterClass
    public static void stopServer() {
        ShopTestSupport.stopServer(server);
    }

    /** The signed-in user (the profile's job), with the balance the stand-in holds. */
    @Before
    public void signIn() {
        User user = new User();
        user.setName("Иван Петров");
        user.setPhone("+" + PHONE);
        // Read fresh before each test because an earlier test may have charged bonuses off, and
        // the local user must match the server.
        user.setBonuses(server.getBonuses(PHONE).floatValue());
        Settings.setUser(user, RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Runs the main looper's pending tasks so that work posted by a click, such as a fragment
        // switch or a dialog, is done before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void openBasket(MainBottomActivity main) throws Exception {
        // The basket tab's region list needs the three regions from the server, so they must be
        // loaded before the tab opens.
        ShopTestSupport.waitFor(() -> Repository.getRegions().size() == 3);
        main.findViewById(R.id.navigation_basket).performClick();
        idle();
    }

    private static void quickAdd(MainBottomActivity main, String name) {
        RecyclerView rv = main.findViewById(R.id.rvProducts);
        // Only laid-out rows are children, so the list is scrolled in steps of two and every
        // visible child is checked after each scroll. This relies on each scroll laying out more
        // than one row, so the skipped positions are still seen.
        for (int position = 0; position < rv.getAdapter().getItemCount(); position += 2) {
            rv.scrollToPosition(position);
            idle();
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView tvName = rv.getChildAt(i).findViewById(R.id.tvName);
                // Rows without a tvName view are skipped; contentEquals compares the name with the
                // row's CharSequence directly.
                if (tvName != null && name.contentEquals(tvName.getText())) {
                    // Tapping the price adds the product straight from the catalog; the search
                    // stops at the first match.
                    rv.getChildAt(i).findViewById(R.id.tvPrice).performClick();
                    return;
                }
            }
        }
        // Reached only after every position has been scrolled through without a match.
        throw new AssertionError(name + " is not in the catalog");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each start can be
        // followed once. The waits use peekNextStartedActivity, which leaves it in place.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Builds the target with the exact intent the source started, taking it through create,
        // start and resume with setup().
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Starts the app with one line in the basket and opens checkout from the basket tab. */
    private static OrderActivity openCheckout(boolean pickup) throws Exception {
        // Product 201 costs 390, the total the wait below expects.
        MainBottomActivity main = ShopTestSupport.startApp();
        App.getBasket().addProduct(Repository.getProductFromMenuById(201), 1);
        openBasket(main);
        // Pickup or delivery is chosen on the basket tab, before checkout opens.
        main.findViewById(pickup ? R.id.rbPickup : R.id.rbDelivery).performClick();
        // Waits for both the two pickup points and the priced basket, so checkout opens with a
        // complete total and point list.
        ShopTestSupport.waitFor(() -> Repository.getPointsSelfDelivery().size() == 2 && App.getBasket().getTotalItemsCost() == 390);
        main.findViewById(R.id.btnOrder).performClick();
        return follow(main, OrderActivity.class);
    }

    private static <T extends View> T find(View root, Class<T> cls) {
        // Depth-first search that includes the root itself and returns the first view of the
        // class, or null when there is none.
        if (cls.isInstance(root)) return cls.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps a basket row and returns its count dialog. */
    private static AlertDialog tapRow(RecyclerView rvItems, int position) {
        // The position is a child index among laid-out rows; it equals the adapter position only
        // while the list is unscrolled.
        rvItems.getChildAt(position).performClick();
        idle();
        // The row's click shows the count dialog, so the latest dialog is that one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void plusOne(AlertDialog dialog) {
        // Child 2 of the picker is the button that raises the count in these tests; the roll case
        // uses child 0 to lower it.
        find(dialog.getWindow().getDecorView(), NumberPicker.class).getChildAt(2).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String rowCount(RecyclerView rvItems, int position) {
        return ((TextView) rvItems.getChildAt(position).findViewById(R.id.tvCount)).getText().toString();
    }

    private static String lastDialogMessage() {
        // AlertDialog puts its message in the android.R.id.message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void placesADeliveryOrderPaidInCashWithBonuses() throws Exception {
        // Read before acting so the charge-off can be checked as a difference.
        double bonuses = server.getBonuses(PHONE);
        MainBottomActivity main = ShopTestSupport.startApp();
        quickAdd(main, "Четыре сыра");
        openBasket(main);

        // The "Северный" region adds 150 to the pizza at its 490 discounted price.
        RecyclerView rvRegions = main.findViewById(R.id.rvRegions);
        // The second region row is the one the server stores as idRegionDelivery 2.
        rvRegions.getChildAt(1).performClick();
        // The 490 pizza plus the region's 150 gives 640.
        ShopTestSupport.waitFor(() -> text(main, R.id.tvTotal).equals("640 ₽"));
        assertEquals("150 ₽", text(main, R.id.tvDeliveryCost));

        main.findViewById(R.id.btnOrder).performClick();
        OrderActivity order = follow(main, OrderActivity.class);

        // A new address, saved by the address screen and uploaded on return.
        order.findViewById(R.id.tvAddAddress).performClick();
        AddressActivity address = follow(order, AddressActivity.class);
        ((EditText) address.findViewById(R.id.editStreet)).setText("Светланская");
        ((EditText) address.findViewById(R.id.editBuilding)).setText("10");
        ((EditText) address.findViewById(R.id.editFlat)).setText("5");
        address.findViewById(R.id.btnSave).performClick();
        // Saving with street and building filled closes the address screen.
        assertTrue(address.isFinishing());
        // Robolectric does not pass results between separately built activities. receiveResult
        // hands the result to checkout, matching the request by its intent.
        shadowOf(order).receiveResult(address.getIntent(), Activity.RESULT_OK, null);
        // Waits for the upload that checkout starts on receiving the address.
        ShopTestSupport.waitFor(() -> server.getAddresses(PHONE).size() == 1);

        ((SeekBar) order.findViewById(R.id.seekBarBonuses)).setProgress(100);
        // Progress 100 spends 100 bonuses: 640 − 100 = 540, the stored totalPrice.
        order.findViewById(R.id.btnDone).performClick();
        // Checkout starts its next screen only after the order has been sent.
        ShopTestSupport.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);

        List<JsonObject> orders = server.getOrders(PHONE);
        // The last stored order is this test's, since the server also holds orders from earlier
        // tests.
        JsonObject stored = orders.get(orders.size() - 1);
        // Delivery is stored as deliveryWayID 0 and pickup as 1; cash is paymentTypeID 0 and
        // online is 1, as the pickup test shows.
        assertEquals(0, stored.get("deliveryWayID").getAsInt());
        assertEquals(0, stored.get("paymentTypeID").getAsInt());
        assertEquals(2, stored.get("idRegionDelivery").getAsInt());
        assertEquals(540, stored.get("totalPrice").getAsInt());
        assertEquals("Светланская", stored.getAsJsonObject("request").get("street").getAsString());

        OrderDoneActivity done = follow(order, OrderDoneActivity.class);
        assertEquals("Ваш заказ №" + stored.get("id").getAsInt(), text(done, R.id.tvOrderNumber));
        assertEquals("540 ₽", text(done, R.id.tvTotalPrice));
        assertEquals(1, ((RecyclerView) done.findViewById(R.id.rvProducts)).getAdapter().getItemCount());
        // The local balance is updated asynchronously after the server charges the 100 off.
        ShopTestSupport.waitFor(() -> Settings.getUser(done).getBonuses() == bonuses - 100);
        assertEquals(bonuses - 100, server.getBonuses(PHONE), 0);

        // Back to the catalog with an empty basket; the new main screen lists the stored order.
        done.findViewById(R.id.btnCatalog).performClick();
        Intent restart = shadowOf(done).getNextStartedActivity();
        // CLEAR_TASK makes the new main screen replace the whole back stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(0, App.getBasket().getCountProducts());
        // The old list object is kept so that a later wait can detect the new screen's reload by
        // reference: a different list means it has arrived.
        List<Region> regionsBefore = Repository.getRegions();
        MainBottomActivity again = Robolectric.buildActivity(MainBottomActivity.class, restart).setup().get();
        assertEquals(R.id.navigation_catalog, ((BottomNavigationView) again.findViewById(R.id.nav_view)).getSelectedItemId());
        ShopTestSupport.waitFor(() -> Repository.getOrders().size() == orders.size()
                && Repository.getOrders().get(0).getId() == stored.get("id").getAsInt());

        // The basket keeps its region, which shows checked in the list that the new screen loads.
        ShopTestSupport.waitFor(() -> Repository.getRegions() != regionsBefore);
        // Checkout emptied the basket, so a product is added again to make the basket tab show its
        // region list.
        App.getBasket().addProduct(Repository.getProductFromMenuById(201), 1);
        openBasket(again);
        RecyclerView regionsAgain = again.findViewById(R.id.rvRegions);
        // The first region is unchecked and the second checked, so the region chosen before the
        // restart is still the basket's.
        assertFalse(((CompoundButton) regionsAgain.getChildAt(0).findViewById(R.id.radioButton)).isChecked());
        assertTrue(((CompoundButton) regionsAgain.getChildAt(1).findViewById(R.id.radioButton)).isChecked());
    }

    @Test
    public void aBonusChargeOffLostToTheNetworkIsShown() throws Exception {
        // Compared at the end: a failed charge-off must leave the server balance as it was.
        double bonuses = server.getBonuses(PHONE);
        OrderActivity order = openCheckout(true);
        ((SeekBar) order.findViewById(R.id.seekBarBonuses)).setProgress(50);
        // The seek bar was set to 50 bonuses before sending.
        order.findViewById(R.id.btnDone).performClick();
        ShopTestSupport.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);

        // The connection is removed only after the order went through, so the order succeeds and
        // only the done screen's bonus charge-off fails.
        ConnectivityManager connectivity = (ConnectivityManager) order.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network info the app's request fails, and the done screen reports the
        // error in a dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        try {
            follow(order, OrderDoneActivity.class);
            ShopTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
            assertEquals("Бонусы не списаны: No connectivity exception", lastDialogMessage());
        } finally {
            // Restored in finally so that later tests have a connection even if an assertion
            // fails.
            shadowOf(connectivity).setActiveNetworkInfo(network);
        }
        assertEquals(bonuses, server.getBonuses(PHONE), 0);
    }

    @Test
    public void placesAPickupOrderPaidOnline() throws Exception {
        OrderActivity order = openCheckout(true);
        RecyclerView points = order.findViewById(R.id.rvAddresses);
        // The second pickup point is stored as idPointSelfDelivery 2.
        points.getChildAt(1).performClick();
        order.findViewById(R.id.layoutTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime plus the positive button stands in for the user choosing 14:05 on the clock.
        picker.updateTime(14, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("14:05", text(order, R.id.tvTime));
        order.findViewById(R.id.rbPaymentOnline).performClick();
        order.findViewById(R.id.btnDone).performClick();
        ShopTestSupport.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);

        List<JsonObject> orders = server.getOrders(PHONE);
        JsonObject stored = orders.get(orders.size() - 1);
        assertEquals(1, stored.get("deliveryWayID").getAsInt());
        assertEquals(1, stored.get("paymentTypeID").getAsInt());
        assertEquals(2, stored.get("idPointSelfDelivery").getAsInt());
        assertEquals(390, stored.get("totalPrice").getAsInt());
        assertEquals("14:05", stored.getAsJsonObject("request").get("deliveryTimeByUser").getAsString());

        Intent paymentIntent = shadowOf(order).getNextStartedActivity();
        // The payment page address is the server's base URL, then "pay/", then the order id.
        assertEquals(server.getBaseUrl() + "pay/" + stored.get("id").getAsInt(), paymentIntent.getStringExtra("urlPaymentPage"));
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, paymentIntent).setup().get();
        WebView webView = payment.findViewById(R.id.webView);
        assertEquals(paymentIntent.getStringExtra("urlPaymentPage"), shadowOf(webView).getLastLoadedUrl());
        String success = server.getBaseUrl() + "pay/success?order=" + stored.get("id").getAsInt();
        // The success address is fed through both callbacks a real page load passes it through:
        // first shouldOverrideUrlLoading, then onPageStarted.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, success);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, success, null);
        // A success address makes the payment screen finish with RESULT_OK.
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());

        // The result is returned by hand; on RESULT_OK checkout goes on to the done screen.
        shadowOf(order).receiveResult(paymentIntent, Activity.RESULT_OK, null);
        OrderDoneActivity done = follow(order, OrderDoneActivity.class);
        assertEquals("390 ₽", text(done, R.id.tvTotalPrice));
    }

    /** AppMetrica's entry points: each event with its JSON. */
    @Implements(YandexMetrica.class)
    public static class ShadowMetrica {
        /**
         * Each call appends one entry: the name alone, or the name and JSON separated by a space.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static void reportEvent(String name) {
            events.add(name);
        }

        @Implementation
        protected static void reportEvent(String name, String json) {
            events.add(name + " " + json);
        }
    }

    /** Facebook's app-events logger: each add-to-cart with its value, each purchase with its amount. */
    @Implements(AppEventsLogger.class)
    public static class ShadowFacebookLogger {
        /**
         * logEvent appends the name and value; logPurchase appends "purchase", the amount and the
         * currency, whose toString is the ISO code.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, double value, Bundle parameters) {
            events.add(name + " " + value);
        }

        @Implementation
        protected void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
            events.add("purchase " + amount + " " + currency);
        }
    }

    @Test
    @Config(shadows = {ShadowMetrica.class, ShadowFacebookLogger.class})
    public void anAddFromTheCatalogAndAnOrderReachTheAnalytics() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        quickAdd(main, "Четыре сыра");
        // A catalog add reports one event carrying the product's id 103 and its name as JSON.
        assertEquals(Arrays.asList("Добавлен товар в корзину {\"id\":103,\"name\":\"Четыре сыра\"}"), ShadowMetrica.events);
        // Facebook gets the catalog's price; the stand-in's total counts the discounted 490.
        assertEquals(Arrays.asList(AppEventsConstants.EVENT_NAME_ADDED_TO_CART + " 590.0"), ShadowFacebookLogger.events);

        openBasket(main);
        main.findViewById(R.id.rbPickup).performClick();
        // The basket total is the discounted 490, not the 590 catalog price that Facebook
        // received.
        ShopTestSupport.waitFor(() -> Repository.getPointsSelfDelivery().size() == 2 && App.getBasket().getTotalItemsCost() == 490);
        main.findViewById(R.id.btnOrder).performClick();
        OrderActivity order = follow(main, OrderActivity.class);
        order.findViewById(R.id.btnDone).performClick();
        ShopTestSupport.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        follow(order, OrderDoneActivity.class);
        // The order event is the next AppMetrica entry after the add.
        assertEquals("Сделан заказ", ShadowMetrica.events.get(1));
        // The purchase amount is the discounted 490.
        assertEquals("purchase 490.0 RUB", ShadowFacebookLogger.events.get(1));
    }

    @Test
    public void aFailedPaymentAndTheBackIconReturnToCheckout() throws Exception {
        OrderActivity order = openCheckout(true);
        order.findViewById(R.id.rbPaymentOnline).performClick();
        order.findViewById(R.id.btnDone).performClick();
        ShopTestSupport.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);
        Intent paymentIntent = shadowOf(order).getNextStartedActivity();

        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, paymentIntent).setup().get();
        WebView webView = payment.findViewById(R.id.webView);
        // A fail address alone, passed to onPageStarted, closes the payment screen with
        // RESULT_CANCELED and a toast.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, server.getBaseUrl() + "pay/fail?order=1", null);
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        assertEquals("При совершении платежа произошла ошибка либо банк отказал в оплате.", ShadowToast.getTextOfLatestToast());
        shadowOf(order).receiveResult(paymentIntent, Activity.RESULT_CANCELED, null);
        // A cancelled payment starts nothing, so the user stays on checkout and can pay again.
        assertNull(shadowOf(order).getNextStartedActivity());

        // A fresh payment screen built from the same intent checks that the back icon ivMenu also
        // finishes it.
        PaymentActivity again = Robolectric.buildActivity(PaymentActivity.class, paymentIntent).setup().get();
        again.findViewById(R.id.ivMenu).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void checkoutRejectsEmptyRequiredFields() throws Exception {
        // Delivery is chosen, so an address is required.
        OrderActivity order = openCheckout(false);
        // Counted first so the end can prove that none of the refused attempts reached the server.
        int ordersBefore = server.getOrders(PHONE).size();

        order.findViewById(R.id.btnDone).performClick();
        // The address is checked first, before name or phone.
        assertEquals("Пожалуйста, укажите адрес для доставки", lastDialogMessage());

        order.findViewById(R.id.tvAddAddress).performClick();
        AddressActivity address = follow(order, AddressActivity.class);
        ((EditText) address.findViewById(R.id.editStreet)).setText("Светланская");
        address.findViewById(R.id.btnSave).performClick();
        // Without a building number the address screen refuses the save and stays open.
        assertEquals("Пожалуйста, укажите номер дома", lastDialogMessage());
        assertFalse(address.isFinishing());
        ((EditText) address.findViewById(R.id.editBuilding)).setText("10");
        address.findViewById(R.id.btnSave).performClick();
        shadowOf(order).receiveResult(address.getIntent(), Activity.RESULT_OK, null);

        ((EditText) order.findViewById(R.id.editName)).setText("");
        // An emptied name field is refused after the address check passes.
        order.findViewById(R.id.btnDone).performClick();
        assertEquals("Пожалуйста, укажите имя", lastDialogMessage());

        ((EditText) order.findViewById(R.id.editName)).setText("Иван");
        ((EditText) order.findViewById(R.id.editPhone)).setText("900123");
        // The six-digit number entered here is refused as a phone.
        order.findViewById(R.id.btnDone).performClick();
        assertEquals("Пожалуйста, укажите номер телефона", lastDialogMessage());

        // Runs queued work first so that any send would have been counted.
        idle();
        assertEquals(ordersBefore, server.getOrders(PHONE).size());
    }

    @Test
    public void changesCountsInstrumentsAndOffersInTheBasketTab() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        App.getBasket().addProduct(Repository.getProductFromMenuById(201), 1);
        openBasket(main);
        RecyclerView rvItems = main.findViewById(R.id.rvItems);
        // One unit of product 201 at 390.
        ShopTestSupport.waitFor(() -> text(main, R.id.tvTotal).equals("390 ₽"));

        plusOne(tapRow(rvItems, 0));
        ShopTestSupport.waitFor(() -> text(main, R.id.tvTotal).equals("780 ₽"));
        assertEquals("×2", rowCount(rvItems, 0));
        // The badge counts basket lines, not units: two of one product shows 1.
        assertEquals("1", text(main, R.id.tvBadgeCount));

        // The first offer the server sent, "Сырный соус" for 40, joins the lines.
        RecyclerView offers = main.findViewById(R.id.rvAdditional);
        // The offers list shows one group row once the server's offers arrive.
        ShopTestSupport.waitFor(() -> offers.getChildCount() == 1);
        RecyclerView offerCards = offers.getChildAt(0).findViewById(R.id.rvProducts);
        // Tapping the first offer card's price adds it: 780 + 40 = 820.
        offerCards.getChildAt(0).findViewById(R.id.tvPrice).performClick();
        ShopTestSupport.waitFor(() -> text(main, R.id.tvTotal).equals("820 ₽"));
        // Offers go to the additional-goods list, not the main lines.
        assertEquals(303, App.getBasket().getListAdditionalGoods().get(0).getProductItem().getId());
        // The offer is a second line, so the badge shows 2.
        assertEquals("2", text(main, R.id.tvBadgeCount));

        // The row after the lines is the instruments row.
        plusOne(tapRow(rvItems, 2));
        // One press took the instruments count from 1 to 2.
        assertEquals(2, App.getBasket().getInstrumentsCount());
        assertEquals("×2", rowCount(rvItems, 2));
    }

    /**
     * Builds a Маргарита priced 450 with each given modifier selected once. Different modifier
     * sets make separate basket lines of one product.
     */
    private static ProductItem margherita(int... modifiers) {
        ProductItem pizza = new ProductItem();
        pizza.setId(101);
        pizza.setName("Маргарита");
        pizza.setPrice(450);
        List<SimpleModItem> selected = new ArrayList<>();
        for (int id : modifiers) selected.add(new SimpleModItem(id, 1));
        pizza.setSelectedModifiers(selected);
        return pizza;
    }

    @Test
    public void eachLineOfOneProductIsCountedAndDeletedOnItsOwn() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        App.getBasket().addProduct(margherita(12, 22), 1);   // 30 см + Маслины: 650
        App.getBasket().addProduct(margherita(11, 21), 1);   // 25 см + Халапеньо: 490
        App.getBasket().addProduct(Repository.getProductFromMenuById(203), 1);   // sold from 2: 300
        openBasket(main);
        RecyclerView rvItems = main.findViewById(R.id.rvItems);
        // 650 + 490 + 300 = 1440.
        ShopTestSupport.waitFor(() -> App.getBasket().getTotalItemsCost() == 1440);

        // Only the second line doubles: 490 × 2 = 980, and the first stays at 650.
        plusOne(tapRow(rvItems, 1));
        ShopTestSupport.waitFor(() -> App.getBasket().getTotalItemsCost() == 650 + 980 + 300);
        assertEquals("×1", rowCount(rvItems, 0));
        assertEquals("×2", rowCount(rvItems, 1));

        // The roll's picker stops at the product's minimal count.
        AlertDialog roll = tapRow(rvItems, 2);
        // Child 0 lowers the count, but the picker stops at the roll's minimum of 2.
        find(roll.getWindow().getDecorView(), NumberPicker.class).getChildAt(0).performClick();
        roll.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("×2", rowCount(rvItems, 2));

        // The count dialog's negative button deletes that line alone.
        tapRow(rvItems, 1).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The 980 line is gone: 650 + 300.
        ShopTestSupport.waitFor(() -> App.getBasket().getTotalItemsCost() == 650 + 300);
        // The remaining pizza line is the one with modifier 12 first.
        assertEquals(12, App.getBasket().getListGoods().get(0).getModifiersList().get(0).getId());
        // Rows shift up after the delete: the roll is now row 1 and still ×2.
        assertEquals("×1", rowCount(rvItems, 0));
        assertEquals("×2", rowCount(rvItems, 1));
    }

    @Test
    public void deletingTheLastLineShowsTheEmptyBasketWithAWayBack() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        App.getBasket().addProduct(Repository.getProductFromMenuById(201), 1);
        openBasket(main);
        RecyclerView rvItems = main.findViewById(R.id.rvItems);

        // Deleting the only line empties the basket.
        tapRow(rvItems, 0).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, App.getBasket().getCountProducts());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutEmpty).getVisibility());
        assertEquals("Корзина пуста", text(main, R.id.tvEmptyTitle));
        assertEquals("Добавьте что-нибудь из меню", text(main, R.id.tvEmptySubtitle));
        // With an empty basket the badge view is not in the hierarchy at all.
        assertNull(main.findViewById(R.id.tvBadgeCount));

        main.findViewById(R.id.btnToCatalog).performClick();
        idle();
        // The empty basket's button switches the bottom navigation to the catalog and shows
        // CatalogFragment.
        assertEquals(R.id.navigation_catalog, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CatalogFragment);
    }

    @Test
    public void comingBackFromTheBonusScreenKeepsTheChosenAddress() throws Exception {
        Address home = new Address();
        home.setId(1);
        home.setStreet("Светланская");
        Address work = new Address();
        work.setId(2);
        work.setStreet("Алеутская");
        // Two saved addresses, ids 1 and 2, are listed on the delivery checkout.
        Settings.setAddressList(RuntimeEnvironment.getApplication(), Arrays.asList(home, work));
        OrderActivity order = openCheckout(false);
        RecyclerView rvAddresses = order.findViewById(R.id.rvAddresses);
        // Selects the second address, id 2.
        rvAddresses.getChildAt(1).performClick();

        order.findViewById(R.id.tvBalanceCount).performClick();
        // The bonus screen is opened for a result, so checkout gets a callback on return.
        ShadowActivity.IntentForResult bonuses = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(BonusesActivity.class.getName(), bonuses.intent.getComponent().getClassName());
        // Returning cancelled must not reset the selection.
        shadowOf(order).receiveResult(bonuses.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, ((AddressesSelectableAdapter) rvAddresses.getAdapter()).getSelectedAddress().getId());
    }

    @Test
    public void outsideWorkingHoursCheckoutAsksBeforeSending() throws Exception {
        // Hours that leave out the time an hour from now, which checkout checks when none is chosen.
        Calendar inAnHour = Calendar.getInstance();
        // Checkout checks the time an hour ahead when none is chosen.
        inAnHour.add(Calendar.HOUR_OF_DAY, 1);
        // A time before noon gets 14:00–15:00, and any later time gets 02:00–03:00, so the window
        // never contains it. For example, 10:30 becomes 11:30, which selects 14:00–15:00; 23:30
        // becomes 00:30, which also selects 14:00–15:00.
        boolean morning = inAnHour.get(Calendar.HOUR_OF_DAY) < 12;
        server.setWorkTime(morning ? "14:00" : "02:00", morning ? "15:00" : "03:00");
        try {
            OrderActivity order = openCheckout(true);
            int ordersBefore = server.getOrders(PHONE).size();

            order.findViewById(R.id.btnDone).performClick();
            // The closed-hours prompt appears instead of sending.
            assertEquals("Мы принимаем заказы с 09:00 до 23:00", lastDialogMessage());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            // Declining the prompt sends nothing.
            assertEquals(ordersBefore, server.getOrders(PHONE).size());

            order.findViewById(R.id.btnDone).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Accepting it sends the order anyway.
            ShopTestSupport.waitFor(() -> server.getOrders(PHONE).size() == ordersBefore + 1);
        } finally {
            // Restores no working hours so that other tests send without the prompt.
            server.setWorkTime("", "");
        }
    }
}
