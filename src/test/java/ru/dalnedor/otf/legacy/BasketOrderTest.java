/*
 * Drives the legacy screens end to end under Robolectric against a local ShopServer. It fills a
 * basket from the catalog, edits its lines, applies promo codes and districts, and checks out
 * delivery and pickup orders, then reads back what the server recorded. Static helpers tap views,
 * wait for asynchronous updates through ShopTestSupport.waitFor, and move between activities with
 * opened, follow and returnTo. The server is shared across the class, while setUp resets the
 * clock, the chosen district and the delivery mode before each test, and restoreZone restores the
 * time zone that clockAt changes. Orders are looked up on the server by phone number, and each
 * test that places an order uses its own number.
 */
package ru.dalnedor.otf.legacy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.dalnedor.otf.legacy.MainActivityTest.cell;
import static ru.dalnedor.otf.legacy.MainActivityTest.follow;
import static ru.dalnedor.otf.legacy.MainActivityTest.on;
import static ru.dalnedor.otf.legacy.MainActivityTest.openCategory;
import static ru.dalnedor.otf.legacy.MainActivityTest.openSection;
import static ru.dalnedor.otf.legacy.MainActivityTest.returnTo;
import static ru.dalnedor.otf.legacy.MainActivityTest.waitForSection;
import static ru.dalnedor.otf.legacy.MainActivityTest.waitForTotal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import ru.dalnedor.otf.PaymentActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.ShopTestSupport;
import ru.dalnedor.otf.WebViewActivity;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.legacy.fragment.BonusProductsListFragment;
import ru.dalnedor.otf.stub.ShopServer;

/** The legacy basket, order form and confirmation, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BasketOrderTest {
    /**
     * One server for the whole class, so settings changed with setSetting persist until another
     * test overrides them.
     */
    private static ShopServer server;
    /**
     * The default time zone from before the test, restored in restoreZone.
     */
    private TimeZone zone;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopTestSupport.startServer(false);
        // The zones link test expects getBaseUrl() + "about", so the app must replace {base} with
        // the server's base URL.
        server.setSetting("urlZonesDelivery", "{base}about");
    }

    @AfterClass
    public static void stopServer() {
        ShopTestSupport.stopServer(server);
    }

    /**
     * Noon on the local clock (inside the working hours), no district chosen by an earlier test,
     * and delivery by time slot.
     */
    @Before
    public void setUp() {
        // This is saved before clockAt changes the default zone, and restoreZone puts it back.
        zone = TimeZone.getDefault();
        clockAt(12, 0);
        // Clears any district a previous test stored in Repository, so the basket and form start
        // without one.
        Repository.setSelectedRegion(null);
        // Mode 1 is delivery by time slot; the date-picker tests switch it to 3.
        server.setSetting("dateTimeDelivery", 1);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the default time zone so that the local clock reads hour:minute now. */
    static void clockAt(int hour, int minute) {
        // Only the hour and minute are set; the seconds still follow real UTC time.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // ahead is the signed number of minutes from the current UTC time to the target. For
        // example, at UTC 20:30 with a target of 12:00 it is 720 − 1230 = −510.
        int ahead = hour * 60 + minute - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE);
        // Folds ahead into the range −720 to 719 minutes, then converts it to milliseconds. For
        // ahead −510, (210 % 1440 + 1440) % 1440 − 720 gives −510, a zone of UTC−8:30. At UTC
        // 02:00 with a target of 23:05, ahead is 1265, which folds to −175, so the clock reads
        // 23:05 on the previous day.
        TimeZone.setDefault(new SimpleTimeZone(((ahead + 720) % 1440 + 1440) % 1440 * 60000 - 720 * 60000, "test"));
    }

    /** Waits until from has started an activity of this class, then creates it. */
    static <T extends Activity> T opened(Activity from, Class<T> cls) throws Exception {
        // Starting an activity can happen after the click returns, so this polls until the next
        // started intent names cls. It only peeks at the intent and leaves it in place for follow.
        ShopTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                && cls.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return follow(from);
    }

    static String text(Activity activity, int id) {
        // Fails with a ClassCastException if the view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static View row(Activity activity, int list, int position) throws Exception {
        // position is a child index among the list's current child views, not an adapter position.
        ViewGroup rows = activity.findViewById(list);
        // ListViewExtended grows to fit its rows when it is drawn.
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Each poll redraws the whole window onto a 1×1 bitmap so the list lays out more rows. It
        // waits until a child exists at position.
        ShopTestSupport.waitFor(() -> {
            activity.getWindow().getDecorView().draw(frame);
            return rows.getChildCount() > position;
        });
        return rows.getChildAt(position);
    }

    /** Taps the district row and picks the district at this position. */
    static void chooseRegion(Activity from, int rowId, int position) throws Exception {
        // Tapping the row opens SelectRegionActivity. The chosen district is the adapter position
        // in its RecyclerView, and returnTo brings control back to from.
        from.findViewById(rowId).performClick();
        SelectRegionActivity regions = follow(from);
        ((RecyclerView) regions.findViewById(R.id.rv_regions)).findViewHolderForAdapterPosition(position).itemView.performClick();
        returnTo(from, regions);
    }

    static void waitForSum(BasketActivity basket, String sum) throws Exception {
        // Compares the whole text with the ruble suffix, so waitForSum(basket, "780") waits for
        // exactly "780 ₽".
        ShopTestSupport.waitFor(() -> text(basket, R.id.tv_total_sum).equals(sum + " ₽"));
    }

    /** Buys Филадельфия twice from the rolls page and opens the basket from the widget. */
    static BasketActivity basketWithRolls() throws Exception {
        MainActivity main = ShopTestSupport.startApp();
        CatalogProductActivity catalog = openCategory(main, 1);
        View page = catalog.findViewById(R.id.pager);
        // The first tap on buy adds one roll for 390; tv_add_product then raises the count to 2,
        // giving 780.
        on(page, "Филадельфия", R.id.tv_btn_buy).performClick();
        waitForTotal(catalog, "390");
        on(page, "Филадельфия", R.id.tv_add_product).performClick();
        waitForTotal(catalog, "780");
        // Later tests choose a district at positions 0 and 1, and one keeps only the second entry,
        // so all three regions must be loaded first.
        ShopTestSupport.waitFor(() -> Repository.getRegions().size() == 3);
        catalog.getSupportActionBar().getCustomView().findViewById(R.id.btn_basket).performClick();
        BasketActivity basket = follow(catalog);
        waitForSum(basket, "780");
        return basket;
    }

    /** Goes to checkout and fills the contact fields. */
    static BlankOrderActivity checkout(BasketActivity basket, String phone) throws Exception {
        basket.findViewById(R.id.tv_btn_create_order).performClick();
        // The form is started asynchronously, so opened waits for it before the fields are typed.
        BlankOrderActivity form = opened(basket, BlankOrderActivity.class);
        type(form, R.id.et_name_client, "Анна");
        // Phones are typed as ten digits, and the server files the orders under the same number
        // with a leading 7, e.g. 9004443322 → 79004443322.
        type(form, R.id.et_phone, phone);
        type(form, R.id.et_count_men, "2");
        return form;
    }

    static void fillAddress(BlankOrderActivity form) {
        type(form, R.id.et_street, "Светланская");
        type(form, R.id.et_house, "1");
        type(form, R.id.et_flat, "2");
    }

    @Test
    public void placesADeliveryOrderWithPromoCodeDistrictAndGift() throws Exception {
        BasketActivity basket = basketWithRolls();
        // SALE10 takes 10 % off the 780 basket: 780 × 0.9 = 702.
        type(basket, R.id.et_promocode, "SALE10");
        basket.findViewById(R.id.tv_apply_promocode).performClick();
        waitForSum(basket, "702");
        assertEquals("Активен код: SALE10", ((EditText) basket.findViewById(R.id.et_promocode)).getHint().toString());

        // Position 1 is Северный with 150 delivery, so the total becomes 702 + 150 = 852 and the
        // order carries region id 2.
        chooseRegion(basket, R.id.row_region, 1);
        waitForSum(basket, "852");
        assertEquals("150 ₽", text(basket, R.id.tv_cost_delivery));
        assertTrue(text(basket, R.id.tv_area_delivery_value).startsWith("Северный"));

        basket.findViewById(R.id.switch_surprise).performClick();
        type(basket, R.id.et_text_by_gift, "С днём рождения");

        BlankOrderActivity form = checkout(basket, "9004443322");
        fillAddress(form);
        form.findViewById(R.id.tv_time_delivery).performClick();
        ((NumberPicker) form.findViewById(R.id.numberPickerTime)).setValue(1);
        form.findViewById(R.id.tv_apply_time).performClick();
        form.findViewById(R.id.tv_btn_create_order).performClick();
        SuccessCreateOrderActivity done = opened(form, SuccessCreateOrderActivity.class);

        List<JsonObject> orders = server.getOrders("79004443322");
        assertEquals(1, orders.size());
        JsonObject order = orders.get(0);
        assertEquals(852, order.get("totalPrice").getAsInt());
        // Delivery is deliveryWayID 0; the pickup test expects 1.
        assertEquals(0, order.get("deliveryWayID").getAsInt());
        assertEquals(2, order.get("idRegionDelivery").getAsInt());
        assertEquals("SALE10", order.get("promoCode").getAsString());
        JsonObject request = order.getAsJsonObject("request");
        assertEquals("С днём рождения", request.get("giftMessage").getAsString());
        assertEquals("10:00–11:00", request.get("deliveryTime").getAsString());
        assertEquals("Светланская", request.get("street").getAsString());

        // The confirmation screen numbers the order with the id the server assigned.
        assertEquals("Ваш заказ №" + order.get("id").getAsInt(), text(done, R.id.tv_number_order));
        assertEquals("852 ₽", text(done, R.id.tv_total_price));
        assertEquals(1, ((ListView) done.findViewById(R.id.lv_products)).getCount());
        // The payment status stays hidden for an order not paid online; after a successful online
        // payment it is shown.
        assertEquals(View.GONE, done.findViewById(R.id.tv_payment_status_order).getVisibility());
        assertEquals(0, App.getBasket().getCountProducts());
        // No bonus balance was spent, so the charge-off endpoint must never have been called.
        assertNull(server.lastRequest("api/chargeOffBalance"));

        // Returning from the form shows that placing the order also finished the basket screen.
        returnTo(basket, form);
        assertTrue(basket.isFinishing());
        done.onBackPressed();
        Intent main = shadowOf(done).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Back on the confirmation restarts MainActivity with FLAG_ACTIVITY_CLEAR_TASK, so the
        // order screens do not stay underneath it.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void placesAPickupOrderPaidOnline() throws Exception {
        BlankOrderActivity form = checkout(basketWithRolls(), "9004443311");
        // The second tab switches the form to pickup, and the point list then opens in an
        // AlertDialog.
        form.findViewById(R.id.tv_type_get_order_2).performClick();
        form.findViewById(R.id.tv_name_point_self_delivery).performClick();
        ListView points = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicks item 1 with a real row view, which selects the point with id 2.
        points.performItemClick(points.getAdapter().getView(1, null, points), 1, 1);
        assertEquals("пр-т Океанский, 45", text(form, R.id.tv_name_point_self_delivery));

        form.findViewById(R.id.tv_other_time).performClick();
        form.findViewById(R.id.tv_time_self_delivery).performClick();
        NumberPicker slots = form.findViewById(R.id.numberPickerTime);
        // With "other time" chosen, pickup offers relative times. Value 1 is sent as "Через 1
        // час".
        assertArrayEquals(new String[]{"Через 30 минут", "Через 1 час", "Через 2 часа"}, slots.getDisplayedValues());
        slots.setValue(1);
        form.findViewById(R.id.tv_apply_time).performClick();
        form.findViewById(R.id.tv_type_payment_2).performClick();
        form.findViewById(R.id.tv_payment_internet).performClick();
        form.findViewById(R.id.tv_btn_create_order).performClick();

        PaymentActivity payment = opened(form, PaymentActivity.class);
        JsonObject order = server.getOrders("79004443311").get(0);
        assertEquals(1, order.get("deliveryWayID").getAsInt());
        assertEquals(1, order.get("paymentTypeID").getAsInt());
        assertEquals(2, order.get("idPointSelfDelivery").getAsInt());
        // No promo code and no delivery charge, so the total is the plain 780.
        assertEquals(780, order.get("totalPrice").getAsInt());
        assertEquals("Через 1 час", order.getAsJsonObject("request").get("deliveryTimeByUser").getAsString());
        // The payment intent carries the server's page for this order, built as base URL + "pay/"
        // + order id.
        assertEquals(server.getBaseUrl() + "pay/" + order.get("id").getAsInt(),
                shadowOf(form).peekNextStartedActivity().getStringExtra("urlPaymentPage"));

        // "Отменить" on the payment page: the form stays open with the basket as it was.
        openPage(payment, "pay/fail?order=" + order.get("id").getAsInt());
        returnTo(form, payment);
        assertFalse(form.isFinishing());
        assertEquals(1, App.getBasket().getCountProducts());

        // Creating the order again after the cancelled payment makes a second server order, index
        // 1, with the same product lines and total.
        form.findViewById(R.id.tv_btn_create_order).performClick();
        payment = opened(form, PaymentActivity.class);
        JsonObject again = server.getOrders("79004443311").get(1);
        assertEquals(order.getAsJsonObject("request").get("productItems"), again.getAsJsonObject("request").get("productItems"));
        assertEquals(780, again.get("totalPrice").getAsInt());

        // A success page for the second order closes the payment screen. The confirmation then
        // shows the payment status, and the basket is emptied.
        openPage(payment, "pay/success?order=" + again.get("id").getAsInt());
        returnTo(form, payment);
        SuccessCreateOrderActivity done = opened(form, SuccessCreateOrderActivity.class);
        assertEquals(View.VISIBLE, done.findViewById(R.id.tv_payment_status_order).getVisibility());
        assertEquals("780 ₽", text(done, R.id.tv_total_price));
        assertEquals(0, App.getBasket().getCountProducts());
    }

    /** The payment page's WebView goes to this page of the stand-in, as a tapped link does. */
    static void openPage(PaymentActivity payment, String path) {
        WebView page = payment.findViewById(R.id.webView);
        String url = server.getBaseUrl() + path;
        // Nothing is loaded into the WebView. The app's WebViewClient gets both callbacks
        // directly, first the link override and then the page start for the same URL.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
    }

    /** Adds Калифорния from the modifiers screen, with the named modifier or none. */
    static void addCalifornia(CatalogProductActivity catalog, String modifier) throws Exception {
        on(catalog.findViewById(R.id.pager), "Калифорния", R.id.tv_btn_buy).performClick();
        ModifiersForProductActivity modifiers = follow(catalog);
        // With a null modifier the group is left untouched, and the product is added without a
        // choice.
        if (modifier != null) cell(modifiers.findViewById(R.id.container_groups_modifiers), modifier).performClick();
        modifiers.findViewById(R.id.tv_btnAddToBasket).performClick();
        returnTo(catalog, modifiers);
    }

    @Test
    public void editsTheBasketLines() throws Exception {
        MainActivity main = ShopTestSupport.startApp();
        CatalogProductActivity catalog = openCategory(main, 1);
        // With Спайси one Калифорния costs 380. A plain one adds 350, bringing the total to 730.
        addCalifornia(catalog, "Спайси");
        waitForTotal(catalog, "380");
        addCalifornia(catalog, null);
        waitForTotal(catalog, "730");
        returnTo(main, catalog);
        openSection(main, "Бонусы");
        waitForSection(main, BonusProductsListFragment.class);
        // The free bonus drink is added from the Бонусы section, and the basket total stays at
        // 730.
        on(main.findViewById(R.id.content_frame), "Морс в подарок", R.id.tv_btn_buy).performClick();
        main.getSupportActionBar().getCustomView().findViewById(R.id.btn_basket).performClick();
        BasketActivity basket = opened(main, BasketActivity.class);
        waitForSum(basket, "730");

        type(basket, R.id.et_promocode, "WRONG");
        basket.findViewById(R.id.tv_apply_promocode).performClick();
        ShopTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // An unknown code shows the server's error in a dialog. The basket's promo code stays
        // empty, and the field hint goes back to "Промокод".
        assertEquals("Промокод «WRONG» не найден", dialogMessage());
        assertEquals("", App.getBasket().getPromoCode());
        assertEquals("Промокод", ((EditText) basket.findViewById(R.id.et_promocode)).getHint().toString());

        row(basket, R.id.lv_bonus_products, 0).findViewById(R.id.tv_add_product).performClick();
        // Raising the bonus line must resend the basket with bonus item 501 at count 2.
        ShopTestSupport.waitFor(() -> server.lastRequest("service/updateBasket").contains("\"bonusesProductItems\":[{\"count\":2,\"id\":501}]"));

        // Row 1 is the plain 350 roll, so removing it in full leaves the 380 one.
        row(basket, R.id.lv_products, 1).findViewById(R.id.tv_remove_all_product).performClick();
        waitForSum(basket, "380");

        // One more 380 roll makes 760, and one fewer returns to 380.
        row(basket, R.id.lv_products, 0).findViewById(R.id.tv_add_product).performClick();
        waitForSum(basket, "760");
        row(basket, R.id.lv_products, 0).findViewById(R.id.tv_remove_product).performClick();
        waitForSum(basket, "380");

        ((TextView) row(basket, R.id.container_btn_additional_products, 0).findViewById(R.id.tv_name)).performClick();
        SelectAdditionalProductsActivity extras = follow(basket);
        View sauce = row(extras, R.id.lv_products, 0);
        assertEquals("Сырный соус", ((TextView) sauce.findViewById(R.id.tv_name_product)).getText().toString());
        sauce.findViewById(R.id.tv_btn_buy).performClick();
        waitForTotal(extras, "420");
        returnTo(basket, extras);
        waitForSum(basket, "420");
        assertEquals(1, ((ListView) basket.findViewById(R.id.lv_addition_products)).getCount());

        basket.findViewById(R.id.tv_zones_delivery).performClick();
        Intent zones = shadowOf(basket).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), zones.getComponent().getClassName());
        // The zones link is the urlZonesDelivery setting from startServer, with {base} replaced by
        // the server's base URL.
        assertEquals(server.getBaseUrl() + "about", zones.getStringExtra("link"));
    }

    @Test
    public void theFormRefusesMissingFieldsAndWarnsOutOfHours() throws Exception {
        // At 23:05 on the local clock the shop is closed, which only adds a warning once the form
        // is otherwise valid.
        clockAt(23, 5);
        BasketActivity basket = basketWithRolls();
        BlankOrderActivity form = checkout(basket, "9004443300");
        type(form, R.id.et_name_client, "");
        // Checks run one at a time, name, then district, then street, and each empty field stops
        // submission with its own dialog.
        form.findViewById(R.id.tv_btn_create_order).performClick();
        assertEquals("Не заполнено поле имени клиента.", dialogMessage());
        type(form, R.id.et_name_client, "Анна");
        form.findViewById(R.id.tv_btn_create_order).performClick();
        assertEquals("Не указан район доставки.", dialogMessage());

        // Position 0 is Центр, which is sent as idRegionDelivery 1.
        chooseRegion(form, R.id.tv_area_delivery_value, 0);
        assertTrue(text(form, R.id.tv_area_delivery_value).startsWith("Центр"));
        form.findViewById(R.id.tv_btn_create_order).performClick();
        assertEquals("Не указана улица.", dialogMessage());

        fillAddress(form);
        form.findViewById(R.id.tv_btn_create_order).performClick();
        AlertDialog late = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Мы принимаем заказы с 09:00 до 23:00", dialogMessage());
        // Accepting the out-of-hours warning still places the order.
        late.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        opened(form, SuccessCreateOrderActivity.class);
        assertEquals(1, server.getOrders("79004443300").get(0).get("idRegionDelivery").getAsInt());
    }

    @Test
    public void sendsTheDeliveryDateChosenOnThePickers() throws Exception {
        // Mode 3 hides the time-slot row and asks for a date through day, hour and minute wheels.
        server.setSetting("dateTimeDelivery", 3);
        BasketActivity basket = basketWithRolls();
        chooseRegion(basket, R.id.row_region, 0);
        BlankOrderActivity form = checkout(basket, "9004443344");
        fillAddress(form);
        assertEquals(View.GONE, form.findViewById(R.id.row_delivery_time).getVisibility());
        form.findViewById(R.id.tv_date_delivery).performClick();
        NumberPicker day = form.findViewById(R.id.numberPickerDay);
        day.setValue(day.getMaxValue());
        ((NumberPicker) form.findViewById(R.id.numberPickerHour)).setValue(14);
        ((NumberPicker) form.findViewById(R.id.numberPickerMinute)).setValue(1);
        form.findViewById(R.id.tv_apply_date).performClick();
        // Strips the label from the date text to leave the value. That value must be the last day
        // on the wheel, one word, then ", 14:30", and it must match the server's deliveryTime
        // exactly.
        String date = text(form, R.id.tv_date_delivery).replace(form.getString(R.string.form_order_text_date_delivery), "");
        assertTrue(date, date.matches(day.getMaxValue() + " \\S+, 14:30"));
        form.findViewById(R.id.tv_btn_create_order).performClick();
        opened(form, SuccessCreateOrderActivity.class);
        assertEquals(date, server.getOrders("79004443344").get(0).getAsJsonObject("request").get("deliveryTime").getAsString());
    }

    @Test
    public void theOnlyDistrictIsChosenByTheBasket() throws Exception {
        MainActivity main = ShopTestSupport.startApp();
        CatalogProductActivity catalog = openCategory(main, 1);
        on(catalog.findViewById(R.id.pager), "Филадельфия", R.id.tv_btn_buy).performClick();
        waitForTotal(catalog, "390");
        ShopTestSupport.waitFor(() -> Repository.getRegions().size() == 3);
        // The shop delivers to one district, Северный (150 ₽).
        Repository.setRegions(new ArrayList<>(Repository.getRegions().subList(1, 2)));
        catalog.getSupportActionBar().getCustomView().findViewById(R.id.btn_basket).performClick();
        BasketActivity basket = follow(catalog);
        waitForSum(basket, "540");
        assertEquals(View.GONE, basket.findViewById(R.id.row_region).getVisibility());

        BlankOrderActivity form = checkout(basket, "9004443355");
        fillAddress(form);
        form.findViewById(R.id.tv_btn_create_order).performClick();
        opened(form, SuccessCreateOrderActivity.class);
        // The form needed no district choice, yet the order carries id 2 of the only district.
        assertEquals(2, server.getOrders("79004443355").get(0).get("idRegionDelivery").getAsInt());
    }

    @Test
    public void aPickupWithinAnHourSendsNoEarlierChosenTime() throws Exception {
        BlankOrderActivity form = checkout(basketWithRolls(), "9004443366");
        form.findViewById(R.id.tv_type_get_order_2).performClick();
        form.findViewById(R.id.tv_name_point_self_delivery).performClick();
        ListView points = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        points.performItemClick(points.getAdapter().getView(0, null, points), 0, 0);
        form.findViewById(R.id.tv_other_time).performClick();
        form.findViewById(R.id.tv_time_self_delivery).performClick();
        ((NumberPicker) form.findViewById(R.id.numberPickerTime)).setValue(2);
        form.findViewById(R.id.tv_apply_time).performClick();
        form.findViewById(R.id.tv_in_one_hour).performClick();
        form.findViewById(R.id.tv_btn_create_order).performClick();
        opened(form, SuccessCreateOrderActivity.class);
        assertEquals("", server.getOrders("79004443366").get(0).getAsJsonObject("request").get("deliveryTimeByUser").getAsString());
    }

    @Test
    public void withNoDeliverySlotsTheTimeSelectorCloses() throws Exception {
        BasketActivity basket = basketWithRolls();
        basket.findViewById(R.id.tv_btn_create_order).performClick();
        // Waits until the form has been started but not yet created, so the emptied slot list is
        // in place before the form reads it.
        ShopTestSupport.waitFor(() -> shadowOf(basket).peekNextStartedActivity() != null && BlankOrderActivity.class.getName()
                .equals(shadowOf(basket).peekNextStartedActivity().getComponent().getClassName()));
        Repository.setDeliveryTimeList(new ArrayList<>()); // the server sent no delivery slots
        BlankOrderActivity form = follow(basket);
        form.findViewById(R.id.tv_time_delivery).performClick();
        form.findViewById(R.id.tv_apply_time).performClick();
        // With no slots, applying the time closes the selector.
        assertEquals(View.GONE, form.findViewById(R.id.ll_time).getVisibility());
    }

    @Test
    public void lateInTheEveningTheHourWheelStopsAt23() throws Exception {
        // At 23:05 the hour wheel opens at 23, and the first half-hour still ahead, 23:30, becomes
        // the date text.
        clockAt(23, 5);
        server.setSetting("dateTimeDelivery", 3);
        BlankOrderActivity form = checkout(basketWithRolls(), "9004443377");
        form.findViewById(R.id.tv_date_delivery).performClick();
        assertEquals(23, ((NumberPicker) form.findViewById(R.id.numberPickerHour)).getValue());
        form.findViewById(R.id.tv_apply_date).performClick();
        assertTrue(text(form, R.id.tv_date_delivery), text(form, R.id.tv_date_delivery).endsWith(", 23:30"));
    }
}
