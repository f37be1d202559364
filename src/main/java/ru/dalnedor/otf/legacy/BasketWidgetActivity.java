/*
 * Puts a custom action bar on screen with a back button, a title and a basket widget showing the
 * item count and total price, and sends every basket change to the server for recalculation. A
 * subclass calls initObjects to build the bar and get the task manager, then updateUIScheme to
 * color it; updateUIScheme relies on the views that settingActionBar looked up. Each add or remove
 * method changes the shared App basket and then calls updateInfoBasket, which posts the basket
 * JSON through an update task. ShowResult stores the returned total and supply products and
 * refreshes the widget, animating every refresh after the first.
 */
package ru.dalnedor.otf.legacy;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.json.simple.JSONObject;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.SimpleModItem;
import ru.dalnedor.otf.core.webService.result.UpdateBasketResult;
import ru.dalnedor.otf.legacy.listener.IBasket;
import ru.dalnedor.otf.legacy.listener.ICallbackResult;
import ru.dalnedor.otf.legacy.listener.ITaskManager;
import ru.dalnedor.otf.legacy.listener.IUpdateBasketTask;
import ru.dalnedor.otf.legacy.task.KKTask;

/**
 * Acts as the basket facade for the screens built on it: the IBasket calls go through
 * App.getBasket() and the shared widget, and the task callback arrives through ICallbackResult.
 */
public class BasketWidgetActivity extends LogActivity implements IUpdateBasketTask, ICallbackResult, IBasket {
    private RelativeLayout btn_basket;
    protected TextView tv_total_price;
    protected TextView tv_count_product_text;
    protected TextView mTitle;
    protected ITaskManager taskManager;
    /**
     * Holds the most recent update task; ShowResult reads its Result, so replacing this field
     * decides which response gets applied.
     */
    protected KKTask<UpdateBasketResult> updateBasketTask;
    protected ImageView ivMenu;

    /**
     * Stays true until the first widget refresh, which sets the price text directly; later
     * refreshes animate the change from the price currently shown.
     */
    boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must run before updateUIScheme, setTitle and any basket change, because the views and
     * taskManager stay null until it has run.
     */
    public void initObjects(){
        ToLog("begin initObjects BasketWidgetActivity");

        settingActionBar();

        taskManager = App.getTaskManager();
    }

    private void settingActionBar(){
        ToLog("begin settingActionBar BasketWidgetActivity");
        ActionBar actionBar = getSupportActionBar();

        // Не отображать иконку
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the full-size layout params set on the next line are the
        // ones the custom view keeps.
        View viewAb = inflater.inflate(R.layout.action_bar_for_main, null);
        viewAb.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mTitle = (TextView) viewAb.findViewById(R.id.tvTitle);
        ivMenu = (ImageView) viewAb.findViewById(R.id.ivMenu);
        ivMenu.setImageResource(R.drawable.ic_back);
        if(ivMenu != null){
            ivMenu.setOnClickListener(v -> onBackPressed());
        }

        btn_basket = (RelativeLayout) viewAb.findViewById(R.id.btn_basket);
        btn_basket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToActivityBasket();
            }
        });

        tv_total_price = (TextView) viewAb.findViewById(R.id.tv_total_price);
        tv_count_product_text = (TextView) viewAb.findViewById(R.id.tv_count_product_text);

        actionBar.setCustomView(viewAb);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // After setCustomView the view sits inside the support Toolbar; zero content insets let
        // the custom layout reach both edges instead of starting after the default inset.
        Toolbar parent = (Toolbar)viewAb.getParent();
        if(parent != null)
            parent.setContentInsetsAbsolute(0,0);
    }

    public void updateUIScheme(){
        ToLog("begin updateUIScheme BasketWidgetActivity");
        Utils.setColorStatusBar(BasketWidgetActivity.this, ColorManagerLegacy.getColorNavigationBar());
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManagerLegacy.getColorNavigationBar()));

        if(mTitle != null)
            mTitle.setTextColor(ColorManagerLegacy.getColorTitleActivity());

        // The tint comes from a setting string, and Color.parseColor throws
        // IllegalArgumentException if the string is not a colour it can parse.
        ivMenu.setColorFilter(Color.parseColor(Repository.getSettingValue("TSNTemplatedNavigationBar", "customTintColor")));

        // Дизайн виджета корзины
        tv_count_product_text.setTextColor(ColorManagerLegacy.getColorWidgetBasketTextCountProducts());
        tv_total_price.setTextColor(ColorManagerLegacy.getColorWidgetBasketTextPrice());
        // The shape resource is set first so that getBackground returns a GradientDrawable whose
        // fill can be recoloured; the cast on the next line depends on that resource being a
        // shape.
        tv_total_price.setBackgroundResource(R.drawable.tags_round_corners_10dp);
        GradientDrawable drawable = (GradientDrawable) tv_total_price.getBackground();
        drawable.setColor(ColorManagerLegacy.getColorWidgetBasketBackgroundPrice());

        //Настройка цвета статус бара
        if(!Utils.isColorDark(ColorManagerLegacy.getColorNavigationBar())){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if(mTitle != null)
            mTitle.setText(title);
    }

    @Override
    public void createTaskUpdateBasket() {
        ToLog("begin createTaskUpdateBasket");

        // With an empty basket no request is sent; the widget hides the price and the activity
        // closes itself.
        if(App.getBasket().getCountProducts() == 0){
            updateInfoWidgetBasket();
            finish();
            return;
        }

        JSONObject obj = new JSONObject();

        obj.putAll(App.getBasket().getBasketJsonForParams());
        ToLog("Post data: "+obj.toString());


        // An AsyncTask can be executed only once, so any task that has already started is replaced
        // by a new one from the task manager, which also receives the old task.
        if(updateBasketTask == null){
            updateBasketTask = taskManager.getTaskUpdateBasket(this, null);
            updateBasketTask.execute(obj);
        } else {
            // The switch matches the enum's name strings; all three AsyncTask states have a case,
            // so the default only logs.
            AsyncTask.Status status = updateBasketTask.getStatus();
            switch(status.toString()){
                case "PENDING": {
                    ToLog("Задача еще не выполнялась.");
                    updateBasketTask.execute(obj);
                    break;
                }
                case "RUNNING": {
                    ToLog("Данные уже загружаются...");
                    // cancel(false) lets the running request finish without interrupting its
                    // thread, but the field now points to the new task, so only the newest basket
                    // state gets applied.
                    updateBasketTask.cancel(false);
                    updateBasketTask = taskManager.getTaskUpdateBasket(this, updateBasketTask);
                    updateBasketTask.execute(obj);
                    break;
                }

                case "FINISHED": {
                    ToLog("Создана новая задача и запущена.");
                    updateBasketTask = taskManager.getTaskUpdateBasket(this, updateBasketTask);
                    updateBasketTask.execute(obj);
                    break;
                }

                default: ToLog("Неизвестный статус задачи: " + status.toString());
            }
        }
    }


    @Override
    public void ShowResult(App.TASK_CODE in_task_code) {
        ToLog("begin ShowResult");

        if (in_task_code == App.TASK_CODE.UPDATE_BASKET) {
            // Stops here, leaving the stored total unchanged, when checkOnSuccess reports that the
            // task did not succeed.
            if (!Utils.checkOnSuccess(this, updateBasketTask)) {
                return;
            }
            // The price the server returns replaces the local total, so the widget always shows
            // the server-calculated sum.
            App.getBasket().setTotalPrice(updateBasketTask.Result.totalPrice);
            App.getBasket().setSupplyAdditionalProductsList(updateBasketTask.Result.getAdditionalProductSupply());

            updateInfoWidgetBasket();
        }
    }

    @Override
    public void updateInfoWidgetBasket() {
        tv_count_product_text.setText(App.getBasket().getTextCountProducts());
        // The price label is hidden while the basket is empty and shown again once it holds at
        // least one item.
        tv_total_price.setVisibility(App.getBasket().getCountProducts() == 0 ? View.GONE : View.VISIBLE);

        if(!isFirstLoad) {
            // After the first load the basket button plays the scale animation while the price
            // counts up or down; when the scale ends, the label is set to the rounded final total.
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tv_total_price.setText(Utils.formatBalance("" + Math.round(App.getBasket().getTotalPrice())) + " " + StorageSettingAppManager.getCurrencyText());
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // The scale animation starts only while the price view is still attached to a parent.
            if (tv_total_price.getParent() != null) {
                btn_basket.startAnimation(anim);
            }

            startAnimationChangePriceBasket();
        } else {
            // On the first load the price is set directly, without an animation, and the flag is
            // cleared so later refreshes animate.
            tv_total_price.setText(Utils.formatBalance("" + Math.round(App.getBasket().getTotalPrice())) + " " + StorageSettingAppManager.getCurrencyText());
            isFirstLoad = false;
        }

    }

    @Override
    public void updateInfoBasket(){
        createTaskUpdateBasket();
    }

    private void startAnimationChangePriceBasket() {

        // Recovers the old price from the label by removing every non-digit run, so a label such
        // as "450 abc" yields 450; a label with no digits yields an empty string, which is read as
        // 0.
        String priceOldText = tv_total_price.getText().toString().replaceAll("\\D+", "");
        int priceOld = priceOldText.equals("") ? 0 : Integer.parseInt(priceOldText);
        // The cast truncates while the label text uses Math.round, so a total of 99.6 counts up to
        // 99, and the scale animation's end listener then writes 100.
        int priceNew = (int) App.getBasket().getTotalPrice();
        ValueAnimator animator = ValueAnimator.ofInt(priceOld, priceNew);
        // The counter runs for 600 ms, and each frame formats the current integer with the
        // currency text.
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                tv_total_price.setText(Utils.formatBalance(valueAnimator.getAnimatedValue().toString()) + " " + StorageSettingAppManager.getCurrencyText());
            }
        });
        animator.start();
    }

    /**
     * Like every mutator below, it changes the shared basket first and then asks the server to
     * recalculate it, which refreshes the widget when the result arrives.
     */
    @Override
    public void addProduct(ProductItem productItem, int count) {
        ToLog("begin addProduct. idProduct: " + productItem.getId() + "; count: " + count);
        App.getBasket().addProduct(productItem, count);
        updateInfoBasket();
    }

    @Override
    public void addAdditionalProduct(ProductItem productItem, int count) {
        ToLog("begin addProduct. idProduct: " + productItem.getId() + "; count: " + count);
        App.getBasket().addAdditionalProduct(productItem, count);
        updateInfoBasket();
    }

    @Override
    public void addBonusProduct(ProductItem productItem, int count) {
        App.getBasket().addBonusProduct(productItem, count);
        updateInfoBasket();
    }

    @Override
    public void addConstructorProduct(ConstructorItem productItem) {
        App.getBasket().addConstructorItem(productItem);
        updateInfoBasket();
    }

    @Override
    public void addConstructorProduct(ProductItem productItem, int count) {
        App.getBasket().addConstructorProduct(productItem, count);
        updateInfoBasket();
    }

    @Override
    public void removeProduct(int idItem) {
        App.getBasket().removeProductById(idItem);
        updateInfoBasket();
    }

    @Override
    public void removeProduct(int idItem, int count) {
        App.getBasket().removeProductById(idItem, count);
        updateInfoBasket();
    }

    @Override
    public void removeProductWithModifiers(int idItem, List<SimpleModItem> mods, int count) {
        App.getBasket().removeProductByIdWithModifiers(idItem, mods, count);
        updateInfoBasket();
    }

    @Override
    public void removeProductWithModifiers(int idItem, List<SimpleModItem> mods) {
        App.getBasket().removeProductByIdWithModifiers(idItem, mods);
        updateInfoBasket();
    }

    @Override
    public void removeAdditionalProduct(int idItem, int count) {
        App.getBasket().removeProductByIdFromAdditionalProductsList(idItem, count);
        updateInfoBasket();
    }

    @Override
    public void removeAdditionalProduct(int idItem) {
        App.getBasket().removeAdditionalProductById(idItem);
        updateInfoBasket();
    }

    /**
     * The count getters read the shared basket directly and send no request.
     */
    @Override
    public int getCountProductItemsById(int idItem) {
        return App.getBasket().getCountProductItemsById(idItem);
    }

    @Override
    public int getCountAdditionalProductItemsById(int idItem) {
        return App.getBasket().getCountAdditionalProductItemsById(idItem);
    }

    @Override
    public int getCountBonusProductItemsById(int idProduct) {
        return App.getBasket().getCountBonusProductItemsById(idProduct);
    }

    @Override
    public int getCountConstructorProductItemsById(int idItem) {
        return App.getBasket().getCountConstructorProductItemsById(idItem);
    }

    @Override
    public void removeBonusProduct(int idItem) {
        App.getBasket().removeBonusProductById(idItem);
        updateInfoBasket();
    }

    @Override
    public void removeBonusProduct(int idItem, int count) {
        App.getBasket().removeBonusProductById(idItem, count);
        updateInfoBasket();
    }

    @Override
    public void removeConstructorProduct(int idProduct, int count) {
        App.getBasket().removeConstructorProduct(idProduct, count);
        updateInfoBasket();
    }

    @Override
    public void removeConstructorProduct(int idProduct) {
        App.getBasket().removeConstructorProduct(idProduct);
        updateInfoBasket();
    }

    /**
     * Returns the total stored in the basket, which ShowResult replaces with the server's figure
     * after each successful update.
     */
    @Override
    public float getTotalSumBasket() {
        return App.getBasket().getTotalPrice();
    }

    /**
     * Opens the full basket screen for a result, using request code 4.
     */
    private void goToActivityBasket() {
        Intent i = new Intent(this, BasketActivity.class);
        startActivityForResult(i, 4);
    }
}
