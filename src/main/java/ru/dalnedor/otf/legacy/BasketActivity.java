/*
 * Shows the shopping basket and takes the user from reviewing it to the order form. Every refresh
 * goes through updateInfoBasket, which starts the base class's basket update task. ShowResult
 * receives that task's result, stores the server totals in App.getBasket(), reconciles the local
 * goods list with the server's item list, and calls viewInfoBasket to redraw the totals, the
 * additional-product buttons and four product lists. The checkout button loads self-delivery
 * points and starts the available-time task, and that task's result opens the order form. Region,
 * promo code and gift message are written into the shared basket and Repository before each update
 * is requested.
 */
package ru.dalnedor.otf.legacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.WebViewActivity;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.AdditionalCategory;
import ru.dalnedor.otf.core.model.BasketItem;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.Region;
import ru.dalnedor.otf.core.model.SimpleBasketItem;
import ru.dalnedor.otf.core.webService.result.AvailableTimeResult;
import ru.dalnedor.otf.core.webService.result.PointsSelfDeliveryResult;
import ru.dalnedor.otf.legacy.adapter.BasketProductsAdapter;
import ru.dalnedor.otf.legacy.component.ListViewExtended;
import ru.dalnedor.otf.legacy.task.KKTask;

/**
 * Extends BasketWidgetActivity, whose header views (mTitle, ivMenu, tv_count_product_text,
 * tv_total_price) are bound by super.initObjects and recoloured in updateUIScheme here.
 */
public class BasketActivity extends BasketWidgetActivity {

    /**
     * Colour strings are read from Repository settings once per instance, when the activity object
     * is constructed. They are later passed to Color.parseColor, so each must be in a format that
     * parseColor accepts or styling throws IllegalArgumentException.
     */
    private final String COLOR_TITLE_NAV_BAR            = Repository.getSettingValue("TSNTemplatedNavigationBar","customTitleColor");
    private final String COLOR_TEXT_COUNT_PRODUCT       = Repository.getSettingValue("TSNTemplatedNavigationItem", "customCountTextColor");
    private final String COLOR_TEXT_PRICE       = Repository.getSettingValue("TSNTemplatedNavigationItem", "customPriceTextColor");
    private final String COLOR_BACKGROUND_PRICE = Repository.getSettingValue("TSNTemplatedNavigationItem", "customPriceBackgroundColor");
    private final String COLOR_SEPARATOR        = Repository.getSettingValue("TSNTemplatedSeparatorView","customBackgroundColor");
    private final String COLOR_BTN_TEXT         = Repository.getSettingValue("TSNTemplatedButton", "customTextColor");
    private final String COLOR_BTN_BACK         = Repository.getSettingValue("TSNTemplatedButton", "customBackgroundColor");
    private final String COLOR_LABEL_TEXT       = Repository.getSettingValue("TSNTemplatedBasketOrderInformationTableViewCell","customDescriptionLabelTextColor");
    private final String COLOR_LABEL_TEXT_VALUE = Repository.getSettingValue("TSNTemplatedBasketOrderInformationTableViewCell", "customValueLabelTextColor");

    /**
     * Gift-row and promo-code colours; COLOR_TEXT_BTN_PROMO_CODE is also reused for the
     * delivery-zones link.
     */
    private final String COLOR_TEXT_GIFT_CAPTION     = Repository.getSettingValue("TSNTemplatedBasketGiftProductTableViewCell", "customTitleTextColor");
    private final String COLOR_TEXT_GIFT_VALUE       = Repository.getSettingValue("TSNTemplatedBasketGiftProductTableViewCell", "customGiftMessageTextColor");
    private final String COLOR_GIFT_VALUE_PLACEHOLDER       = Repository.getSettingValue("TSNTemplatedBasketGiftProductTableViewCell", "customGiftMessagePlaceholderTextColor");
    private final String COLOR_TEXT_BTN_PROMO_CODE       = Repository.getSettingValue("TSNTemplatedBasketPromoCodeTableViewCell", "customButtonTintColor");

    /**
     * Link to the delivery-zones page; initObjects hides it when the configured URL is empty.
     */
    TextView tv_zones_delivery;

    TextView tv_apply_promocode;
    TextView tv_area_delivery_value;
    EditText et_promocode;
    EditText et_text_by_gift;
    Switch switch_surprise;
    ScrollView main_scroll;
    LinearLayout row_region;
    TextView tv_bonuses;
    BasketProductsAdapter basketProductsAdapter;
    BasketProductsAdapter basketAdditionalProductsAdapter;
    BasketProductsAdapter basketConstructorProductsAdapter;

    BasketProductsAdapter basketBonusProductsAdapter;

    /**
     * When true, the next successful basket update result is not applied; the flag is cleared and
     * a fresh update is requested instead, so exactly one extra round trip happens per set.
     */
    boolean isRepeateUpdateBasket = false;
    TextView tv_btn_create_order;
    TextView tv_cost_delivery;
    TextView tv_total_sum;
    LinearLayout container_btn_additional_products;
    /**
     * Created lazily on the first checkout tap and then reused or replaced according to its status
     * in createTaskGetAvailableTime.
     */
    KKTask<AvailableTimeResult> getAvailableTimeTask;

    ListViewExtended lv_products;
    ListViewExtended lv_addition_products;
    ListViewExtended lv_bonus_products;
    ListViewExtended  lv_constructor_products;


    /**
     * Row of basketProductsAdapter being edited in ModifiersForProductActivity, or -1 when none;
     * onActivityResult reads it and resets it to -1.
     */
    int indexEditingBasketItem = -1;

    public BasketActivity() {}


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already in place while the base class's
        // onCreate runs.
        isTest = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basket);

        // Must run before updateUIScheme, which recolours the views that initObjects binds;
        // updateUIScheme would hit null fields otherwise.
        initObjects();

        this.setTitle("Корзина");

        updateUIScheme();

        // With exactly one region it is selected automatically. setSelectedRegion already
        // sends a basket update, so the else branch only covers the other case. onResume then
        // requests another update after onCreate.
        if (Repository.getRegions() != null && Repository.getRegions().size() == 1) {
            Region r = Repository.getRegions().get(0);
            setSelectedRegion(r);
        }
        else {
            updateInfoBasket();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateInfoBasket();
    }

    /**
     * Applies colours from the settings repository after the base class's styling, so these values
     * override the base class's colours.
     */
    public void updateUIScheme() {
        super.updateUIScheme();

        Utils.setColorStatusBar(this, ColorManagerLegacy.getColorNavigationBar());
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManagerLegacy.getColorNavigationBar()));

        if (mTitle  != null) {
            mTitle.setTextColor(Color.parseColor(COLOR_TITLE_NAV_BAR));
        }
        ivMenu.setColorFilter(Color.parseColor(Repository.getSettingValue("TSNTemplatedNavigationBar","customTintColor")));
        tv_count_product_text.setTextColor(Color.parseColor(COLOR_TEXT_COUNT_PRODUCT));

        tv_total_price.setTextColor(Color.parseColor(COLOR_TEXT_PRICE));
        // The background is reset to the rounded-corner resource first so that the
        // GradientDrawable cast on the next statement applies to that shape; a non-shape resource
        // there would throw ClassCastException.
        tv_total_price.setBackgroundResource(R.drawable.tags_round_corners_10dp);

        ((GradientDrawable)tv_total_price.getBackground()).setColor(Color.parseColor(COLOR_BACKGROUND_PRICE));

        tv_btn_create_order.setTextColor(Color.parseColor(COLOR_BTN_TEXT));
        tv_btn_create_order.setBackgroundColor(Color.parseColor(COLOR_BTN_BACK));

        main_scroll.setBackgroundColor(Color.parseColor(COLOR_SEPARATOR));
        ViewGroup contentView = findViewById(android.R.id.content);
        // Separator lines are found by the tag string stored in R.string.split_h_line, not by id,
        // so any view given that tag in the layout is painted with the separator colour.
        List<View> lines = Utils.getViewsByTag(contentView, this.getResources().getString(R.string.split_h_line));
        for (View v : lines) {
            v.setBackgroundColor(Color.parseColor(COLOR_SEPARATOR));
        }

        // The three caption labels are looked up by id on each call rather than kept in fields.
        TextView tv = findViewById(R.id.tv_caption_cost_delivery); tv.setTextColor(Color.parseColor(COLOR_LABEL_TEXT));
        tv = findViewById(R.id.tv_caption_total_sum); tv.setTextColor(Color.parseColor(COLOR_LABEL_TEXT));
        tv = findViewById(R.id.tv_caption_bonuses); tv.setTextColor(Color.parseColor(COLOR_LABEL_TEXT));
        tv_cost_delivery.setTextColor(Color.parseColor(COLOR_LABEL_TEXT_VALUE));
        tv_total_sum.setTextColor(Color.parseColor(COLOR_LABEL_TEXT_VALUE));
        tv_bonuses.setTextColor(Color.parseColor(COLOR_LABEL_TEXT_VALUE));

        switch_surprise.setTextColor(Color.parseColor(COLOR_TEXT_GIFT_CAPTION));
        // The switch state colours are also re-applied in its change listener, after each toggle.
        ColorManagerLegacy.setStatesListForSwitch(switch_surprise);

        et_text_by_gift.setTextColor(Color.parseColor(COLOR_TEXT_GIFT_VALUE));
        et_text_by_gift.setHintTextColor(Color.parseColor(COLOR_GIFT_VALUE_PLACEHOLDER));
        // Removing the EditText backgrounds removes their default underline, so the gift and promo
        // fields take the row background.
        et_text_by_gift.setBackground(null);
        et_promocode.setBackground(null);
        tv_apply_promocode.setTextColor(Color.parseColor(COLOR_TEXT_BTN_PROMO_CODE));
        tv_zones_delivery.setTextColor(Color.parseColor(COLOR_TEXT_BTN_PROMO_CODE));

    }


    /**
     * Binds views, wires the gift, promo, checkout, region and zones listeners, and builds the
     * four list adapters from the current basket. It closes the screen early when the basket holds
     * no products.
     */
    public void initObjects() {

        ToLog("begin initObjects");

        // Binds the header widget views that updateUIScheme later styles.
        super.initObjects();


        tv_btn_create_order = findViewById(R.id.tv_btn_create_order);
        tv_cost_delivery = findViewById(R.id.tv_cost_delivery);
        tv_total_sum = findViewById(R.id.tv_total_sum);
        tv_bonuses = findViewById(R.id.tv_bonuses);
        tv_area_delivery_value = findViewById(R.id.tv_area_delivery_value);
        main_scroll = findViewById(R.id.main_scroll);

        switch_surprise = findViewById(R.id.switch_surprise);
        et_text_by_gift = findViewById(R.id.et_text_by_gift);
                et_promocode = findViewById(R.id.et_promocode);

        tv_apply_promocode = findViewById(R.id.tv_apply_promocode);

        lv_products = findViewById(R.id.lv_products);
        lv_addition_products = findViewById(R.id.lv_addition_products);
        lv_bonus_products= findViewById(R.id.lv_bonus_products);
        lv_constructor_products= findViewById(R.id.lv_constructor_products);
        container_btn_additional_products = findViewById(R.id.container_btn_additional_products);
        row_region  = findViewById(R.id.row_region);
        tv_zones_delivery = (TextView) findViewById(R.id.tv_zones_delivery);

        // Keeps the basket's gift message non-empty only while the switch is on: checking it
        // expands the text field and copies its current text, and unchecking collapses the field
        // and clears the message.
        switch_surprise.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            ColorManagerLegacy.setStatesListForSwitch(switch_surprise);

            if (isChecked) {
                Utils.expand(et_text_by_gift, ViewGroup.LayoutParams.MATCH_PARENT);
                App.getBasket().setGiftMessage(et_text_by_gift.getText().toString());
            }
            else {
                Utils.collapse(et_text_by_gift, 1);
                App.getBasket().setGiftMessage("");
            }
        });


        // Mirrors typed gift text into the basket only while the surprise switch is checked;
        // otherwise each edit stores an empty message.
        et_text_by_gift.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (switch_surprise.isChecked()) {
                    App.getBasket().setGiftMessage(s.toString());
                }
                else {
                    App.getBasket().setGiftMessage("");
                }
            }
        });


        // Hides the keyboard for whichever view has focus, stores the typed code in the basket,
        // and requests an update. ShowResult then shows the code in the field's hint, or clears it
        // when the server answers with error code 40.
        tv_apply_promocode.setOnClickListener((v) -> {
            // The clicked view's context is this activity, so the cast gives access to its focused
            // view.
            View view = ((Activity)v.getContext()).getCurrentFocus();
            if (view != null) {
                InputMethodManager imm=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            App.getBasket().setPromoCode(et_promocode.getText().toString());
            updateInfoBasket();
        });


        // Adapters are built before the emptiness check, so the lists are filled even on a screen
        // that is about to close.
        updateBasketAdapter();
        updateAdditionalProductBasketAdapter();
        updateConstructorProductBasketAdapter();
        updateBonusProductBasketAdapter();

        // With zero products the activity finishes, and the return skips all remaining listener
        // and visibility setup.
        if (App.getBasket().getCountProducts() == 0) {
            finish();
            return;
        }

        // Starts two independent requests: self-delivery points, which are only stored in
        // Repository, and available time, whose result is what opens the order form.
        tv_btn_create_order.setOnClickListener(v -> {
            loadPointSelfDelivery();
            createTaskGetAvailableTime();

        });
        // Shows the current Repository region and pushes it into the basket; setSelectedRegion
        // also requests a basket update.
        setSelectedRegion(Repository.getSelectedRegion());

        // Same view as the earlier lookup; the region row is shown only when there is more than
        // one region, because with a single region there is nothing to choose.
        row_region = findViewById(R.id.row_region);
        if (row_region != null) {
            row_region.setVisibility(Repository.getRegions().size() > 1 ? View.VISIBLE : View.GONE);
            row_region.setOnClickListener(v -> goToSelectRegion());
        }
        LinearLayout row_gift_item = findViewById(R.id.row_gift_container);
        if (row_gift_item != null) {
            row_gift_item.setVisibility(StorageSettingAppManager.isShowGiftInBasket() ? View.VISIBLE : View.GONE);
        }


        // An empty URL setting hides the link. The click handler reads the setting again and opens
        // WebViewActivity only if the URL is non-empty at click time.
        String zoneDelivery = StorageSettingAppManager.getUrlPageForDisplayZonesDelivery();
        tv_zones_delivery.setVisibility(zoneDelivery.isEmpty() ? View.GONE : View.VISIBLE);

        tv_zones_delivery.setOnClickListener(v -> {
            String url = StorageSettingAppManager.getUrlPageForDisplayZonesDelivery();
            if (!url.isEmpty()) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("name", "Зоны доставки");
                intent.putExtra("link", url);
                startActivity(intent);
            }
        });

        // A light navigation-bar colour makes the status bar light, so on API 23 and later its
        // icons are switched to dark.
        if (!Utils.isColorDark(ColorManagerLegacy.getColorNavigationBar())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // make notify icons and text dark
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    /**
     * Copies the regions into an ArrayList, which is Serializable, for the Intent extra. Request
     * code 11 is handled in onActivityResult, which applies the returned region.
     */
    private void goToSelectRegion() {
        List<Region> list = new ArrayList<>();
        list.addAll(Repository.getRegions());
        Intent intent = new Intent(this, SelectRegionActivity.class);
        intent.putExtra(SelectRegionActivity.EXTRA_REGIONS_LIST, (Serializable)list);
        startActivityForResult(intent, 11);
    }

    /**
     * Stores the region in Repository and in the basket and shows its text, or a fixed "not
     * selected" label when it is null. Each call then requests a basket update, so every region
     * change costs a server round trip.
     */
    public void setSelectedRegion(Region region) {
        Repository.setSelectedRegion(region);
        if (tv_area_delivery_value != null)
            tv_area_delivery_value.setText(region == null ? "Не выбран" : region.getTextValue());
        App.getBasket().setRegion(region);
        updateInfoBasket();
    }

    /**
     * Request code 5; when the order form returns RESULT_OK, onActivityResult closes this screen
     * with RESULT_OK too.
     */
    private void goToCreateFormOrder() {
        Intent intent = new Intent(this, BlankOrderActivity.class);
        startActivityForResult(intent, 5);
    }

    /**
     * Replaces the adapter with a new one over the basket's goods list instead of notifying the
     * old adapter. basketProductsAdapter is the instance that onActivityResult indexes with
     * indexEditingBasketItem.
     */
    private void updateBasketAdapter() {

        List<BasketItem> productItems = App.getBasket().getListGoods();

        basketProductsAdapter = new BasketProductsAdapter(this, productItems);
        lv_products.setAdapter(basketProductsAdapter);
    }

    /**
     * Each of the three extra lists sets its own TypeProduct on its adapter: 2 here, 3 for
     * constructor products and 4 for bonus products. The main goods list keeps the adapter's
     * default value.
     */
    private void updateAdditionalProductBasketAdapter() {
        ToLog("begin updateAdditionalProductBasketAdapter");

        List<BasketItem> productItems = App.getBasket().getListAdditionalGoods();

        ToLog("Выбрано дополнительных продуктов: " + productItems.size());

        basketAdditionalProductsAdapter = new BasketProductsAdapter(this, productItems);
        basketAdditionalProductsAdapter.TypeProduct = 2;
        lv_addition_products.setAdapter(basketAdditionalProductsAdapter);

    }

    private void updateBonusProductBasketAdapter() {
        ToLog("begin updateBonusProductBasketAdapter");

        List<BasketItem> productItems = App.getBasket().getBasketBonusProductList();

        ToLog("Выбрано дополнительных продуктов: " + productItems.size());

        basketBonusProductsAdapter = new BasketProductsAdapter(this, productItems);
        basketBonusProductsAdapter.TypeProduct = 4;
        lv_bonus_products.setAdapter(basketBonusProductsAdapter);

    }

    private void updateConstructorProductBasketAdapter() {
        ToLog("begin updateConstructorProductBasketAdapter");

        List<BasketItem> productItems = App.getBasket().getListConstructorProducts();

        ToLog("Выбрано продуктов через конструктор: " + productItems.size());

        basketConstructorProductsAdapter = new BasketProductsAdapter(this, productItems);
        basketConstructorProductsAdapter.TypeProduct = 3;
        lv_constructor_products.setAdapter(basketConstructorProductsAdapter);
    }

    @Override
    public void updateInfoWidgetBasket() {
        super.updateInfoWidgetBasket();
    }

    /**
     * Single entry point for refreshing; the actual drawing happens later in viewInfoBasket, once
     * ShowResult receives the update task's result.
     */
    public void updateInfoBasket() {
        createTaskUpdateBasket();
    }


    /**
     * Redraws from the basket after ShowResult has stored the server totals. The total price is
     * cast to int before formatting, so a fractional total such as 1234.75 is shown as 1234
     * followed by the currency text.
     */
    private void viewInfoBasket() {

        ToLog("begin viewInfoBasket");

        updateInfoWidgetBasket();

        tv_cost_delivery.setText(App.getBasket().getDeliverySum());
        tv_total_sum.setText(Utils.formatBalance((int)App.getBasket().getTotalPrice() + "") + " " + StorageSettingAppManager.getCurrencyText());

        // The button container is cleared before the supply categories are added, so repeated
        // updates do not duplicate buttons.
        container_btn_additional_products.removeAllViews();

        List<AdditionalCategory> additionalCategoryList = App.getBasket().getSupplyAdditionalProductsList();

        for (int i = 0; i < additionalCategoryList.size(); i++) {
            AdditionalCategory ac = additionalCategoryList.get(i);
            container_btn_additional_products.addView(getBtnAdditionalProduct(getLayoutInflater(), ac));
        }

        updateBasketAdapter();
        updateAdditionalProductBasketAdapter();
        updateConstructorProductBasketAdapter();
        updateBonusProductBasketAdapter();

        // If reconciliation with the server left no products, the basket screen closes.
        if (App.getBasket().getCountProducts() == 0) {
            finish();
            return;
        }
    }

    /**
     * Builds one button row for an additional-product category. The category id is stored as a tag
     * on the name view and on its parent row, and a click on either opens the product selection
     * for that id with request code 9.
     */
    private View getBtnAdditionalProduct(LayoutInflater inflater, AdditionalCategory ac) {
        // With a null parent, the inflater does not apply the layout_ attributes of the layout's
        // root view; the row gets default layout params when added to the container.
        View rs = inflater.inflate(R.layout.layout_btn_additional_product_item, null);

        rs.setBackgroundColor(ColorManagerLegacy.getColorBackBtnAdditionalProduct());

        TextView tvName = rs.findViewById(R.id.tv_name);

        if (tvName != null) {
            tvName.setText(ac.getName());
            tvName.setTextColor(ColorManagerLegacy.getColorTextBtnAdditionalProduct());
            int aId = ac.getId();
            tvName.setTag(aId);
            tvName.setTag(aId);
            // The tag holds the boxed int id, so the cast back to Integer unboxes to the same
            // category id.
            tvName.setOnClickListener((View v) -> {
                goToActivitySelectAdditionalProducts((Integer)v.getTag());
            });

            // Assumes the name view sits directly inside a LinearLayout; the row itself is made
            // clickable with the same id.
            LinearLayout layoutRow = (LinearLayout)tvName.getParent();
            if (layoutRow != null) {
                layoutRow.setTag(aId);
                layoutRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int idCat = (Integer) v.getTag();
                        goToActivitySelectAdditionalProducts(idCat);
                    }
                });
            }
        }

        ImageView imArrow = rs.findViewById(R.id.iv_arrow);
        if (imArrow != null) {
            imArrow.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_arrow_right));
            imArrow.setColorFilter(ColorManagerLegacy.getColorArrowBtnAdditionalProduct(), PorterDuff.Mode.SRC_ATOP);
        }

        View vSplit = rs.findViewById(R.id.spl);

        vSplit.setBackgroundColor(ColorManagerLegacy.getColorSeparatorLine());

        return rs;
    }

    /**
     * Request code 9; on return, onActivityResult requests a basket update so the chosen additions
     * appear in the lists.
     */
    private void goToActivitySelectAdditionalProducts(int idCat) {
        final Intent intent = new Intent(this, SelectAdditionalProductsActivity.class);
        intent.putExtra(SelectAdditionalProductsActivity.EXTRA_PARAM_NAME_ID_CATEGORY, idCat);
        startActivityForResult(intent, 9);
    }

    /**
     * Runs the available-time task with an empty JSON body, choosing by the task's status name. A
     * new task runs immediately, a PENDING one is executed, and a RUNNING one is left alone so
     * repeated taps start nothing. A FINISHED one is replaced by a new task built from the old one
     * and then executed.
     */
    public void createTaskGetAvailableTime() {
        ToLog("begin createTaskGetAvailableTime");

        JSONObject json = new JSONObject();

        if (getAvailableTimeTask == null) {
            getAvailableTimeTask = taskManager.getTaskGetAvailableTime(this, null);
            getAvailableTimeTask.execute(json);
        }
        else {
            switch (getAvailableTimeTask.getStatus().toString()) {
                case "PENDING":
                    ToLog("Задача еще не выполнялась.");
                    getAvailableTimeTask.execute(json);
                    break;
                case "RUNNING":
                    ToLog("Данные уже загружаются...");
                    break;
                case "FINISHED":
                    ToLog("Создана новая задача и запущена.");
                    getAvailableTimeTask = taskManager.getTaskGetAvailableTime(this, getAvailableTimeTask);
                    getAvailableTimeTask.execute(json);
                    break;
                default:
                    ToLog("Неизвестный статус задачи: " + getAvailableTimeTask.getStatus().toString());
                    break;
            }
        }
    }


    /**
     * Sends an asynchronous Retrofit request for self-delivery points. An empty body returns
     * silently, success == false shows the server's error description in a dialog, and a transport
     * failure is only logged. On success the points are stored in Repository.
     */
    private void loadPointSelfDelivery() {

        App.getApi().getPointSelfDelivery(new PostParams().toJSONString()).enqueue(new Callback<PointsSelfDeliveryResult>() {
            @Override
            public void onResponse(Call<PointsSelfDeliveryResult> call, Response<PointsSelfDeliveryResult> response) {
                ToLog("begin onResponse createTaskGetRegions");

                PointsSelfDeliveryResult result = response.body();
                if(result == null) {
                    return;
                }

                ToLog("result: " + result.toString());

                if (!result.success) {
                    MessageManager.showErrorDialog(BasketActivity.this, result.errDescription);
                    return;
                }

                Repository.setPointsSelfDelivery(result.getPointsSelfDelivery());
            }

            @Override
            public void onFailure(Call<PointsSelfDeliveryResult> call, Throwable t) {
                ToLog("begin onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Handles finished tasks by code; each branch first passes the task through
     * Utils.checkOnSuccess and returns early when it reports failure.
     */
    @Override
    public void ShowResult(App.TASK_CODE code) {
        ToLog("begin ShowResult");
        if (code == App.TASK_CODE.UPDATE_BASKET) {
            if (!Utils.checkOnSuccess(this, updateBasketTask)) return;

            ToLog("isRepeateUpdateBasket: " + isRepeateUpdateBasket);
            if (isRepeateUpdateBasket) {
                isRepeateUpdateBasket = false;
                createTaskUpdateBasket();
                return;
            }

            // For error code 40 the server's message is shown and the stored promo code is cleared
            // before the hint is computed, so the hint falls back to the placeholder.
            if (updateBasketTask.Result.errorCode == 40) {
                MessageManager.showDialog(this, updateBasketTask.Result.errDescription);
                App.getBasket().setPromoCode("");
            }

            // Hint rules: a null code leaves the hint empty, an empty code shows the placeholder,
            // and an active code, e.g. "ABC", shows it in the hint and empties the input field.
            String sPromoCode = "";
            if (App.getBasket().getPromoCode() != null) {
                if (App.getBasket().getPromoCode().equals("")) {
                    sPromoCode = "Промокод";
                }
                else {
                    sPromoCode = "Активен код: " + App.getBasket().getPromoCode();
                    et_promocode.setText("");
                }
            }
            et_promocode.setHint(sPromoCode);

            // Server totals are written into the basket first, because viewInfoBasket reads them
            // from there.
            App.getBasket().setTotalPrice(updateBasketTask.Result.totalPrice);
            App.getBasket().setDeliverySum(updateBasketTask.Result.deliveryPrice);
            App.getBasket().setCountBonuses(updateBasketTask.Result.bonusesCount);


            // Reconciles local goods with the server list in three passes. First, matching local
            // items take the server count and price. Second, server items with no local match are
            // appended when Repository knows them as promo items. Third, local items the server
            // did not return are removed. Example: local [A, B] and server [A with count 3, P]
            // gives A count 3, P appended, B removed.
            List<SimpleBasketItem> productItems = updateBasketTask.Result.productItems;

            List<BasketItem> basketGoods = App.getBasket().getListGoods();


            for (int i = 0; i < productItems.size(); i++) {
                SimpleBasketItem serverItem = productItems.get(i);

                // isEquals decides a match; the break keeps only the first matching local item
                // updated for each server item.
                for (int j = 0; j < basketGoods.size(); j++) {
                    BasketItem basketItem = basketGoods.get(j);

                    if (basketItem.isEquals(serverItem)) {
                        basketItem.count = serverItem.getCount();
                        basketItem.setTotalPrice(serverItem.getPriceDescription());
                        break;
                    }
                }
            }

            List<BasketItem> notExistBasketGoods = new ArrayList<>();

            for (int i = 0; i < productItems.size(); i++) {
                SimpleBasketItem one = productItems.get(i);

                boolean isFind = false;
                for (int j = 0; j < basketGoods.size(); j++) {
                    BasketItem two = basketGoods.get(j);
                    if (two.isEquals(one)) {
                        isFind = true;
                    }
                }
                if (!isFind) {
                    // Unmatched server items that are not promo items in Repository are silently
                    // skipped.
                    ProductItem productItem = Repository.getPromoItemById(one.getId());
                    if (productItem != null) {
                        // A new ProductItem is built so that the server's modifiers are set on the
                        // copy and not on the repository's promo item.
                        ProductItem productItemNew = new ProductItem();
                        productItemNew.setId(productItem.getId());
                        productItemNew.setName(productItem.getName());
                        productItemNew.setDescription(productItem.getDescription());
                        productItemNew.setPrice(productItem.getPrice());
                        productItemNew.setPriceDiscounted(productItem.getPriceDiscounted());
                        productItemNew.setImgUrl(productItem.getImgUrl());
                        productItemNew.setItemType(productItem.getItemType());
                        productItemNew.setWeight(productItem.getWeight());
                        productItemNew.setSelectedModifiers(one.getModifiers());

                        BasketItem bi = new BasketItem(productItemNew, one.getCount(), one.getPriceDescription());
                        bi.setModifiersList(one.getModifiers());
                        notExistBasketGoods.add(bi);
                    }
                }
            }

            if (notExistBasketGoods.size() > 0) {
                App.getBasket().getListGoods().addAll(notExistBasketGoods);
            }

            // Re-read after the append, so the removal pass also checks the newly added items.
            basketGoods = App.getBasket().getListGoods();

            // Walks backwards so that removing index i does not shift the items still to be
            // visited.
            for (int i = basketGoods.size() - 1; i >= 0; i--) {
                BasketItem one = basketGoods.get(i);
                boolean isFind = false;
                for (int j = 0; j < productItems.size(); j++) {
                    SimpleBasketItem two = productItems.get(j);
                    if (one.isEquals(two)) {
                        isFind = true;
                    }
                }
                if (!isFind) {
                    basketGoods.remove(i);
                }
            }

            // The supply categories stored here are the ones viewInfoBasket turns into buttons.
            App.getBasket().setSupplyAdditionalProductsList(updateBasketTask.Result.getAdditionalProductSupply());

            viewInfoBasket();
        }
        else if (code == App.TASK_CODE.GET_AVAIABLE_TIME) {
            // The delivery-time data is stored in Repository before the order form is opened.
            if (!Utils.checkOnSuccess(this, getAvailableTimeTask)) return;

            Repository.setAvaiableDeliveryTimeByUser(getAvailableTimeTask.Result.TimeDeliveryByUser);
            Repository.setDeliveryTimeList(getAvailableTimeTask.Result.TimeDelivery);
            goToCreateFormOrder();
        }
    }

    /**
     * Marks which row of basketProductsAdapter is being edited before ModifiersForProductActivity
     * opens; onActivityResult applies the returned modifiers to that row.
     */
    public void setIndexEditingBasketItem(int indexEditingBasketItem) {
        this.indexEditingBasketItem = indexEditingBasketItem;
    }

    /**
     * Each return first re-applies the Repository region through setSelectedRegion, which requests
     * an update. Request codes: 5 is the order form, 9 is additional products,
     * ModifiersForProductActivity.CODE_ACTIVITY is modifier editing, and 11 is region choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        ToLog("активность получила результат: requestCode: " + requestCode + "; resultCode: " + resultCode);

        setSelectedRegion(Repository.getSelectedRegion());

        if (requestCode == 5) {
            ToLog("Закрылась активность создания заказа.");
            // A completed order passes RESULT_OK on to this activity's caller and closes the
            // basket.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
        else if (requestCode == 9) {
            ToLog("Закрылась активность выбора добавки.");
            updateInfoBasket();
        }
        else if (requestCode == ModifiersForProductActivity.CODE_ACTIVITY) {

            if (resultCode == RESULT_OK) {
                ProductItem productItem = null;
                // The count defaults to 1 when the result carries no count extra.
                int countProduct = 1;
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        if (bundle.containsKey(ModifiersForProductActivity.EXTRA_PARAM_PRODUCT)) {
                            productItem = (ProductItem)bundle.get(ModifiersForProductActivity.EXTRA_PARAM_PRODUCT);
                        }
                        if (bundle.containsKey(ModifiersForProductActivity.EXTRA_PARAM_COUNT_PRODUCT)) {
                            countProduct = bundle.getInt(ModifiersForProductActivity.EXTRA_PARAM_COUNT_PRODUCT);
                        }
                    }
                }

                // Applies the edit only when a row was marked and both that basket item and the
                // returned product exist. The modifiers go to both the item's product and its
                // modifiers list, and the count is replaced, not added.
                if (indexEditingBasketItem != -1) {
                    BasketItem basketItem = (BasketItem) basketProductsAdapter.getItem(indexEditingBasketItem);
                    if (basketItem != null && productItem != null) {
                        basketItem.productItem.setSelectedModifiers(productItem.getSelectedModifiers());
                        basketItem.setModifiersList(productItem.getSelectedModifiers());
                        basketItem.count = countProduct;
                        basketProductsAdapter.notifyDataSetChanged();
                    }
                }
                updateInfoBasket();
            }
            // Reset even when the result is not OK, so a cancelled edit is not applied to a later
            // result.
            indexEditingBasketItem = -1;

        }

        else if (requestCode == 11) {
            ToLog("Закрылась активность выбора района.");
            // A missing bundle or region extra ends handling without changing the region;
            // otherwise the returned region is stored and applied, which requests another update.
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                if (bundle == null) return;
                if (!bundle.containsKey(SelectRegionActivity.EXTRA_SELECTED_REGION)) return;
                Region region = (Region)bundle.get(SelectRegionActivity.EXTRA_SELECTED_REGION);
                Repository.setSelectedRegion(region);
                setSelectedRegion(region);
            }
        }

    }
}
