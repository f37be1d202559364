/*
 * Builds one page of a paged product catalog. The page number set by newInstance picks a category
 * from Repository at index pageNumber - 1. The category's products are laid out two to a row as
 * cards, followed by a button that leads to the next category and, when the category has
 * constructors, a button that opens the first one. Each card shows an image, tags, the name, the
 * description, prices and buy, add and remove controls whose clicks go to the hosting activity.
 * That activity is cast to CatalogProductActivity for the next-category button and is used as the
 * basket when it implements IBasket.
 */
package ru.dalnedor.otf.legacy.fragment;

import android.app.Activity;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.ConstructorSimple;
import ru.dalnedor.otf.core.model.HolderProductItemRow;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.legacy.CatalogProductActivity;
import ru.dalnedor.otf.legacy.ColorManagerLegacy;
import ru.dalnedor.otf.legacy.ConstructorActivity;
import ru.dalnedor.otf.legacy.ModifiersForProductActivity;
import ru.dalnedor.otf.legacy.listener.IBasket;

/**
 * One page of the catalog pager; onCreate must run before onCreateView because onCreateView relies
 * on pageNumber and currentActivity.
 */
public class ProductsPageFragment extends Fragment {
    /**
     * Kept as a field so the constructor button's background and click tag can be set after the
     * page layout is inflated.
     */
    RelativeLayout btn_open_constructor;
    static final String TAG_TEST = "otf_" + ProductsPageFragment.class.getSimpleName();
    /**
     * Bundle key that newInstance writes and onCreate reads back.
     */
    static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";

    /**
     * Page position taken from the arguments; category lookups use pageNumber - 1, so page 1 shows
     * the category at index 0.
     */
    int pageNumber;
    /**
     * Captured in onCreate and used later by click listeners to start activities and to reach the
     * basket, long after onCreateView returns.
     */
    Activity currentActivity;

    private final String COLOR_BACKGROUND_TABLE = Repository.getSettingValue("TSNTemplatedProductListInfoTableViewCell", "customBackgroundColor");

    /**
     * These settings strings are read once, when the fragment object is constructed, and are later
     * passed to Color.parseColor, which throws IllegalArgumentException on a string it cannot
     * parse.
     */
    private final String COLOR_PROPERTY_BACKGROUND   = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customPropertyViewBackgroundColor");
    private final String COLOR_PROPERTY_TEXT         = Repository.getSettingValue("TSNTemplatedProductListInfoView","customPropertyTextColor");
    private final String COLOR_WEIGHT_BACKGROUND     = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customWeightContainerBackgroundColor");
    private final String COLOR_WEIGHT_TEXT           = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customWeightTextColor");
    private final String COLOR_NAME_TEXT             = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customNameTextColor");
    private final String COLOR_DESCRIPTION_TEXT      = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customDescriptionTextColor");
    private final String COLOR_PRICE_TEXT            = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customPriceTextColor");
    private final String COLOR_BACK_BTN_BUY          = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customBuyButtonBackgroundColor");
    private final String COLOR_BTN_BUY_TEXT          = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customBuyButtonTextColor");


    /**
     * Factory that stores the page number in the arguments Bundle; the fragment reads it back in
     * onCreate.
     */
    public static ProductsPageFragment newInstance(int page) {
        ProductsPageFragment pageFragment = new ProductsPageFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is only populated when the fragment was created through newInstance.
        pageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);
        currentActivity = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_product_list, null);

        // Starts as an empty list so that a missing category produces no product rows.
        List<ProductItem> productItemList = new ArrayList<>();
        Category categoryItem = Repository.getMenuSubItemByIndex(pageNumber - 1);
        if (categoryItem != null) {
            productItemList = categoryItem.getProductItemList();
        }

        LinearLayout holder = rootView.findViewById(R.id.holder_list_products);

        int countProducts = productItemList.size();

        HolderProductItemRow holderProductItemRow;
        // Each pass consumes two products, because i is also advanced inside the body. With 5
        // products the rows are (0,1), (2,3) and (4,null); the lone last card gets an empty filler
        // on its right.
        for (int i = 0; i < countProducts; ++i) {
            holderProductItemRow = new HolderProductItemRow();
            holderProductItemRow.setLeftItem(productItemList.get(i));

            ++i;
            if (i < countProducts) {
                holderProductItemRow.setRightItem(productItemList.get(i));
            } else {
                holderProductItemRow.setRightItem(null);
            }

            View rowHolder = getViewRowHolderProductItem(inflater, holderProductItemRow);

            if (holder != null) {
                holder.addView(rowHolder);
            }
        }

        // The next-category button is appended after all product rows, so it sits at the bottom of
        // the list.
        holder.addView(getViewButtonNextCategory(currentActivity.getLayoutInflater()));

        btn_open_constructor = rootView.findViewById(R.id.btn_open_constructor);
        if (btn_open_constructor != null) {

            btn_open_constructor.setBackgroundResource(R.drawable.tags_round_corners_24dp);
            // The cast works because the drawable set on the line above is a shape, which inflates
            // as a GradientDrawable.
            GradientDrawable shapeDrawable = (GradientDrawable) btn_open_constructor.getBackground();
            shapeDrawable.setColor(ColorManagerLegacy.getColorButton());
        }

        TextView tv_btn_open_constructor = rootView.findViewById(R.id.tv_text_btn_constructor);
        if (tv_btn_open_constructor != null) {
            tv_btn_open_constructor.setTextColor(ColorManagerLegacy.getButtonTextColor());
        }

        // The constructor block starts hidden and is only made visible when the current category
        // has at least one constructor.
        LinearLayout container_visual_constructors = rootView.findViewById(R.id.container_constructors);
        if (container_visual_constructors != null) {
            container_visual_constructors.setVisibility(View.GONE);

            ImageView iv_constructor_item = rootView.findViewById(R.id.iv_constructor_item);
            if (iv_constructor_item != null) {


                // Out-of-range page numbers return early, which leaves the constructor block
                // hidden.
                if (pageNumber == -1 || pageNumber >= Repository.getMenuItems().size()) {
                    return rootView;
                }

                Category category = Repository.getMenuSubItemByIndex(pageNumber - 1);
                if (category != null) {
                    List<ConstructorSimple> constructorSimpleList = category.getConstructorSimpleList();

                    // Only the first constructor of the category is offered; its name becomes the
                    // button text and its image is loaded only when the URL is non-empty.
                    if (constructorSimpleList.size() > 0) {
                        container_visual_constructors.setVisibility(View.VISIBLE);
                        ConstructorSimple constructor = constructorSimpleList.get(0);
                        tv_btn_open_constructor.setText(constructor.getName());
                        String urlImg = constructor.getImgUrl();
                        if (urlImg != null && !urlImg.isEmpty()) {
                            iv_constructor_item.setVisibility(View.VISIBLE);
                            Glide.with(getContext()).load(urlImg).into(iv_constructor_item);
                        }

                        // The constructor id travels in the view tag, and the listener unboxes it
                        // as an Integer.
                        btn_open_constructor.setTag(constructor.getId());
                        btn_open_constructor.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Log.d("kk_","begin onClick");
                                int idConstructor = (Integer) view.getTag();

                                Intent intent = new Intent(currentActivity, ConstructorActivity.class);
                                intent.putExtra("id", idConstructor);
                                // The request goes through the activity, so result code 10 arrives
                                // in the activity's onActivityResult, not in this fragment's.
                                currentActivity.startActivityForResult(intent, 10);

                            }
                        });
                    }

                }


            }
        }

        return rootView;
    }

    /**
     * Builds the footer that names the next category, and a button that asks the hosting
     * CatalogProductActivity to slide the pager to it.
     */
    private View getViewButtonNextCategory(LayoutInflater inflater) {
        View btnViewHolder = inflater.inflate(R.layout.layout_btn_next_category, null);
        btnViewHolder.findViewById(R.id.root_view).setBackgroundColor(ColorManagerLegacy.getColorWhite());

        TextView btnNext = btnViewHolder.findViewById(R.id.tv_btn_next);

        // The button's background from the layout must be a shape drawable for this cast; only its
        // fill color is replaced.
        GradientDrawable shapeDrawable = (GradientDrawable) btnNext.getBackground();
        shapeDrawable.setColor(ColorManagerLegacy.getColorButton());
        btnNext.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));

        // The host must be a CatalogProductActivity, otherwise this cast throws
        // ClassCastException; the same name fills both the button caption and the text above it.
        String nextCategoryName = ((CatalogProductActivity)currentActivity).getNameNextRightCategory(pageNumber);
        String btnCaption = "Перейти в \"%s\"";
        btnNext.setText(String.format(btnCaption, nextCategoryName));

        TextView tvTextNext = btnViewHolder.findViewById(R.id.tv_text_next);
        tvTextNext.setTextColor(ColorManagerLegacy.getColorCommonText());

        String textCaption = "Ещё у нас есть \"%s\"";
        tvTextNext.setText(String.format(textCaption, nextCategoryName));

        btnNext.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                ((CatalogProductActivity)currentActivity).slideToRightNextCategory();
            }
        });

        return btnViewHolder;
    }

    /**
     * Builds one row with a left card and a right card. When the right item is null, a plain view
     * with the white color fills the right half. When both cards exist, their heights are
     * equalized.
     */
    private View getViewRowHolderProductItem(LayoutInflater inflater, HolderProductItemRow holderInfo) {
        View holderRow = inflater.inflate(R.layout.layout_holder_row_product_item, null);
        LinearLayout holder = holderRow.findViewById(R.id.holder_row);
        LinearLayout holderLeftItem = holderRow.findViewById(R.id.holder_left_item);
        LinearLayout holderRightItem = holderRow.findViewById(R.id.holder_right_item);

        ProductItem packetProductItem = holderInfo.getLeftItem();
        LinearLayout viewProductItem = null;
        if (packetProductItem != null && holderLeftItem != null) {
            viewProductItem = getViewProductItem(inflater, packetProductItem);
            if (viewProductItem != null) {
                holderLeftItem.addView(viewProductItem);
            }
        }
        packetProductItem = holderInfo.getRightItem();
        if (packetProductItem != null) {
            if (holderRightItem != null) {
                viewProductItem = getViewProductItem(inflater, packetProductItem);
                if (viewProductItem != null) {
                    holderRightItem.addView(viewProductItem);
                }
            }
        } else {
            // Filler that keeps the right half occupied and colored when the row has an odd
            // product.
            View view = new View(currentActivity);
            view.setBackgroundColor(ColorManagerLegacy.getColorWhite());
            holderRightItem.addView(view);
        }

        Log.d("kk_","pageNumber: " + pageNumber);
        // Give both cards of the row the same height
        if (holderInfo.getLeftItem() != null && holderInfo.getRightItem() != null) {
            int screenWidth = Utils.getScreenWidth(getActivity());

            // The row is not yet attached to the screen, so it is measured by hand against the
            // screen width with an unbounded height to get its natural height.
            int widthSpecRowHolder = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
            int heightSpecRowHolder = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holder.measure(widthSpecRowHolder, heightSpecRowHolder);

            // Each half is measured against at most half the screen width, which matches the
            // two-column layout.
            int widthSpecHolderLeftItem = View.MeasureSpec.makeMeasureSpec(screenWidth / 2, View.MeasureSpec.AT_MOST);
            int heightSpecHolderLeftItem = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holderLeftItem.measure(widthSpecHolderLeftItem, heightSpecHolderLeftItem);

            int widthSpecHolderRightItem = View.MeasureSpec.makeMeasureSpec(screenWidth / 2, View.MeasureSpec.AT_MOST);
            int heightSpecHolderRightItem = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            holderRightItem.measure(widthSpecHolderRightItem, heightSpecHolderRightItem);

            LinearLayout container_product_item_1 = holderLeftItem.findViewById(R.id.container_product_item);
            LinearLayout container_product_item_2 = holderRightItem.findViewById(R.id.container_product_item);
            // Both holders contain an inflated card whose root has the id container_product_item,
            // so these lookups find each card's content.
            int height1 = container_product_item_1.getMeasuredHeight();
            int height2 = container_product_item_2.getMeasuredHeight();
            int heightRow = holder.getMeasuredHeight();
            // Extra pixels added only when the row as a whole is taller than both cards.
            int verticalPadding = 50;

            String tmp_str =  "Item1: %1$s; Item2: %2$s";
            Log.d("kk_", String.format(tmp_str, holderInfo.getLeftItem().getName(), holderInfo.getRightItem().getName()));
            tmp_str = "height1: %1$s; height2: %2$s; heightRow: %3$s";
            Log.d("kk_", String.format(tmp_str, height1, height2, heightRow));

            int maxHeight;
            // Takes the larger of the two card heights.
            if (height1 == height2) {
                maxHeight = height1;
            } else {
                if (height1 > height2) {
                    maxHeight = height1;
                } else {
                    maxHeight = height2;
                }
            }

            // When the row is taller, the height becomes heightRow + verticalPadding. For example,
            // heights 300 and 400 with row 450 give 400 + (450 - 400) + 50 = 500. When heightRow
            // is 400 or less, the result stays 400.
            if (heightRow > maxHeight) {
                maxHeight += heightRow - maxHeight + verticalPadding;
            }

            // Both holders and both inner cards get the same fixed height in pixels, which takes
            // effect at the row's first layout pass.
            ViewGroup.LayoutParams layoutParams = holderLeftItem.getLayoutParams();
            layoutParams.height = maxHeight;
            layoutParams = holderRightItem.getLayoutParams();
            layoutParams.height = maxHeight;
            ViewGroup.LayoutParams layoutParams2 = container_product_item_2.getLayoutParams();
            layoutParams2.height = maxHeight;
            ViewGroup.LayoutParams layoutParams1 = container_product_item_1.getLayoutParams();
            layoutParams1.height = maxHeight;
        }


        return holderRow;
    }

    private void goToConstructorActivity() {

    }

    /**
     * Inflates the small card straight into container, so the returned view is the container
     * itself. It fills the image, a fixed-color property tag, the weight, the name, the
     * description and the raw price, with no basket controls.
     */
    private void addViewProductItem(LayoutInflater inflater, ViewGroup container, ProductItem tempProductItem) {
        View view = inflater.inflate(R.layout.layout_single_small_product_item, container);
        if (tempProductItem == null) {
            return;
        }

        Activity activity = (Activity)view.getContext();
        int screenWidth = Utils.getScreenWidth(activity);
        double rateImgHeight = 0.5;
        double rate = 0.9;
        // The image height is 45% of the screen width; for example, a 1080-pixel-wide screen gives
        // (int)(1080 * 0.5 * 0.9) = 486.
        int height = (int)(screenWidth * rateImgHeight * rate);


        ImageView iv_img_product = view.findViewById(R.id.iv_img_product);
        if (iv_img_product != null) {
            iv_img_product.getLayoutParams().height = height;

            // getImgUrl must not be null here; an empty URL simply leaves the image unset.
            if (!tempProductItem.getImgUrl().equalsIgnoreCase("")) {
                Glide.with(getContext()).load(tempProductItem.getImgUrl()).into(iv_img_product);
            }

            RelativeLayout holderImg = view.findViewById(R.id.holder_img);
            if (holderImg != null) {
                holderImg.getLayoutParams().height = height;
            }
        }

        TextView tv_property = view.findViewById(R.id.tv_property);
        if (tv_property != null) {
            if (!tempProductItem.getProperty().equals("")) {
                tv_property.setText(tempProductItem.getProperty());
                tv_property.setVisibility(View.VISIBLE);

                tv_property.setBackgroundResource(R.drawable.tags_round_corners_10dp);
                GradientDrawable shapeDrawable = (GradientDrawable) tv_property.getBackground();
                shapeDrawable.setColor(Color.parseColor("#fff200"));
            } else {
                tv_property.setVisibility(View.GONE);
            }
        }

        TextView tv_weight = view.findViewById(R.id.tv_weight);
        if (tv_weight != null) {
            tv_weight.setText(tempProductItem.getWeight());
        }

        TextView tv_name = view.findViewById(R.id.tv_name);
        if (tv_name != null) {
            tv_name.setText(tempProductItem.getName());
        }

        TextView tv_description = view.findViewById(R.id.tv_description);
        if (tv_description != null) {
            tv_description.setText(tempProductItem.getDescription());
        }

        TextView tv_price = view.findViewById(R.id.tv_price);
        if (tv_price != null) {
            tv_price.setText(tempProductItem.getPrice() + " " + StorageSettingAppManager.getCurrencyText());
        }

    }

    /**
     * Builds one fully styled product card: image, property, bonus and weight tags, the name, the
     * description, the old and current prices, and the buy, add and remove controls wired to the
     * basket. The layout root must be a LinearLayout because of the final cast.
     */
    private LinearLayout getViewProductItem(LayoutInflater inflater, ProductItem tempProductItem) {
        View view = inflater.inflate(R.layout.layout_single_small_product_item, null);
        Log.d(TAG_TEST, "tempProductItem.Id: " + tempProductItem.getId());
        if (tempProductItem == null) {
            return null;
        }

        // The inflater's context is cast to Activity to read the screen width.
        Activity activity = (Activity)view.getContext();
        int screenWidth = Utils.getScreenWidth(activity);
        double rateImgHeight = 0.5;
        double rate = 0.9;
        // Same sizing as in addViewProductItem: 45% of the screen width, used for both the image
        // and its holder.
        int height = (int)(screenWidth * rateImgHeight * rate);


        ImageView iv_img_product = view.findViewById(R.id.iv_img_product);
        if (iv_img_product != null) {
            iv_img_product.getLayoutParams().height = height;

            if (!tempProductItem.getImgUrl().equalsIgnoreCase("")) {
                // The image is decoded at 512x512 to limit memory, and a placeholder shows while
                // it loads.
                Glide.with(getContext())
                        .load(tempProductItem.getImgUrl())
                        .override(512,512)
                        .placeholder(R.drawable.image_placeholder_2)
                        .into(iv_img_product);
            }

            RelativeLayout holderImg = view.findViewById(R.id.holder_img);
            if (holderImg != null) {
                holderImg.getLayoutParams().height = height;
            }
        }

        TextView tv_property = view.findViewById(R.id.tv_property);
        if (tv_property != null) {
            // An empty property hides the tag; a non-empty one gets a rounded background in the
            // configured property colors.
            if (!tempProductItem.getProperty().equals("")) {
                tv_property.setText(tempProductItem.getProperty());
                tv_property.setVisibility(View.VISIBLE);

                tv_property.setBackgroundResource(R.drawable.tags_round_corners_24dp);
                GradientDrawable shapeDrawable = (GradientDrawable) tv_property.getBackground();
                shapeDrawable.setColor(Color.parseColor(COLOR_PROPERTY_BACKGROUND));
                tv_property.setTextColor(Color.parseColor(COLOR_PROPERTY_TEXT));
            } else {
                tv_property.setVisibility(View.GONE);
            }
        }

        TextView tv_bonuses_count = view.findViewById(R.id.tv_bonuses_count);
        if (tv_bonuses_count != null) {
            // The bonus tag reuses the weight colors. An empty bonus text hides it, and
            // getBonusesDescription must not return null.
            tv_bonuses_count.setBackgroundResource(R.drawable.tags_round_corners_10dp);
            GradientDrawable shapeDrawable = (GradientDrawable) tv_bonuses_count.getBackground();
            shapeDrawable.setColor(Color.parseColor(COLOR_WEIGHT_BACKGROUND));
            tv_bonuses_count.setTextColor(Color.parseColor(COLOR_WEIGHT_TEXT));

            String txt = tempProductItem.getBonusesDescription();
            tv_bonuses_count.setText(txt);
            if (txt.equals("")) {
                tv_bonuses_count.setVisibility(View.GONE);
            } else {
                tv_bonuses_count.setVisibility(View.VISIBLE);
            }
        }

        TextView tv_weight = view.findViewById(R.id.tv_weight);
        if (tv_weight != null) {
            tv_weight.setBackgroundResource(R.drawable.tags_round_corners_10dp);
            GradientDrawable shapeDrawable = (GradientDrawable) tv_weight.getBackground();
            shapeDrawable.setColor(Color.parseColor(COLOR_WEIGHT_BACKGROUND));
            tv_weight.setTextColor(Color.parseColor(COLOR_WEIGHT_TEXT));

            // A null or empty weight hides the tag instead of showing a blank pill.
            if (tempProductItem.getWeight() != null && ! tempProductItem.getWeight().isEmpty()) {
                tv_weight.setText(tempProductItem.getWeight());
            } else {
                tv_weight.setVisibility(View.GONE);
            }
        }

        TextView tv_product_name = view.findViewById(R.id.tv_name);
        if (tv_product_name != null) {
            tv_product_name.setTextColor(Color.parseColor(COLOR_NAME_TEXT));
            tv_product_name.setText(tempProductItem.getName());
        }

        TextView tv_description = view.findViewById(R.id.tv_description);
        if (tv_description != null) {
            tv_description.setTextColor(Color.parseColor(COLOR_DESCRIPTION_TEXT));
            tv_description.setText(tempProductItem.getDescription());
        }

        {
            // Math.round returns an int, which is stored back into the float, so the text passed
            // to formatBalance looks like "200.0". For example, 199.6 becomes 200.
            float priceDiscounted = tempProductItem.getPriceDiscounted();
            priceDiscounted = Math.round(priceDiscounted);

            RelativeLayout rl_holder_old_price = view.findViewById(R.id.rl_holder_old_price);

            if (rl_holder_old_price != null) {

                TextView tv_price_old = view.findViewById(R.id.tv_price_old);
                if (tv_price_old != null) {
                    tv_price_old.setTextColor(Color.parseColor(COLOR_NAME_TEXT));
                    tv_price_old.setText(Utils.formatBalance(priceDiscounted + "") + " " + StorageSettingAppManager.getCurrencyText());
                }

                boolean isShowOldPrice;
                // A discounted price of 0 or -1 hides the old-price block; any other value shows
                // it.
                if (priceDiscounted != 0 && priceDiscounted != -1) {
                    isShowOldPrice = true;
                } else {
                    isShowOldPrice = false;
                }

                rl_holder_old_price.setVisibility(isShowOldPrice ? View.VISIBLE : View.GONE);

                if (isShowOldPrice) {
                    LinearLayout line = rl_holder_old_price.findViewById(R.id.ll_line_1);
                    if (line != null) {
                        // MeasureSpec.UNSPECIFIED used directly as a spec means size 0 with no
                        // limit, so the holder reports the natural width of its text, and the line
                        // view is then stretched to that width.
                        int widthSpec = View.MeasureSpec.UNSPECIFIED;
                        int heightSpec = View.MeasureSpec.UNSPECIFIED;
                        rl_holder_old_price.measure(widthSpec, heightSpec);

                        int measuredWidth = rl_holder_old_price.getMeasuredWidth();
                        line.getLayoutParams().width = measuredWidth;
                    }
                }
            }
        }

        TextView tv_price = view.findViewById(R.id.tv_price);
        if (tv_price != null) {
            tv_price.setTextColor(Color.parseColor(COLOR_PRICE_TEXT));

            // Rounded the same way as the discounted price before formatting, and followed by the
            // currency text.
            float price = tempProductItem.getPrice();
            price = Math.round(price);

            String textPrice = Utils.formatBalance(price + "") + " " + StorageSettingAppManager.getCurrencyText();
            tv_price.setText(textPrice);
        }

        LinearLayout holderBtns = view.findViewById(R.id.holder_btns);

        IBasket trueBasket;

        // Basket actions run only when the host activity implements IBasket; otherwise the buttons
        // still animate but change no counts.
        if (currentActivity instanceof IBasket) {
            trueBasket = (IBasket) currentActivity;
        } else {
            trueBasket = null;
        }

        TextView tvBtnBuy = view.findViewById(R.id.tv_btn_buy);
        if (tvBtnBuy != null) {
            // Each button carries its product in its tag, which the listeners read back on click.
            tvBtnBuy.setTag(tempProductItem);

            tvBtnBuy.setBackgroundResource(R.drawable.tags_round_corners_24dp);
            GradientDrawable shapeDrawable = (GradientDrawable) tvBtnBuy.getBackground();
            shapeDrawable.setColor(ColorManagerLegacy.getColorButton());

            tvBtnBuy.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));

            final IBasket finalBasket = trueBasket;
            tvBtnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (finalBasket != null) {
                        IBasket basket = ((IBasket)currentActivity);
                        ProductItem productItem = (ProductItem) v.getTag();

                        // A product with modifier groups opens the modifier screen instead of
                        // going into the basket, and the early return keeps the buy button from
                        // swapping to the count panel. The result reaches the activity under
                        // ModifiersForProductActivity.CODE_ACTIVITY.
                        if (productItem.getModGroups().size() > 0) {
                            Intent intent = new Intent(currentActivity, ModifiersForProductActivity.class);
                            intent.putExtra(ModifiersForProductActivity.EXTRA_PARAM_PRODUCT, productItem);
                            currentActivity.startActivityForResult(intent, ModifiersForProductActivity.CODE_ACTIVITY);
                            return;
                        } else {
                            basket.addProduct(productItem, 1);

                            // The buy button's parent must be a RelativeLayout that also contains
                            // the count text.
                            RelativeLayout parentView = (RelativeLayout)v.getParent();
                            TextView tv_count_product = parentView.findViewById(R.id.tv_count_product);
                            if (tv_count_product != null) {
                                tv_count_product.setText(basket.getCountProductItemsById(productItem.getId()) + "");
                            }
                        }
                    }

                    // Swaps the controls: the buy button fades out, and the panel with the count
                    // and the add and remove buttons fades in.
                    RelativeLayout parentView = (RelativeLayout) v.getParent();
                    LinearLayout panel_btns = parentView.findViewById(R.id.holder_btns);
                    Animation anim_hide_2;

                    anim_hide_2 = AnimationUtils.loadAnimation(v.getContext(), R.anim.hide_2);
                    anim_hide_2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Hidden with INVISIBLE, not GONE, so the card keeps its size while
                            // the panel takes the same spot.
                            v.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    v.startAnimation(anim_hide_2);


                    Animation anim_show_2 = AnimationUtils.loadAnimation(v.getContext(), R.anim.show_2);
                    anim_show_2.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The panel is made visible when its show animation starts, so the
                            // animation is visible on screen.
                            panel_btns.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    if (panel_btns != null) {
                        panel_btns.startAnimation(anim_show_2);
                    }


                }
            });
        }

        // Remove button: it takes one unit out of the basket and updates the count. When the count
        // reaches 0, it swaps the panel back to the buy button.
        TextView btnRemoveProduct = view.findViewById(R.id.tv_remove_product);
        if (btnRemoveProduct != null) {
            btnRemoveProduct.setTag(tempProductItem);

            btnRemoveProduct.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));
            btnRemoveProduct.setBackgroundColor(Color.parseColor(COLOR_BACK_BTN_BUY));

            final IBasket finalBasket = trueBasket;
            btnRemoveProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductItem productItem = (ProductItem) v.getTag();
                    if (productItem == null) {
                        Log.e(TAG_TEST, "Не найден продукт, с которым необходимо рабтать");
                        return;
                    }

                    int idProduct = productItem.getId();

                    // Stays 0 when there is no basket, so in that case each click swaps the panel
                    // back.
                    int countProductInBasket = 0;
                    if (finalBasket != null) {

                        IBasket basket = (IBasket) currentActivity;
                        basket.removeProduct(idProduct,1);
                        countProductInBasket = basket.getCountProductItemsById(idProduct);
                        // The remove and add buttons sit directly inside the holder_btns
                        // LinearLayout, which also holds the count text.
                        LinearLayout holder_btns = (LinearLayout)v.getParent();
                        TextView tv_count_product = holder_btns.findViewById(R.id.tv_count_product);
                        if (tv_count_product != null) {
                            tv_count_product.setText(countProductInBasket + "");
                        }
                    }

                    // Reverses the swap done by the buy button: the panel fades out and becomes
                    // INVISIBLE, and the buy button fades in.
                    if (countProductInBasket == 0) {
                        LinearLayout holder_btns = (LinearLayout) v.getParent();

                        Animation anim_hide_2;
                        anim_hide_2 = AnimationUtils.loadAnimation(v.getContext(), R.anim.hide_2);
                        anim_hide_2.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                holder_btns.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        holder_btns.startAnimation(anim_hide_2);

                        // The grandparent of the remove button is the RelativeLayout that holds
                        // the buy button.
                        RelativeLayout parentView = (RelativeLayout) holder_btns.getParent();
                        TextView btn_buy = parentView.findViewById(R.id.tv_btn_buy);
                        Animation anim_show_2;
                        anim_show_2 = AnimationUtils.loadAnimation(v.getContext(), R.anim.show_2);
                        anim_show_2.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                                btn_buy.setVisibility(View.VISIBLE);
                            }

                            public void onAnimationEnd(Animation animation) {

                            }

                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        if (btn_buy != null) {
                            btn_buy.startAnimation(anim_show_2);
                        } else {
                            Log.e("kk_", "Не найдена кнопка \"В корзину\"");
                        }
                    }
                }
            });
        }

        // Add button: it puts one more unit into the basket and refreshes the count, with no
        // animation because the panel is already showing.
        TextView tvAddProduct = view.findViewById(R.id.tv_add_product);
        if (tvAddProduct != null) {
            tvAddProduct.setTag(tempProductItem);

            tvAddProduct.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));
            tvAddProduct.setBackgroundColor(Color.parseColor(COLOR_BACK_BTN_BUY));

            final IBasket finalBasket = trueBasket;
            tvAddProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalBasket != null) {
                        IBasket basket = ((IBasket) currentActivity);
                        ProductItem productItem = (ProductItem) v.getTag();
                        basket.addProduct(productItem, 1);

                        LinearLayout holder_btns = (LinearLayout)v.getParent();
                        TextView tv_count_product = holder_btns.findViewById(R.id.tv_count_product);
                        if (tv_count_product != null) {
                            tv_count_product.setText(basket.getCountProductItemsById(productItem.getId()) + "");
                        }
                    }
                }
            });
        }

        TextView tv_count_product = view.findViewById(R.id.tv_count_product);
        if (tv_count_product != null) {
            tv_count_product.setTextColor(Color.parseColor(COLOR_DESCRIPTION_TEXT));
        }


        // Restores the state when a card is rebuilt. If the basket already holds this product, the
        // card shows the count panel with its quantity instead of the buy button.
        if (trueBasket != null) {
            int countProductItemsInBasket = trueBasket.getCountProductItemsById(tempProductItem.getId());
            if (countProductItemsInBasket > 0) {
                tv_count_product.setText(countProductItemsInBasket + "");
                holderBtns.setVisibility(View.VISIBLE);
                tvBtnBuy.setVisibility(View.INVISIBLE);
            }

        }

        // Cast required by the return type; the card layout's root is a LinearLayout.
        return (LinearLayout)view;
    }
}
