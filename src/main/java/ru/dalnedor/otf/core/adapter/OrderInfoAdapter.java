/*
 * Binds a list of past orders to rows of a ListView-style BaseAdapter. Each row shows the order's
 * status, date and total price, plus a collapsible block of its products, styled with colours read
 * from app settings. getView reuses or inflates a row, writes the order into it, rebuilds the
 * product block through getViewProduct and wires two buttons. The expanded state lives on each
 * OrderInfo, so the toggle handler and later binds agree on the text, arrow rotation and
 * visibility. The repeat button replaces the shared basket's contents with the order's lines and
 * opens BasketActivity through goToActivityBasket.
 */
package ru.dalnedor.otf.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Basket;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.ProductItemSimple;
import ru.dalnedor.otf.legacy.BasketActivity;
import ru.dalnedor.otf.legacy.ColorManagerLegacy;
import ru.dalnedor.otf.legacy.listener.IToLog;

public class OrderInfoAdapter
        extends BaseAdapter
        implements IToLog {

    /**
     * The tag is "otf_" plus the runtime class's simple name. ToLog writes under it only while
     * isTest is true, which it is by default.
     */
    String TAG_TEST = "otf_"+getClass().getSimpleName();
    public boolean isTest = true;

    /**
     * Static, so every instance shares it. Each constructor replaces it with an inflater from its
     * own context, and both getView and getViewProduct inflate with it.
     */
    private static LayoutInflater inflater = null;
    private Activity currentActivity;
    List<OrderInfo> sourceList = null;
    private Context context;

    /**
     * Field initialisers run once per adapter, before the constructor body, so these settings are
     * read when the adapter is made and later changes to them are not seen. Each value is later
     * passed to Color.parseColor, which throws IllegalArgumentException on text it cannot parse,
     * so every setting must hold a colour such as #RRGGBB or #AARRGGBB.
     */
    private final String COLOR_TEXT_BTN_TOGGLE = Repository.getSettingValue(
            "TSNTemplatedPurchaseButtonTableViewCell", "customTextColor");

    private final String COLOR_TEXT_STATUS = Repository.getSettingValue(
            "TSNTemplatedPurchaseOrderInfoTableViewCell", "customStatusTextColor");

    private final String COLOR_TEXT_DATE = Repository.getSettingValue(
            "TSNTemplatedPurchaseOrderInfoTableViewCell", "customDateTextColor");

    private final String COLOR_TEXT_TITLE_PRICE = Repository.getSettingValue(
            "TSNTemplatedPurchaseOrderInfoTableViewCell", "customPriceTitleTextColor");

    private final String COLOR_TEXT_PRICE = Repository.getSettingValue(
            "TSNTemplatedPurchaseOrderInfoTableViewCell", "customPriceValueTextColor");

    private final int COLOR_WHITE = Color.parseColor("#FFFFFF");

    private final String COLOR_SEPARATOR = Repository.getSettingValue(
            "TSNTemplatedSeparatorView", "customBackgroundColor");

    private final String COLOR_TEXT_FIELD_COUNT = Repository.getSettingValue(
            "TSNTemplatedCountLabel", "customTextColor");

    private final String COLOR_BACK_FIELD_COUNT = Repository.getSettingValue(
            "TSNTemplatedCountLabel", "customBackgroundColor");

    /**
     * The context must be an Activity. It is cast here, and that Activity is later used to start
     * BasketActivity for a result.
     */
    public OrderInfoAdapter(Context context, List<OrderInfo> sourceList) {
        ToLog("create OrderInfoAdapter");
        this.context = context;
        this.sourceList = sourceList;
        this.currentActivity = (Activity) context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void ToLog(String msg) {
        if(isTest) {
            Log.d(TAG_TEST, msg);
        }
    }

    @Override
    public int getCount() {
        return sourceList.size();
    }

    @Override
    public Object getItem(int position) {
        return sourceList.get(position);
    }

    /**
     * Ids are positions, so they are not tied to an order and they shift when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The pixel size of 8dp, computed once per adapter and used as the inner padding of every
     * product line.
     */
    final int padding_8dp = App.GetPixelsFromDp(8);

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A null entry returns the recycled view unchanged, and that view may itself be null.
        OrderInfo orderInfo = (OrderInfo)getItem(position);
        if(orderInfo == null) {
            return view;
        }
        View rowView = view;
        if(rowView == null) {
            // Inflated without a parent, so the root's layout attributes from the XML are not
            // turned into layout params here. A recycled row is reused with all its old content,
            // and each part below overwrites it.
            rowView = inflater.inflate(R.layout.layout_order_info, null);
        }
        rowView.setTag(orderInfo);

        rowView.findViewById(R.id.spl1).setBackgroundColor(Color.parseColor(COLOR_SEPARATOR));
        rowView.findViewById(R.id.spl2).setBackgroundColor(Color.parseColor(COLOR_SEPARATOR));

        // Each view is looked up and used only if it is found, so a layout that lacks one skips
        // that part.
        TextView tv_status_order = (TextView) rowView.findViewById(R.id.tv_status_order);
        if(tv_status_order != null) {

            tv_status_order.setText(orderInfo.getStatusDescription());

            tv_status_order.setTextColor(Color.parseColor(COLOR_TEXT_STATUS));
        }

        TextView tv_date_order = (TextView) rowView.findViewById(R.id.tv_date_order);
        if(tv_date_order != null) {

            tv_date_order.setText(orderInfo.getDateDescription());

            tv_date_order.setTextColor(Color.parseColor(COLOR_TEXT_DATE));
        }

        TextView tv_price = (TextView) rowView.findViewById(R.id.tv_price);
        if(tv_price != null) {

            // Any fractional part of the total is dropped before Utils.formatBalance formats it,
            // and the currency text follows after a space.
            tv_price.setText(
                    Utils.formatBalance(""+(int)orderInfo.getTotalPrice())
                            +" "+
                            StorageSettingAppManager.getCurrencyText()
            );

            tv_price.setTextColor(Color.parseColor(COLOR_TEXT_PRICE));
        }

        TextView tv_title_price = (TextView) rowView.findViewById(R.id.tv_title_price);
        if(tv_title_price != null) {
            tv_title_price.setTextColor(Color.parseColor(COLOR_TEXT_TITLE_PRICE));
        }

        final TextView tv_btn_toggle_list_products = (TextView)rowView.findViewById(R.id.tv_btn_toggle_list_products);
        if(tv_btn_toggle_list_products != null) {

            tv_btn_toggle_list_products.setTextColor(Color.parseColor(COLOR_TEXT_BTN_TOGGLE));
            // The text follows this order's flag, not the one a recycled row was left with.
            tv_btn_toggle_list_products.setText(orderInfo.isExpanded()
                    ? R.string.text_hide_list_products : R.string.text_show_list_products);
            // The order is kept on the button's tag rather than captured, so a recycled row's
            // listener acts on the order last bound to it.
            tv_btn_toggle_list_products.setTag(orderInfo);
            tv_btn_toggle_list_products.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderInfo order = (OrderInfo)v.getTag();
                    boolean isExpand = !order.isExpanded();
                    order.setExpanded(isExpand);

                    // Walks up two parents: the button's LinearLayout, then the row's
                    // LinearLayout, where the product block is looked up. The casts require the
                    // layout to nest the button this way.
                    LinearLayout holderBtn = (LinearLayout)v.getParent();
                    LinearLayout holderItem = (LinearLayout)holderBtn.getParent();
                    if(holderItem != null) {
                        LinearLayout container_products = (LinearLayout)holderItem.findViewById(R.id.container_products);
                        if(isExpand) {
                            ToLog("expand");
                            Utils.expand(container_products, 1);
                        } else {
                            ToLog("collapse");
                            Utils.collapse(container_products, 1);
                        }
                    }

                    ImageView iv_direction_arrow = (ImageView)holderBtn.findViewById(R.id.iv_direction_arrow);
                    if(iv_direction_arrow != null) {
                        if(isExpand) {
                            ToLog("arrow up");
                            // Turning the down arrow by 180 degrees points it up, matching the
                            // rotation getView sets for an expanded order.
                            iv_direction_arrow.setRotation(180f);
                            tv_btn_toggle_list_products.setText(
                                    v.getResources().getString(R.string.text_hide_list_products)
                            );
                        } else {
                            ToLog("arrow down");
                            iv_direction_arrow.setRotation(0f);
                            tv_btn_toggle_list_products.setText(
                                    v.getResources().getString(R.string.text_show_list_products)
                            );
                        }
                    }
                }
            });

        }

        LinearLayout container_products = (LinearLayout)rowView.findViewById(R.id.container_products);
        if(container_products != null) {

            container_products.setBackgroundColor(Color.parseColor(COLOR_SEPARATOR));

            boolean isExpand = orderInfo.isExpanded();
            container_products.setVisibility(isExpand?View.VISIBLE:View.GONE);
            // A collapse leaves the height at 0; a recycled row gets its full height back.
            container_products.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;

            // Cleared before refilling so that a recycled row does not keep the previous order's
            // products. Each line is a freshly inflated view from getViewProduct.
            container_products.removeAllViews();
            for (ProductItemSimple p: orderInfo.getProductsList()
                 ) {
                container_products.addView(getViewProduct(p));
            }
        }

        ImageView iv_direction_arrow = (ImageView)rowView.findViewById(R.id.iv_direction_arrow);
        if(iv_direction_arrow != null) {
            // The same down-arrow drawable is loaded on every bind; only the rotation set below
            // changes its direction.
            Glide.with(context)
                    .load(R.drawable.ic_down_arrow)
                    .into(iv_direction_arrow);

            iv_direction_arrow.setColorFilter(
                    Color.parseColor(COLOR_TEXT_BTN_TOGGLE), PorterDuff.Mode.SRC_ATOP);
            // Up for an expanded order, as the toggle leaves it, down otherwise.
            iv_direction_arrow.setRotation(orderInfo.isExpanded() ? 180f : 0f);
        }

        TextView tv_btn_repeat_order = (TextView)rowView.findViewById(R.id.tv_btn_repeat_order);
        if(tv_btn_repeat_order != null) {
            tv_btn_repeat_order.setTextColor(COLOR_WHITE);

            // The cast requires the button's background to be a GradientDrawable. Its fill takes
            // the legacy button colour while the text stays white.
            GradientDrawable backgroundDrawable = (GradientDrawable)tv_btn_repeat_order.getBackground();
            backgroundDrawable.setColor(ColorManagerLegacy.getColorButton());

            tv_btn_repeat_order.setTag(orderInfo);
            tv_btn_repeat_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    OrderInfo oi = (OrderInfo)view.getTag();
                    if(oi == null) {
                        Log.e(TAG_TEST, "В теге не найден объект заказа.");
                        return;
                    }

                    // The basket is emptied first, so repeating an order replaces whatever was in
                    // it rather than adding to it.
                    Basket b = App.getBasket();
                    b.clear();

                    ProductItem pi;
                    for (ProductItemSimple p: oi.getProductsList()
                         ) {
                        // The line keeps its modifiers and price. The quantity goes to
                        // addProduct separately.
                        pi = new ProductItem(p);
                        pi.setPrice(p.getPrice());

                        b.addProduct(pi, p.getCount());
                    }

                    // Called after all lines are added, so BasketActivity opens on the completed
                    // basket.
                    goToActivityBasket();

                }
            });
        }

        return rowView;

    }

    private void goToActivityBasket(){

        // The result comes back to currentActivity's onActivityResult with request code 4, which
        // that activity has to match.
        Intent intentBasketActivity = new Intent(currentActivity, BasketActivity.class);
        currentActivity.startActivityForResult(intentBasketActivity, 4);

    }

    /**
     * Only adds a log line before the standard refresh, which makes the list call getView again
     * for its visible rows.
     */
    @Override
    public void notifyDataSetChanged() {
        ToLog("begin notifyDataSetChanged");
        super.notifyDataSetChanged();
    }

    /**
     * Builds one product line for the expanded block. It clears the inflated root's background and
     * padding, pads the inner holder by 8dp on every side, then fills in the image, name, weight,
     * count and price. The cast on return requires the layout root to be a LinearLayout.
     */
    private LinearLayout getViewProduct(ProductItemSimple productItem) {

        View rowView = inflater.inflate(R.layout.layout_product_item_success_order, null);
        rowView.setTag(productItem);
        rowView.setBackground(null);
        rowView.setPadding(0, 0, 0, 0);

        LinearLayout hl2 = (LinearLayout) rowView.findViewById(R.id.ll_holder_level_2);
        if(hl2 != null) {
            hl2.setPadding(
                    padding_8dp,
                    padding_8dp,
                    padding_8dp,
                    padding_8dp
                    );
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rowView.getLayoutParams();
        if(params != null) {

            rowView.setBackgroundColor(Color.parseColor(COLOR_SEPARATOR));

        }

        ImageView iv_logo_product = (ImageView)rowView.findViewById(R.id.iv_logo_product);
        if(iv_logo_product != null) {
            // An empty URL skips the load and leaves whatever image the layout provides.
            String imgUrl = productItem.getImgUrl();
            if(!imgUrl.equalsIgnoreCase("")){
                Glide.with(context)
                        .load(imgUrl)
                        .into(iv_logo_product);
            }
        }

        TextView tv_name_product = (TextView)rowView.findViewById(R.id.tv_name_product);
        if(tv_name_product != null) {
            tv_name_product.setText(productItem.getName());
        }

        TextView tv_weight_product = (TextView)rowView.findViewById(R.id.tv_weight_product);
        if(tv_weight_product != null) {
            tv_weight_product.setText(productItem.getWeight());
        }

        TextView tv_count_product = (TextView)rowView.findViewById(R.id.tv_count_product);
        if(tv_count_product != null) {

            tv_count_product.setBackgroundColor(Color.parseColor(COLOR_BACK_FIELD_COUNT));
            tv_count_product.setTextColor(Color.parseColor(COLOR_TEXT_FIELD_COUNT));
            // The count is shown with an x prefix, so a count of 3 reads "x3".
            tv_count_product.setText("x" + productItem.getCount());
        }

        TextView tv_price = (TextView)rowView.findViewById(R.id.tv_price);
        if(tv_price != null) {

            tv_price.setTextColor(Color.parseColor(COLOR_TEXT_PRICE));

            tv_price.setText(
                    productItem.getPriceDescription()
            );
        }

        return (LinearLayout)rowView;

    }

}
