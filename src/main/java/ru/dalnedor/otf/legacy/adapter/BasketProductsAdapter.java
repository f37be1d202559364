/*
 * Binds a list of basket entries to rows of layout_basket_item and turns taps on a row into calls
 * on the host activity's IBasket methods. getView colors each row from Repository settings, which
 * are read once per adapter. It then fills in the image, name, count and price, and wires the buy,
 * plus, minus, remove-all and image listeners. The public TypeProduct field decides which family
 * of IBasket add, remove and count methods those listeners call, so it must be set before rows are
 * tapped. The adapter never edits sourceList itself. Listeners change the basket through the
 * activity and rewrite at most the count label.
 */
package ru.dalnedor.otf.legacy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.model.BasketItem;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.legacy.BasketActivity;
import ru.dalnedor.otf.legacy.ColorManagerLegacy;
import ru.dalnedor.otf.legacy.ModifiersForProductActivity;
import ru.dalnedor.otf.legacy.listener.IBasket;
import ru.dalnedor.otf.legacy.listener.IToLog;

/**
 * Implements IToLog so debug messages go through ToLog. ToLog writes them to Logcat only while
 * isTest is true.
 */
public class BasketProductsAdapter extends BaseAdapter implements IToLog {

    /**
     * Held by reference, not copied. Changes the caller makes to this list appear after
     * notifyDataSetChanged, and a null list makes getCount throw.
     */
    List<BasketItem> sourceList;
    /**
     * Static, so every instance shares it and each constructor call replaces it. Rows are inflated
     * with the inflater of the most recently built adapter.
     */
    private static LayoutInflater inflater;
    private Context context;

    /**
     * The same object as context, cast in the constructor. The Context passed in must be an
     * Activity, or construction fails with ClassCastException. Listeners use it for IBasket calls
     * and to start the modifiers screen.
     */
    private Activity currentActivity;

    String TAG_TEST = "otf_" + getClass().getSimpleName();
    /**
     * Public and true by default, so ToLog writes to Logcat unless a caller clears it.
     */
    public boolean isTest = true;

    /**
     * Every click listener checks this value to pick the IBasket method family. With a value
     * outside 1 to 4, the plus and minus listeners change nothing but still set the count label to
     * 0. The buy button handles only 1, 2 and 4.
     */
    public int TypeProduct = 1; //1 - обычные продукты,2 - дополнительные,3 - продукты от конструктора, 4 - бонусные

    /**
     * These colors are read by field initializers, so each adapter sees the settings as they were
     * when it was built. Each value must be a string Color.parseColor accepts, such as #RRGGBB, or
     * getView throws when it paints the matching view.
     */
    private final String COLOR_BACK_BTN_DECREASE   = Repository.getSettingValue("TSNTemplatedDecreaseCountButton", "customBackgroundColor");
    private final String COLOR_TEXT_BTN_DECREASE   = Repository.getSettingValue("TSNTemplatedDecreaseCountButton", "customTextColor");

    private final String COLOR_BACK_BTN_INCREASE   = Repository.getSettingValue("TSNTemplatedIncreaseCountButton", "customBackgroundColor");
    private final String COLOR_TEXT_BTN_INCREASE   = Repository.getSettingValue("TSNTemplatedIncreaseCountButton", "customTextColor");

    private final String COLOR_BORDER_FIELD_COUNT  = Repository.getSettingValue("TSNTemplatedCountLabel", "customBorderColor");
    private final String COLOR_TEXT_FIELD_COUNT    = Repository.getSettingValue("TSNTemplatedCountLabel", "customTextColor");
    private final String COLOR_BACK_FIELD_COUNT    = Repository.getSettingValue("TSNTemplatedCountLabel", "customBackgroundColor");

    private final String COLOR_TEXT_PRICE          = Repository.getSettingValue("TSNTemplatedBasketProductTableViewCell", "customPriceTextColor");

    private final String COLOR_BORDER_DEL_BTN      = Repository.getSettingValue("TSNTemplatedBasketProductTableViewCell", "customDeleteButtonBorderColor");
    private final String COLOR_BACK_DEL_BTN        = Repository.getSettingValue("TSNTemplatedBasketProductTableViewCell", "customDeleteButtonBackgroundColor");
    private final String COLOR_TEXT_DEL_BTN        = Repository.getSettingValue("TSNTemplatedBasketProductTableViewCell", "customDeleteButtonTintColor");

    /**
     * ToLog can run before the assignments below because TAG_TEST and isTest are set by field
     * initializers, which run before the constructor body.
     */
    public BasketProductsAdapter(Context context, List<BasketItem> list) {
        ToLog("create BasketProductsAdapter");
        this.context=context;
        this.sourceList=list;
        this.currentActivity = (Activity) context;

        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void ToLog(String message) {
        if (isTest) Log.d(TAG_TEST, message);
    }

    public int getCount() {
        return sourceList.size();
    }

    public Object getItem(int position) {
        return sourceList.get(position);
    }

    /**
     * The position doubles as the id, so ids do not stay with an entry when the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * convertView may be a recycled row that still holds another entry's state. For that reason
     * every visibility, listener, enabled flag, tag and text below is set on each bind, not only
     * after inflation.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View vi;

        final BasketItem currentBasketItem = (BasketItem) getItem(position);
        // A null entry returns convertView unchanged, which can itself be null.
        if( currentBasketItem == null ) return convertView;

        // Inflated with a null parent, so the layout parameters on the XML root are not applied.
        vi = (convertView == null)
                ? inflater.inflate(R.layout.layout_basket_item, null)
                : convertView;
        // The row carries its BasketItem as tag, while each button carries the ProductItem, which
        // its listener reads back from view.getTag().
        vi.setTag(currentBasketItem);

        TextView tvBtn = vi.findViewById(R.id.tv_btn_buy);
        if (tvBtn != null) {
            tvBtn.setTextColor(ColorManagerLegacy.getColorWhite());

            // The resource is set before getBackground is read. The cast requires that drawable to
            // be a GradientDrawable shape, or it throws ClassCastException.
            tvBtn.setBackgroundResource(R.drawable.tags_round_corners_24dp);
            GradientDrawable dBtn = (GradientDrawable) tvBtn.getBackground();
            dBtn.setColor(ColorManagerLegacy.getColorButton());

            // The buy button is visible only while the entry's count is 0. The count panel below
            // uses the opposite test, so after binding exactly one of the two is shown.
            tvBtn.setVisibility(currentBasketItem.count==0?View.VISIBLE:View.GONE);
            tvBtn.setTag(currentBasketItem.productItem);

            tvBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {                                                      //Button Add
                    // Assumes the button's parent is a RelativeLayout that also holds the count
                    // panel; any other parent type makes this cast throw.
                    final LinearLayout panelBtns = (LinearLayout) ( (RelativeLayout) view.getParent()).findViewById(R.id.holder_panel_info);

                    // The button fades out and ends INVISIBLE, so it keeps its space while the
                    // panel animates in over it.
                    Animation hideCount = AnimationUtils.loadAnimation(view.getContext(), R.anim.hide_2);
                    hideCount.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            view.setVisibility(View.INVISIBLE);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    view.startAnimation(hideCount);

                    Animation showPanel = AnimationUtils.loadAnimation(view.getContext(), R.anim.show_2);
                    showPanel.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The basket changes when the panel animation starts, not at the tap.
                            // The add goes through view.getContext() rather than currentActivity.
                            // TypeProduct 3 adds nothing, and the count label is not refreshed on
                            // this path.
                            panelBtns.setVisibility(View.VISIBLE);

                            Context context = view.getContext();
                            if (context instanceof IBasket) {
                                ProductItem productItem = (ProductItem) view.getTag();
                                if (TypeProduct == 1) {  ((IBasket) context).addProduct(productItem, 1);            }
                                if (TypeProduct == 2) {  ((IBasket) context).addAdditionalProduct(productItem, 1);  }
                                if (TypeProduct == 4) {  ((IBasket) context).addBonusProduct(productItem, 1);  }
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // If the panel is missing, the animation never starts, so onAnimationStart
                    // never fires and nothing is added to the basket.
                    if( panelBtns != null ) panelBtns.startAnimation(showPanel);
                }
            });
        }

        LinearLayout layoutInfo = vi.findViewById(R.id.holder_panel_info);
        if( layoutInfo != null ) layoutInfo.setVisibility( currentBasketItem.count!=0?View.VISIBLE:View.GONE );

        ImageView ivLogoProduct = vi.findViewById(R.id.iv_logo_product);
        if (ivLogoProduct != null) {
            // getImgUrl must not be null. An empty string clears the previous row's image from a
            // recycled view instead of loading one.
            String srcImageProduct = currentBasketItem.productItem.getImgUrl();
            if( !srcImageProduct.equalsIgnoreCase("") ) {
                // Loads into a 150 by 150 pixel target and shows the placeholder until the image
                // arrives.
                Glide.with(context)
                        .load(srcImageProduct)
                        .placeholder(R.drawable.image_placeholder_2)
                        .override(150,150)
                        .into(ivLogoProduct);
            } else {
                Glide.with(context).clear(ivLogoProduct);
            }
            ivLogoProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only products with modifier groups open the editor; tapping the image of any
                    // other product does nothing. getModGroups must not be null.
                    if(currentBasketItem.productItem.getModGroups().size() > 0) {

                        // Records the row position so BasketActivity can tell which entry the edit
                        // result belongs to. Other hosts start the editor without it.
                        if (currentActivity instanceof BasketActivity) {
                            ((BasketActivity) currentActivity).setIndexEditingBasketItem(position);
                        }

                        // The editor receives the whole ProductItem, the row's current count and
                        // EDIT mode, so it opens on the existing basket line.
                        Intent intent = new Intent(currentActivity, ModifiersForProductActivity.class);
                        intent.putExtra(ModifiersForProductActivity.EXTRA_PARAM_PRODUCT, currentBasketItem.productItem);
                        intent.putExtra(ModifiersForProductActivity.EXTRA_PARAM_COUNT_PRODUCT, currentBasketItem.count);
                        intent.putExtra(ModifiersForProductActivity.EXTRA_PARAM_MODE, ModifiersForProductActivity.ModeActivity.EDIT.toString());
                        // The result returns to the host activity's onActivityResult under
                        // ModifiersForProductActivity.CODE_ACTIVITY.
                        currentActivity.startActivityForResult(intent, ModifiersForProductActivity.CODE_ACTIVITY);
                    }
                }
            });
        }

        TextView textNameProduct = vi.findViewById(R.id.tv_name_product);
        if (textNameProduct != null) {
            textNameProduct.setText(currentBasketItem.productItem.getName());
        }

        TextView bMinusCount = vi.findViewById(R.id.tv_remove_product);
        if (bMinusCount != null) {
            bMinusCount.setBackgroundColor(Color.parseColor(COLOR_BACK_BTN_DECREASE));
            bMinusCount.setTextColor(Color.parseColor(COLOR_TEXT_BTN_DECREASE));

            bMinusCount.setTag(currentBasketItem.productItem);
            bMinusCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For type 1, a product with selected modifiers is removed through
                    // removeProductWithModifiers, so only the matching variant loses one unit.
                    // Either way, the label then shows the count the basket reports for the
                    // product id.
                    int countItemsInBasket = 0;
                    ProductItem productItem = (ProductItem) view.getTag();
                    if (productItem == null) {
                        Log.e(TAG_TEST, "Не найден продукт, с которым необходимо рабтать");
                        return;
                    }
                    int id = productItem.getId();

                    if (currentActivity instanceof IBasket) {
                        IBasket basket = (IBasket) currentActivity;

                        if ( TypeProduct == 1 ) {
                            if ( productItem.getSelectedModifiers().size()==0 ) {
                                basket.removeProduct(id, 1);
                                countItemsInBasket = basket.getCountProductItemsById(id);
                            } else {
                                basket.removeProductWithModifiers(id, productItem.getSelectedModifiers(), 1);
                                countItemsInBasket = basket.getCountProductItemsById(id);
                            }
                        }
                        if ( TypeProduct == 2 ) { basket.removeAdditionalProduct(id, 1); countItemsInBasket=basket.getCountAdditionalProductItemsById(id); }
                        if ( TypeProduct == 3 ) { basket.removeConstructorProduct(id, 1); countItemsInBasket=basket.getCountConstructorProductItemsById(id); }
                        if ( TypeProduct == 4 ) { basket.removeBonusProduct(id, 1); countItemsInBasket=basket.getCountBonusProductItemsById(id); }

                        // Assumes the minus button sits directly in a LinearLayout that also holds
                        // tv_count_product. Only that label is refreshed here; the price and the
                        // list are left as they are.
                        LinearLayout holderCount = (LinearLayout) view.getParent(); //Родительский LinearLayout
                        TextView tvCountProduct = holderCount.findViewById(R.id.tv_count_product);
                        if( tvCountProduct != null ) tvCountProduct.setText( "" + countItemsInBasket );
                    }
                }
            });

            // Promo products keep their count: both minus and plus are disabled when Repository
            // has a promo entry with this id. The else branch is needed because a recycled row may
            // arrive disabled.
            if ( Repository.getPromoItemById( currentBasketItem.productItem.getId() ) != null ) {
                bMinusCount.setEnabled(false);
            } else {
                bMinusCount.setEnabled(true);
            }

        }

        TextView bPlusCount = vi.findViewById(R.id.tv_add_product);
        if (bPlusCount != null) {
            bPlusCount.setBackgroundColor(Color.parseColor( COLOR_BACK_BTN_INCREASE));
            bPlusCount.setTextColor( Color.parseColor(COLOR_TEXT_BTN_INCREASE) );

            bPlusCount.setTag(currentBasketItem.productItem);

            // Mirrors the minus button but adds one unit, including for type 3, which the buy
            // button skips. Products with modifiers go through the same addProduct call as plain
            // ones.
            bPlusCount.setOnClickListener(new View.OnClickListener() {       //Кнопка "Плюс"
                @Override
                public void onClick(View view) {
                    int countItemsInBasket = 0;
                    if (currentActivity instanceof IBasket) {
                        IBasket basket = (IBasket) currentActivity;
                        ProductItem productItem = (ProductItem) view.getTag();
                        int idProduct = productItem.getId();
                        if ( TypeProduct == 1 ) { basket.addProduct(productItem, 1); countItemsInBasket=basket.getCountProductItemsById(idProduct); }
                        if ( TypeProduct == 2 ) { basket.addAdditionalProduct(productItem, 1); countItemsInBasket=basket.getCountAdditionalProductItemsById(idProduct); }
                        if ( TypeProduct == 3 ) { basket.addConstructorProduct(productItem, 1); countItemsInBasket=basket.getCountConstructorProductItemsById(idProduct); }
                        if ( TypeProduct == 4 ) { basket.addBonusProduct(productItem, 1); countItemsInBasket=basket.getCountBonusProductItemsById(idProduct); }

                        // Same parent assumption as the minus button: the count label must share
                        // the plus button's LinearLayout.
                        LinearLayout holderCount = (LinearLayout) view.getParent(); //Родительский LinearLayout
                        TextView tvCountProduct = holderCount.findViewById(R.id.tv_count_product);
                        if( tvCountProduct != null ) tvCountProduct.setText( "" + countItemsInBasket );
                    }
                }
            });

            if ( Repository.getPromoItemById( currentBasketItem.productItem.getId() ) != null ) {
                bPlusCount.setEnabled(false);
            } else {
                bPlusCount.setEnabled(true);
            }
        }

        LinearLayout holderCount = vi.findViewById(R.id.holder_tv_count_product);      //Рамка поля количества
        if( holderCount != null ) {
            // The border color is set as the container's background, so it shows wherever the
            // count label does not cover the container.
            holderCount.setBackgroundColor(Color.parseColor( COLOR_BORDER_FIELD_COUNT ));
        }

        TextView tvCount = vi.findViewById(R.id.tv_count_product); //Найдем TextView
        if (tvCount != null) {
            tvCount.setBackgroundColor(Color.parseColor( COLOR_BACK_FIELD_COUNT));
            tvCount.setTextColor( Color.parseColor( COLOR_TEXT_FIELD_COUNT) );
            // Shows the count stored in the entry at bind time. Plus and minus overwrite it with
            // the basket's figure until the next rebind.
            tvCount.setText( "" + currentBasketItem.count );
        }

        TextView tvPrice = vi.findViewById(R.id.tv_price);
        if( tvPrice != null ) {
            tvPrice.setTextColor( Color.parseColor(COLOR_TEXT_PRICE) );
            tvPrice.setText( currentBasketItem.getTotalPrice() );
        }

        TextView tvAdditionLabel = vi.findViewById(R.id.tv_addition_label);
        if( tvAdditionLabel != null ) {
            tvAdditionLabel.setTextColor( Color.parseColor(COLOR_TEXT_PRICE) );
            // Promo products get a label in the price color. Other rows get an empty string so
            // that a recycled row loses the label.
            tvAdditionLabel.setText( Repository.getPromoItemById( currentBasketItem.productItem.getId()) != null ? "Акция" : "" );
        }

        RelativeLayout rlRemoveAll = vi.findViewById(R.id.holder_btn_remove_all);
        if( rlRemoveAll != null ) {
            // Both remove-all backgrounds are recolored in place and must be GradientDrawable
            // shapes, or the cast throws. The holder takes the border color, and the inner text
            // view takes the fill.
            GradientDrawable drawable = (GradientDrawable) rlRemoveAll.getBackground();
            drawable.setColor(Color.parseColor( COLOR_BORDER_DEL_BTN  ));
        }

        TextView tvRemoveAll = vi.findViewById(R.id.tv_remove_all_product);
        if (tvRemoveAll != null) {
            GradientDrawable drawable = (GradientDrawable) tvRemoveAll.getBackground();
            drawable.setColor(Color.parseColor( COLOR_BACK_DEL_BTN) );

            tvRemoveAll.setTextColor( Color.parseColor(COLOR_TEXT_DEL_BTN) );
            tvRemoveAll.setTag(currentBasketItem.productItem);

            // This listener neither updates sourceList nor calls notifyDataSetChanged. The row
            // stays on screen until the list is refreshed.
            tvRemoveAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProductItem productItem = (ProductItem) view.getTag();
                    if (productItem == null) {
                        Log.e(TAG_TEST, "Не найден продукт, с которым необходимо рабтать");
                        return;
                    }
                    int id = productItem.getId();

                    if (currentActivity instanceof IBasket) {
                        IBasket basket = (IBasket) currentActivity;
                        // Unlike the minus button, these calls pass no count. The count label is
                        // not updated here. A product line is matched by id and modifiers, so
                        // the tapped line goes, not another variant of the same product.
                        if ( TypeProduct == 1 ) basket.removeProductWithModifiers(id, productItem.getSelectedModifiers());
                        if ( TypeProduct == 2 ) basket.removeAdditionalProduct(id);
                        if ( TypeProduct == 3 ) basket.removeConstructorProduct(id);
                        if ( TypeProduct == 4 ) basket.removeBonusProduct(id);
                    }

                }
            });//setOnClickListener
        }

        return vi;
    }

    /**
     * Overridden only to log. Callers must call it after changing sourceList so the rows are bound
     * again.
     */
    @Override
    public void notifyDataSetChanged() {
        ToLog("begin notifyDataSetChanged");
        super.notifyDataSetChanged();
    }
}
