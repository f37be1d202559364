/*
 * Shows the bonus products from Repository as a vertical list of two-product rows, colored from
 * template settings read once when the fragment is constructed. onCreateView inflates the layout
 * and then runs initObjects, updateUIScheme and setData in that order, so the row holder is found
 * before buildListProducts fills it. Each row equalizes the heights of its two cells, and each
 * cell gets buy, add and remove controls whose basket changes go through the hosting activity only
 * when it implements IBasket. Those changes are refused while the basket total is below 700, and
 * the buy button and the counter panel swap places through animations.
 */
package ru.dalnedor.otf.legacy.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.bumptech.glide.Glide;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.HolderProductItemRow;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.legacy.listener.IBasket;
import ru.dalnedor.otf.legacy.listener.IToLog;

public class BonusProductsListFragment extends Fragment implements IToLog {
    /**
     * Tag is built from the runtime class name, giving "otf_BonusProductsListFragment" for this
     * class.
     */
    String TAG_TEST = "otf_"+getClass().getSimpleName();
    /**
     * Gates the debug output of ToLog; with the default true every ToLog call is written to the
     * log.
     */
    public boolean isTest = true;

    /**
     * Each color string is fetched once per fragment instance during field initialization and
     * later passed to Color.parseColor, which throws IllegalArgumentException for a string it
     * cannot parse.
     */
    private final String COLOR_PROPERTY_BACKGROUND = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customPropertyViewBackgroundColor");
    private final String COLOR_PROPERTY_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customPropertyTextColor");
    private final String COLOR_WEIGHT_BACKGROUND = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customWeightContainerBackgroundColor");
    private final String COLOR_WEIGHT_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customWeightTextColor");
    private final String COLOR_NAME_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customNameTextColor");
    private final String COLOR_DESCRIPTION_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customDescriptionTextColor");
    private final String COLOR_PRICE_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customPriceTextColor");
    private final String COLOR_BACK_BTN_BUY = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customBuyButtonBackgroundColor");
    private final String COLOR_BTN_BUY_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customBuyButtonTextColor");
    /**
     * Comes from a different settings group than the other colors and is used only for the root
     * view background.
     */
    private final String COLOR_BACKGROUND = Repository.getSettingValue("TSNTemplatedRootCollectionView", "customBackgroundColor");
    /**
     * Set in onCreateView and read by the add button handler, which checks it for IBasket instead
     * of the clicked view's context.
     */
    private Activity currentActivity = null;
    private LinearLayout holder_list_products;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logs before super.onCreate, so the message appears even if the superclass call fails.
        ToLog("onCreate "+getClass().getSimpleName());

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToLog("onCreateView "+getClass().getSimpleName());

        // Captured here because the add handler runs later and needs the activity the view was
        // created for.
        this.currentActivity = getActivity();

        View view = inflater.inflate(R.layout.fragment_bonus_products_list, container, false);

        // initObjects must come before setData: buildListProducts calls removeAllViews on
        // holder_list_products without a null check.
        initObjects(view);
        updateUIScheme(view);
        setData();

        return view;
    }

    private void setData() {
        // Rebuilds the whole list each time; no per-item update exists.
        buildListProducts();
    }

    //** IToLog
    @Override
    public void ToLog(String str) {
        // Nothing is logged when isTest is false.
        if (this.isTest){
            Log.d(TAG_TEST, str);
        }
    }
    //** Енд IToLog

    /**
     * Метод инициирует в текущем представлении все визуальные объекты.
     */
    private void initObjects(View view) {
        // Holds the container that receives one inflated view per product row.
        this.holder_list_products = (LinearLayout) view.findViewById(R.id.holder_list_products);
    }

    private void updateUIScheme(View rootView){
        // Applies the collection background color to the fragment's root view.
        rootView.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));
    }

    private void buildListProducts(){// строит список продуктов
        ToLog("begin buildListProducts");
        // Clears rows already present so a rebuild does not append duplicates.
        holder_list_products.removeAllViews();

        List<ProductItem> listElements = Repository.getBonusProducts();// список бонусных продуктов

        // With an empty list the loop below never runs and the holder stays empty.
        int totalItems = listElements.size();
        ToLog("Элементов в списке:" + totalItems);

        // The index advances twice per pass, once in the header and once inside the body, so each
        // row takes two products: 5 products give rows (0,1), (2,3) and (4,null), three rows in
        // all.
        for (int i = 0; i < totalItems; i++){
            // создадим держатель строки в который поместим два объекта "продукт"
            HolderProductItemRow rowProducts = new HolderProductItemRow();

            rowProducts.setLeftItem(listElements.get(i));

            // After this step i points at the right-hand product, or equals totalItems when the
            // last row has only one product.
            i++;// сделаем очередной шаг для навигации по массиву

            if (i < totalItems) {
                rowProducts.setRightItem(listElements.get(i));
            }else{
                rowProducts.setRightItem(null);
            }

            // получим вью держателя в который поместили два объекта "продукт"
            View viewRowProductsItem = getViewRowHolderProductItem(getActivity().getLayoutInflater(), rowProducts);

            // Logs true when the row view came back null.
            ToLog("Создали держатель строки с двумя продуктами. " + (viewRowProductsItem == null));

            if (holder_list_products != null) {
                holder_list_products.addView(viewRowProductsItem);
            }
        }
    }

    /**
     * Метод формирует вью строки с двумя продуктами и выравнивает их по высоте
     */
    private View getViewRowHolderProductItem(LayoutInflater inflater, HolderProductItemRow rowProducts){
        ToLog("begin getViewRowHolderProductItem");
        final ProductItem leftProductItem;
        final ProductItem rightProductItem;
        // Inflated with a null parent; the row is attached to holder_list_products only after this
        // method returns.
        View viewRowProductsItem = inflater.inflate(R.layout.layout_holder_row_product_item, null);

        LinearLayout holder_row = (LinearLayout) viewRowProductsItem.findViewById(R.id.holder_row);

        LinearLayout holder_left_item = (LinearLayout) viewRowProductsItem.findViewById(R.id.holder_left_item);
        LinearLayout holder_right_item = (LinearLayout) viewRowProductsItem.findViewById(R.id.holder_right_item);

        leftProductItem = rowProducts.getLeftItem();
        // A cell stays empty when its product is null, its holder is missing from the layout, or
        // getViewProductItem returns null.
        if (leftProductItem != null && holder_left_item != null) {
            LinearLayout viewProduct = getViewProductItem(inflater, leftProductItem);
            if (viewProduct != null) {
                holder_left_item.addView(viewProduct);
            }
        }

        rightProductItem = rowProducts.getRightItem();
        if (rightProductItem != null && holder_right_item != null) {
            LinearLayout viewProduct = getViewProductItem(inflater, rightProductItem);
            if (viewProduct != null) {
                holder_right_item.addView(viewProduct);
            }
        }

        // Heights are equalized only when both cells have a product; a row with a single product
        // keeps its natural height.
        if ((leftProductItem != null) && (rightProductItem != null)) {
            int widthScreen = Utils.getScreenWidth(getActivity());// ширина экрана

            // Measures the row against the full screen width with an unbounded height to get its
            // natural height, then each half against half the width: a 1080 px screen gives 540 px
            // per half.
            holder_row.measure(View.MeasureSpec.makeMeasureSpec(widthScreen, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int holder_noscaled_width = widthScreen / 2;

            holder_left_item.measure(View.MeasureSpec.makeMeasureSpec(holder_noscaled_width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            holder_right_item.measure(View.MeasureSpec.makeMeasureSpec(holder_noscaled_width, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // Both cells contain the same id, so each lookup is scoped to its own holder to reach
            // the right container.
            LinearLayout container_product_item_1 = (LinearLayout) holder_left_item.findViewById(R.id.container_product_item);
            LinearLayout container_product_item_2 = (LinearLayout) holder_right_item.findViewById(R.id.container_product_item);

            int designRealHeightItem1 = container_product_item_1.getMeasuredHeight();// фактическая высота объекта разметка
            int designRealHeightItem2 = container_product_item_2.getMeasuredHeight();// фактическая высота объекта разметка
            int designDesiredHeight = holder_row.getMeasuredHeight();// желаемая высота объекта разметка

            Log.d("kk_", String.format("Item1: %1$s; Item2: %2$s", leftProductItem.getName(), rightProductItem.getName()));
            Log.d("kk_", String.format("height1: %1$s; height2: %2$s; heightRow: %3$s", designRealHeightItem1, designRealHeightItem2, designDesiredHeight));

            // берем большую из высот двух элементов
            int desiredHeightItem = designRealHeightItem1 == designRealHeightItem2 ? designRealHeightItem1 :
                    (designRealHeightItem1 < designRealHeightItem2 ? designRealHeightItem2 : designRealHeightItem1);

            // если строка выше, доводим до её высоты с дополнительным сдвигом 50
            desiredHeightItem = designDesiredHeight <= desiredHeightItem ? desiredHeightItem :
                    desiredHeightItem + (designDesiredHeight - desiredHeightItem) + 50;

            // The value set here is the larger cell height, raised to the row height plus 50 when
            // the row is taller: cells of 400 and 450 in a 500 px row give 450 + 50 + 50 = 550,
            // while in a 430 px row they stay at 450. The row is not yet attached, so these layout
            // params take effect at its first layout.
            holder_left_item.getLayoutParams().height = desiredHeightItem;
            container_product_item_1.getLayoutParams().height = desiredHeightItem;
            holder_right_item.getLayoutParams().height = desiredHeightItem;
            container_product_item_2.getLayoutParams().height = desiredHeightItem;

        }
        return viewRowProductsItem;
    }

    /**
     * Метод формирует вью для продукта согласно макета
     */
    private LinearLayout getViewProductItem(LayoutInflater inflater, final ProductItem tempProductItem){

        // Inflated with a null parent so the cell can be added to whichever half-row holder the
        // caller picks.
        View viewProductItem = inflater.inflate(R.layout.layout_single_small_product_item, null);

        Log.d(TAG_TEST, "tempProductItem.Id: "+ tempProductItem.getId());

        if (tempProductItem == null){// продукт не найден. возврат пустого вью.
            return null;
        }

        // Установим размер для изображений по ширине экрана
        Activity activity = ((Activity)viewProductItem.getContext());
        // Image height is 0.9 of half the screen width: 1080 px gives 540.0 and then 486 px,
        // applied to both the image and its holder.
        int screenWidth = Utils.getScreenWidth(activity);
        double widthImage = screenWidth * 0.5;// половина ширины экрана
        int heightImage = (int)(widthImage * 0.9);

        ImageView iv_img = (ImageView)viewProductItem.findViewById(R.id.iv_img_product);
        if (iv_img != null) {
            iv_img.getLayoutParams().height = heightImage;
            // The image is loaded only for a non-empty URL, with a placeholder shown while it
            // loads; an empty URL leaves the ImageView with its layout default.
            if (!tempProductItem.getImgUrl().equalsIgnoreCase("")){
                Glide.with(getContext()).load(tempProductItem.getImgUrl()).placeholder(R.drawable.image_placeholder_2).into(iv_img);
            }
            RelativeLayout holder_img = (RelativeLayout)viewProductItem.findViewById(R.id.holder_img);
            if (holder_img != null) {
                holder_img.getLayoutParams().height = heightImage;
            }
        }

        TextView tv_property = (TextView)viewProductItem.findViewById(R.id.tv_property);
        if (tv_property != null) {
            String value = tempProductItem.getProperty();
            // The property tag is shown only for a non-empty value; its rounded background is set
            // from a drawable resource, cast to GradientDrawable and recolored.
            if (!value.equals("")) {
                tv_property.setText(value);
                tv_property.setVisibility(View.VISIBLE);

                // Установка фона
                tv_property.setBackgroundResource(R.drawable.tags_round_corners_24dp);
                // The cast holds only while tags_round_corners_24dp inflates to a
                // GradientDrawable; any other drawable type throws ClassCastException here.
                GradientDrawable drawable_property = (GradientDrawable) tv_property.getBackground();
                drawable_property.setColor(Color.parseColor(COLOR_PROPERTY_BACKGROUND));
                tv_property.setTextColor(Color.parseColor(COLOR_PROPERTY_TEXT));
            }else{
                tv_property.setVisibility(View.GONE);
            }
        }

        // The bonus count label uses the weight colors and is hidden when the bonus description is
        // empty.
        TextView tv_bonuses_count = (TextView)viewProductItem.findViewById(R.id.tv_bonuses_count);
        if (tv_bonuses_count != null) {
            // Установка фона
            tv_bonuses_count.setBackgroundResource(R.drawable.tags_round_corners_10dp);
            GradientDrawable drawable_property = (GradientDrawable) tv_bonuses_count.getBackground();
            drawable_property.setColor(Color.parseColor(COLOR_WEIGHT_BACKGROUND));
            tv_bonuses_count.setTextColor(Color.parseColor(COLOR_WEIGHT_TEXT));

            String value = tempProductItem.getBonusesDescription();
            tv_bonuses_count.setText(value);
            tv_bonuses_count.setVisibility(value.equals("") ? View.GONE : View.VISIBLE);
        }

        // The weight label is colored like the bonus label and hidden when the weight string is
        // empty.
        TextView tv_weight = (TextView)viewProductItem.findViewById(R.id.tv_weight);
        if (tv_weight != null) {
            // Установка фона
            tv_weight.setBackgroundResource(R.drawable.tags_round_corners_10dp);
            GradientDrawable drawable_property = (GradientDrawable) tv_weight.getBackground();
            drawable_property.setColor(Color.parseColor(COLOR_WEIGHT_BACKGROUND));
            tv_weight.setTextColor(Color.parseColor(COLOR_WEIGHT_TEXT));

            String value = tempProductItem.getWeight();
            tv_weight.setText(value);
            tv_weight.setVisibility(value.equals("") ? View.GONE : View.VISIBLE);
        }

        TextView tv_name = (TextView)viewProductItem.findViewById(R.id.tv_name);
        if (tv_name != null) {
            tv_name.setTextColor(Color.parseColor(COLOR_NAME_TEXT));
            tv_name.setText(tempProductItem.getName());
        }

        TextView tv_description = (TextView)viewProductItem.findViewById(R.id.tv_description);
        if (tv_description != null) {
            tv_description.setTextColor(Color.parseColor(COLOR_DESCRIPTION_TEXT));
            tv_description.setText(tempProductItem.getDescription());
        }

        RelativeLayout rl_holder_old_price = (RelativeLayout)viewProductItem.findViewById(R.id.rl_holder_old_price);
        if (rl_holder_old_price != null) {
            // Rounded to a whole number but kept as a float, so the string handed to
            // Utils.formatBalance has a decimal part: 149.6 becomes "150.0".
            float priceDiscounted = tempProductItem.getPriceDiscounted();

            priceDiscounted = Math.round(priceDiscounted);

            TextView tv_price_old = (TextView) viewProductItem.findViewById(R.id.tv_price_old);
            if (tv_price_old != null) {
                tv_price_old.setTextColor(Color.parseColor(COLOR_NAME_TEXT));
                tv_price_old.setText(Utils.formatBalance(""+priceDiscounted)+" "+StorageSettingAppManager.getCurrencyText());
            }

            // The old price block is hidden when the rounded price is 0 or -1, so a discounted
            // price of 0.4 rounds to 0 and is hidden as well.
            boolean showPriceDiscounted = !((priceDiscounted == 0) || (priceDiscounted == -1));// цена нулевая/не определена - не показываем
            rl_holder_old_price.setVisibility(showPriceDiscounted ? View.VISIBLE : View.GONE);
            if (showPriceDiscounted){
                LinearLayout ll_line_1 = (LinearLayout)rl_holder_old_price.findViewById(R.id.ll_line_1);
                if (ll_line_1 != null){
                    // measure(0, 0) measures the block with no size limit; ll_line_1 is then given
                    // the block's natural width.
                    rl_holder_old_price.measure(0, 0);
                    int width = rl_holder_old_price.getMeasuredWidth();
                    ll_line_1.getLayoutParams().width = width;
                }
            }
        }

        TextView tv_price = (TextView)viewProductItem.findViewById(R.id.tv_price);
        if (tv_price != null) {
            tv_price.setTextColor(Color.parseColor(COLOR_PRICE_TEXT));

            float price = tempProductItem.getPrice();

            price = Math.round(price);

            // A rounded price above zero is shown with the currency text; otherwise the product's
            // own price string is shown, so 0.3 rounds to 0 and falls back to getPriceString.
            if (price > 0) {// первоначальная/текущая цена задана
                tv_price.setText(Utils.formatBalance(""+price)+" "+StorageSettingAppManager.getCurrencyText());
            }else{
                tv_price.setText(tempProductItem.getPriceString());
            }
        }

        // Работа с кнопками управления
        final LinearLayout holder_btns = (LinearLayout)viewProductItem.findViewById(R.id.holder_btns);

        TextView tv_btn_buy = (TextView)viewProductItem.findViewById(R.id.tv_btn_buy);
        if (tv_btn_buy != null){
            // The product is kept on the button as its tag, and the click handler reads it back
            // from the clicked view.
            tv_btn_buy.setTag(tempProductItem);
            // Установка фона
            tv_btn_buy.setBackgroundResource(R.drawable.tags_round_corners_24dp);
            GradientDrawable drawable_price = (GradientDrawable) tv_btn_buy.getBackground();
            drawable_price.setColor(Color.parseColor(COLOR_BACK_BTN_BUY));
            tv_btn_buy.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));
            tv_btn_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final Context context = view.getContext();
                    // Basket changes happen only when the view's context implements IBasket; the
                    // animations below sit outside this check and run either way.
                    if (context instanceof IBasket) {
                        IBasket mainActivity = (IBasket) context;

                        // Basket totals below 700 bring up a dialog and return before any basket
                        // change or animation, so 699.99 is refused.
                        if (mainActivity.getTotalSumBasket() < 700.0F) {
                            MessageManager.showDialog(view.getContext(), view.getResources().getString(R.string.text_required_action_for_add_bonus_product));
                            return;
                        }

                        ProductItem productItem = (ProductItem) view.getTag();

                        mainActivity.addBonusProduct(productItem, 1);

                        // The buy button's parent has to be a RelativeLayout for this cast; the
                        // count label is searched among that parent's descendants.
                        TextView tv_count_product = (TextView) ((RelativeLayout) view.getParent()).findViewById(R.id.tv_count_product);
                        if (tv_count_product != null) {
                            tv_count_product.setText(""+mainActivity.getCountBonusProductItemsById(productItem.getId()));
                        }
                    }

                    // The button panel is found in the same RelativeLayout that holds the buy
                    // button.
                    final LinearLayout containerItemBtnsAdd = (LinearLayout) ((RelativeLayout) view.getParent()).findViewById(R.id.holder_btns);

                    // Скрываем кнопку покупки
                    int id_anim = R.anim.hide_2;
                    // Once the hide animation ends, the buy button becomes INVISIBLE, so it keeps
                    // its place in the layout.
                    Animation animSlidimg = AnimationUtils.loadAnimation(view.getContext(), id_anim);
                    // Create a new listener
                    Animation.AnimationListener listener = new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            view.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationStart(Animation animation)
                        {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {
                        }
                    };

                    //Add listener to animation
                    animSlidimg.setAnimationListener(listener);
                    //Start up the animation
                    view.startAnimation(animSlidimg);

                    // Показываем панель кнопок
                    id_anim = R.anim.show_2;
                    animSlidimg = AnimationUtils.loadAnimation(view.getContext(), id_anim);
                    animSlidimg.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The panel is made visible when its show animation starts, so it
                            // shows up while the animation runs.
                            containerItemBtnsAdd.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    //Start up the animation
                    if (containerItemBtnsAdd != null) {
                        containerItemBtnsAdd.startAnimation(animSlidimg);
                    }
                }// Енд onClick
            });
        }

        TextView tv_remove_product = (TextView)viewProductItem.findViewById(R.id.tv_remove_product);
        if (tv_remove_product != null){
            tv_remove_product.setTag(tempProductItem);
            tv_remove_product.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));
            tv_remove_product.setBackgroundColor(Color.parseColor(COLOR_BACK_BTN_BUY));
            tv_remove_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Handles removal of one unit; the tag, not the captured product, decides
                    // which product is affected.
                    int idProduct = 0;

                    ProductItem productItem = (ProductItem) view.getTag();
                    // Without a tagged product nothing changes; an error is logged and the handler
                    // returns.
                    if (productItem == null){
                        Log.e(TAG_TEST, "Не найден продукт, с которым необходимо рабтать");
                        return;
                    }
                    idProduct = productItem.getId();

                    int countProductInBasket = 0;
                    Context context = view.getContext();

                    if (context instanceof IBasket) {
                        IBasket mainActivity = (IBasket) context;

                        // The same 700 minimum applies to removal, so a basket below it cannot
                        // drop bonus products either.
                        if (mainActivity.getTotalSumBasket() < 700.0F) {
                            MessageManager.showDialog(view.getContext(), view.getResources().getString(R.string.text_required_action_for_add_bonus_product));
                            return;
                        }

                        mainActivity.removeBonusProduct(idProduct, 1);

                        // Reads the count after removal, and the label shows that new value.
                        countProductInBasket = mainActivity.getCountBonusProductItemsById(idProduct);
                        // Unlike the buy button, the remove button's parent is cast to
                        // LinearLayout, the panel that holds the count label.
                        TextView tv_count_product = (TextView) ((LinearLayout) view.getParent()).findViewById(R.id.tv_count_product);
                        if (tv_count_product != null) {
                            tv_count_product.setText(""+countProductInBasket);
                        }
                    }

                    // The count stays 0 when the context is not an IBasket, so the panel is hidden
                    // in that case too.
                    if (countProductInBasket == 0){// в корзине не осталось этого продукта
                        // Скрываем панель кнопок
                        final LinearLayout containerItem = (LinearLayout)view.getParent();
                        int id_anim = R.anim.hide_2;
                        Animation animSlidimg = AnimationUtils.loadAnimation(view.getContext(), id_anim);
                        // Create a new listener
                        Animation.AnimationListener listener = new Animation.AnimationListener()
                        {
                            @Override
                            public void onAnimationEnd(Animation animation)
                            {
                                containerItem.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationStart(Animation animation)
                            {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation)
                            {
                            }
                        };

                        //Add listener to animation
                        animSlidimg.setAnimationListener(listener);
                        //Start up the animation
                        containerItem.startAnimation(animSlidimg);

                        // Looked up through the panel's parent because the buy button is a sibling
                        // of the panel, not a child of it.
                        final TextView tv_btn_buy = (TextView) ((RelativeLayout)containerItem.getParent()).findViewById(R.id.tv_btn_buy);

                        // Показываем кнопку покупки
                        id_anim = R.anim.show_2;
                        animSlidimg = AnimationUtils.loadAnimation(view.getContext(), id_anim);
                        animSlidimg.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                tv_btn_buy.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        //Start up the animation
                        if (tv_btn_buy != null){
                            // The buy button is animated back only when found; otherwise the panel
                            // hides and only an error is logged.
                            tv_btn_buy.startAnimation(animSlidimg);
                        }else{
                            Log.e("kk_", "Не найдена кнопка \"В корзину\"");
                        }
                    }
                }// Енд onClick
            });
        }

        TextView tv_add_product = (TextView)viewProductItem.findViewById(R.id.tv_add_product);
        if (tv_add_product != null){
            // Adds one unit through currentActivity, not through the clicked view's context as the
            // other two handlers do.
            tv_add_product.setTag(tempProductItem);
            tv_add_product.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));
            tv_add_product.setBackgroundColor(Color.parseColor(COLOR_BACK_BTN_BUY));
            tv_add_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Добавляем
                    if (currentActivity instanceof IBasket){
                        IBasket mainActivity = (IBasket) currentActivity;

                        // Additions below the 700 basket total are refused with the same dialog.
                        if (mainActivity.getTotalSumBasket() < 700.0F) {
                            MessageManager.showDialog(view.getContext(), view.getResources().getString(R.string.text_required_action_for_add_bonus_product));
                            return;
                        }

                        ProductItem productItem = (ProductItem) view.getTag();
                        mainActivity.addBonusProduct(productItem, 1);

                        // The count label is found in the add button's LinearLayout parent and set
                        // to the basket's new count for this product.
                        TextView tv_count_product = (TextView) ((LinearLayout) view.getParent()).findViewById(R.id.tv_count_product);
                        if (tv_count_product != null) {
                            tv_count_product.setText(""+mainActivity.getCountBonusProductItemsById(productItem.getId()));
                        }
                    }

                }// Енд onClick
            });
        }

        TextView tv_count_product = (TextView)viewProductItem.findViewById(R.id.tv_count_product);
        if (tv_count_product != null) {
            // The count label is tinted with the buy button's background color.
            tv_count_product.setTextColor(Color.parseColor(COLOR_BACK_BTN_BUY));
        }

        // Restores the starting state from the basket: a product already added shows its count and
        // the button panel, with the buy button invisible.
        Context context = getContext();

        if (context instanceof IBasket) {
            IBasket mainActivity = (IBasket) context;

            int countInBasket = mainActivity.getCountBonusProductItemsById(tempProductItem.getId());
            if (countInBasket > 0){
                tv_count_product.setText(""+countInBasket);
                holder_btns.setVisibility(View.VISIBLE);
                tv_btn_buy.setVisibility(View.INVISIBLE);
            }
        }

        // This cast requires the root of layout_single_small_product_item to be a LinearLayout.
        return (LinearLayout)viewProductItem;
    }
}
