/*
 * Shows a category's products in a wrapping ViewPager, with a custom action bar holding a back
 * button, the category title and a basket button that shows the item count and total price.
 * onCreate needs a category id extra; it builds the action bar, colours it, opens the pager on
 * that category and starts a basket refresh. Each basket change made through the IBasket methods
 * changes the shared App basket and then calls updateInfoBasket. That call either redraws the
 * basket at once when it is empty or runs an update task, whose outcome comes back through
 * ShowResult and is then drawn by viewInfoBasket.
 */
package ru.dalnedor.otf.legacy;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.json.simple.JSONObject;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Basket;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.FragmentProductsPagerAdapter;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.SimpleModItem;
import ru.dalnedor.otf.core.webService.result.UpdateBasketResult;
import ru.dalnedor.otf.legacy.listener.IBasket;
import ru.dalnedor.otf.legacy.listener.ICallbackResult;
import ru.dalnedor.otf.legacy.listener.ITaskManager;
import ru.dalnedor.otf.legacy.task.KKTask;

public class CatalogProductActivity extends AppCompatActivity implements IBasket, ICallbackResult {

    private final String TAG = "OTF_CatalogProductActiv";
    /**
     * Intent extra key for the category id; onCreate reads it with getInt, so callers must put an
     * int under this key.
     */
    public static final String PARAM_NAME_ID_CATEGORY = "idCategory";

    RelativeLayout btn_basket;
    TextView tv_total_price;
    TextView tv_count_product_text;
    TextView mTitle;
    ViewPager pager;
    Basket mBasket;
    PagerAdapter pagerAdapter;
    ITaskManager taskManager;

    /**
     * Latest basket update task. ShowResult reads its Result, so after a replacement it refers to
     * the newest task, not to one that was cancelled.
     */
    KKTask<UpdateBasketResult> updateBasketTask;

    /**
     * These colour strings are read from settings when the instance is built, before onCreate, and
     * later go through Color.parseColor, which throws IllegalArgumentException on text it cannot
     * parse.
     */
    private final String COLOR_TINT_ICONS = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTintColor");
    private final String COLOR_TITLE_NAV_BAR = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTitleColor");
    private final String COLOR_BACKGROUND_TABLE = Repository.getSettingValue("TSNTemplatedProductListInfoTableViewCell", "customBackgroundColor");
    private final String COLOR_TEXT_COUNT_PRODUCT = Repository.getSettingValue("TSNTemplatedNavigationItem", "customCountTextColor");
    private final String COLOR_TEXT_PRICE = Repository.getSettingValue("TSNTemplatedNavigationItem", "customPriceTextColor");
    private final String COLOR_BACKGROUND_PRICE = Repository.getSettingValue("TSNTemplatedNavigationItem", "customPriceBackgroundColor");

    private ImageView ivMenu;

    /**
     * Pager position of the first page to show. It is 1-based because page 0 is a wrap page, so
     * sub-item index 2 opens at page 3.
     */
    int defaultMenuPosition = 1;
    /**
     * Lets the first viewInfoBasket call write the price directly; later calls animate the change.
     */
    boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no category to open, so the activity fails at once.
        if (extras == null)
            throw new NullPointerException("Не передано значение категории меню.");

        // -1 is the "missing" default, so an absent or non-int extra is rejected below.
        int selectedIdCategory = extras.getInt(PARAM_NAME_ID_CATEGORY, -1);
        if (selectedIdCategory == -1)
            throw new NullPointerException("Значение категории меню имеет неверный формат.");

        setContentView(R.layout.activity_catalog_product);
        // settingActionBar must run before updateUIScheme, which colours the views it finds
        // (ivMenu, tv_total_price, tv_count_product_text); reversing the order would hit null
        // views.
        settingActionBar();
        updateUIScheme();

        // Computed before initObjects because initObjects moves the pager to this position
        // straight away.
        defaultMenuPosition = Repository.getMenuSubItemIndexById(selectedIdCategory) + 1;

        initObjects();
        pager.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND_TABLE));

        updateInfoBasket();
    }

    /**
     * Returns the category's own name, or its parent's name when it has a parent (parentId not -1)
     * that can be found. When the index has no category it returns an empty string.
     */
    private String getTitleSelectedCategoryByIndex(int index) {
        String title = "";
        Category category = Repository.getMenuSubItemByIndex(index);

        if (category != null) {
            title = category.getName();
            if (category.getParentId() != -1) {
                Category parentCategory = Repository.getCategoryById(category.getParentId());
                if (parentCategory != null) {
                    title = parentCategory.getName();
                }
            }
        }
        return title;
    }

    private void initObjects()
    {
        pager = findViewById(R.id.pager);
        taskManager = App.getTaskManager();
        mBasket = App.getBasket();
        pagerAdapter = new FragmentProductsPagerAdapter(this, getSupportFragmentManager());

        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(defaultMenuPosition);
        // Pager position minus one gives the sub-item index, matching the +1 used when
        // defaultMenuPosition was computed.
        setTitle(getTitleSelectedCategoryByIndex(defaultMenuPosition - 1));
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 and count-1 are wrap pages. With count 5, the real pages are 1..3:
                // landing on 0 jumps without scrolling to 3 (count-2), and landing on 4 jumps to
                // 1, so swiping feels endless.
                setTitle(getTitleSelectedCategoryByIndex(position - 1));
                if (position == 0) {
                    pager.setCurrentItem(pagerAdapter.getCount() - 2, false);
                } else if (position == pagerAdapter.getCount() - 1) {
                    pager.setCurrentItem(1, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Light status bar mode, available from API 23, switches the status-bar icons to dark so
        // they stay visible on a light navigation colour; older versions keep the default.
        if (!Utils.isColorDark(ColorManagerLegacy.getColorNavigationBar())){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Smoothly scrolls one page right; from the last real page this lands on the wrap page, which
     * onPageSelected then moves to page 1.
     */
    public void slideToRightNextCategory() {
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
    }

    /**
     * Returns the title of the category that lies to the right of the given pager position. With
     * count 5, position 2 gives index 2 (page 3's category), while position 3, the last real page,
     * gives index 0 because the right-hand swipe wraps to the first category. Position 0 also
     * gives index 0.
     */
    public String getNameNextRightCategory(int position) {
        String title;
        if (position == 0) {
            title = getTitleSelectedCategoryByIndex(0);
        } else if (position == pagerAdapter.getCount() - 2) {
            title = getTitleSelectedCategoryByIndex(0);
        } else {
            title = getTitleSelectedCategoryByIndex(position);
        }
        return title;
    }

    private void settingActionBar() {
        ActionBar actionBar =  getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        LayoutInflater li =  LayoutInflater.from(this);
        // A custom layout replaces the standard action bar content, so title, back and basket
        // views all come from action_bar_for_main.
        View customView = li.inflate(R.layout.action_bar_for_main, null);
        customView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        mTitle = customView.findViewById(R.id.tvTitle);

        ivMenu = customView.findViewById(R.id.ivMenu);
        ivMenu.setImageResource(R.drawable.ic_back);
        if (ivMenu!=null){
            // Back icon closes the screen through the normal back handling.
            ivMenu.setOnClickListener(b -> onBackPressed());
        }

        btn_basket = customView.findViewById(R.id.btn_basket);
        // Tapping the basket opens BasketActivity for a result; see onActivityResult.
        btn_basket.setOnClickListener(v -> goToActivityBasket());
        tv_total_price = customView.findViewById(R.id.tv_total_price);
        tv_count_product_text = customView.findViewById(R.id.tv_count_product_text);
        actionBar.setCustomView(customView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        // The custom view gets its Toolbar parent only after setCustomView. Zeroing the insets
        // lets the custom view reach both edges instead of starting after the default left inset.
        Toolbar parent = (Toolbar) customView.getParent();
        if (parent != null) {
            parent.setContentInsetsAbsolute(0,0);
        }
    }

    /**
     * An overload of Activity.setTitle that writes into the custom title view. Before
     * settingActionBar has found that view, the call does nothing.
     */
    public void setTitle(String title) {
        if (mTitle != null)
            mTitle.setText(title);
    }
    private void updateUIScheme() {
        Utils.setColorStatusBar(this, ColorManagerLegacy.getColorNavigationBar());
        // The status bar and the action bar share the navigation colour from ColorManagerLegacy.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManagerLegacy.getColorNavigationBar()));
        if (mTitle != null){
            mTitle.setTextColor(Color.parseColor(COLOR_TITLE_NAV_BAR));
        }
        ivMenu.setColorFilter(Color.parseColor(Repository.getSettingValue("TSNTemplatedNavigationBar", "customTintColor")));
        tv_count_product_text.setTextColor(Color.parseColor(COLOR_TEXT_COUNT_PRODUCT));
        tv_total_price.setTextColor(Color.parseColor(COLOR_TEXT_PRICE));
        // Sets a rounded background and then recolours its fill. The GradientDrawable cast depends
        // on tags_round_corners_10dp being a shape drawable.
        tv_total_price.setBackgroundResource(R.drawable.tags_round_corners_10dp);
        GradientDrawable shape =  (GradientDrawable) tv_total_price.getBackground();
        shape.setColor(Color.parseColor(COLOR_BACKGROUND_PRICE));
    }

    //IBasket
    @Override
    public void updateInfoBasket() {
        // Every basket change in this screen goes through here, so the header is redrawn only
        // after the update task has run, except when the basket is empty.
        createTaskUpdateBasket();
    }

    //IBasket
    @Override
    public void updateInfoWidgetBasket() {
    }

    /**
     * Refreshes the count text and hides the price pill when the basket is empty. After the first
     * load it plays a scale animation on the basket button and animates the price from the shown
     * value to the new total.
     */
    private void viewInfoBasket(){
        tv_count_product_text.setText( mBasket.getTextCountProducts());

        // A count of 0 hides the price entirely, so an empty basket shows only the count text.
        tv_total_price.setVisibility((mBasket.getCountProducts() == 0) ? View.GONE : View.VISIBLE);

        if (!isFirstLoad) {

            Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    //по окончании анимации выставляем актуальную цену
                    tv_total_price.setText(Utils.formatBalance("" + Math.round(mBasket.getTotalPrice())) + " " + StorageSettingAppManager.getCurrencyText());
                }
            });

            LinearLayout parent = (LinearLayout) tv_total_price.getParent();
            if (parent != null) {
                btn_basket.startAnimation(anim);
            }

            startAnimationChangePriceBasket();
        } else {
            tv_total_price.setText(Utils.formatBalance("" + Math.round(mBasket.getTotalPrice())) + " " + StorageSettingAppManager.getCurrencyText());
            isFirstLoad = false;
        }
    }

    private void startAnimationChangePriceBasket() {
        // Recovers the number currently shown by dropping every non-digit, so "1 250" plus the
        // currency text becomes "1250". An empty label counts as 0.
        String currentPrice = tv_total_price.getText().toString().replaceAll("\\D+","");

        int startPrice = (currentPrice.equals("")) ? 0 : Integer.parseInt(currentPrice);
        // The cast truncates, so a total of 99.6 animates up to 99.
        int endPrice =  (int) mBasket.getTotalPrice();

        ValueAnimator valueAnimator = ValueAnimator.ofInt(startPrice, endPrice);
        // 600 ms. Each frame reformats the intermediate integer with the currency text.
        valueAnimator.setDuration(600);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tv_total_price.setText(Utils.formatBalance(animation.getAnimatedValue().toString()) + " " + StorageSettingAppManager.getCurrencyText());
            }
        });
        valueAnimator.start();
    }

    //IBasket
    @Override
    public void addBonusProduct(ProductItem product, int count) {
    }

    //IBasket
    @Override
    public void addConstructorProduct(ConstructorItem cp) {
    }

    //IBasket
    @Override
    public void addConstructorProduct(ProductItem pi, int count) {
    }

    //IBasket
    @Override
    public void removeProduct(int productID) {
        // Each remove or add method here changes the shared basket first and then refreshes, so
        // the header always reflects the change just made.
        mBasket.removeProductById(productID);
        updateInfoBasket();
    }

    //IBasket
    @Override
    public void removeProduct(int productID, int count) {
        mBasket.removeProductById(productID, count);
        updateInfoBasket();
    }

    //IBasket
    @Override
    public void removeProductWithModifiers(int productID, List<SimpleModItem> simpleModItemArrayList, int count) {
        mBasket.removeProductByIdWithModifiers(productID, simpleModItemArrayList, count);
        updateInfoBasket();
    }

    //IBasket
    @Override
    public void removeProductWithModifiers(int productID, List<SimpleModItem> simpleModItemArrayList) {
        mBasket.removeProductByIdWithModifiers(productID, simpleModItemArrayList);
        updateInfoBasket();
    }

    //IBasket
    @Override
    public void removeBonusProduct(int productId) {
    }

    //IBasket
    @Override
    public void removeBonusProduct(int productId, int count) {
    }

    //IBasket
    @Override
    public void removeAdditionalProduct(int productID) {
        mBasket.removeAdditionalProductById(productID);
        updateInfoBasket();
    }

    //IBasket
    @Override
    public int getCountBonusProductItemsById(int productId) {
        return 0;
    }

    //IBasket
    @Override
    public int getCountAdditionalProductItemsById(int productId) {
        return 0;
    }

    //IBasket
    @Override
    public int getCountProductItemsById(int productID) {
        return mBasket.getCountProductItemsById(productID);
    }

    //IBasket
    @Override
    public int getCountConstructorProductItemsById(int productID) {
        return mBasket.getCountConstructorProductItemsById(productID);
    }


    //IBasket
    @Override
    public float getTotalSumBasket() {
        return 0;
    }

    //IBasket
    @Override
    public void addProduct(ProductItem product, int count) {
        mBasket.addProduct(product, count);
        updateInfoBasket();
    }

    //IBasket
    @Override
    public void addAdditionalProduct(ProductItem product, int count) {

    }

    //IBasket
    @Override
    public void removeAdditionalProduct(int productID, int count) {
        // метод не доступен
    }

    //IBasket
    @Override
    public void removeConstructorProduct(int productID, int count) {
        mBasket.removeConstructorProduct(productID, count);
        updateInfoBasket();
    }

    //IBasket
    @Override
    public void removeConstructorProduct(int constructorProductID) {
        mBasket.removeConstructorProduct(constructorProductID);
        updateInfoBasket();
    }

    private void goToActivityBasket() {
        Intent i = new Intent(this, BasketActivity.class);
        // Request code 4 is matched in onActivityResult to tell the basket screen's return apart
        // from others.
        startActivityForResult(i, 4);
    }

    @SuppressWarnings("unchecked")
    public void createTaskUpdateBasket() {
        Log.d(TAG, "begin createTaskUpdateBasket");
        // An empty basket needs no server total, so it is drawn at once without starting a task.
        if (mBasket.getCountProducts() == 0){
            viewInfoBasket();
        } else {
            JSONObject params = new JSONObject();
            // The request parameters are copied out of the basket's JSON map, which is why the raw
            // putAll is unchecked.
            params.putAll(mBasket.getBasketJsonForParams());

            if (updateBasketTask == null) {
                updateBasketTask = taskManager.getTaskUpdateBasket(this, null);
                updateBasketTask.execute(params);
            } else {
                AsyncTask.Status status = updateBasketTask.getStatus();
                // AsyncTask allows execute only once per instance. A PENDING task is simply
                // started. A RUNNING one is cancelled without interrupting, so AsyncTask delivers
                // its end to onCancelled rather than onPostExecute, and a fresh task replaces it.
                // A FINISHED one is replaced and the new one started.
                switch (status.toString()) {
                    case "PENDING":
                        Log.d(TAG, "Задача еще не выполнялась.");
                        updateBasketTask.execute(params);
                        break;

                    case "RUNNING":
                        Log.d(TAG, "Данные уже загружаются...");
                        updateBasketTask.cancel(false);
                        // The previous task is passed to the task manager when the new one is
                        // built.
                        updateBasketTask = taskManager.getTaskUpdateBasket(this, updateBasketTask);
                        updateBasketTask.execute(params);
                        break;

                    case "FINISHED":
                        Log.d(TAG, "Создана новая задача и запущена.");
                        updateBasketTask = taskManager.getTaskUpdateBasket(this, updateBasketTask);
                        updateBasketTask.execute(params);
                        break;

                    default:
                        Log.d(TAG, "Неизвестный статус задачи: " + status.toString());

                }
            }
        }
    }

    /**
     * Called by the update task when it finishes. On a failed check the header keeps its old
     * values; on success the total from the result is stored in the basket before the header is
     * redrawn.
     */
    @Override
    public void ShowResult(App.TASK_CODE taskCode) {
        Log.d(TAG, "begin ShowResult");
        if (taskCode == App.TASK_CODE.UPDATE_BASKET) {
            if (!Utils.checkOnSuccess(this, updateBasketTask)) return;
            mBasket.totalSumBasket = updateBasketTask.Result.totalPrice;
            viewInfoBasket();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "активность получила результат: requestCode: " + requestCode + "; resultCode: " + resultCode);

        // Return from the basket screen: the basket may have changed there, so it is refreshed
        // whatever the result code.
        if (requestCode == 4) {
            Log.d(TAG, "Закрылась активность создания заказа");
            if (resultCode == Activity.RESULT_OK) updateInfoBasket();
            updateInfoBasket();
            return;
        }

        // The modifier list's result may carry the product and its count; the
        // count defaults to 1 when absent. A product is added only when one came back.
        if (requestCode == ModifiersForProductActivity.CODE_ACTIVITY) {
            Log.d(TAG, "Закрылась активность списка модификаторов");

            if (resultCode == Activity.RESULT_OK) {
                ProductItem productItem = null;
                int countProduct = 1;
                Bundle extras;

                if (data != null && (extras = data.getExtras()) != null) {
                    if (extras.containsKey(ModifiersForProductActivity.EXTRA_PARAM_PRODUCT)){
                        // The product comes back as a Bundle value and is cast to ProductItem.
                        productItem = (ProductItem) extras.get(ModifiersForProductActivity.EXTRA_PARAM_PRODUCT);
                    }
                    if (extras.containsKey(ModifiersForProductActivity.EXTRA_PARAM_COUNT_PRODUCT)){
                        countProduct = extras.getInt(ModifiersForProductActivity.EXTRA_PARAM_COUNT_PRODUCT);
                    }
                }

                // addProduct adds the product and refreshes itself, and the line after it
                // refreshes once more even when nothing was added.
                if (productItem != null) addProduct(productItem, countProduct);
                updateInfoBasket();
            }
            return;
        }
        // Any other request code also ends in a basket refresh.
        updateInfoBasket();
    }
}
