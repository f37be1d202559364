/*
 * Shows one product passed as a JSON extra, lets the user choose modifiers and a quantity, and
 * adds the result to the app basket. onCreate parses the product, binds the views and calls
 * setColors and setData. setData builds the modifier groups from Repository and hands them to
 * ModGroupsAdapter, which calls onItemClick on each change to refresh the price on the buy button.
 * The buy button checks each group's limits before adding. The surprise button fills modifiers at
 * random, adds the product and opens SurpriseActivity. Its return plays the same closing banner
 * animation that buy uses.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.mmin18.widget.RealtimeBlurView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.ModGroupsAdapter;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.component.number_picker.NumberPicker;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.ModGroupItem;
import ru.dalnedor.otf.core.model.ModItem;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.SimpleModItem;

/**
 * Product details activity
 */
public class ProductActivity extends AppCompatActivity implements ListClickListener<ModItem> {

    private FloatingActionButton btnClose;
    private ImageView ivPhoto;
    private TextView tvName;
    private TextView tvLabel;
    private TextView tvDescription;
    private TextView tvCalories, tvProteins, tvFats, tvCarbs;
    private RecyclerView rvMods;
    private Button btnBuy;
    private NumberPicker numberPicker;
    private ConstraintLayout layoutInfo;

    /**
     * One entry per modifier group id of the product, in the product's order. buy checks limits
     * against these same ModItem lists that the adapter shows.
     */
    private List<Pair<ModGroupItem, List<ModItem>>> groups;
    private ModGroupsAdapter modGroupsAdapter;
    private ProductItem productItem;
    private ConstraintLayout layout, layoutAddedToBasket;
    private RealtimeBlurView layoutBlurLabel, blurAddedToBasket;
    private FloatingActionButton fabBasket;
    private TextView tvAddedProduct;

    private ButtonOTF btnSurprise;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product);

        ivPhoto = findViewById(R.id.ivPhoto);
        btnClose = findViewById(R.id.btnClose);
        layout = findViewById(R.id.layout);
        tvName=findViewById(R.id.tvName);
        tvDescription=findViewById(R.id.tvDescription);
        rvMods=findViewById(R.id.rvMods);
        btnBuy=findViewById(R.id.btnBuy);
        tvLabel = findViewById(R.id.tvLabel);
        layoutBlurLabel = findViewById(R.id.layoutBlurLabel);
        numberPicker=findViewById(R.id.numberPicker);
        layoutInfo=findViewById(R.id.layoutInfo);
        tvCalories =findViewById(R.id.tvCalories);
        tvProteins=findViewById(R.id.tvProteins);
        tvFats=findViewById(R.id.tvFats);
        tvCarbs=findViewById(R.id.tvCarbs);
        fabBasket=findViewById(R.id.fabBasket);
        layoutAddedToBasket=findViewById(R.id.layoutAddedToBasket);
        blurAddedToBasket=findViewById(R.id.blurAddedToBasket);
        tvAddedProduct=findViewById(R.id.tvAddedProduct);
        btnSurprise=findViewById(R.id.btnSurprise);



        rvMods.setLayoutManager(new LinearLayoutManager(this));
        ((SimpleItemAnimator) rvMods.getItemAnimator()).setSupportsChangeAnimations(false);

        // Gson returns null for a missing extra, so the screen closes at once instead of binding
        // no product. Every later step relies on productItem being set.
        productItem = new Gson().fromJson(getIntent().getStringExtra("product"), ProductItem.class);
        if (productItem==null) {
            finish();
            return;
        }

        LinearLayout layoutBuy = findViewById(R.id.layoutBuy);
        // Posted so that the bar's height is read after layout. The bottom padding keeps the last
        // modifier rows scrollable above the buy bar.
        layoutBuy.post(() -> rvMods.setPadding(0, 0, 0, layoutBuy.getHeight()));

        // setColors asks for a fullscreen layout behind the navigation bar, so system bar sizes
        // are applied here by hand. The close and basket buttons sit 30 px below the status bar,
        // and the root gets bottom padding equal to the navigation bar.
        ViewCompat.setOnApplyWindowInsetsListener(btnClose, (v, insets) -> {
            ((ConstraintLayout.LayoutParams) btnClose.getLayoutParams()).topMargin = insets.getSystemWindowInsetTop()+30;
            ((ConstraintLayout.LayoutParams) fabBasket.getLayoutParams()).topMargin = insets.getSystemWindowInsetTop()+30;
            layout.setPadding(0,0,0,insets.getSystemWindowInsetBottom());
            return insets;
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // To rounded corner
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Clips the blurred label background to a rectangle with 20 px corners, sized
                    // by the view's measured width and height.
                    outline.setRoundRect(0,0,layoutBlurLabel.getMeasuredWidth(),layoutBlurLabel.getMeasuredHeight(),20);
                }
            };
            layoutBlurLabel.setOutlineProvider(viewOutlineProvider);
            layoutBlurLabel.setClipToOutline(true);
        }

        // When the minimal count is 1 or less, the picker keeps its default value and minimum.
        // It is set before setData(), which writes the first price label from it.
        if (productItem.getMinimalCount()>1){
            numberPicker.setValue(productItem.getMinimalCount());
            numberPicker.setMin(productItem.getMinimalCount());
        }

        setColors();
        setData();

        btnClose.setOnClickListener(v -> finish());
        btnBuy.setOnClickListener(v -> buy(true));

        // The label is (modifiers + product price) × quantity, as in onItemClick.
        numberPicker.setOnValueChangedListener((picker, value) -> onItemClick(null));

        fabBasket.setOnClickListener(v -> {
            // RESULT_GO_TO_BASKET is sent back to the caller. Nothing is added to the basket here.
            setResult(MainBottomActivity.RESULT_GO_TO_BASKET);
            finish();
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // To rounded corner
            ViewOutlineProvider viewOutlineProvider = new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, blurAddedToBasket.getMeasuredWidth(), blurAddedToBasket.getMeasuredHeight(), 20);
                }
            };
            blurAddedToBasket.setOutlineProvider(viewOutlineProvider);
            blurAddedToBasket.setClipToOutline(true);
        }


        btnSurprise.setOnClickListener(v -> {
            // Any earlier selection is discarded first. Each modifier group of the product is then
            // filled by its selection type, and types other than 1 and 4 add nothing. count totals
            // the type 1 picks only.
            productItem.getSelectedModifiers().clear();
            List<Integer> modGroups = productItem.getModGroups();
            Random random = new Random();

            int count = 0;

            for (Integer groupId: modGroups) {
                ModGroupItem modGroupItem = Repository.getModGroupById(groupId);
                List<ModItem> modsListByGroupId = Repository.getModsListByGroupId(groupId);

                switch (modGroupItem.getSelectionType()) {
                    case 1:

                        // Type 1 draws getMaxCountMod mods at random, with repetition, and a
                        // repeated draw raises the count of the mod already chosen. Example: a
                        // maximum of 3 with draws A, B, A gives A×2 and B×1, and count grows by 3.
                        // A maximum of 0 draws nothing.
                        for (int i = 0; i < modGroupItem.getMaxCountMod(); i++) {
                            SimpleModItem m = new SimpleModItem(modsListByGroupId.get(random.nextInt(modsListByGroupId.size())));
                            boolean alreadySelected = false;
                            for (SimpleModItem mi: productItem.getSelectedModifiers()) {
                                if (mi.getId() == m.getId()) {
                                    mi.setCount(mi.getCount() + 1);
                                    alreadySelected = true;
                                }
                            }
                            if (!alreadySelected) {
                                m.setCount(1);
                                productItem.getSelectedModifiers().add(m);
                            }
                            count++;
                        }
                        break;

                    case 4:
                        // Type 4 keeps the first mod the user already chose in this group, or
                        // draws one at random when none was chosen. Either way exactly one unit is
                        // added.
                        List<SimpleModItem> selectedInGroup = modGroupsAdapter.getSelectedModsInGroup(modGroupItem.getId());
                        SimpleModItem pickedMod;
                        if (selectedInGroup.size() == 0) {
                            pickedMod = new SimpleModItem(modsListByGroupId.get(random.nextInt(modsListByGroupId.size())));
                        } else {
                            pickedMod = selectedInGroup.get(0);
                        }

                        pickedMod.setCount(1);
                        productItem.getSelectedModifiers().add(pickedMod);

                        break;
                }

            }

            // The product is added before SurpriseActivity opens. Only the type 1 picks are passed
            // as its count.
            App.getBasket().addProduct(productItem, numberPicker.getValue());
            Intent intent = new Intent(this, SurpriseActivity.class);
            intent.putExtra(SurpriseActivity.PARAM_SWEET_COUNT, count);
            // Request code 123 is the value onActivityResult matches to play the closing
            // animation.
            startActivityForResult(intent, 123);
            overridePendingTransition(0,0);
        });
    }

    /**
     * Uses ColorManager colors only. The layout flags draw content under the status and navigation
     * bars, which is why the insets listener in onCreate adds margins and padding.
     */
    private void setColors(){
        if (!Utils.isColorDark(ColorManager.getPrimaryColor(this))) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        tvName.setTextColor(ColorManager.getBackgroundColorText(this));
        tvDescription.setTextColor(ColorManager.getBackgroundSecondaryColorText(this));

        layout.setBackgroundColor(ColorManager.getBackgroundColor(this));
        findViewById(R.id.viewDivider).setBackgroundColor(ColorManager.getDividerColor());

        TextView tvInfoTitle=findViewById(R.id.tvInfoTitle);

        tvInfoTitle.setTextColor(ColorManager.getBackgroundSecondaryColorText(this));
        tvCalories.setTextColor(ColorManager.getBackgroundColorText(this));
        tvCarbs.setTextColor(ColorManager.getBackgroundColorText(this));
        tvFats.setTextColor(ColorManager.getBackgroundColorText(this));
        tvProteins.setTextColor(ColorManager.getBackgroundColorText(this));
    }

    private void setData(){
        Glide.with(this)
                .load(productItem.getImgUrl())
                .centerCrop()
                .into(ivPhoto);

        tvName.setText(productItem.getName());
        // The description is parsed as HTML markup.
        tvDescription.setText(Html.fromHtml(productItem.getDescription()));

        // An empty property hides the label instead of showing an empty badge.
        if (productItem.getProperty().isEmpty())
            tvLabel.setVisibility(View.GONE);
        else
            tvLabel.setText(productItem.getProperty());


        groups=new ArrayList<>();


        // Each mod is reset before display. A max count of 0 is read as 99, and counts and
        // selection flags are cleared, so the screen always opens with nothing chosen.
        for (Integer id: productItem.getModGroups() ){
            List<ModItem> modsList = Repository.getModsListByGroupId(id);
            for(ModItem modItem: modsList){
                if (modItem.getMaxCount()==0) modItem.setMaxCount(99);
                if (modItem.getCount()>0) modItem.setCount(0);
                if (modItem.isSelected()) modItem.setSelected(false);
            }
            groups.add(new Pair<ModGroupItem, List<ModItem>>(Repository.getModGroupById(id), modsList));
        }

        modGroupsAdapter=new ModGroupsAdapter(groups, this);
        rvMods.setAdapter(modGroupsAdapter);

        // The first label has no modifiers yet. A price of 250 with a quantity of 2 shows 500,
        // formatted by Utils.formatMoney.
        btnBuy.setText("В корзину за "+Utils.formatMoney(productItem.getPrice()*numberPicker.getValue()));

        // Nutrition values appear only when calories are given. Otherwise layoutInfo keeps the
        // visibility set in the layout.
        if (productItem.getCalories()!=null && !productItem.getCalories().isEmpty()) {
            layoutInfo.setVisibility(View.VISIBLE);
            tvCalories.setText(productItem.getCalories() + " ККАЛ");
            tvProteins.setText(productItem.getProteins() + " белки");
            tvFats.setText(productItem.getFats() + " жиры");
            tvCarbs.setText(productItem.getCarbs() + " углеводы");
        }

        // The surprise button needs both the setting and at least one modifier group, because its
        // handler works through the groups.
        if(StorageSettingAppManager.isShowRandomModifiersButton() && productItem.getModGroups().size() > 0) {
            btnSurprise.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(ModItem item) {
        // The clicked item is ignored, and the whole price is recomputed from the adapter's
        // selection. Example: modifiers at 50, a product at 200 and a quantity of 3 give 750. The
        // quantity picker calls this with null for the same reason.
        float modsPrice = modGroupsAdapter.getSelectedModsPrice();
        float resPrice = modsPrice + productItem.getPrice();
        btnBuy.setText("В корзину за "+ Utils.formatMoney(resPrice*numberPicker.getValue()));
    }

    private void buy(boolean directBuy){
        // With false nothing happens. Only true runs the checks and adds the product.
        if (directBuy){
            // The groups are checked in order: required, then minimum, then maximum. The first
            // group that fails shows a toast and returns, and nothing is added to the basket. A
            // group with no limits at all is skipped.
            for(Pair<ModGroupItem, List<ModItem>> g: groups ) {
                ModGroupItem modGroupItem=g.first;
                if (modGroupItem.getMaxCountMod()<1 && modGroupItem.getMinCountMod()<=0 && !modGroupItem.isRequired())
                    continue;
                // The group total sums the counts of its mods, so one mod taken twice counts as 2.
                // Example: with a minimum of 2, a maximum of 3 and a total of 1, buy stops at the
                // minimum check with 2 in the message.
                int count=0;
                for (ModItem modItem: g.second){
                    count += modItem.getCount();
                }

                if ((count<1 && modGroupItem.isRequired())){
                    Toast.makeText(this, getString(R.string.mod_count_min, modGroupItem.getName(), 1), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (count<modGroupItem.getMinCountMod()){
                    Toast.makeText(this, getString(R.string.mod_count_min, modGroupItem.getName(), modGroupItem.getMinCountMod()), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (count>modGroupItem.getMaxCountMod()){
                    Toast.makeText(this, getString(R.string.mod_count_max, modGroupItem.getName(), modGroupItem.getMaxCountMod()), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The adapter's current selection replaces whatever the product carried. The product
            // is then added with the picker quantity.
            productItem.setSelectedModifiers(modGroupsAdapter.getSelectedMods());
            App.getBasket().addProduct(productItem, numberPicker.getValue());
            animateAddToBasketAndClose();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from SurpriseActivity plays the banner, because the product was already
        // added before that screen opened.
        if (requestCode == 123)
            animateAddToBasketAndClose();
    }

    private void animateAddToBasketAndClose(){
        tvAddedProduct.setText(productItem.getName());
        // Slides the banner from one banner height above its place to 50 px below it over 500 ms.
        // fillAfter keeps it at the end position until the activity closes.
        TranslateAnimation anim = new TranslateAnimation(0,0,-1*layoutAddedToBasket.getMeasuredHeight(), 50);
        anim.setDuration(500);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                layoutAddedToBasket.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The activity closes only once the banner animation ends.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        layoutAddedToBasket.startAnimation(anim);
    }
}
