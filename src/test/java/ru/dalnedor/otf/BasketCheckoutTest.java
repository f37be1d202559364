package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.components.ComponentDiscoveryService;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.iid.Registrar;
import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.adapter.AddressesSelectableAdapter;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.stub.ShopServer;

/** The basket tab and checkout against the shop stand-in, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BasketCheckoutTest {
    private static final String PHONE = "79001234567";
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
        initFirebase();
        User user = new User();
        user.setName("Иван Петров");
        user.setPhone("+" + PHONE);
        user.setBonuses(server.getBonuses(PHONE).floatValue());
        Settings.setUser(user, RuntimeEnvironment.getApplication());
    }

    /**
     * Stands in for the Firebase set-up that the push issue brings (the merged manifest's component
     * registrars and the project's values): OrderActivity asks FirebaseInstanceId for the token.
     */
    private static void initFirebase() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceInfo info = new ServiceInfo();
        info.packageName = context.getPackageName();
        info.name = ComponentDiscoveryService.class.getName();
        info.metaData = new Bundle();
        info.metaData.putString("com.google.firebase.components:" + Registrar.class.getName(), ComponentRegistrar.class.getName());
        info.metaData.putString("com.google.firebase.components:" + FirebaseInstallationsRegistrar.class.getName(), ComponentRegistrar.class.getName());
        shadowOf(context.getPackageManager()).addOrUpdateService(info);
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder().setProjectId("otf-test")
                    .setApplicationId("1:000000000000:android:0000000000000000").setApiKey("AIzaSy000000000000000000000000000000000").build());
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainBottomActivity openBasket(MainBottomActivity main) throws Exception {
        ShopTestSupport.waitFor(() -> Repository.getRegions().size() == 3);
        main.findViewById(R.id.navigation_basket).performClick();
        idle();
        return main;
    }

    private static void quickAdd(MainBottomActivity main, String name) {
        RecyclerView rv = main.findViewById(R.id.rvProducts);
        for (int position = 0; position < rv.getAdapter().getItemCount(); position += 2) {
            rv.scrollToPosition(position);
            idle();
            for (int i = 0; i < rv.getChildCount(); i++) {
                TextView tvName = rv.getChildAt(i).findViewById(R.id.tvName);
                if (tvName != null && name.contentEquals(tvName.getText())) {
                    rv.getChildAt(i).findViewById(R.id.tvPrice).performClick();
                    return;
                }
            }
        }
        throw new AssertionError(name + " is not in the catalog");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Starts the app with one line in the basket and opens checkout from the basket tab. */
    private static OrderActivity openCheckout(boolean pickup) throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        App.getBasket().addProduct(Repository.getProductFromMenuById(201), 1);
        openBasket(main);
        main.findViewById(pickup ? R.id.rbPickup : R.id.rbDelivery).performClick();
        ShopTestSupport.waitFor(() -> Repository.getPointsSelfDelivery().size() == 2 && App.getBasket().getTotalItemsCost() == 390);
        main.findViewById(R.id.btnOrder).performClick();
        return follow(main, OrderActivity.class);
    }

    private static String lastDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void placesADeliveryOrderPaidInCashWithBonuses() throws Exception {
        double bonuses = server.getBonuses(PHONE);
        MainBottomActivity main = ShopTestSupport.startApp();
        quickAdd(main, "Четыре сыра");
        openBasket(main);

        // The "Северный" region adds 150 to the pizza at its 490 discounted price.
        RecyclerView rvRegions = main.findViewById(R.id.rvRegions);
        rvRegions.getChildAt(1).performClick();
        ShopTestSupport.waitFor(() -> text(main, R.id.tvTotal).equals("640 ₽"));
        assertEquals("150 ₽", text(main, R.id.tvDeliveryCost));

        main.findViewById(R.id.btnOrder).performClick();
        OrderActivity order = follow(main, OrderActivity.class);

        // A new address, saved by the address screen and uploaded on return.
        order.findViewById(R.id.tvAddAddress).performClick();
        Intent addressIntent = shadowOf(order).getNextStartedActivity();
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, addressIntent).setup().get();
        ((EditText) address.findViewById(R.id.editStreet)).setText("Светланская");
        ((EditText) address.findViewById(R.id.editBuilding)).setText("10");
        ((EditText) address.findViewById(R.id.editFlat)).setText("5");
        address.findViewById(R.id.btnSave).performClick();
        assertTrue(address.isFinishing());
        shadowOf(order).receiveResult(addressIntent, Activity.RESULT_OK, null);
        ShopTestSupport.waitFor(() -> server.getAddresses(PHONE).size() == 1);

        ((SeekBar) order.findViewById(R.id.seekBarBonuses)).setProgress(100);
        order.findViewById(R.id.btnDone).performClick();
        ShopTestSupport.waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);

        List<JsonObject> orders = server.getOrders(PHONE);
        JsonObject stored = orders.get(orders.size() - 1);
        assertEquals(0, stored.get("deliveryWayID").getAsInt());
        assertEquals(0, stored.get("paymentTypeID").getAsInt());
        assertEquals(2, stored.get("idRegionDelivery").getAsInt());
        assertEquals(540, stored.get("totalPrice").getAsInt());
        assertEquals("Светланская", stored.getAsJsonObject("request").get("street").getAsString());

        OrderDoneActivity done = follow(order, OrderDoneActivity.class);
        assertEquals("Ваш заказ №" + stored.get("id").getAsInt(), text(done, R.id.tvOrderNumber));
        assertEquals("540 ₽", text(done, R.id.tvTotalPrice));
        assertEquals(1, ((RecyclerView) done.findViewById(R.id.rvProducts)).getAdapter().getItemCount());
        ShopTestSupport.waitFor(() -> Settings.getUser(done).getBonuses() == bonuses - 100);
        assertEquals(bonuses - 100, server.getBonuses(PHONE), 0);

        // Back to the catalog with an empty basket; the new main screen lists the stored order.
        done.findViewById(R.id.btnCatalog).performClick();
        Intent restart = shadowOf(done).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(0, App.getBasket().getCountProducts());
        MainBottomActivity again = Robolectric.buildActivity(MainBottomActivity.class, restart).setup().get();
        assertEquals(R.id.navigation_catalog, ((android.support.design.widget.BottomNavigationView) again.findViewById(R.id.nav_view)).getSelectedItemId());
        ShopTestSupport.waitFor(() -> Repository.getOrders().size() == orders.size()
                && Repository.getOrders().get(0).getId() == stored.get("id").getAsInt());
    }

    @Test
    public void placesAPickupOrderPaidOnline() throws Exception {
        OrderActivity order = openCheckout(true);
        RecyclerView points = order.findViewById(R.id.rvAddresses);
        points.getChildAt(1).performClick();
        order.findViewById(R.id.layoutTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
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
        assertEquals(server.getBaseUrl() + "pay/" + stored.get("id").getAsInt(), paymentIntent.getStringExtra("urlPaymentPage"));
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, paymentIntent).setup().get();
        WebView webView = payment.findViewById(R.id.webView);
        assertEquals(paymentIntent.getStringExtra("urlPaymentPage"), shadowOf(webView).getLastLoadedUrl());
        String success = server.getBaseUrl() + "pay/success?order=" + stored.get("id").getAsInt();
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, success);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, success, null);
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());

        shadowOf(order).receiveResult(paymentIntent, Activity.RESULT_OK, null);
        OrderDoneActivity done = follow(order, OrderDoneActivity.class);
        assertEquals("390 ₽", text(done, R.id.tvTotalPrice));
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
        shadowOf(webView).getWebViewClient().onPageStarted(webView, server.getBaseUrl() + "pay/fail?order=1", null);
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
        assertEquals("При совершении платежа произошла ошибка либо банк отказал в оплате.", ShadowToast.getTextOfLatestToast());
        shadowOf(order).receiveResult(paymentIntent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(order).getNextStartedActivity());

        PaymentActivity again = Robolectric.buildActivity(PaymentActivity.class, paymentIntent).setup().get();
        again.findViewById(R.id.ivMenu).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void checkoutRejectsEmptyRequiredFields() throws Exception {
        OrderActivity order = openCheckout(false);
        int ordersBefore = server.getOrders(PHONE).size();

        order.findViewById(R.id.btnDone).performClick();
        assertEquals("Пожалуйста, укажите адрес для доставки", lastDialogMessage());

        order.findViewById(R.id.tvAddAddress).performClick();
        AddressActivity address = follow(order, AddressActivity.class);
        ((EditText) address.findViewById(R.id.editStreet)).setText("Светланская");
        address.findViewById(R.id.btnSave).performClick();
        assertEquals("Пожалуйста, укажите номер дома", lastDialogMessage());
        assertFalse(address.isFinishing());
        ((EditText) address.findViewById(R.id.editBuilding)).setText("10");
        address.findViewById(R.id.btnSave).performClick();
        shadowOf(order).receiveResult(address.getIntent(), Activity.RESULT_OK, null);

        ((EditText) order.findViewById(R.id.editName)).setText("");
        order.findViewById(R.id.btnDone).performClick();
        assertEquals("Пожалуйста, укажите имя", lastDialogMessage());

        ((EditText) order.findViewById(R.id.editName)).setText("Иван");
        ((EditText) order.findViewById(R.id.editPhone)).setText("900123");
        order.findViewById(R.id.btnDone).performClick();
        assertEquals("Пожалуйста, укажите номер телефона", lastDialogMessage());

        idle();
        assertEquals(ordersBefore, server.getOrders(PHONE).size());
    }
}
