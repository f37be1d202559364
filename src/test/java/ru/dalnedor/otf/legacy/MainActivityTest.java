/*
 * Robolectric tests that drive the main screen and the screens it opens against one in-process
 * ShopServer, which is started before the first test and stopped after the last. The static
 * helpers find a view by the start of its visible text, then climb to the card or modifier cell
 * that holds it. They hand intents between activities through a parcel, as the system would, and
 * poll the main looper until the action-bar total or the shown section settles. A typical test
 * starts the app, opens a category or drawer section and clicks through a flow. It then checks the
 * UI and the JSON the server last received on a path. Server state such as orders lives across
 * tests, while Repository's selected region is cleared before each test.
 */
package ru.dalnedor.otf.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.ShopTestSupport;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.CustomDrawerItem;
import ru.dalnedor.otf.core.model.StockItem;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.webService.WebServiceApp;
import ru.dalnedor.otf.legacy.fragment.BonusProductsListFragment;
import ru.dalnedor.otf.legacy.fragment.MenuCategoriesListFragment;
import ru.dalnedor.otf.legacy.fragment.OrdersListFragment;
import ru.dalnedor.otf.legacy.fragment.StocksListFragment;
import ru.dalnedor.otf.stub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, so orders and recorded requests from one test are still
        // there in the next; the two tests that place orders use different phones so their order
        // lists stay apart.
        server = ShopTestSupport.startServer(false);
    }

    @AfterClass
    public static void stopServer() {
        ShopTestSupport.stopServer(server);
    }

    /** The first view under root whose text starts with this text. */
    static View find(View root, String text) {
        // A match on the text's prefix is enough, so a long button label can be found by its
        // start; a view that matches is returned before any of its children are looked at.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) return root;
        if (root instanceof ViewGroup) {
            // Children are searched depth-first in index order, so when several cards show the
            // same name the first in layout order wins; null comes back only after the whole
            // subtree has been searched.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view with this id on the card (product, cell) that shows the text. */
    static View on(View root, String text, int id) {
        // The loop climbs one parent at a time from the matched text until findViewById, which
        // also checks the view itself, finds the id. The first such ancestor is the card, so for
        // "Филадельфия" and tv_btn_buy it returns that product's buy button, not another card's.
        View view = find(root, text);
        while (view.findViewById(id) == null) view = (View) view.getParent();
        return view.findViewById(id);
    }

    /** The modifier cell that shows the text. */
    static View cell(View root, String text) {
        // The climb stops at the view whose parent is container_modifiers, so the whole cell is
        // returned and a click goes to the cell rather than to its inner text view.
        View view = find(root, text);
        while (((View) view.getParent()).getId() != R.id.container_modifiers) view = (View) view.getParent();
        return view;
    }

    /** The intent as the system hands it over: written to a parcel and read back. */
    static Intent parcelled(Intent intent) {
        // A finished activity may have set no result intent, so null passes through instead of
        // being parcelled.
        if (intent == null) return null;
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; it must be rewound to 0 before
        // createFromParcel can read the intent back.
        parcel.setDataPosition(0);
        // The returned intent is a fresh copy, so an activity built from it sees only what
        // survived the round trip, as when the system delivers it.
        return Intent.CREATOR.createFromParcel(parcel);
    }

    /** Creates the activity that from started last, from the intent it was given. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so a later returnTo on the same caller
        // can still take it with getNextStartedActivity.
        Intent next = parcelled(shadowOf(from).peekNextStartedActivity());
        // The class to build comes from the intent's component name, and setup() runs the
        // controller through create, start and resume. T is inferred from the variable the result
        // is assigned to, so a wrong target type fails there with a ClassCastException.
        return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    /** Returns the result of the finished activity to the one that started it. */
    static void returnTo(Activity caller, Activity finished) {
        // Consumes the started intent that follow only peeked and delivers the finished activity's
        // result code and parcelled data to the caller's onActivityResult; each call needs one
        // matching started intent still queued on the caller.
        shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(),
                shadowOf(finished).getResultCode(), parcelled(shadowOf(finished).getResultIntent()));
    }

    /** Waits until the action-bar widget shows this total (digits only). */
    static void waitForTotal(AppCompatActivity activity, String total) throws Exception {
        // The total lives in the custom view of the support action bar, so the activity must have
        // one set.
        TextView price = activity.getSupportActionBar().getCustomView().findViewById(R.id.tv_total_price);
        ShopTestSupport.waitFor(() -> {
            // Each poll advances the main looper by one second of scheduled time, so posted
            // callbacks and delivered server answers run before the text is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // All non-digits are dropped before comparing, so a text such as "1 480 ₽" matches
            // "1480"; an empty text gives "" and keeps the wait going.
            return price.getText().toString().replaceAll("\\D", "").equals(total);
        });
    }

    static CatalogProductActivity openCategory(MainActivity main, int position) throws Exception {
        RecyclerView grid = main.findViewById(R.id.rvCategories);
        // The grid is ready once its adapter is set and three tiles are bound; position is an
        // adapter position, and its holder must be bound for the click on the next line.
        ShopTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click starts the catalog activity, which follow builds from the started intent.
        return follow(main);
    }

    /** A region chosen in an earlier test of this JVM would add its delivery to the totals. */
    @Before
    public void noRegionChosen() {
        Repository.setSelectedRegion(null);
    }

    @Test
    public void browsesACategoryAndChangesTheBasket() throws Exception {
        MainActivity main = ShopTestSupport.startApp();
        // Tile 1 opens the "Роллы" category, as the title check confirms.
        CatalogProductActivity catalog = openCategory(main, 1);
        TextView title = catalog.findViewById(R.id.tvTitle);
        assertEquals("Роллы", title.getText().toString());
        // Shadow.extract gives Robolectric's typeface shadow, whose font description holds the
        // asset path the title's typeface was loaded from.
        ShadowLegacyTypeface font = Shadow.extract(title.getTypeface());
        assertEquals("fonts/FUT_RB.ttf", font.getFontDescription().getFamilyName());

        View page = catalog.findViewById(R.id.pager);
        // Buying from the product's own card adds one piece; the total of 390 and the "id":201 in
        // the last legacy updateBasket body show the server priced it.
        on(page, "Филадельфия", R.id.tv_btn_buy).performClick();
        waitForTotal(catalog, "390");
        assertTrue(server.lastRequest("service/updateBasket").contains("\"id\":201"));
        // Plus and minus on the same card step the count to 2 and back, so the total goes 390 →
        // 780 → 390.
        on(page, "Филадельфия", R.id.tv_add_product).performClick();
        waitForTotal(catalog, "780");
        on(page, "Филадельфия", R.id.tv_remove_product).performClick();
        waitForTotal(catalog, "390");

        // The card whose label starts with the next category's name moves the pager on; one second
        // of looper time lets the page change settle before the title is read.
        on(page, "Перейти в \"Напитки\"", R.id.tv_btn_next).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Напитки", title.getText().toString());

        // Once the catalog's result reaches the main screen, its own action-bar total shows the
        // same basket.
        returnTo(main, catalog);
        waitForTotal(main, "390");
    }

    @Test
    public void theCategoryPagesFollowTheMenuOfTheirTime() throws Exception {
        MainActivity main = ShopTestSupport.startApp();
        openCategory(main, 1);
        // Drops the first catalog's intent, which no returnTo consumes, so the next follow peeks
        // the second start instead.
        shadowOf(main).getNextStartedActivity();
        // a reloaded menu that no longer shows "Напитки" on the category screen
        Repository.getMenuItems().get(2).setDisplayOnDetailMenuScreen(false);

        // A catalog opened after the change builds its pages from the menu as it is now; the test
        // expects four pages, from "Роллы" at 0 to "Пицца" at 3.
        PagerAdapter pages = ((ViewPager) openCategory(main, 0).findViewById(R.id.pager)).getAdapter();
        assertEquals(4, pages.getCount());
        assertEquals("Роллы", pages.getPageTitle(0));
        assertEquals("Пицца", pages.getPageTitle(3));
    }

    @Test
    public void addsAProductWithModifiersAndEditsThemInTheBasket() throws Exception {
        MainActivity main = ShopTestSupport.startApp();
        CatalogProductActivity catalog = openCategory(main, 1);
        // Buying this product opens the modifier screen instead of changing the total at once, so
        // follow builds that screen from the catalog's started intent.
        on(catalog.findViewById(R.id.pager), "Калифорния", R.id.tv_btn_buy).performClick();
        ModifiersForProductActivity modifiers = follow(catalog);
        View groups = modifiers.findViewById(R.id.container_groups_modifiers);
        // Two taps on the same cell pick it twice, which the editor later shows as a count of 2.
        cell(groups, "Спайси").performClick();
        cell(groups, "Спайси").performClick();
        // After those taps, the description of another option is drawn in opaque grey, 0xFF9E9E9E.
        assertEquals(0xFF9E9E9E, ((TextView) on(groups, "Соевый соус", R.id.tv_description)).getCurrentTextColor());
        modifiers.findViewById(R.id.tv_btnAddToBasket).performClick();
        // The modifier screen's result goes back to the catalog, which sends the line to the
        // server; the total of 410 and product id 42 confirm it.
        returnTo(catalog, modifiers);
        waitForTotal(catalog, "410");
        assertTrue(server.lastRequest("service/updateBasket").contains("\"id\":42"));

        catalog.getSupportActionBar().getCustomView().findViewById(R.id.btn_basket).performClick();
        // The basket button on the action bar starts the basket screen.
        BasketActivity basket = follow(catalog);
        ViewGroup lines = basket.findViewById(R.id.lv_products);
        // Exactly one line: the product and its modifiers form one basket line, not one line per
        // tap.
        ShopTestSupport.waitFor(() -> lines.getChildCount() == 1);
        // Tapping the line's picture reopens the modifier screen for that line, preloaded with its
        // current choice.
        lines.getChildAt(0).findViewById(R.id.iv_logo_product).performClick();
        ModifiersForProductActivity edit = follow(basket);
        View editGroups = edit.findViewById(R.id.container_groups_modifiers);
        TextView count = (TextView) on(editGroups, "Спайси", R.id.tv_count_product);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("2", count.getText().toString());
        // Clearing the doubled option and choosing the other one reprices the line, so the basket
        // total drops from 410 to 370.
        on(editGroups, "Спайси", R.id.tv_clear_select).performClick();
        cell(editGroups, "Соевый соус").performClick();
        edit.findViewById(R.id.tv_btnAddToBasket).performClick();
        returnTo(basket, edit);
        waitForTotal(basket, "370");
    }

    @Test
    public void buildsAConstructorAndAddsIt() throws Exception {
        MainActivity main = ShopTestSupport.startApp();
        CatalogProductActivity catalog = openCategory(main, 1);
        // The constructor card is found by its name and opened through its own button rather than
        // a buy button.
        on(catalog.findViewById(R.id.pager), "Собери боул", R.id.btn_open_constructor).performClick();
        ConstructorActivity constructor = follow(catalog);
        View sections = constructor.findViewById(R.id.container_list_sections);
        View intoBasket = constructor.findViewById(R.id.btn_into_basket);
        assertEquals("Собери боул", ((TextView) constructor.findViewById(R.id.tvTitle)).getText().toString());

        // Pressed before anything is chosen.
        intoBasket.performClick();
        // "Рис" is clicked on its text itself, while the other ingredients are clicked on their
        // holder_row, "Лосось" twice.
        find(sections, "Рис").performClick();
        on(sections, "Лосось", R.id.holder_row).performClick();
        on(sections, "Лосось", R.id.holder_row).performClick();
        on(sections, "Унаги", R.id.holder_row).performClick();
        // Neither the early press nor picking ingredients has put anything in the basket's product
        // count.
        assertEquals(0, App.getBasket().getCountProducts());
        intoBasket.performClick();
        // Only the second press sends the constructor: the total of 580 and constructor_id 1
        // arrive with the request.
        waitForTotal(constructor, "580");
        assertTrue(server.lastRequest("service/updateBasket").contains("\"constructor_id\":1"));

        // The constructor is finished before its result is handed back, as the system delivers a
        // result only after the activity finishes.
        constructor.finish();
        returnTo(catalog, constructor);
        waitForTotal(catalog, "580");
        // Removing the constructor by its temporary id empties the basket, and an empty basket
        // hides the action-bar total.
        catalog.removeConstructorProduct(App.getBasket().getConstructorsList().get(0).getTempIdProduct());
        assertEquals(View.GONE, catalog.getSupportActionBar().getCustomView().findViewById(R.id.tv_total_price).getVisibility());
    }

    /** Opens the drawer from the bar and taps the item with this title. */
    static void openSection(MainActivity main, String title) throws Exception {
        // The menu icon in the action bar's custom view opens the navigation drawer.
        main.getSupportActionBar().getCustomView().findViewById(R.id.ivMenu).performClick();
        DrawerLayout layout = main.findViewById(R.id.drawer_layout);
        // The drawer slides in as frames are drawn.
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        ShopTestSupport.waitFor(() -> {
            // Each round advances the looper by 100 ms and draws the whole window into a 1×1
            // bitmap, which keeps the slide animation moving until the drawer reports open.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            main.getWindow().getDecorView().draw(frame);
            return layout.isDrawerOpen(GravityCompat.START);
        });
        ListView drawer = main.findViewById(R.id.lv_drawer);
        // Each row whose title equals the text is clicked, with its index as both position and id;
        // the adapter makes a fresh row view for the click, so no row needs to be on screen.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((CustomDrawerItem) drawer.getItemAtPosition(i)).getTextTitle().equals(title)) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
    }

    static void waitForSection(MainActivity main, Class<?> section) throws Exception {
        // Polled because the section fragment in content_frame is not replaced at the moment of
        // the click.
        ShopTestSupport.waitFor(() -> section.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
    }

    @Test
    public void opensEachDrawerSection() throws Exception {
        // The phone is stored as the app's user, so the orders section can find the order made
        // below for this phone.
        User user = new User();
        user.setPhone("+7 (900) 555-00-00");
        Settings.setUser(user, RuntimeEnvironment.getApplication());
        // The order is created on the server through the legacy web service before the app starts;
        // the server reduces both phone forms to the digits 79005550000, so they match.
        JSONObject order = new JSONObject();
        order.put("phone", "79005550000");
        // deliveryWayID 1 keeps the server from adding a region's delivery price, which it adds
        // only for way 0.
        order.put("deliveryWayID", 1);
        JSONObject line = new JSONObject();
        line.put("id", 102);
        line.put("count", 2);
        JSONArray modifiers = new JSONArray();
        // Each of modifiers 12 and 31 is taken once, on two pieces of product 102.
        for (int id : new int[]{12, 31}) {
            JSONObject modifier = new JSONObject();
            modifier.put("id", id);
            modifier.put("count", 1);
            modifiers.add(modifier);
        }
        line.put("selectedModifiers", modifiers);
        JSONArray lines = new JSONArray();
        lines.add(line);
        order.put("productItems", lines);
        WebServiceApp.createOrder(order);

        MainActivity main = ShopTestSupport.startApp();
        ListView drawer = main.findViewById(R.id.lv_drawer);
        // Five drawer items mean the navigation menu has loaded.
        ShopTestSupport.waitFor(() -> drawer.getCount() == 5);

        openSection(main, "Мои заказы");
        waitForSection(main, OrdersListFragment.class);
        ListView orders = main.findViewById(R.id.lv_purchases);
        assertEquals(1, orders.getCount());
        // Repeat builds the basket from the old order and starts the basket screen; that screen is
        // cancelled at once, and the main screen's total still shows the repeated lines.
        orders.getAdapter().getView(0, null, orders).findViewById(R.id.tv_btn_repeat_order).performClick();
        Intent basket = shadowOf(main).getNextStartedActivity();
        assertEquals(BasketActivity.class.getName(), basket.getComponent().getClassName());
        shadowOf(main).receiveResult(basket, Activity.RESULT_CANCELED, null);
        // Пепперони 520 with 30 см (150) and Двойной сыр (70), twice.
        waitForTotal(main, "1480");

        openSection(main, "Бонусы");
        waitForSection(main, BonusProductsListFragment.class);
        // With a user set, buying the bonus product ends the wait once the legacy updateBasket
        // body carries one piece of bonus product 501.
        on(main.findViewById(R.id.content_frame), "Морс в подарок", R.id.tv_btn_buy).performClick();
        ShopTestSupport.waitFor(() -> server.lastRequest("service/updateBasket").contains("\"bonusesProductItems\":[{\"count\":1,\"id\":501}]"));

        openSection(main, "Акции");
        waitForSection(main, StocksListFragment.class);
        ListView stocks = main.findViewById(R.id.lv_stocks);
        // Both promotions are listed, and the list came from a getStockItems call.
        assertEquals(2, stocks.getCount());
        assertTrue(server.lastRequest("service/getStockItems") != null);
        // A row recycled for a promotion with no picture drops the last one's picture.
        ImageView logo = BasketOrderTest.row(main, R.id.lv_stocks, 0).findViewById(R.id.iv_logo_stock);
        // The first row must show a loaded picture first, so that losing it later can be seen.
        waitForPicture(logo);
        ((StockItem) stocks.getItemAtPosition(1)).setImgUrl("");
        // Row 0's view is handed to the adapter for position 1, as the list does when it recycles
        // a row.
        stocks.getAdapter().getView(1, stocks.getChildAt(0), stocks);
        assertFalse(logo.getDrawable() instanceof BitmapDrawable);

        openSection(main, "Конструктор");
        // The constructor item starts an activity whose intent carries id 1.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("id", 0));

        openSection(main, "Меню");
        // Back to the menu categories, with the title reset to "Меню".
        waitForSection(main, MenuCategoriesListFragment.class);
        assertEquals("Меню", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
    }

    /** Draws frames until Glide has set the loaded picture (the placeholder is a shape). */
    static void waitForPicture(ImageView image) throws Exception {
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        ShopTestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ((Activity) image.getContext()).getWindow().getDecorView().draw(frame);
            return image.getDrawable() instanceof BitmapDrawable;
        });
    }

    @Test
    public void aLargeCategoryTileTakesItsPicturesHeight() throws Exception {
        MainActivity main = ShopTestSupport.startApp();
        RecyclerView grid = main.findViewById(R.id.rvCategories);
        // Waits for the three tiles, as openCategory does, before the fragment's list is read.
        ShopTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 3);
        MenuCategoriesListFragment menu = (MenuCategoriesListFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A copy of the list is changed and set back, so the adapter receives a list in which only
        // the first category is marked large.
        List<Category> categories = new ArrayList<>(menu.getCategoriesList());
        categories.get(0).setLargeItem(true);
        menu.setCategoriesList(categories);
        // The holder at 0 may be unbound right after the list is replaced, so it is polled.
        ShopTestSupport.waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        View tile = grid.findViewHolderForAdapterPosition(0).itemView;
        ImageView picture = tile.findViewById(R.id.ivIcon);
        waitForPicture(picture);
        // After loading, a large tile's layout height must equal the loaded drawable's intrinsic
        // height.
        assertEquals(picture.getDrawable().getIntrinsicHeight(), tile.getLayoutParams().height);
    }

    @Test
    public void anOrderRowReusedForAnotherOrderShowsThatOrdersState() throws Exception {
        // A different phone from opensEachDrawerSection, so this user's order list holds only the
        // two orders made here.
        User user = new User();
        user.setPhone("+7 (900) 555-00-01");
        Settings.setUser(user, RuntimeEnvironment.getApplication());
        // Two orders: one piece of product 101 and one piece of product 201.
        for (int id : new int[]{101, 201}) {
            JSONObject line = new JSONObject();
            line.put("id", id);
            line.put("count", 1);
            JSONArray lines = new JSONArray();
            lines.add(line);
            JSONObject order = new JSONObject();
            order.put("phone", "79005550001");
            order.put("deliveryWayID", 1);
            order.put("productItems", lines);
            WebServiceApp.createOrder(order);
        }
        MainActivity main = ShopTestSupport.startApp();
        ShopTestSupport.waitFor(() -> ((ListView) main.findViewById(R.id.lv_drawer)).getCount() == 5);
        openSection(main, "Мои заказы");
        waitForSection(main, OrdersListFragment.class);
        ListView orders = main.findViewById(R.id.lv_purchases);
        // Both order rows must be on screen so that they can be toggled and then reused.
        ShopTestSupport.waitFor(() -> orders.getChildCount() == 2);

        // the first order expanded, the second expanded and collapsed again
        Canvas frame = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        View first = orders.getChildAt(0), second = orders.getChildAt(1);
        first.findViewById(R.id.tv_btn_toggle_list_products).performClick();
        second.findViewById(R.id.tv_btn_toggle_list_products).performClick();
        second.findViewById(R.id.tv_btn_toggle_list_products).performClick();
        // Ten rounds of 100 ms, each with a draw, let the expand and collapse animations run to
        // their end before the rows are reused.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            main.getWindow().getDecorView().draw(frame);
        }

        // each row reused for the other order
        orders.getAdapter().getView(0, second, orders);
        // Bound to the order that was left expanded, the reused row shows its product list at
        // full, wrap-content height.
        assertEquals(View.VISIBLE, second.findViewById(R.id.container_products).getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, second.findViewById(R.id.container_products).getLayoutParams().height);
        orders.getAdapter().getView(1, first, orders);
        // Bound to the order that was collapsed again, the other row hides the list, turns the
        // arrow back to 0° and shows the show-products label.
        assertEquals(View.GONE, first.findViewById(R.id.container_products).getVisibility());
        assertEquals(0f, first.findViewById(R.id.iv_direction_arrow).getRotation(), 0f);
        assertEquals(main.getString(R.string.text_show_list_products),
                ((TextView) first.findViewById(R.id.tv_btn_toggle_list_products)).getText().toString());
    }

    @Test
    public void withoutASumOrAUserTheSectionsSaySo() throws Exception {
        MainActivity main = ShopTestSupport.startApp();
        // Waits for the drawer items before a section is opened.
        ShopTestSupport.waitFor(() -> ((ListView) main.findViewById(R.id.lv_drawer)).getCount() == 5);

        openSection(main, "Бонусы");
        waitForSection(main, BonusProductsListFragment.class);
        // Here the buy button shows a dialog with the required-action text and adds nothing, so
        // the basket holds no piece of 501.
        on(main.findViewById(R.id.content_frame), "Морс в подарок", R.id.tv_btn_buy).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.text_required_action_for_add_bonus_product), message.getText().toString());
        assertEquals(0, App.getBasket().getCountBonusProductItemsById(501));

        openSection(main, "Мои заказы");
        waitForSection(main, OrdersListFragment.class);
        // With no orders the placeholder is shown, and its button goes back to the menu section.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_purchases).getVisibility());
        main.findViewById(R.id.tv_btn_to_menu).performClick();
        waitForSection(main, MenuCategoriesListFragment.class);
        assertEquals("Меню", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());
    }
}
