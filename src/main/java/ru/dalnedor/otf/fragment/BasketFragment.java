/*
 * Shows the shared basket from App.getBasket() and keeps it priced by the server. onCreateView
 * binds and colors the views, builds the line and offer adapters, presets the delivery type from
 * settings and starts loading pickup points. onResume rebuilds the region list from Repository,
 * then calls updateViews and updateBasket. Count changes on lines, deletions and added offers go
 * through onBasketChanged, which refreshes the host's badge, redraws from local counts and asks
 * the server for new totals. updateViews draws those totals when the answer arrives. Basket state
 * lives in App and Repository, not in the fragment.
 */
package ru.dalnedor.otf.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.MainBottomActivity;
import ru.dalnedor.otf.OrderActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.Basket;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.AdditionalProductsCategoryAdapter;
import ru.dalnedor.otf.core.adapter.BasketItemsAdapter;
import ru.dalnedor.otf.core.adapter.RegionsAdapter;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.component.number_picker.NumberPicker;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.BasketItem;
import ru.dalnedor.otf.core.model.BasketResult;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.Region;
import ru.dalnedor.otf.core.webService.result.PointsSelfDeliveryResult;

/**
 * Basket tab: the lines with their counts and the instruments row, the extra products the server
 * offers, delivery or pickup with the delivery region, and the totals from the server. Checkout
 * starts OrderActivity with "delivery_type" (the OrderActivity.DeliveryType ordinal).
 */
public class BasketFragment extends Fragment implements ListClickListener<BasketItem> {

    private Toolbar toolbar;
    private RecyclerView rvItems, rvAdditional, rvRegions;
    private BasketItemsAdapter basketItemsAdapter;
    private AdditionalProductsCategoryAdapter additionalProductsCategoryAdapter;
    private RadioGroup radioGroupDeliveryType;
    private AppCompatRadioButton rbDelivery, rbPickup;
    private NestedScrollView layoutContent;
    private LinearLayout layoutRegions, layoutEmpty;
    private FrameLayout layoutDeliveryCost, layoutOrder;
    private TextView tvItemsCost, tvDeliveryCost, tvTotal, tvEmptyTitle, tvEmptySubtitle;
    private ImageView ivEmpty;
    private ButtonOTF btnOrder, btnToCatalog;
    /**
     * The inflated root, kept so setColors can paint its background and look up the title
     * TextViews that have no fields.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_basket, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.title_basket);
        rvItems = view.findViewById(R.id.rvItems);
        rvAdditional = view.findViewById(R.id.rvAdditional);
        rvRegions = view.findViewById(R.id.rvRegions);
        radioGroupDeliveryType = view.findViewById(R.id.radioGroupDeliveryType);
        rbDelivery = view.findViewById(R.id.rbDelivery);
        rbPickup = view.findViewById(R.id.rbPickup);
        layoutContent = view.findViewById(R.id.layoutContent);
        layoutRegions = view.findViewById(R.id.layoutRegions);
        layoutEmpty = view.findViewById(R.id.layoutEmpty);
        layoutDeliveryCost = view.findViewById(R.id.layoutDeliveryCost);
        layoutOrder = view.findViewById(R.id.layoutOrder);
        tvItemsCost = view.findViewById(R.id.tvItemsCost);
        tvDeliveryCost = view.findViewById(R.id.tvDeliveryCost);
        tvTotal = view.findViewById(R.id.tvTotal);
        tvEmptyTitle = view.findViewById(R.id.tvEmptyTitle);
        tvEmptySubtitle = view.findViewById(R.id.tvEmptySubtitle);
        ivEmpty = view.findViewById(R.id.ivEmpty);
        btnOrder = view.findViewById(R.id.btnOrder);
        btnToCatalog = view.findViewById(R.id.btnToCatalog);

        // setColors reads every view bound above, so it must run after the lookups.
        setColors();

        Basket basket = App.getBasket();
        rvItems.setLayoutManager(new LinearLayoutManager(getContext()));
        // Offers taken from the server's list are shown after the lines, then the constructors.
        basketItemsAdapter = new BasketItemsAdapter(basket.getListGoods(), basket.getListAdditionalGoods(), basket.getListConstructorProducts(), this, true);
        rvItems.setAdapter(basketItemsAdapter);

        rvAdditional.setLayoutManager(new LinearLayoutManager(getContext()));
        // Each offer tile is a third of the screen width. A tap adds one unit to the basket,
        // reloads the line list from the basket's three lists, then goes through onBasketChanged
        // for the badge and prices.
        additionalProductsCategoryAdapter = new AdditionalProductsCategoryAdapter(basket.getSupplyAdditionalProductsList(),
                Utils.getScreenWidth(getActivity()) / 3, product -> {
            App.getBasket().addAdditionalProduct(product, 1);
            basketItemsAdapter.updateData(App.getBasket().getListGoods(), App.getBasket().getListAdditionalGoods(), App.getBasket().getListConstructorProducts());
            onBasketChanged();
        });
        rvAdditional.setAdapter(additionalProductsCategoryAdapter);

        rvRegions.setLayoutManager(new LinearLayoutManager(getContext()));

        // The settings' delivery type is the first choice: 0 delivery, 1 pickup.
        if (StorageSettingAppManager.getDeliveryType() == OrderActivity.DeliveryType.PICKUP.ordinal()) {
            rbPickup.setChecked(true);
        } else {
            rbDelivery.setChecked(true);
        }
        // The listener is attached after the preset check, so the initial choice does not fire it.
        // A later switch only redraws totals and region visibility and sends no new request.
        radioGroupDeliveryType.setOnCheckedChangeListener((group, checkedId) -> updateViews());

        btnOrder.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), OrderActivity.class);
            // The type travels as an int ordinal, so OrderActivity must read it with the same enum
            // order.
            intent.putExtra("delivery_type", (rbPickup.isChecked() ? OrderActivity.DeliveryType.PICKUP : OrderActivity.DeliveryType.DELIVERY).ordinal());
            startActivity(intent);
        });

        btnToCatalog.setOnClickListener(v -> {
            // Outside MainBottomActivity this button does nothing.
            if (getActivity() instanceof MainBottomActivity) {
                ((MainBottomActivity) getActivity()).goToCatalog();
            }
        });

        // Pickup points are requested on each view creation, whichever delivery type is chosen.
        loadPointSelfDelivery();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Regions are loaded by MainBottomActivity in the background, so the list is taken anew
        // each time the tab shows, with the region that the basket holds checked.
        Region basketRegion = App.getBasket().getRegion();
        // Flags are set on Repository's Region objects and matched by id, not identity, so the
        // basket's region still matches after the list is reloaded. With no basket region, none is
        // selected.
        for (Region region : Repository.getRegions()) {
            region.setSelected(basketRegion != null && region.getId() == basketRegion.getId());
        }
        // Tapping a region stores it in Repository and on the basket, then reprices. The new
        // delivery cost shows only after the server answers.
        rvRegions.setAdapter(new RegionsAdapter(Repository.getRegions(), region -> {
            Repository.setSelectedRegion(region);
            App.getBasket().setRegion(region);
            updateBasket();
        }));
        // Last known totals are shown at once; updateBasket then refreshes them from the server.
        updateViews();
        updateBasket();
    }

    private void setColors() {
        toolbar.setBackgroundColor(ColorManager.getPrimaryColor(getContext()));
        toolbar.setTitleTextColor(ColorManager.getPrimaryTextColor(getContext()));
        view.setBackgroundColor(ColorManager.getBackgroundColor(getContext()));
        layoutOrder.setBackgroundColor(ColorManager.getBackgroundColor(getContext()));

        ColorStateList accent = ColorStateList.valueOf(ColorManager.getAccentColor(getContext()));
        rbDelivery.setSupportButtonTintList(accent);
        rbPickup.setSupportButtonTintList(accent);
        rbDelivery.setTextColor(ColorManager.getBackgroundColorText(getContext()));
        rbPickup.setTextColor(ColorManager.getBackgroundColorText(getContext()));

        ((TextView) view.findViewById(R.id.tvRegionsTitle)).setTextColor(ColorManager.getBackgroundSecondaryColorText(getContext()));
        ((TextView) view.findViewById(R.id.tvItemsCostTitle)).setTextColor(ColorManager.getBackgroundColorText(getContext()));
        ((TextView) view.findViewById(R.id.tvDeliveryCostTitle)).setTextColor(ColorManager.getBackgroundColorText(getContext()));
        ((TextView) view.findViewById(R.id.tvTotalTitle)).setTextColor(ColorManager.getBackgroundColorText(getContext()));
        tvItemsCost.setTextColor(ColorManager.getBackgroundColorText(getContext()));
        tvDeliveryCost.setTextColor(ColorManager.getBackgroundColorText(getContext()));
        tvTotal.setTextColor(ColorManager.getBackgroundColorText(getContext()));
        tvEmptyTitle.setTextColor(ColorManager.getBackgroundColorText(getContext()));
        tvEmptySubtitle.setTextColor(ColorManager.getBackgroundSecondaryColorText(getContext()));
    }

    /**
     * Shows the empty state or the basket, and the totals for the chosen delivery type: delivery
     * adds the region's cost, pickup pays the items cost only.
     */
    private void updateViews() {
        // Emptiness comes from the basket's product count, not from the adapter's rows.
        boolean empty = App.getBasket().getCountProducts() == 0;
        layoutContent.setVisibility(empty ? View.GONE : View.VISIBLE);
        layoutOrder.setVisibility(empty ? View.GONE : View.VISIBLE);
        layoutEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);

        if (empty) {
            tvEmptyTitle.setText(StorageSettingAppManager.getBasketEmptyText());
            tvEmptySubtitle.setText(StorageSettingAppManager.getBasketEmptySubtitle());
            String imageUrl = StorageSettingAppManager.getBasketEmptyImageUrl();
            // An empty URL hides the image view instead of loading nothing into it.
            ivEmpty.setVisibility(imageUrl.isEmpty() ? View.GONE : View.VISIBLE);
            if (!imageUrl.isEmpty()) {
                Glide.with(this).load(imageUrl).into(ivEmpty);
            }
            // Returning here skips the totals, which may still hold values from before the basket
            // emptied.
            return;
        }

        boolean delivery = rbDelivery.isChecked();
        // The region block shows only for delivery with at least one region loaded.
        layoutRegions.setVisibility(delivery && Repository.getRegions().size() > 0 ? View.VISIBLE : View.GONE);
        // The delivery sum is a string from the server, shown as is without formatMoney. An empty
        // string hides its row.
        layoutDeliveryCost.setVisibility(delivery && !App.getBasket().getDeliverySum().isEmpty() ? View.VISIBLE : View.GONE);
        tvItemsCost.setText(Utils.formatMoney(App.getBasket().getTotalItemsCost()));
        tvDeliveryCost.setText(App.getBasket().getDeliverySum());
        // Delivery shows the server's total price; pickup shows the items cost, so switching type
        // drops the delivery sum without a new request.
        tvTotal.setText(Utils.formatMoney(delivery ? App.getBasket().getTotalPrice() : App.getBasket().getTotalItemsCost()));
    }

    /**
     * A line tap opens its count with a delete button; the instruments row (null) opens the
     * number of instruments.
     */
    @Override
    public void onItemClick(BasketItem item) {
        NumberPicker numberPicker = new NumberPicker(getContext(), null);
        numberPicker.setGravity(Gravity.CENTER);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext()).setView(numberPicker);

        // null is the instruments row: its picker starts at the current count, gets no minimum
        // here and has no delete button.
        if (item == null) {
            numberPicker.setValue(App.getBasket().getInstrumentsCount());
            numberPicker.setOnValueChangedListener((value, action) -> {
                // Instrument changes update the adapter and basket but neither reprice nor refresh
                // the badge.
                basketItemsAdapter.updateInstrumentsCount(value);
                App.getBasket().setInstrumentsCount(value);
            });
            builder.setTitle(R.string.basket_instruments);
        } else {
            // A product row is the basket's own line, told apart by its modifiers; offer and
            // constructor rows go by id (a constructor row is a copy under its temporary id).
            boolean productLine = App.getBasket().getListGoods().contains(item);
            // The minimum is the product's minimal count but at least 1. For example, a minimal
            // count of 0 gives 1 and 3 gives 3, so a row is removed only with the delete button,
            // not by counting down to zero.
            numberPicker.setMin(Math.max(1, item.getProductItem().getMinimalCount()));
            numberPicker.setValue(item.getCount());
            numberPicker.setOnValueChangedListener((value, action) -> {
                basketItemsAdapter.updateProductCount(value, item.getId());
                // setProductCountByID goes by product id, which cannot tell apart product lines
                // with different modifiers, so only offer and constructor rows are passed to it.
                if (!productLine) App.getBasket().setProductCountByID(item.getProductItem().getId(), value);
                onBasketChanged();
            });
            builder.setTitle(item.getProductItem().getName());
            builder.setNegativeButton(R.string.basket_delete, (dialog, which) -> {
                // Rows are matched by identity (==), so only the tapped row is removed even if
                // another row is equal to it; the loop stops at the first match.
                for (int i = 0; i < basketItemsAdapter.getItemCount(); i++) {
                    if (basketItemsAdapter.getItemAt(i) == item) {
                        int productId = basketItemsAdapter.removeItem(i);
                        if (productLine) {
                            // Product lines are removed together with their modifiers, so only
                            // that variant goes; other rows are removed by id alone.
                            App.getBasket().removeProductByIdWithModifiers(productId, item.getModifiersList());
                        } else {
                            App.getBasket().removeProductById(productId);
                        }
                        break;
                    }
                }
                // This runs even if no row matched.
                onBasketChanged();
            });
        }

        // Done only closes the dialog, because each change was applied as the picker moved.
        builder.setPositiveButton(R.string.basket_done, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Order: badge, then a local redraw, then server repricing, whose answer redraws again.
     */
    private void onBasketChanged() {
        if (getActivity() instanceof MainBottomActivity) {
            ((MainBottomActivity) getActivity()).updateBasketBadge();
        }
        updateViews();
        updateBasket();
    }

    /**
     * The server prices the basket and sends the extra products it offers. The totals on screen
     * change only with a successful answer.
     */
    private void updateBasket() {
        // An empty basket sends no request; updateViews shows the empty state instead of the
        // totals.
        if (App.getBasket().getCountProducts() == 0) return;

        App.getApi().updateBasket(App.getBasket().getBasketObject()).enqueue(new Callback<BasketResult>() {
            @Override
            public void onResponse(Call<BasketResult> call, Response<BasketResult> response) {
                // The answer is dropped if the fragment was detached while the request ran, or if
                // the response check fails.
                if (!isAdded() || !Utils.checkResponseSuccess(getActivity(), response)) return;

                // The server's total becomes the total price, its delivery price the delivery sum
                // and its no-delivery price the items cost.
                App.getBasket().setTotalPrice(response.body().getTotalPrice());
                App.getBasket().setDeliverySum(response.body().getDeliveryPrice());
                App.getBasket().setTotalItemsCost(response.body().getNoDeliveryPrice());
                // The server's offers replace the basket's list, and the offers adapter is
                // refreshed from the basket.
                App.getBasket().setSupplyAdditionalProductsList(response.body().getAdditionalProducts());
                additionalProductsCategoryAdapter.updateData(App.getBasket().getSupplyAdditionalProductsList());
                updateViews();
            }

            @Override
            public void onFailure(Call<BasketResult> call, Throwable t) {
                // Failures are only logged, so the screen keeps its last totals.
                t.printStackTrace();
            }
        });
    }

    /**
     * OrderActivity lists the pickup points from Repository; without them a pickup order goes out
     * with no point.
     */
    private void loadPointSelfDelivery() {
        // An empty PostParams is sent as its JSON string.
        App.getApi().getPointSelfDelivery(new PostParams().toJSONString()).enqueue(new Callback<PointsSelfDeliveryResult>() {
            @Override
            public void onResponse(Call<PointsSelfDeliveryResult> call, Response<PointsSelfDeliveryResult> response) {
                PointsSelfDeliveryResult result = response.body();
                // A null body, as Retrofit gives for an HTTP error, ends silently. A
                // server-reported failure shows a dialog only while the fragment is attached.
                if (result == null) return;
                if (!result.success) {
                    if (isAdded()) MessageManager.showErrorDialog(getContext(), result.errDescription);
                    return;
                }
                // Stored without an isAdded check, so the points reach Repository even after the
                // fragment is detached.
                Repository.setPointsSelfDelivery(result.getPointsSelfDelivery());
            }

            @Override
            public void onFailure(Call<PointsSelfDeliveryResult> call, Throwable t) {
                // Failures are only logged, with no retry.
                t.printStackTrace();
            }
        });
    }
}
