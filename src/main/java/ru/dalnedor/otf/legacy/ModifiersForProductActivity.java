/*
 * Lets the user choose modifiers and a quantity for one product, then returns the product with its
 * chosen modifiers and the quantity to the caller as the activity result. onCreate reads the
 * product, mode and count from the intent extras. It then builds a product card with a quantity
 * stepper and inflates one block per modifier group, with one cell per modifier. The view tree
 * itself holds the state: each group container carries its ModGroupItem as a tag and each cell
 * carries a SectionCell tag. The click handlers, validation, total calculation and result list all
 * read and write those tags. Each change to a selection or the quantity re-renders the affected
 * cells and refreshes the total on the add button; a tap on that button validates every group's
 * limits before returning RESULT_OK.
 */
package ru.dalnedor.otf.legacy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.ModGroupItem;
import ru.dalnedor.otf.core.model.ModItem;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.SectionCell;
import ru.dalnedor.otf.core.model.SimpleModItem;
import ru.dalnedor.otf.legacy.listener.IBasket;

public class ModifiersForProductActivity extends BasketWidgetActivity {

    public static final int CODE_ACTIVITY = 120;

    /**
     * The product and count keys serve both for reading the incoming extras and for writing the
     * result extras, so a caller reads the result with the same constants it sent.
     */
    public static final String EXTRA_PARAM_PRODUCT = "productItem";
    public static final String EXTRA_PARAM_COUNT_PRODUCT = "countProduct";
    public static final String EXTRA_PARAM_MODE = "modeActivity";
    /**
     * CREATE starts with nothing selected, while EDIT also marks the product's saved modifiers in
     * the cells once the groups are built; both modes return the same result extras.
     */
    public enum ModeActivity {
        CREATE,
        EDIT
    }

    /**
     * Set once from the extras; the add button handler writes the selected modifiers into this
     * same object before returning it.
     */
    ProductItem currentProduct;

    TextView tv_title_activity;
    RelativeLayout btn_back;
    LinearLayout container_groups_modifiers;
    TextView tv_btnAddToBasket;

    /**
     * Each setting is read when the activity object is constructed, before onCreate, and is later
     * passed to Color.parseColor, which throws IllegalArgumentException for text it cannot parse.
     */
    private final String COLOR_TINT_ICONS = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTintColor");
    private final String COLOR_TITLE_NAV_BAR = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTitleColor");
    private final String COLOR_PROPERTY_BACKGROUND = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customPropertyViewBackgroundColor");
    private final String COLOR_PROPERTY_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customPropertyTextColor");
    private final String COLOR_WEIGHT_BACKGROUND = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customWeightContainerBackgroundColor");
    private final String COLOR_WEIGHT_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customWeightTextColor");
    private final String COLOR_NAME_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customNameTextColor");
    private final String COLOR_DESCRIPTION_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customDescriptionTextColor");
    private final String COLOR_PRICE_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customPriceTextColor");
    private final String COLOR_BACK_BTN_BUY = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customBuyButtonBackgroundColor");
    private final String COLOR_BTN_BUY_TEXT = Repository.getSettingValue("TSNTemplatedProductListInfoView", "customBuyButtonTextColor");
    private final String COLOR_BORDER_FIELD_COUNT = Repository.getSettingValue("TSNTemplatedCountLabel", "customBorderColor");


    /**
     * Quantity of the product; it multiplies the whole total, product and modifiers together, and
     * onCreate and the minus button both keep it at or above the product's minimal count.
     */
    int countItemsForBuy = 1;
    /**
     * Stays CREATE when the caller passes no mode extra.
     */
    ModeActivity currentMode = ModeActivity.CREATE;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modificator_for_product);
        // The base initialization and theming run before the extras are checked, so they also run
        // when the activity then finishes for missing data.
        super.initObjects();
        updateUIScheme();

        Bundle arguments = getIntent().getExtras();
        // Three guards, each ending in RESULT_CANCELED and finish: no extras at all, no product
        // key, or a product key holding null. The return is needed because finish does not stop
        // the rest of onCreate.
        if (arguments == null) {
            Toast.makeText(this, "Нет данных для обработки.", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (!arguments.containsKey(EXTRA_PARAM_PRODUCT)) {
            Toast.makeText(this, "Не передан продукт.", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        currentProduct = (ProductItem) arguments.get(EXTRA_PARAM_PRODUCT);
        if (currentProduct == null) {
            Toast.makeText(this, "Информация о продукте повреждена.", Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        if (arguments.containsKey(EXTRA_PARAM_MODE)) {
            // The value goes through toString and Enum.valueOf, so it must spell a constant name
            // exactly, CREATE or EDIT; any other text throws IllegalArgumentException.
            currentMode = ModeActivity.valueOf(arguments.get(EXTRA_PARAM_MODE).toString());
        }

        // The quantity never starts below the product's minimum; for example a minimal count of 2
        // and a passed count of 1 give 2, and a missing count extra is taken as 1 before the
        // comparison.
        countItemsForBuy = Math.max(currentProduct.getMinimalCount(), arguments.getInt(EXTRA_PARAM_COUNT_PRODUCT, 1));

        setTitle(currentProduct.getNameWindowModifiers());

        tv_btnAddToBasket = (TextView) findViewById(R.id.tv_btnAddToBasket);
        // The background is swapped for a rounded shape and then recolored, and the cast relies on
        // that drawable resource inflating to a GradientDrawable.
        tv_btnAddToBasket.setBackgroundResource(R.drawable.tags_round_corners_24dp);
        tv_btnAddToBasket.setTextColor(ColorManagerLegacy.getColorWhite());
        ((GradientDrawable) tv_btnAddToBasket.getBackground()).setColor(ColorManagerLegacy.getColorButton());

        tv_btnAddToBasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While any group breaks its limits, nothing is returned and the activity stays
                // open; validateData has already shown the reasons.
                if (!validateData()) {
                    return;
                }

                if (currentMode==ModeActivity.CREATE) {
                    // The selection is read back from the cell tags at tap time, so the returned
                    // product carries exactly what is marked on screen, in group order.
                    currentProduct.setSelectedModifiers(getListModifiersForBasket());

                    Intent data = new Intent();
                    data.putExtra(EXTRA_PARAM_PRODUCT, currentProduct);
                    data.putExtra(EXTRA_PARAM_COUNT_PRODUCT, countItemsForBuy);
                    setResult(RESULT_OK, data);
                } else {
                    // EDIT puts the same two extras under the same keys as CREATE.
                    currentProduct.setSelectedModifiers(getListModifiersForBasket());

                    Intent data = new Intent();
                    data.putExtra(EXTRA_PARAM_PRODUCT, currentProduct);
                    data.putExtra(EXTRA_PARAM_COUNT_PRODUCT, countItemsForBuy);
                    setResult(RESULT_OK, data);
                }

                // finish runs only after setResult, so the caller receives RESULT_OK together with
                // the data.
                finish();
            }
        });

        FrameLayout frame_product_info = findViewById(R.id.frame_product_info);
        frame_product_info.setBackgroundResource(R.drawable.tags_round_corners_10dp);
        ((GradientDrawable) frame_product_info.getBackground()).setColor(ColorManagerLegacy.getColorWhite());

        // getViewProductItem returns null only for a null product, which the guards above have
        // already excluded.
        View viewProductItem = getViewProductItem(getLayoutInflater(), currentProduct);
        frame_product_info.addView(viewProductItem);

        // This must follow addView above. The counter is found through the activity's view tree,
        // and the product card joins that tree only once it is added to the frame.
        updateTextCountProduct();

        container_groups_modifiers = (LinearLayout) findViewById(R.id.container_groups_modifiers);
        // Cleared first so the container holds only the group blocks built here, since other
        // methods treat every child as a group block.
        container_groups_modifiers.removeAllViews();
        // Groups appear in the product's order; an id with no matching group in the repository is
        // skipped without any message.
        for (Integer groupId : currentProduct.getModGroups()) {
            ModGroupItem modGroup = Repository.getModGroupById(groupId);
            if (modGroup == null) {
                continue;
            }

            View viewGroupModifiers = getViewGroupModifiers(getLayoutInflater(), modGroup);
            container_groups_modifiers.addView(viewGroupModifiers);
        }

        // Restoring the saved selection waits until all group and cell views exist, because it
        // finds the cells by walking the container.
        if (currentMode == ModeActivity.EDIT) {
            displaySelectedModifiers();
        }

        // Computed after the restore, so in EDIT mode the button shows the price including the
        // saved modifiers from the start.
        updateTotalSum();

        updateInfoWidgetBasket();
        // Keep the last groups visible above the add-to-basket button
        final ViewTreeObserver vto1 = tv_btnAddToBasket.getViewTreeObserver();
        vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback, so the padding is set once, from the button's
                // laid-out height, which is zero until layout.
                tv_btnAddToBasket.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                container_groups_modifiers.setPadding(0, 0, 0, tv_btnAddToBasket.getHeight());
            }
        });
    }

    /**
     * For each saved modifier, walks every group block and every cell and marks the cell whose id
     * matches, copying the saved count. The work is saved modifiers times cells, and every cell is
     * re-rendered on each pass, not only the matched one. A modifier id that appears in two groups
     * is selected in both.
     */
    private void displaySelectedModifiers(){
        List<SimpleModItem> currentSelectedModifiers = currentProduct.getSelectedModifiers();
        for (SimpleModItem selectedModifier : currentSelectedModifiers) {
            {
                int countGroups = container_groups_modifiers.getChildCount();
                for (int i = 0; i < countGroups; i++) {

                    // The null checks skip any child that is not a group block with a tagged
                    // modifier container.
                    RelativeLayout layoutGroup = (RelativeLayout) container_groups_modifiers.getChildAt(i);
                    if (layoutGroup == null) {
                        continue;
                    }

                    LinearLayout containerModifiers = (LinearLayout) layoutGroup.findViewById(R.id.container_modifiers);
                    if (containerModifiers == null) {
                        continue;
                    }

                    ModGroupItem modGroup = (ModGroupItem) containerModifiers.getTag();
                    if (modGroup == null) {
                        continue;
                    }

                    int countCells = containerModifiers.getChildCount();
                    for (int j = 0; j < countCells; j++) {
                        View cellView = containerModifiers.getChildAt(j);
                        SectionCell currentCell = (SectionCell) cellView.getTag();
                        // Only matching cells change; a cell not in the saved list keeps the state
                        // it was built with.
                        if (selectedModifier.getId() == currentCell.getId()) {
                            currentCell.setSelected(true);
                            currentCell.setCountProduct(selectedModifier.getCount());
                        }
                        cellView.setTag(currentCell);
                        // Types 1, 2 and 3 are all built with the type-1 cell.
                        if (modGroup.getSelectionType() <= 3) {
                            invalidateViewCell1(cellView);
                        } else if (modGroup.getSelectionType()==4) {
                            invalidateViewCell4(cellView);
                        } else if (modGroup.getSelectionType()==5) {
                            // Re-rendering a switch cell calls setChecked, which fires the
                            // switch's change listener when the state flips. That listener sets
                            // the count to 1, so a restored switch ends with count 1 whatever
                            // count was saved.
                            invalidateViewCell5(cellView);
                        }
                    }

                }
            }
        }
    }

    /**
     * Checks the quantity and every group against its limits and gathers all messages into one
     * text, so the user sees every problem at once rather than only the first.
     */
    private boolean validateData() {
        StringBuilder errorMessage = new StringBuilder("");

        // Reachable only when the product's minimal count is 0 or less, since onCreate and the
        // minus button both stop at that minimum.
        if (countItemsForBuy <= 0) {
            errorMessage.append("Не указано количество товара.\n");
        }

        int countGroups = container_groups_modifiers.getChildCount();
        for (int i = 0; i < countGroups; i++) {

            RelativeLayout layoutGroup = (RelativeLayout) container_groups_modifiers.getChildAt(i);
            if (layoutGroup == null) {
                continue;
            }

            LinearLayout containerModifiers = (LinearLayout) layoutGroup.findViewById(R.id.container_modifiers);
            if (containerModifiers == null) {
                continue;
            }

            ModGroupItem modGroup = (ModGroupItem) containerModifiers.getTag();
            if (modGroup == null) {
                continue;
            }

            // Required groups need at least one selection. The totals compared here are sums of
            // cell counts, not numbers of cells, so one cell chosen twice and another chosen once
            // count as 3.
            if (modGroup.isRequired()) {
                int countSelectedModifiers = getCountSelectedModifiers(containerModifiers);
                if (countSelectedModifiers <= 0) {
                    errorMessage.append(String.format("В группе \"%s\" не выбрано ни одного пункта.\n\n", modGroup.getName()));
                } else {
                    // The range case and the exact-count case differ only in the message. With min
                    // 1 and max 3, a total of 4 gives the range message; with min and max both 2,
                    // a total of 1 gives the message naming 2 and the actual 1.
                    if ((modGroup.getMinCountMod() != modGroup.getMaxCountMod()) && (countSelectedModifiers < modGroup.getMinCountMod() || countSelectedModifiers > modGroup.getMaxCountMod())) {

                        errorMessage.append(String.format("В группе \"%1$s\" необходимо выбрать пунктов: от %2$d до %3$d.\n\n", modGroup.getName(), modGroup.getMinCountMod(), modGroup.getMaxCountMod()));

                    } else if ((modGroup.getMinCountMod() == modGroup.getMaxCountMod()) && (countSelectedModifiers < modGroup.getMinCountMod() || countSelectedModifiers > modGroup.getMaxCountMod())) {

                        errorMessage.append(String.format("В группе \"%1$s\" необходимо выбрать пунктов: %2$d.\n Выбрано %3$d\n\n", modGroup.getName(), modGroup.getMinCountMod(), countSelectedModifiers));
                    }
                }
            } else {
                // Optional groups are checked only when something is selected, so an empty
                // optional group always passes, even when its minimum is above zero.
                int countSelectedModifiers = getCountSelectedModifiers(containerModifiers);

                if ((modGroup.getMinCountMod() != modGroup.getMaxCountMod()) && (countSelectedModifiers > 0) && (countSelectedModifiers < modGroup.getMinCountMod() || countSelectedModifiers > modGroup.getMaxCountMod())) {

                    errorMessage.append(String.format("В группе \"%1$s\" можно выбрать пунктов: от %2$d до %3$d.\n\n", modGroup.getName(), modGroup.getMinCountMod(), modGroup.getMaxCountMod()));

                } else if ((modGroup.getMinCountMod() == modGroup.getMaxCountMod()) && (countSelectedModifiers > 0) && (countSelectedModifiers < modGroup.getMinCountMod() || countSelectedModifiers > modGroup.getMaxCountMod())) {

                    errorMessage.append(String.format("В группе \"%1$s\" можно выбрать пунктов: %2$d.\n\n", modGroup.getName(), modGroup.getMinCountMod()));
                }
            }

        }

        // Any appended text means failure; the dialog receives the text trimmed of the trailing
        // blank lines each message ends with.
        if (!errorMessage.toString().equals("")) {
            MessageManager.showDialog(this, errorMessage.toString().trim());
            return false;
        }

        return true;
    }

    public void setTitle(String title) {
        // Also mirrors the title into tv_title_activity, but only when that field holds a view;
        // otherwise it behaves like the inherited setTitle.
        super.setTitle(title);
        if (tv_title_activity == null) {
            return;
        }
        tv_title_activity.setText(title);
    }

    @Override
    public void updateUIScheme() {
        super.updateUIScheme();

        // The base scheme is applied first, then the navigation color is set on both the status
        // bar and the action bar background.
        Utils.setColorStatusBar(this, ColorManagerLegacy.getColorNavigationBar());
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManagerLegacy.getColorNavigationBar()));

        // The null check lets this run from onCreate before any title view is assigned.
        if (tv_title_activity != null) {
            tv_title_activity.setTextColor(Color.parseColor(COLOR_TITLE_NAV_BAR));
        }
    }

    /**
     * Builds the product card: an image sized from the screen width, property, bonus and weight
     * tags, name, description, old and current price, and a quantity stepper in place of the buy
     * button. It returns the inflated root cast to LinearLayout, so the layout's root must be one.
     */
    private LinearLayout getViewProductItem(LayoutInflater inflater, ProductItem product) {
        View view = inflater.inflate(R.layout.layout_single_small_product_item, null);

        // The layout is inflated before this check, so a null product still costs one inflation
        // but yields null.
        if (product == null) {
            return null;
        }

        int screenWidth = Utils.getScreenWidth((Activity) view.getContext());
        // The image height is 70 percent of the screen width, for example 756 pixels on a screen
        // 1080 pixels wide, and the image holder gets the same height.
        int imgHeight = (int) (screenWidth * 0.7);

        ImageView iv_img = (ImageView) view.findViewById(R.id.iv_img_product);
        if (iv_img != null) {
            iv_img.getLayoutParams().height = imgHeight;
            // With an empty URL no load starts and the image view keeps what the layout gives it;
            // otherwise Glide shows the placeholder while the image loads.
            if (!product.getImgUrl().equalsIgnoreCase("")) {
                Glide.with(this).load(product.getImgUrl()).placeholder(R.drawable.image_placeholder_2).into(iv_img);
            }

            RelativeLayout relLayoutParent = (RelativeLayout) view.findViewById(R.id.holder_img);
            if (relLayoutParent != null) {
                relLayoutParent.getLayoutParams().height = imgHeight;
            }
        }

        TextView tvProperty = (TextView) view.findViewById(R.id.tv_property);
        if (tvProperty != null) {
            // The property tag is hidden when its text is empty; otherwise it is drawn as a
            // rounded label in the configured colors.
            boolean visible = !product.getProperty().equals("");
            if (visible) {
                tvProperty.setText(product.getProperty());
                tvProperty.setVisibility(View.VISIBLE);
                tvProperty.setBackgroundResource(R.drawable.tags_round_corners_24dp);
                ((GradientDrawable) tvProperty.getBackground()).setColor(Color.parseColor(COLOR_PROPERTY_BACKGROUND));
                tvProperty.setTextColor(Color.parseColor(COLOR_PROPERTY_TEXT));
            } else {
                tvProperty.setVisibility(View.GONE);
            }
        }

        TextView tv_bonuses_count = (TextView) view.findViewById(R.id.tv_bonuses_count);
        if (tv_bonuses_count != null) {
            tv_bonuses_count.setBackgroundResource(R.drawable.tags_round_corners_10dp);
            ((GradientDrawable) tv_bonuses_count.getBackground()).setColor(Color.parseColor(COLOR_WEIGHT_BACKGROUND));
            tv_bonuses_count.setTextColor(Color.parseColor(COLOR_WEIGHT_TEXT));

            // Bonuses reuse the weight tag colors and are hidden when the description is empty.
            String bonusesCount = product.getBonusesDescription();
            tv_bonuses_count.setText(bonusesCount);
            tv_bonuses_count.setVisibility(bonusesCount.equals("") ? View.GONE : View.VISIBLE);
        }

        TextView tv_weight = (TextView) view.findViewById(R.id.tv_weight);
        // Weight is hidden when it is null as well as when it is empty.
        if (product.getWeight() == null || product.getWeight().isEmpty()) {
            tv_weight.setVisibility(View.GONE);
        } else {
            tv_weight.setBackgroundResource(R.drawable.tags_round_corners_10dp);
            ((GradientDrawable) tv_weight.getBackground()).setColor(Color.parseColor(COLOR_WEIGHT_BACKGROUND));
            tv_weight.setTextColor(Color.parseColor(COLOR_WEIGHT_TEXT));

            tv_weight.setText(product.getWeight());
        }

        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        if (tvName != null) {
            tvName.setTextColor(Color.parseColor(COLOR_NAME_TEXT));
            tvName.setText(product.getName());
        }
        TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);
        if (tvDescription != null) {
            tvDescription.setTextColor(Color.parseColor(COLOR_DESCRIPTION_TEXT));
            tvDescription.setText(product.getDescription());
        }
        RelativeLayout holderTvPriceOld = (RelativeLayout) view.findViewById(R.id.rl_holder_old_price);
        if (holderTvPriceOld != null) {
            float priceDiscounted = product.getPriceDiscounted();
            // The discounted price is rounded to a whole number before both display and the
            // visibility test, so a value such as 0.4 rounds to 0 and hides the old price; results
            // of 0 and -1 both hide it.
            priceDiscounted = Math.round(priceDiscounted);

            TextView tvPriceOld = (TextView) view.findViewById(R.id.tv_price_old);
            if (tvPriceOld != null) {
                tvPriceOld.setTextColor(Color.parseColor(COLOR_NAME_TEXT));
                tvPriceOld.setText(Utils.formatBalance("" + priceDiscounted) + " " + StorageSettingAppManager.getCurrencyText());
            }

            boolean visible = (priceDiscounted != 0 && priceDiscounted != -1);
            holderTvPriceOld.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (visible) {
                LinearLayout lineHolder1 = (LinearLayout) holderTvPriceOld.findViewById(R.id.ll_line_1);
                if (lineHolder1 != null) {
                    // Measuring with UNSPECIFIED makes the holder report the natural width of its
                    // content, and that width is given to the line view so the line spans exactly
                    // the old price.
                    holderTvPriceOld.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    int widthTvPriceOld = holderTvPriceOld.getMeasuredWidth();
                    lineHolder1.getLayoutParams().width = widthTvPriceOld;
                }

            }

        }

        TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
        if (tvPrice != null) {
            tvPrice.setTextColor(Color.parseColor(COLOR_PRICE_TEXT));
            float currentPrice = product.getPrice();
            // The current price is rounded the same way, then formatted with the currency text.
            currentPrice = Math.round(currentPrice);
            String currencyText = StorageSettingAppManager.getCurrencyText();
            tvPrice.setText(Utils.formatBalance("" + currentPrice) + "" + currencyText);
        }

        LinearLayout holderBtnsForAction = (LinearLayout) view.findViewById(R.id.holder_btns);

        boolean fromBasket = (ModifiersForProductActivity.this instanceof IBasket);

        TextView tv_btn_buy = (TextView) view.findViewById(R.id.tv_btn_buy);
        // The buy button is always hidden and the action row always shown, so the card offers only
        // the minus and plus controls.
        tv_btn_buy.setVisibility(View.GONE);
        holderBtnsForAction.setVisibility(View.VISIBLE);

        TextView tv_remove_product = (TextView) view.findViewById(R.id.tv_remove_product);
        if (tv_remove_product != null) {
            tv_remove_product.setTag(product);
            tv_remove_product.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));
            tv_remove_product.setBackgroundColor(Color.parseColor(COLOR_BACK_BTN_BUY));
            tv_remove_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The minus button stops at the product's minimal count. With minimum 1 and
                    // count 1, a tap changes nothing but still refreshes the counter and the
                    // total.
                    if (countItemsForBuy > product.getMinimalCount()) {
                        countItemsForBuy -= 1;
                    }

                    updateTextCountProduct();
                    updateTotalSum();
                }
            });
        }
        TextView tv_add_product = (TextView) view.findViewById(R.id.tv_add_product);
        if (tv_add_product != null) {
            tv_add_product.setTag(product);
            tv_add_product.setTextColor(Color.parseColor(COLOR_BTN_BUY_TEXT));
            tv_add_product.setBackgroundColor(Color.parseColor(COLOR_BACK_BTN_BUY));
            tv_add_product.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The plus button has no upper limit.
                    countItemsForBuy += 1;
                    updateTextCountProduct();
                    updateTotalSum();
                }
            });
        }
        TextView tv_count_product = (TextView) view.findViewById(R.id.tv_count_product);
        if (tv_count_product != null) {
            // These two colors are read from the settings each time a card is built, not taken
            // from the fields above.
            tv_count_product.setTextColor(Color.parseColor(Repository.getSettingValue("TSNTemplatedCountLabel", "customTextColor")));
            tv_count_product.setBackgroundColor(Color.parseColor(Repository.getSettingValue("TSNTemplatedCountLabel", "customBackgroundColor")));
        }

        LinearLayout holder_tv_count_product = (LinearLayout) view.findViewById(R.id.holder_tv_count_product);
        if (holder_tv_count_product != null) {
            holder_tv_count_product.setBackgroundColor(Color.parseColor(COLOR_BORDER_FIELD_COUNT));
        }

        return (LinearLayout) view;
    }

    /**
     * Looks the counter up through the whole activity, so it works only after the product card is
     * attached; while no such view is found, it does nothing.
     */
    void updateTextCountProduct() {
        TextView tvCountProduct = (TextView) ModifiersForProductActivity.this.findViewById(R.id.tv_count_product);
        if (tvCountProduct != null) {
            tvCountProduct.setText(String.valueOf(countItemsForBuy));
        }
    }

    private void updateTotalSum() {
        float sumRaw = calculateTotalSum();

        String currencyText = StorageSettingAppManager.getCurrencyText();
        // %.0f takes the first argument and %2$s the second by index, so the total prints with no
        // decimals, for example 839.6 as 840, followed by the currency text.
        tv_btnAddToBasket.setText(String.format("Добавить в корзину (%.0f %2$s)", sumRaw, currencyText));
    }

    /**
     * Builds one group block: the title gets an asterisk when the group is required, the
     * description shows only when present, and there is one cell per modifier. The container's tag
     * holds the group, which every handler and check later reads to find the group's rules.
     */
    private View getViewGroupModifiers(LayoutInflater inflater, ModGroupItem group) {
        View view = inflater.inflate(R.layout.layout_group_modifiers, null);

        LinearLayout containerModifiers = (LinearLayout) view.findViewById(R.id.container_modifiers);
        ((GradientDrawable) containerModifiers.getBackground()).setColor(ColorManagerLegacy.getColorWhite());
        containerModifiers.setTag(group);

        TextView tvNameGroup = (TextView) view.findViewById(R.id.tv_name_group);
        String groupName = group.getName();
        tvNameGroup.setText(group.isRequired() ? groupName + " *" : groupName);

        TextView tvDescriptionGroup = (TextView) view.findViewById(R.id.tv_description_group);
        String groupDescription = group.getDescription();
        tvDescriptionGroup.setText(groupDescription);
        tvDescriptionGroup.setVisibility(groupDescription.equals("") ? View.GONE : View.VISIBLE);

        List<ModItem> modifiers = Repository.getModsListByGroupId(group.getId());
        for (ModItem mod : modifiers) {
            View cellView = null;
            SectionCell sectionItem = new SectionCell();
            sectionItem.setId(mod.getId());
            sectionItem.setName(mod.getName());
            sectionItem.setDescription(mod.getDescription());
            sectionItem.setPrice(mod.getPrice());
            sectionItem.setClickableCell(true);

            // Selection type chooses both the cell layout and how taps change counts. Types 1 to 3
            // share the tapped row, with flags for multiple selection and repeated values; 4 uses
            // a single-choice row and 5 a switch. Any other type yields no cell, so that modifier
            // is not shown.
            if (group.getSelectionType() == 1) {
                sectionItem.setMultipleSelect(true); // множественный выбор
                sectionItem.setMultipleValues(true); // несколько значений
                cellView = getViewCellType1(getLayoutInflater(), sectionItem);
            } else if (group.getSelectionType() == 2) {
                sectionItem.setMultipleSelect(true); // множественный выбор
                sectionItem.setMultipleValues(false); // одно значение
                cellView = getViewCellType1(getLayoutInflater(), sectionItem);
            } else if (group.getSelectionType() == 3) {
                sectionItem.setMultipleSelect(false); // одиночный выбор
                sectionItem.setMultipleValues(true); // несколько значений
                cellView = getViewCellType1(getLayoutInflater(), sectionItem);
            } else if (group.getSelectionType() == 4) {
                sectionItem.setMultipleSelect(false);
                sectionItem.setMultipleValues(false); // одно значение
                cellView = getViewCellType4(getLayoutInflater(), sectionItem);
            } else if (group.getSelectionType() == 5) {
                sectionItem.setMultipleSelect(true); // множественный выбор
                sectionItem.setMultipleValues(false); // одно значение
                cellView = getViewCellType5(getLayoutInflater(), sectionItem);
            }

            if (cellView != null) {
                containerModifiers.addView(cellView);
            }

            // Cells of type 4 and 5 are rendered again here because only now do they have the
            // group container as parent, which is where price visibility is read; during the first
            // render in the factory the parent is still null.
            if (group.getSelectionType() == 4) {
                invalidateViewCell4(cellView);
            } else if (group.getSelectionType() == 5) {
                invalidateViewCell5(cellView);
            }
        }

        return view;
    }

    /**
     * Builds a tappable row whose taps raise the cell's count within the group's maximum, plus a
     * clear control that resets the cell. The SectionCell in the tag is the row's only state:
     * every handler changes it and then re-renders.
     */
    private View getViewCellType1(LayoutInflater inflater, SectionCell data) {
        final View vi = inflater.inflate(R.layout.layout_cell_type_3, null);
        vi.setTag(data); // сохраняем в тег данные для ячейки

        invalidateViewCell1(vi);

        LinearLayout holderRow = (LinearLayout) vi.findViewById(R.id.holder_row);
        if (holderRow != null) {
            if (data.isClickableCell()) {
                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SectionCell cell = (SectionCell) v.getTag();
                        if (cell == null) {
                            return;
                        }

                        // The row's parent is the group container, whose tag supplies the group's
                        // maximum.
                        LinearLayout containerModifiers = (LinearLayout) v.getParent();
                        if (containerModifiers == null) {
                            return;
                        }

                        ModGroupItem modGroup = (ModGroupItem) containerModifiers.getTag();
                        if (modGroup == null) {
                            return;
                        }

                        // The maximum is checked against the group's current total before any
                        // change. With max 3, cells at 2 and 1 already make 3, so the next tap
                        // shows the dialog instead.
                        int countSelectedGroupModifiers = getCountSelectedModifiers(containerModifiers);
                        if (countSelectedGroupModifiers < modGroup.getMaxCountMod()) {
                            if (data.isMultipleSelect()) { // множественный выбор
                                if (data.isMultipleValues()) { // несколько значений
                                    int newCount = cell.getCountProduct() + 1;
                                    cell.setCountProduct(newCount);
                                } else {
                                    // Without repeated values, a tap on an already chosen cell
                                    // sets its count back to 1, so the total does not grow.
                                    cell.setCountProduct(1);
                                }

                            } else { // одиночный выбор
                                // Single selection clears every cell in the group before marking
                                // this one. newCount is read before the reset, so repeated taps on
                                // the same cell keep counting when repeated values are allowed.
                                // With max 3, two taps on A give A=1 then A=2; a tap on B then
                                // gives B=1 and clears A.
                                int countItems = containerModifiers.getChildCount();

                                int newCount = cell.getCountProduct() + 1;
                                for (int i = 0; i < countItems; i++) {
                                    View viewItem = containerModifiers.getChildAt(i);
                                    SectionCell cellItem = (SectionCell) viewItem.getTag();
                                    cellItem.setCountProduct(0);
                                    cellItem.setSelected(false);
                                    viewItem.setTag(cellItem);

                                    invalidateViewCell1(viewItem);
                                }

                                if (data.isMultipleValues()) { // несколько значений
                                    cell.setCountProduct(newCount);
                                } else {
                                    cell.setCountProduct(1);
                                }
                            }
                            cell.setSelected(true);
                            v.setTag(cell);

                            // vi and v are the same row view here, since the listener is set on
                            // vi.
                            invalidateViewCell1(vi);
                            updateTotalSum();
                        } else {
                            MessageManager.showDialog(ModifiersForProductActivity.this, "В данной категории максимально можно выбрать ингредиентов: " + modGroup.getMaxCountMod());
                        }
                    }
                });
            }
        }

        TextView tv_clear_select = (TextView) vi.findViewById(R.id.tv_clear_select);
        if (tv_clear_select != null) {
            // invalidateViewCell1 sets this control's tag to the row's SectionCell object, so
            // changing it here changes the row's own state; clearing never checks the group's
            // limits.
            tv_clear_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SectionCell cell = (SectionCell) v.getTag();
                    if (cell == null) {
                        return;
                    }

                    cell.setSelected(false);
                    cell.setCountProduct(0);
                    v.setTag(cell);

                    invalidateViewCell1(vi);
                    updateTotalSum();
                }
            });
        }

        return vi;
    }

    /**
     * Sums the counts of selected cells rather than counting cells, which gives the total that the
     * min and max limits apply to. Untagged children are skipped, and an empty container gives 0.
     */
    private int getCountSelectedModifiers(LinearLayout containerModifiers) {
        int countSelectedGroupModifiers = 0;
        int countItems = containerModifiers.getChildCount();
        for (int i = 0; i < countItems; i++) {
            View viewItem = containerModifiers.getChildAt(i);
            SectionCell cellItem = (SectionCell) viewItem.getTag();
            if (cellItem == null) {
                continue;
            }
            if (!cellItem.isSelected()) {
                continue;
            }

            countSelectedGroupModifiers += cellItem.getCountProduct();
        }
        return countSelectedGroupModifiers;
    }

    /**
     * Single-choice cell: a tap clears every cell in the same container, then selects this one
     * with count 1. A tap never unselects, and no maximum is checked.
     */
    private View getViewCellType4(LayoutInflater inflater, SectionCell data) {
        final View vi = inflater.inflate(R.layout.layout_cell_type_1, null);
        vi.setTag(data); // сохраняем в тег данные для ячейки

        invalidateViewCell4(vi);

        if (data.isClickableCell()) {
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SectionCell cell = (SectionCell) v.getTag();
                    if (cell == null) {
                        return;
                    }

                    // When the cell is not attached to a container, only the tapped cell changes.
                    LinearLayout parentHolder = (LinearLayout) v.getParent();
                    if (parentHolder != null) {
                        int countItems = parentHolder.getChildCount();
                        for (int i = 0; i < countItems; i++) {
                            View viewItem = parentHolder.getChildAt(i);
                            SectionCell cellItem = (SectionCell) viewItem.getTag();

                            cellItem.setSelected(false);
                            cellItem.setCountProduct(0);

                            viewItem.setTag(cellItem);

                            invalidateViewCell4(viewItem);
                        }
                    }

                    cell.setCountProduct(1);
                    cell.setSelected(true);
                    v.setTag(cell);

                    invalidateViewCell4(vi);

                    calculateTotalSum();
                    updateTotalSum();
                }
            });
        }
        return vi;
    }

    /**
     * Switch cell: toggling sets the selection and a count of 1 or 0. The listener is attached
     * after the first render, so that render's setChecked does not fire it.
     */
    private View getViewCellType5(LayoutInflater inflater, SectionCell data) {
        final View vi = inflater.inflate(R.layout.layout_cell_type_4, null);
        vi.setTag(data); // сохраняем в тег данные для ячейки

        invalidateViewCell5(vi);

        Switch switch1 = (Switch) vi.findViewById(R.id.switch_1);
        if (switch1 != null) {
            if (data.isClickableCell()) {
                switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Switch
                        // LinearLayout holderRow --- parent (Switch)
                        // LinearLayout --- parent
                        LinearLayout holderRow = (LinearLayout) buttonView.getParent();
                        // A switch not yet inside both parents returns without changing anything.
                        if (holderRow == null) {
                            return;
                        }
                        LinearLayout cellView = (LinearLayout) holderRow.getParent();
                        if (cellView == null) {
                            return;
                        }

                        SectionCell cell = (SectionCell) cellView.getTag();

                        cell.setSelected(isChecked);
                        cell.setCountProduct(isChecked ? 1 : 0);
                        cellView.setTag(cell);

                        // Re-rendering calls setChecked with the value just stored, which already
                        // matches the switch, so the listener does not fire again.
                        invalidateViewCell5(cellView);
                        updateTotalSum();
                    }
                });
            }
        }

        return vi;
    }

    /**
     * Renders a tapped-row cell from its SectionCell tag: colors by selection, the count badge,
     * price, description and the clear control. It also copies the SectionCell into the name and
     * clear control tags, which is how the clear handler reaches the row's state.
     */
    private void invalidateViewCell1(View currentView) {
        SectionCell cellData = (SectionCell) currentView.getTag();

        currentView.setBackgroundColor(cellData.isSelected() ? ColorManagerLegacy.getColorButton() : ColorManagerLegacy.getColorWhite());

        TextView tvCellName = (TextView) currentView.findViewById(R.id.tv_name_cell);
        if (tvCellName != null) {
            tvCellName.setTag(cellData);
            tvCellName.setText(cellData.getName());
            if (cellData.isSelected()) {
                tvCellName.setTextColor(ColorManagerLegacy.getColorWhite());
            } else {
                tvCellName.setTextColor(ColorManagerLegacy.getColorCommonText());
            }
        }

        TextView tv_clear_select = (TextView) currentView.findViewById(R.id.tv_clear_select);
        if (tv_clear_select != null) {
            tv_clear_select.setTag(cellData);
            tv_clear_select.setTextColor(ColorManagerLegacy.getColorWhite());
        }

        TextView tv_count_product = (TextView) currentView.findViewById(R.id.tv_count_product);
        if (tv_count_product != null) {
            tv_count_product.setTextColor(ColorManagerLegacy.getColorPrimary());
            tv_count_product.setBackgroundResource(R.drawable.back_cirle_badge_small);
            GradientDrawable shapeDrawable = (GradientDrawable) tv_count_product.getBackground();
            if (shapeDrawable != null) {
                shapeDrawable.setColor(ColorManagerLegacy.getColorWhite());
            }
            tv_count_product.setText("" + cellData.getCountProduct());
        }

        TextView tv_price_product = (TextView) currentView.findViewById(R.id.tv_price_product);
        if (tv_price_product != null) {
            tv_price_product.setText(cellData.getPriceText());

            if (cellData.isSelected()) {
                tv_price_product.setTextColor(ColorManagerLegacy.getColorWhite());
            } else {
                tv_price_product.setTextColor(ColorManagerLegacy.getColorCommonText());
            }
        }

        // The group's price flag is read from the parent container, so it applies only once the
        // cell is attached.
        LinearLayout containerModifiers = (LinearLayout) currentView.getParent();
        if (containerModifiers != null) {
            ModGroupItem modGroup = (ModGroupItem) containerModifiers.getTag();
            if (modGroup != null) {
                if (modGroup.isDisplayPrice()) {
                    tv_price_product.setVisibility(View.VISIBLE);
                }
            }
        }

        LinearLayout containerInfo = (LinearLayout) currentView.findViewById(R.id.container_info);
        // When the cell is unselected, the clear control and count badge become INVISIBLE rather
        // than GONE, so they keep their space in the row either way.
        if (containerInfo != null) {
            if (cellData.isSelected()) {
                tv_clear_select.setVisibility(View.VISIBLE);
                tv_count_product.setVisibility(View.VISIBLE);
            } else {
                tv_clear_select.setVisibility(View.INVISIBLE);
                tv_count_product.setVisibility(View.INVISIBLE);
            }
        }

        TextView tv_description = (TextView) currentView.findViewById(R.id.tv_description);
        if (tv_description != null) {
            // A null description is treated as empty and hides the description view.
            String description = cellData.getDescription() == null ? "" : cellData.getDescription();
            tv_description.setText(description);

            if (cellData.isSelected()) {
                tv_description.setTextColor(ColorManagerLegacy.getColorWhite());
            } else {
                tv_description.setTextColor(ColorManagerLegacy.getColorDisabledText());
            }
            tv_description.setVisibility(description.equals("") ? View.GONE : View.VISIBLE);
        }

        View sp1 = currentView.findViewById(R.id.spl1);
        sp1.setBackgroundColor(ColorManagerLegacy.getColorSeparatorLine());
    }

    /**
     * Renders a single-choice cell much like the tapped row but without a count badge or clear
     * control; price visibility depends on the group and is set only when the cell is attached.
     */
    private void invalidateViewCell4(View currentView) {
        SectionCell cellData = (SectionCell) currentView.getTag();
        currentView.setBackgroundColor(cellData.isSelected() ? ColorManagerLegacy.getColorButton() : ColorManagerLegacy.getColorWhite());

        TextView tvCellName = (TextView) currentView.findViewById(R.id.tv_name_cell);
        if (tvCellName != null) {
            tvCellName.setTag(cellData);
            tvCellName.setText(cellData.getName());
            if (cellData.isSelected()) {
                tvCellName.setTextColor(ColorManagerLegacy.getColorWhite());
            } else {
                tvCellName.setTextColor(ColorManagerLegacy.getColorCommonText());
            }
        }

        TextView tv_description = (TextView) currentView.findViewById(R.id.tv_description);
        if (tv_description != null) {
            String description = cellData.getDescription() == null ? "" : cellData.getDescription();
            tv_description.setText(description);

            if (cellData.isSelected()) {
                tv_description.setTextColor(ColorManagerLegacy.getColorWhite());
            } else {
                tv_description.setTextColor(ColorManagerLegacy.getColorDisabledText());
            }
            tv_description.setVisibility(description.equals("") ? View.GONE : View.VISIBLE);
        }

        LinearLayout containerModifiers = (LinearLayout) currentView.getParent();
        ModGroupItem modGroup = null;
        if (containerModifiers != null) {
            modGroup = (ModGroupItem) containerModifiers.getTag();
        }

        if (modGroup != null) {
            TextView tv_price_product = (TextView) currentView.findViewById(R.id.tv_price_product);
            if (tv_price_product != null) {
                tv_price_product.setText(cellData.getPriceText());

                if (cellData.isSelected()) {
                    tv_price_product.setTextColor(ColorManagerLegacy.getColorWhite());
                } else {
                    tv_price_product.setTextColor(ColorManagerLegacy.getColorCommonText());
                }
            }

            tv_price_product.setVisibility(modGroup.isDisplayPrice() ? View.VISIBLE : View.GONE);
        }

        View sp1 = currentView.findViewById(R.id.spl1);
        sp1.setBackgroundColor(ColorManagerLegacy.getColorSeparatorLine());
    }

    /**
     * Renders a switch cell. The switch text is the name, followed by the price text in
     * parentheses when the group shows prices, and the switch state follows isSelected.
     */
    private void invalidateViewCell5(View currentView) {
        SectionCell cellData = (SectionCell) currentView.getTag();
        Switch switch1 = (Switch) currentView.findViewById(R.id.switch_1);
        if (switch1 != null) {
            LinearLayout containerModifiers = (LinearLayout) currentView.getParent();
            ModGroupItem modGroup = null;
            if (containerModifiers != null) {
                modGroup = (ModGroupItem) containerModifiers.getTag();
            }

            String switchText = cellData.getName();
            if (modGroup != null && modGroup.isDisplayPrice()) {
                switchText = switchText + " (" + cellData.getPriceText() + ")";
            }

            switch1.setText(switchText);
            // setChecked fires the change listener when the state differs, which is how a restored
            // selection reaches the switch handler.
            switch1.setChecked(cellData.isSelected());
            switch1.setTextColor(ColorManagerLegacy.getColorCommonText());

            ColorManagerLegacy.setStatesListForSwitch(switch1);
        }

        TextView tv_description = (TextView) currentView.findViewById(R.id.tv_description);
        if (tv_description != null) {
            String description = cellData.getDescription() == null ? "" : cellData.getDescription();
            tv_description.setText(description);
            tv_description.setTextColor(ColorManagerLegacy.getColorDisabledText());
            tv_description.setVisibility(description.equals("") ? View.GONE : View.VISIBLE);
        }

        View sp1 = currentView.findViewById(R.id.spl1);
        sp1.setBackgroundColor(ColorManagerLegacy.getColorSeparatorLine());
    }

    /**
     * Returns an empty View unless the cell's type is 4, in which case it builds a single-choice
     * cell.
     */
    private View getViewCellOfGroup(LayoutInflater inflater, SectionCell inputData) {
        View view = new View(this);

        if (inputData.getTypeCell() == 4) {
            view = getViewCellType4(inflater, inputData);
        }

        return view;
    }

    /**
     * Total shown on the add button: (product price + each group's modifier sum) × quantity. For
     * example, price 300 with modifiers 50×2 and 20×1 gives 420, and quantity 2 gives 840.
     */
    private float calculateTotalSum() {
        float totalSum = 0;

        if (currentProduct != null) {
            totalSum += currentProduct.getPrice();
        }

        if (container_groups_modifiers != null) {
            int countGroups = container_groups_modifiers.getChildCount();
            for (int i = 0; i < countGroups; i++) {
                View viewSection = container_groups_modifiers.getChildAt(i);
                LinearLayout containerModifiers = (LinearLayout) viewSection.findViewById(R.id.container_modifiers);
                ModGroupItem category = (ModGroupItem) containerModifiers.getTag();

                totalSum += calculateSumGroupModifiers(containerModifiers);
            }
        }

        // The quantity also multiplies the modifiers, so each unit of the product carries the full
        // modifier set.
        totalSum *= countItemsForBuy;
        return totalSum;
    }

    /**
     * Adds price × count for every cell, selected or not; unselected cells add nothing only
     * because each unselect path in this class sets their count to 0.
     */
    private float calculateSumGroupModifiers(LinearLayout containerModifiers) {
        int countChilds = containerModifiers.getChildCount();
        float sum = 0;
        for (int i = 0; i < countChilds; i++) {
            View viewCell = containerModifiers.getChildAt(i);
            SectionCell cellItem = (SectionCell) viewCell.getTag();
            sum += cellItem.getPrice() * cellItem.getCountProduct();
        }
        return sum;
    }

    private void resetCellsOfSection(ModGroupItem effectSection) {
    }

    /**
     * Collects the id and count of each selected cell, in group order and then cell order within a
     * group. It returns an empty list when nothing is selected or the group container is not yet
     * set.
     */
    public List<SimpleModItem> getListModifiersForBasket() {
        List<SimpleModItem> list = new ArrayList<>();

        if (container_groups_modifiers != null) {
            int countGroups = container_groups_modifiers.getChildCount();
            for (int i = 0; i < countGroups; i++) {
                View viewSection = container_groups_modifiers.getChildAt(i);
                LinearLayout containerModifiers = (LinearLayout) viewSection.findViewById(R.id.container_modifiers);
                ModGroupItem category = (ModGroupItem) containerModifiers.getTag();

                int countChilds = containerModifiers.getChildCount();
                for (int j = 0; j < countChilds; j++) {
                    View viewCell = containerModifiers.getChildAt(j);
                    SectionCell cellCategoryItem = (SectionCell) viewCell.getTag();

                    if (cellCategoryItem.isSelected()) {
                        SimpleModItem mod = new SimpleModItem(cellCategoryItem.getId(), cellCategoryItem.getCountProduct());
                        list.add(mod);
                    }
                }
            }
        }
        return list;
    }
}
