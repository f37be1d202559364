/*
 * Shows the shop catalog: a horizontal strip of promotions, a category tab bar and a two-column
 * product grid built from Repository data, plus a basket widget with item count and price.
 * onCreateView binds the views, applies ColorManager colors, fills the tabs and grid, then the
 * promo strip, and may open a product or promotion passed in the arguments. Tabs and grid follow
 * each other in both directions, and the shared scrollListOnTabSelect flag stops a tab picked by
 * scrolling from scrolling the list again. Buying a product without modifier groups adds it to the
 * shared App basket, sends the basket to the API and pulses the basket widget.
 */
package ru.dalnedor.otf.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.otf.CityActivity;
import ru.dalnedor.otf.ConstructorBottomActivity;
import ru.dalnedor.otf.MainBottomActivity;
import ru.dalnedor.otf.ProductActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.SplashActivity;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.CatalogProductsAdapter;
import ru.dalnedor.otf.core.adapter.PromoAdapter;
import ru.dalnedor.otf.core.listener.AppBarStateChangeListener;
import ru.dalnedor.otf.core.listener.CatalogListener;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.BasketResult;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.StockItem;

public class CatalogFragment extends Fragment implements CatalogListener, ListClickListener<StockItem> {

    /**
     * Grid manager shared by the span lookup, the scroll listener and both tab callbacks; it is
     * created in setProducts, which runs before any of those callbacks are attached.
     */
    private GridLayoutManager layoutManager;
    private CatalogProductsAdapter catalogProductsAdapter;
    /**
     * Last state reported by the app bar listener; it stays null until the first report, and null
     * never equals EXPANDED, so until then tab taps do not collapse the bar.
     */
    private AppBarStateChangeListener.State appBarState;
    /**
     * While false, a tab selection only marks the tab and does not move the grid; the grid's
     * scroll listener lowers it around its own select() call.
     */
    private boolean scrollListOnTabSelect = true;

    private TabLayout tabLayoutCategories;
    private RecyclerView rvPromo, rvProducts;

    private Toolbar toolbar;
    private ImageView ivCity;
    private TextView tvCity, tvAppName, tvBasketCount, tvBasketPrice;
    private LinearLayout layoutBasket;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;

    /**
     * Current pulse on the basket widget, kept so that a new pulse can cancel the one still
     * running.
     */
    private ObjectAnimator objectAnimatorBasket;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catalog, container, false);

        rvProducts = view.findViewById(R.id.rvProducts);
        toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        rvPromo = view.findViewById(R.id.rvPromo);
        tabLayoutCategories = view.findViewById(R.id.tabLayoutCategories);
        appBarLayout = view.findViewById(R.id.appBarLayout);
        tvAppName = view.findViewById(R.id.tvAppName);
        rvProducts = view.findViewById(R.id.rvProducts);
        ivCity = view.findViewById(R.id.ivCity);
        tvCity = view.findViewById(R.id.tvCity);
        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        tvBasketCount = view.findViewById(R.id.tvBasketCount);
        tvBasketPrice = view.findViewById(R.id.tvBasketPrice);
        layoutBasket = view.findViewById(R.id.layoutBasket);

        // The city picker is shown only when there is more than one city to choose; with a single
        // city the title shows the app name instead.
        if (Repository.getCities().size() > 1) {
            ivCity.setVisibility(View.VISIBLE);
            tvCity.setVisibility(View.VISIBLE);
            tvCity.setText(Repository.getCityByID(Settings.getCity(getContext())).getName());
        } else {
            tvAppName.setText(getString(R.string.app_name));
        }

        setColors();
        // setProducts adds the tabs before the selection listener below is attached, so the
        // automatic selection of the first added tab does not scroll the grid.
        setProducts();

        tabLayoutCategories.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (scrollListOnTabSelect) {
                    // Collapses an expanded app bar first, so the category header can reach the
                    // top of the visible area; the grid then jumps with zero offset to the adapter
                    // position of that category's first row.
                    if (appBarState == AppBarStateChangeListener.State.EXPANDED) {
                        appBarLayout.setExpanded(false);
                    }
                    layoutManager.scrollToPositionWithOffset(catalogProductsAdapter.getCategoryPosition(tab.getPosition()), 0);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab repeats the jump, which brings the list back to that
                // category's header after scrolling inside it.
                if (scrollListOnTabSelect) {
                    if (appBarState == AppBarStateChangeListener.State.EXPANDED) {
                        appBarLayout.setExpanded(false);
                    }
                    layoutManager.scrollToPositionWithOffset(catalogProductsAdapter.getCategoryPosition(tab.getPosition()), 0);
                }
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                appBarState = state;
            }
        });

        setStocks();

        View.OnClickListener onCityClickListener =
                v -> startActivity(new Intent(getActivity(), CityActivity.class));

        ivCity.setOnClickListener(onCityClickListener);
        tvCity.setOnClickListener(onCityClickListener);

        tvAppName.setOnClickListener(v -> {
            // Selecting tab 0 scrolls to the first category; if it is already selected,
            // onTabReselected does the same jump.
            tabLayoutCategories.getTabAt(0).select();
        });

        // Deep-link arguments: action type 3 opens a product and type 2 opens a promotion by id;
        // any other type, including the default 0, and an id that is not found, do nothing.
        if (getArguments() != null) {
            int actionType = getArguments().getInt(SplashActivity.EXTRA_ACTION_TYPE, 0);
            int actionId = getArguments().getInt(SplashActivity.EXTRA_ACTION_ID, 0);

            if (actionType == 3) {
                // item product
                ProductItem productItem = Repository.getProductFromMenuById(actionId);

                if (productItem != null) {
                    onProductClick(productItem);
                }
            } else if (actionType == 2) {
                // item stock
                StockItem stockItem = Repository.getStockByID(actionId);

                if (stockItem != null) {
                    onItemClick(stockItem);
                }
            }
        }

        layoutBasket.setOnClickListener(v -> {
            // The basket is opened only when the host is MainBottomActivity; under any other host
            // the tap is ignored.
            if (getActivity() instanceof MainBottomActivity) {
                ((MainBottomActivity) getActivity()).goToBasket();
            }
        });

        return view;
    }

    private void setColors() {
        toolbar.setBackgroundColor(ColorManager.getPrimaryColor(getContext()));
        appBarLayout.setBackgroundColor(ColorManager.getPrimaryColor(getContext()));
        coordinatorLayout.setBackgroundColor(ColorManager.getBackgroundColor(getContext()));
        tabLayoutCategories.setBackgroundColor(ColorManager.getBackgroundColor(getContext()));
        rvProducts.setBackgroundColor(ColorManager.getBackgroundColor(getContext()));
        tvCity.setTextColor(ColorManager.getPrimaryTextColor(getContext()));
        ivCity.setColorFilter(ColorManager.getPrimaryTextColor(getContext()));
        tvAppName.setTextColor(ColorManager.getPrimaryTextColor(getContext()));
        tvBasketCount.setTextColor(ColorManager.getPrimaryTextColor(getContext()));
        // The price pill takes the primary text color as its background, and its text is white on
        // a dark pill and black on a light one, so it stays readable whatever the theme.
        tvBasketPrice.getBackground().setColorFilter(ColorManager.getPrimaryTextColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        tvBasketPrice.setTextColor(Utils.isColorDark(ColorManager.getPrimaryTextColor(getContext())) ? Color.WHITE : Color.BLACK);
        // Unselected tabs use the tab color and the selected tab uses the accent color.
        tabLayoutCategories.setTabTextColors(ColorManager.getTabColor(getContext()), ColorManager.getAccentColor(getContext()));
    }

    private void updateBasket() {
        // Sends the whole basket to the API; only a successful body overwrites the basket's totals
        // with the server's values, while an unsuccessful body or a network failure leaves them
        // unchanged.
        App.getApi().updateBasket(App.getBasket().getBasketObject()).enqueue(new Callback<BasketResult>() {
            @Override
            public void onResponse(Call<BasketResult> call, Response<BasketResult> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    App.getBasket().setTotalPrice(response.body().getTotalPrice());
                    App.getBasket().setDeliverySum(response.body().getDeliveryPrice());
                    App.getBasket().setTotalItemsCost(response.body().getNoDeliveryPrice());
                }
            }

            @Override
            public void onFailure(Call<BasketResult> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void setStocks() {
        // Promotions scroll horizontally, and the snap helper settles the strip on one card after
        // each fling.
        rvPromo.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        PromoAdapter promoAdapter = new PromoAdapter(getContext(), Repository.getStocks());
        promoAdapter.setListener(this);
        rvPromo.setAdapter(promoAdapter);

        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(rvPromo);

        // With no promotions the margins are cleared so the empty strip takes no space; with
        // exactly one, the list wraps its content and is centered. Both branches need the list's
        // parent to supply FrameLayout.LayoutParams.
        if (Repository.getStocks().size() == 0) {
            ((FrameLayout.LayoutParams) rvPromo.getLayoutParams()).setMargins(0, 0, 0, 0);
        } else if (Repository.getStocks().size() == 1) {
            rvPromo.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
            ((FrameLayout.LayoutParams) rvPromo.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        }
    }

    private void setProducts() {
        // With fewer than two categories the tab bar is hidden, but the tabs are still added
        // below.
        if (Repository.getMenuCategories().size() < 2) {
            tabLayoutCategories.setVisibility(View.GONE);
        }

        for (Category category : Repository.getMenuCategories()) {
            tabLayoutCategories.addTab(tabLayoutCategories.newTab().setText(category.getName()));
        }

        // Two spans per row: a half-width item takes one span and a full-width item takes both.
        layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // view types 1, 3 and 4 take the full row, type 2 takes half of it
                switch (catalogProductsAdapter.getItemViewType(position)) {
                    case 2:
                        return 1;
                    case 1:
                    case 3:
                    case 4:
                        return 2;
                }

                return 0;
            }
        });
        rvProducts.setLayoutManager(layoutManager);

        // The fragment is passed as the adapter's CatalogListener, so product, buy and constructor
        // clicks come back to the methods below.
        catalogProductsAdapter = new CatalogProductsAdapter(Repository.getCatalogItems(), this.getContext(), this);
        rvProducts.setAdapter(catalogProductsAdapter);
        rvProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {

            private int itemPosition = 0;
            private int tabNumber = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down follows the last fully visible item and scrolling up the first,
                // so the tab changes as a category enters from the side the list moves toward;
                // when no item is fully visible the position is -1 and the check below skips the
                // tab update.
                if (dy > 0) {
                    itemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                } else {
                    itemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                }

                tabNumber = catalogProductsAdapter.getCategoryNumber(itemPosition);
                if (itemPosition >= 0 && tabNumber != tabLayoutCategories.getSelectedTabPosition()) {
                    // The flag is lowered around select() so that onTabSelected only marks the tab
                    // and does not jump the list away from where the user scrolled.
                    scrollListOnTabSelect = false;
                    tabLayoutCategories.getTabAt(tabNumber).select();
                    scrollListOnTabSelect = true;
                }
            }
        });
    }

    @Override
    public void onProductClick(ProductItem item) {
        Intent intent = new Intent(getActivity(), ProductActivity.class);
        // The product travels as JSON under the "product" key; request code 1 is used for every
        // screen started from here.
        intent.putExtra("product", new Gson().toJson(item, ProductItem.class));
        startActivityForResult(intent, 1);
    }

    @Override
    public void onProductBuyClick(ProductItem product) {
        // Products with modifier groups open the product screen so options can be chosen; others
        // go straight to the basket with at least one unit, e.g. a minimal count of 0 adds 1 and a
        // minimal count of 3 adds 3.
        if (product.getModGroups().size() > 0) {
            Intent intent = new Intent(getActivity(), ProductActivity.class);
            intent.putExtra("product", new Gson().toJson(product, ProductItem.class));
            startActivityForResult(intent, 1);
        } else {
            App.getBasket().addProduct(product, Math.max(1, product.getMinimalCount()));
            // The basket is first changed locally and sent to the server asynchronously; the badge
            // and widget are refreshed right away from the local basket, without waiting for the
            // server response.
            updateBasket();
            if (getActivity() instanceof MainBottomActivity) {
                ((MainBottomActivity) getActivity()).updateBasketBadge();
            }
            updateBasketWidget();
        }
    }

    @Override
    public void onConstructorClick(int id) {
        Intent intent = new Intent(getContext(), ConstructorBottomActivity.class);
        intent.putExtra(ConstructorBottomActivity.PARAM_ID, id);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onItemClick(StockItem item) {
        // Shows a promotion in a bottom sheet; the sheet is shown first and its views are filled
        // after.
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_promo, null);
        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.show();

        ImageView ivArrow = dialogView.findViewById(R.id.ivArrow);
        ImageView ivPicture = dialogView.findViewById(R.id.ivPicture);
        TextView tvName = dialogView.findViewById(R.id.tvName);
        TextView tvDescription = dialogView.findViewById(R.id.tvDescription);
        ConstraintLayout layout = dialogView.findViewById(R.id.layout);

        // Image width is two thirds of the screen in integer math, e.g. 1080 / 3 * 2 = 720 and
        // 1000 / 3 * 2 = 666.
        int width = Utils.getScreenWidth(getActivity()) / 3 * 2;
        // mutate() gives this layout its own copy of the background drawable, so the tint does not
        // reach other views that share it.
        layout.getBackground().mutate().setColorFilter(ColorManager.getBackgroundColor(getContext()), PorterDuff.Mode.SRC_ATOP);
        tvName.setTextColor(ColorManager.getBackgroundColorText(getContext()));
        tvDescription.setTextColor(ColorManager.getBackgroundColorText(getContext()));

        // An empty image URL skips loading; otherwise the image is center-cropped, given rounded
        // corners and loaded at the computed width and its original height.
        if (!item.getImgUrl().isEmpty()) {
            Glide.with(getContext())
                    .load(item.getImgUrl())
                    .apply(new RequestOptions()
                            .transform(new CenterCrop(), new RoundedCorners((int) getContext().getResources().getDimension(R.dimen.corner_radius))))
                    .override(width, Target.SIZE_ORIGINAL)
                    .into(ivPicture);
        }

        tvName.setText(item.getName());
        tvDescription.setText(item.getDescription());

        ivArrow.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the badge and widget, without the pulse, after returning from product or
        // constructor screens. A basket emptied meanwhile hides the widget.
        if (App.getBasket().getCountItems() > 0) {
            if (getActivity() instanceof MainBottomActivity) {
                ((MainBottomActivity) getActivity()).updateBasketBadge();
            }

            if (layoutBasket.getVisibility() != View.VISIBLE) {
                layoutBasket.setVisibility(View.VISIBLE);
            }

            tvBasketPrice.setText(Utils.formatMoney(App.getBasket().getTotalSumCalculated()));
            tvBasketCount.setText(App.getBasket().getTextCountProducts());
        } else {
            layoutBasket.setVisibility(View.GONE);
        }
    }

    /**
     * Same refresh as onResume, but it also pulses the widget to mark a product just added; an
     * empty basket hides the widget.
     */
    private void updateBasketWidget() {
        if (App.getBasket().getCountItems() > 0) {
            if (layoutBasket.getVisibility() != View.VISIBLE) {
                layoutBasket.setVisibility(View.VISIBLE);
            }

            tvBasketPrice.setText(Utils.formatMoney(App.getBasket().getTotalSumCalculated()));
            tvBasketCount.setText(App.getBasket().getTextCountProducts());
            // Cancelling the running pulse fires its cancel listener, which sets the scale back to
            // 1, so the new pulse starts from normal size and not from a partly scaled one.
            if (objectAnimatorBasket != null) {
                objectAnimatorBasket.cancel();
            }
            objectAnimatorBasket = ObjectAnimator.ofPropertyValuesHolder(layoutBasket,
                    PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                    PropertyValuesHolder.ofFloat("scaleY", 1.2f));
            // The widget grows from its current scale to 1.2 in 310 ms, and the single reversed
            // repeat brings it back, 620 ms in all.
            objectAnimatorBasket.setDuration(310);
            objectAnimatorBasket.setRepeatCount(1);
            objectAnimatorBasket.setRepeatMode(ObjectAnimator.REVERSE);
            objectAnimatorBasket.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    layoutBasket.setScaleX(1);
                    layoutBasket.setScaleY(1);
                }
            });
            objectAnimatorBasket.start();
        } else {
            if (layoutBasket.getVisibility() != View.GONE) {
                layoutBasket.setVisibility(View.GONE);
            }
        }
    }
}
