/*
 * Robolectric tests of the profile tab and the screens reached from it: the header, orders,
 * addresses, profile editing, city choice, bonuses and the web pages. openProfile starts the app
 * and taps the profile tab, openMenu taps a row of the profile menu, and follow builds the
 * activity a tap started, so a test moves from screen to screen as a user would. deliverResult
 * hands a finished child's result code and intent back to its parent. idle advances the main
 * looper by 500 ms after each step so that layout, fragment changes and short animations have run
 * before anything is read.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.BasketItem;
import ru.dalnedor.otf.core.model.ControlItem;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.fragment.ProfileFragment;
import ru.dalnedor.otf.stub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Stored without "+"; a saved profile turns it into "+79001234567", while the request to the
     * server carries the bare digits.
     */
    private static final String PHONE = "79001234567";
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
     * Puts the user in Settings before the app starts, so the profile header and the bonus screen
     * read this name, phone and balance of 500.
     */
    private static void storeUser() {
        User user = new User();
        user.setName("Иван Петров");
        user.setPhone(PHONE);
        user.setBonuses(500);
        Settings.setUser(user, RuntimeEnvironment.getApplication());
    }

    /** The app's start, then a tap on the profile tab. */
    private static MainBottomActivity openProfile() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        main.findViewById(R.id.navigation_profile).performClick();
        idle();
        return main;
    }

    /**
     * Layout passes, fragment transactions and short animations run only when the main looper is
     * advanced, so each step idles for 500 ms before views are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Fails with a JUnit message naming both classes when the last started activity is not the
     * expected one.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** A tap on the profile menu row: 0 orders, 1 addresses, 2 profile settings. */
    private static <T extends Activity> T openMenu(MainBottomActivity main, int row, Class<T> expected) {
        row(main.findViewById(R.id.rvMenu), row).performClick();
        return follow(main, expected);
    }

    /**
     * Idles first because findViewHolderForAdapterPosition returns null for a position that has
     * not been laid out yet.
     */
    private static View row(RecyclerView rv, int position) {
        idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the child is finishing before its result code and result intent are passed to
     * the parent.
     */
    private static void deliverResult(Activity from, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        assertTrue(finished.isFinishing());
        shadowOf(from).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        idle();
    }

    @Test
    public void theHeaderShowsTheStoredUserAndTheCity() throws Exception {
        storeUser();
        MainBottomActivity main = openProfile();

        assertEquals("Иван Петров", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
        assertEquals(PHONE, ((TextView) main.findViewById(R.id.tvPhone)).getText().toString());
        assertEquals("500", ((TextView) main.findViewById(R.id.tvBalance)).getText().toString());
        TextView tvCity = main.findViewById(R.id.tvCity);
        assertEquals(View.VISIBLE, tvCity.getVisibility());
        // With more than one city the city row is shown and names the current city.
        assertEquals("Владивосток", tvCity.getText().toString());
    }

    @Test
    public void theCityRowIsHiddenWithOneCity() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        // Keeping only the first city hides the city row, and without a stored user the name field
        // shows "Профиль".
        Repository.setCities(new ArrayList<>(Repository.getCities().subList(0, 1)));
        main.findViewById(R.id.navigation_profile).performClick();
        idle();

        assertEquals(View.GONE, main.findViewById(R.id.tvCity).getVisibility());
        assertEquals("Профиль", ((TextView) main.findViewById(R.id.tvName)).getText().toString());
    }

    @Test
    public void theMenuShowsWithAnEmptyDividerColourSetting() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        for (ControlItem control : Repository.getSettingControlItemList()) {
            // An empty first value for this setting control must not stop the profile menu from
            // being built; row 1 still reads "Мои адреса".
            if (control.getName().equals("TSNTemplatedProductListInfoTableViewCell")) control.getSettingItemList().get(0).setValue("");
        }
        main.findViewById(R.id.navigation_profile).performClick();
        idle();

        assertEquals("Мои адреса", text(row(main.findViewById(R.id.rvMenu), 1), R.id.tvName));
    }

    @Test
    public void elevenTapsOnTheNameTurnOnTestMode() throws Exception {
        MainBottomActivity main = openProfile();
        View tvName = main.findViewById(R.id.tvName);

        // Ten taps on the name leave test mode off and the eleventh turns it on.
        for (int i = 0; i < 10; i++) tvName.performClick();
        assertFalse(Settings.isTestMode(main));
        tvName.performClick();
        assertTrue(Settings.isTestMode(main));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anOrderPlacedEarlierIsListedAndRepeatedIntoTheBasket() throws Exception {
        // The order is placed synchronously through the API before the start: two of product 101,
        // and one of product 102 with modifiers 12 and 31.
        String order = "{\"phone\":\"" + PHONE + "\",\"deliveryWayID\":1,\"paymentTypeID\":0,"
                + "\"productItems\":[{\"id\":101,\"count\":2},"
                + "{\"id\":102,\"count\":1,\"selectedModifiers\":[{\"id\":12,\"count\":1},{\"id\":31,\"count\":1}]}]}";
        int orderId = App.getApi().performOrder(order).execute().body().getID();
        storeUser();
        MainBottomActivity main = openProfile();
        // Orders load in the background, so the test waits until the first order listed is the one
        // just placed.
        ShopTestSupport.waitFor(() -> !Repository.getOrders().isEmpty() && Repository.getOrders().get(0).getId() == orderId);

        OrdersActivity orders = openMenu(main, 0, OrdersActivity.class);
        View row = row(orders.findViewById(R.id.rvOrders), 0);
        assertEquals(View.GONE, orders.findViewById(R.id.tvEmpty).getVisibility());
        // Tapping the row expands it and lists the order's products, Маргарита first.
        row.performClick();
        assertEquals("Маргарита", text(row(row.findViewById(R.id.rvProducts), 0), R.id.tvName));
        // collapsed again, the row rebound to an expanded order shows its products at full height
        row.performClick();
        // Drawing the window ten times, with idling in between, lets the collapse animation run to
        // its end, after which the product block is gone.
        Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            idle();
            orders.getWindow().getDecorView().draw(frame);
        }
        assertEquals(View.GONE, row.findViewById(R.id.layoutProducts).getVisibility());
        // Rebinding the row to an order marked as expanded must set the product block back to
        // WRAP_CONTENT, not leave the height the animation last set.
        Repository.getOrders().get(0).setExpanded(true);
        RecyclerView rvOrders = orders.findViewById(R.id.rvOrders);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) rvOrders.getAdapter()).onBindViewHolder(rvOrders.getChildViewHolder(row), 0);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.findViewById(R.id.layoutProducts).getLayoutParams().height);
        // while the list is re-laid out the row has no position: a tap then does nothing
        ((RecyclerView) orders.findViewById(R.id.rvOrders)).getAdapter().notifyDataSetChanged();
        // The tap on a row without a position does nothing, so the result code stays
        // RESULT_CANCELED.
        row.findViewById(R.id.btnRepeatOrder).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(orders).getResultCode());
        // A row read again after layout has its position and repeats the order.
        row = row(orders.findViewById(R.id.rvOrders), 0);
        row.findViewById(R.id.btnRepeatOrder).performClick();

        // The basket gets both lines: two of Маргарита, then Пепперони with its two modifiers at
        // 520 + 150 + 70 = 740.
        List<BasketItem> lines = App.getBasket().getListGoods();
        assertEquals(2, lines.size());
        assertEquals(101, lines.get(0).productItem.getId());
        assertEquals(2, lines.get(0).count);
        assertEquals(2, lines.get(1).getModifiersList().size());
        assertEquals("740 ₽", lines.get(1).getTotalPrice());
        // The orders screen asks for the basket, and once its result reaches the main screen the
        // basket tab is selected.
        assertEquals(ProfileFragment.RESULT_OPEN_BASKET, shadowOf(orders).getResultCode());
        deliverResult(main, orders);
        assertEquals(R.id.navigation_basket, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
        // Пепперони 520 with 30 см (150) and Двойной сыр (70), beside the two Маргарита.
        ShopTestSupport.waitFor(() -> App.getBasket().getTotalItemsCost() == 2 * 450 + 740);
    }

    @Test
    public void withoutOrdersTheEmptyTextOfTheSettingsShows() throws Exception {
        // With no orders the list is empty and the empty text taken from the settings is shown.
        Repository.setOrders(null);
        OrdersActivity orders = openMenu(openProfile(), 0, OrdersActivity.class);

        TextView tvEmpty = orders.findViewById(R.id.tvEmpty);
        assertEquals(View.VISIBLE, tvEmpty.getVisibility());
        assertEquals("Вы ещё ничего не заказывали", tvEmpty.getText().toString());
    }

    /**
     * Builds an address through Gson with building "1", so its row reads "street, 1".
     */
    private static Address address(int id, String street) {
        return new Gson().fromJson("{\"id\":" + id + ",\"street\":\"" + street + "\",\"building\":\"1\"}", Address.class);
    }

    @Test
    public void anAddressIsAddedEditedAndDeleted() throws Exception {
        MainBottomActivity main = openProfile();
        AddressListActivity list = openMenu(main, 1, AddressListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rvAddresses);

        // Add: AddressActivity opens with no address, saves the list and finishes.
        list.findViewById(R.id.tvAddAddress).performClick();
        // A new address opens AddressActivity without the "address" extra.
        ShadowActivity.IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AddressActivity.class.getName(), add.intent.getComponent().getClassName());
        assertFalse(add.intent.hasExtra("address"));
        // The test writes the saved list into Settings itself, as AddressActivity would, and then
        // returns RESULT_OK so the list reloads from Settings.
        Settings.setAddressList(list, Arrays.asList(address(1, "Светланская")));
        shadowOf(list).receiveResult(add.intent, Activity.RESULT_OK, null);
        assertEquals("Светланская, 1", text(row(rv, 0), R.id.tvAddress));

        // Edit: the row opens AddressActivity with that address.
        row(rv, 0).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        // The edit intent carries the address as JSON, and its id is the one shown in the row.
        assertEquals(1, new Gson().fromJson(edit.getStringExtra("address"), Address.class).getId());
        Settings.setAddressList(list, Arrays.asList(address(1, "Алеутская")));
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("Алеутская, 1", text(row(rv, 0), R.id.tvAddress));

        // Delete: a swipe across the row.
        swipe(rv, row(rv, 0));
        // The swipe removes the address both from Settings and from the adapter.
        assertTrue(Settings.getAddressList(list).isEmpty());
        assertEquals(0, rv.getAdapter().getItemCount());
    }

    /**
     * Presses near the left edge in the middle of the row, moves right in ten steps and lifts near
     * the right edge. For a width of 1080 each step moves 107 px, ending at x = 5 + 1070 = 1075,
     * where the finger is lifted; two seconds of idling let the swipe animation and the removal
     * finish.
     */
    private static void swipe(RecyclerView rv, View row) {
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int i = 1; i <= 10; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 5 + (rv.getWidth() - 10) * i / 10f, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, rv.getWidth() - 5, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void rowsShowTheirOwnAddressAfterScrolling() throws Exception {
        // Thirty addresses are saved before the app starts, so the list has to scroll to show the
        // last one.
        List<Address> addresses = new ArrayList<>();
        for (int i = 1; i <= 30; i++) addresses.add(address(i, "Улица " + i));
        Settings.setAddressList(RuntimeEnvironment.getApplication(), addresses);
        AddressListActivity list = openMenu(openProfile(), 1, AddressListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rvAddresses);

        rv.scrollToPosition(29);
        View last = row(rv, 29);
        // After scrolling, the row at position 29 shows its own address, "Улица 30, 1".
        assertEquals("Улица 30, 1", text(last, R.id.tvAddress));
        // while the list is re-laid out its rows have no position: a tap then does nothing
        rv.getAdapter().notifyDataSetChanged();
        // During the re-layout started by notifyDataSetChanged the row has no position, so its tap
        // starts nothing.
        last.performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aProfileEditIsStoredAndReachesTheServer() throws Exception {
        storeUser();
        ProfileEditActivity edit = openMenu(openProfile(), 2, ProfileEditActivity.class);
        // The edit field shows the stored phone without its "7" and formatted as "(900)
        // 123–45–67".
        assertEquals("(900) 123–45–67", ((EditText) edit.findViewById(R.id.editPhone)).getText().toString());

        ((EditText) edit.findViewById(R.id.editName)).setText("Пётр");
        ((EditText) edit.findViewById(R.id.editEmail)).setText("petr@example.ru");
        // Choosing rbMale is sent as "sex":"male".
        edit.findViewById(R.id.rbMale).performClick();
        edit.findViewById(R.id.btnSave).performClick();
        // The save waits for the server, so the test polls until the screen is finishing.
        ShopTestSupport.waitFor(edit::isFinishing);

        // The stored user has the new name, the phone with a leading "+" and the bonus balance
        // unchanged at 500.
        User user = Settings.getUser(edit);
        assertEquals("Пётр", user.getName());
        assertEquals("+" + PHONE, user.getPhone());
        assertEquals(500, user.getBonuses(), 0);
        // lastRequest returns the body last sent to that endpoint; the phone in it is the bare
        // digits.
        String sent = server.lastRequest("api/setUserInformation");
        assertTrue(sent, sent.contains("\"phone\":\"" + PHONE + "\"") && sent.contains("Пётр")
                && sent.contains("petr@example.ru") && sent.contains("\"sex\":\"male\""));
    }

    @Test
    public void aProfileWithoutAFullPhoneIsNotSaved() throws Exception {
        // "900" is not a full phone, so saving shows a dialog, stores no user and keeps the screen
        // open.
        ProfileEditActivity edit = openMenu(openProfile(), 2, ProfileEditActivity.class);
        ((EditText) edit.findViewById(R.id.editPhone)).setText("900");
        edit.findViewById(R.id.btnSave).performClick();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Settings.getUser(edit));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aChosenCityRestartsTheAppIntoItsCatalog() throws Exception {
        MainBottomActivity main = openProfile();
        main.findViewById(R.id.tvCity).performClick();
        CityActivity cities = follow(main, CityActivity.class);
        RecyclerView rv = cities.findViewById(R.id.rvCities);

        ((EditText) cities.findViewById(R.id.editSearch)).setText("хаб");
        ShopTestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        row(rv, 0).performClick();

        // Choosing the city stores its code and restarts the app through SplashActivity.
        assertEquals("otf-khv", Settings.getCity(cities));
        assertEquals(SplashActivity.class.getName(), shadowOf(cities).getNextStartedActivity().getComponent().getClassName());
        // After the restart the header shows the new city, and the menu request carries its code.
        MainBottomActivity restarted = ShopTestSupport.startApp();
        assertEquals("Хабаровск", ((TextView) restarted.findViewById(R.id.tvCity)).getText().toString());
        assertTrue(server.lastRequest("api/getMenuItems").contains("otf-khv"));
    }

    @Test
    public void aCitySearchWithNoMatchListsNoCity() throws Exception {
        MainBottomActivity main = openProfile();
        // The city icon opens the same city list as the city name, with two cities.
        main.findViewById(R.id.ivCity).performClick();
        CityActivity cities = follow(main, CityActivity.class);
        RecyclerView rv = cities.findViewById(R.id.rvCities);
        assertEquals(2, rv.getAdapter().getItemCount());

        // the filtering step (a worker thread on a device; Robolectric runs both steps at once)
        // leaves the list shown alone until its result is published
        Filter filter = ((Filterable) rv.getAdapter()).getFilter();
        // performFiltering alone, called by reflection, must leave the shown list at two cities,
        // because the list changes only when the result is published.
        ReflectionHelpers.callInstanceMethod(filter, "performFiltering", ClassParameter.from(CharSequence.class, "Москва"));
        assertEquals(2, rv.getAdapter().getItemCount());

        ((EditText) cities.findViewById(R.id.editSearch)).setText("Москва");
        ShopTestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 0);
    }

    @Test
    public void bonusesShowTheBalanceAndRulesAndLeadBackToTheCatalog() throws Exception {
        storeUser();
        MainBottomActivity main = openProfile();
        // Tapping the balance opens the bonus screen with the same balance and rules that mention
        // 5% and 30%.
        main.findViewById(R.id.tvBalance).performClick();
        BonusesActivity bonuses = follow(main, BonusesActivity.class);

        assertEquals("500", ((TextView) bonuses.findViewById(R.id.tvBalance)).getText().toString());
        String rules = ((TextView) bonuses.findViewById(R.id.tvRules)).getText().toString();
        assertTrue(rules, rules.contains("5%") && rules.contains("30%"));
        // The catalog button finishes the bonus screen with a result that makes the main screen
        // select the catalog tab.
        bonuses.findViewById(R.id.btnCatalog).performClick();
        deliverResult(main, bonuses);
        assertEquals(R.id.navigation_catalog, ((BottomNavigationView) main.findViewById(R.id.nav_view)).getSelectedItemId());
    }

    @Test
    public void theAboutTabShowsTheContactsPageOfTheSettings() throws Exception {
        MainBottomActivity main = ShopTestSupport.startApp();
        main.findViewById(R.id.navigation_about).performClick();
        idle();

        WebView webView = main.findViewById(R.id.webView);
        // The About tab loads the "about" page from the server's base URL.
        assertEquals(server.getBaseUrl() + "about", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void theWebPageScreenShowsTheLinkUnderItsName() {
        // The web page screen takes its title from the "name" extra and loads the URL in "link".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("name", "Зоны доставки")
                .putExtra("link", server.getBaseUrl() + "about");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("Зоны доставки", activity.getSupportActionBar().getTitle().toString());
        assertEquals(server.getBaseUrl() + "about", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
