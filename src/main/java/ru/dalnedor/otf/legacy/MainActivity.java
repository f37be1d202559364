/*
 * Runs the legacy main screen on top of BasketWidgetActivity. onCreate sets up the drawer and
 * turns the widget's bar button into a drawer opener. It requests navigation items and regions and
 * shows the menu grid without waiting for them. Drawer taps go through openSection, which starts
 * the constructor under request code 10, or loads a section's data into Repository and swaps
 * content_frame once the load succeeds. Promotions and bonus products use KKTask and report back
 * through ShowResult; menu items, regions and orders use Retrofit callbacks.
 */
package ru.dalnedor.otf.legacy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import java.util.List;

import org.json.simple.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.DrawerItemCustomAdapter;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.CustomDrawerItem;
import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.User;
import ru.dalnedor.otf.core.webService.result.BonusesProductListResult;
import ru.dalnedor.otf.core.webService.result.GetNavigationMenuItemsResult;
import ru.dalnedor.otf.core.webService.result.GetStockItemsResult;
import ru.dalnedor.otf.core.webService.result.RegionsResult;
import ru.dalnedor.otf.legacy.fragment.BonusProductsListFragment;
import ru.dalnedor.otf.legacy.fragment.MenuCategoriesListFragment;
import ru.dalnedor.otf.legacy.fragment.OrdersListFragment;
import ru.dalnedor.otf.legacy.fragment.StocksListFragment;
import ru.dalnedor.otf.legacy.listener.IGoToMenu;
import ru.dalnedor.otf.legacy.listener.ITaskCreateTaskGetStockList;
import ru.dalnedor.otf.legacy.listener.ITaskGettingMenuItems;
import ru.dalnedor.otf.legacy.task.KKTask;

/**
 * The legacy design's main screen: the basket widget in the action bar and a navigation drawer of
 * the server's menu items. Each item opens its section in content_frame (menu categories,
 * promotions, bonus products, orders) once the data that section reads from Repository is loaded;
 * the constructor item opens ConstructorActivity. The screen stays open with an empty basket. It
 * also loads the delivery districts that the basket and the order form offer.
 */
public class MainActivity extends BasketWidgetActivity implements ITaskGettingMenuItems,
        ITaskCreateTaskGetStockList, IGoToMenu {

    /** Names of the section classes, as the server sends them in android_controller_class_name. */
    private static final String SECTION_MENU = "MenuCategoriesListFragment";
    private static final String SECTION_STOCKS = "StocksListFragment";
    private static final String SECTION_BONUSES = "BonusProductsListFragment";
    private static final String SECTION_ORDERS = "OrdersListFragment";
    private static final String SECTION_CONSTRUCTOR = "ConstructorFragment";

    private DrawerLayout drawer_layout;
    private ListView lv_drawer;
    private DrawerItemCustomAdapter drawerAdapter;
    /**
     * -1 means no drawer row is selected. The value is kept so that rebuilding the adapter selects
     * the same row again.
     */
    private int idSelectedItem = -1;

    /**
     * The previous task is handed back to taskManager when a new one is made, and ShowResult reads
     * its Result after completion.
     */
    private KKTask<GetStockItemsResult> stockItemsTask;
    private KKTask<BonusesProductListResult> bonusProductsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initObjects();
        updateUIScheme();
        setTitle(R.string.app_name);

        drawer_layout = (DrawerLayout) findViewById(R.id.drawer_layout);
        lv_drawer = (ListView) findViewById(R.id.lv_drawer);
        lv_drawer.setBackgroundColor(ColorManagerLegacy.getColorNavigationMenu());
        lv_drawer.setOnItemClickListener((parent, view, position, id) ->
                openSection((CustomDrawerItem) parent.getItemAtPosition(position)));

        // The widget made the bar's first button "back"; here it opens the drawer.
        ivMenu.setImageResource(R.drawable.ic_menu);
        ivMenu.setOnClickListener(v -> drawer_layout.openDrawer(GravityCompat.START));

        // The drawer is first filled from what Repository already holds, then replaced when the
        // server answers.
        updateMenuItems();
        loadNavigationMenuItems();
        loadRegions();
        showFragment(new MenuCategoriesListFragment());
        updateInfoBasket();
    }

    /** Refreshes the drawer from Repository's navigation items, keeping the selected one. */
    public void updateMenuItems() {
        List<CustomDrawerItem> items = Repository.getmNavigationMenuItemsCurrentProject();
        // A new adapter is built on each call from an array copy of the list.
        drawerAdapter = new DrawerItemCustomAdapter(this, R.layout.layout_drawer_item, items.toArray(new CustomDrawerItem[0]));
        lv_drawer.setAdapter(drawerAdapter);
        drawerAdapter.setSelectedItem(idSelectedItem);
    }

    private void loadNavigationMenuItems() {
        App.getApi().getNavigationMenuItems(new PostParams()).enqueue(new Callback<GetNavigationMenuItemsResult>() {
            @Override
            public void onResponse(Call<GetNavigationMenuItemsResult> call, Response<GetNavigationMenuItemsResult> response) {
                // A failed check leaves the drawer as it was.
                if (!Utils.checkResponseSuccess(MainActivity.this, response)) return;
                Repository.setmNavigationMenuItemsCurrentProject(response.body().getMenuItemsList());
                updateMenuItems();
            }

            @Override
            public void onFailure(Call<GetNavigationMenuItemsResult> call, Throwable t) {
                MessageManager.showErrorDialog(MainActivity.this, t);
            }
        });
    }

    /** The delivery districts the basket and the order form offer (Repository.getRegions()). */
    private void loadRegions() {
        App.getApi().getRegionsItems(new PostParams()).enqueue(new Callback<RegionsResult>() {
            @Override
            public void onResponse(Call<RegionsResult> call, Response<RegionsResult> response) {
                if (!Utils.checkResponseSuccess(MainActivity.this, response)) return;
                // Regions are only stored; screens read Repository.getRegions() the next time they
                // show.
                Repository.setRegions(response.body().getRegionsList());
            }

            @Override
            public void onFailure(Call<RegionsResult> call, Throwable t) {
                MessageManager.showErrorDialog(MainActivity.this, t);
            }
        });
    }

    /**
     * Sections that need data are shown when it has loaded; the title and the selected drawer row
     * change at once.
     */
    private void openSection(CustomDrawerItem item) {
        drawer_layout.closeDrawer(GravityCompat.START);
        // The constructor item changes neither the selection nor the title.
        if (item.getTextId().equals(SECTION_CONSTRUCTOR)) {
            // params holds the constructor's id
            Intent intent = new Intent(this, ConstructorActivity.class);
            // parseInt throws NumberFormatException if params is not an integer.
            intent.putExtra("id", Integer.parseInt(item.getParams()));
            startActivityForResult(intent, 10);
            return;
        }

        // Selection and title change before the data loads, so after a failed load the drawer
        // names the new section while content_frame keeps the old fragment.
        idSelectedItem = item.getId();
        drawerAdapter.setSelectedItem(idSelectedItem);
        setTitle(item.getTextTitle());

        switch (item.getTextId()) {
            case SECTION_STOCKS:
                createTaskGetStockList();
                break;
            case SECTION_BONUSES:
                createTaskGetBonusProducts();
                break;
            case SECTION_ORDERS:
                loadOrders();
                break;
            // Any other id, SECTION_MENU and unknown ones included, shows the menu grid at once.
            default:
                showFragment(new MenuCategoriesListFragment());
        }
    }

    private void showFragment(Fragment fragment) {
        // No addToBackStack, so Back does not return to the previous section.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    //IGoToMenu
    @Override
    public void goToMenu() {
        // openSection updates the selection and title. If the drawer has no menu item, the grid is
        // shown with both left unchanged.
        for (CustomDrawerItem item : Repository.getmNavigationMenuItemsCurrentProject()) {
            if (item.getTextId().equals(SECTION_MENU)) {
                openSection(item);
                return;
            }
        }
        showFragment(new MenuCategoriesListFragment());
    }

    //ITaskGettingMenuItems
    @Override
    public void createTaskGetMenuItems() {
        App.getApi().getMenuItems(new PostParams()).enqueue(new Callback<ListResult<Category>>() {
            @Override
            public void onResponse(Call<ListResult<Category>> call, Response<ListResult<Category>> response) {
                if (!Utils.checkResponseSuccess(MainActivity.this, response)) return;
                // The items are stored before the shown fragment is checked, so a grid created
                // later can still read them from Repository.
                Repository.setMenuItems(response.body().getItems());
                // The grid that asked may have been replaced meanwhile.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                // A null getView() means the grid's view is not created yet or is already
                // destroyed.
                if (shown instanceof MenuCategoriesListFragment && shown.getView() != null) {
                    ((MenuCategoriesListFragment) shown).setCategoriesList(Repository.getMenuItems());
                }
            }

            @Override
            public void onFailure(Call<ListResult<Category>> call, Throwable t) {
                MessageManager.showErrorDialog(MainActivity.this, t);
            }
        });
    }

    //ITaskCreateTaskGetStockList
    @SuppressWarnings("unchecked")
    @Override
    public void createTaskGetStockList() {
        stockItemsTask = taskManager.getTaskGetStockItems(this, stockItemsTask);
        // Runs with an empty JSON object; the answer comes back through ShowResult as
        // GET_STOCK_ITEMS.
        stockItemsTask.execute(new JSONObject());
    }

    @SuppressWarnings("unchecked")
    private void createTaskGetBonusProducts() {
        bonusProductsTask = taskManager.getTaskGetBonusProducts(this, bonusProductsTask);
        bonusProductsTask.execute(new JSONObject());
    }

    private void loadOrders() {
        User user = Settings.getUser(this);
        // With no user or no phone, orders are set to null and the list is shown without a
        // request.
        if (user == null || user.getPhone().isEmpty()) {
            Repository.setOrders(null);
            showFragment(new OrdersListFragment());
            return;
        }

        PostParams postParams = new PostParams();
        // Spaces, en dashes and parentheses are removed, so "+7 (000) 111–22–33" becomes
        // "+70001112233". The plain hyphen-minus is kept.
        postParams.put("phone", user.getPhone().replace(" ", "").replace("–", "").replace("(", "").replace(")", ""));
        App.getApi().getOrders(postParams.toJSONString()).enqueue(new Callback<ListResult<OrderInfo>>() {
            @Override
            public void onResponse(Call<ListResult<OrderInfo>> call, Response<ListResult<OrderInfo>> response) {
                if (!Utils.checkResponseSuccess(MainActivity.this, response)) return;
                Repository.setOrders(response.body().getItems());
                showFragment(new OrdersListFragment());
            }

            @Override
            public void onFailure(Call<ListResult<OrderInfo>> call, Throwable t) {
                MessageManager.showErrorDialog(MainActivity.this, t);
            }
        });
    }

    @Override
    public void ShowResult(App.TASK_CODE taskCode) {
        if (taskCode == App.TASK_CODE.GET_STOCK_ITEMS) {
            // If the check fails it stops here and the previous section stays shown.
            if (!Utils.checkOnSuccess(this, stockItemsTask)) return;
            Repository.setStocks(stockItemsTask.Result.getItems());
            showFragment(new StocksListFragment());
        } else if (taskCode == App.TASK_CODE.GET_BONUS_PRODUCTS) {
            if (!Utils.checkOnSuccess(this, bonusProductsTask)) return;
            Repository.setBonusProducts(bonusProductsTask.Result.ProductsList);
            showFragment(new BonusProductsListFragment());
        } else {
            // Other task codes, such as basket updates, go to the widget's own handling.
            super.ShowResult(taskCode);
        }
    }

    /** Unlike the other widget screens, the main screen stays open when the basket is empty. */
    @Override
    public void createTaskUpdateBasket() {
        // An empty basket only refreshes the widget and sends no request; otherwise the base
        // version runs.
        if (App.getBasket().getCountProducts() == 0) {
            updateInfoWidgetBasket();
            return;
        }
        super.createTaskUpdateBasket();
    }

    /** 3: the catalog closed; 4: the basket closed (RESULT_OK after an order); 10: the constructor closed. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base handling, codes 3, 4 and 10 refresh the basket info whatever the
        // resultCode.
        if (requestCode == 3 || requestCode == 4 || requestCode == 10) {
            updateInfoBasket();
        }
    }
}
