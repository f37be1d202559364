/*
 * Lets the user assemble one constructor product by picking options in each section, then adds it
 * to the basket. onCreate reads the constructor id from the intent, works on a clone of the
 * repository item, shows its sections in a list and wires the buttons. Section picks arrive
 * through onItemClick and quantity changes through the number picker; both recompute the price
 * shown on the buy button. Buying checks that every section has a pick, plays the banner
 * animation, adds the item with the chosen quantity when the animation ends, then closes.
 */
package ru.dalnedor.otf;

import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Random;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.ConstructorSectionsAdapter;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.component.number_picker.NumberPicker;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.Section;

/**
 * The adapter calls onItemClick with the edited section; the activity owns the constructor that
 * those edits are applied to.
 */
public class ConstructorBottomActivity extends AppCompatActivity implements ListClickListener<Section> {

    /**
     * Intent extra that carries the constructor id. If it is missing, it reads as -1 and onCreate
     * finishes at once.
     */
    public static final String PARAM_ID = "constructor_id";
    private LinearLayout layoutBuy;
    private RecyclerView rvSections;
    private ButtonOTF btnBuy;
    private FloatingActionButton fabBasket;
    private ConstraintLayout layoutTitle;
    ConstraintLayout layoutAddedToBasket;
    private FloatingActionButton btnClose;
    private ConstraintLayout layout;
    private TextView tvName;
    NumberPicker numberPicker;
    private TextView tvAddedProduct;
    private ConstructorSectionsAdapter constructorSectionsAdapter;
    /**
     * Object returned by clone() on the repository item. onItemClick replaces entries in its
     * section list, and this object is what goes into the basket.
     */
    ConstructorItem constructor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constructor_bottom);

        btnClose = (FloatingActionButton) findViewById(R.id.btnClose);
        layoutTitle = (ConstraintLayout) findViewById(R.id.layoutTitle);
        rvSections = (RecyclerView) findViewById(R.id.rvSections);
        btnBuy = (ButtonOTF) findViewById(R.id.btnBuy);
        numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
        layoutBuy = (LinearLayout) findViewById(R.id.layoutBuy);
        layout = (ConstraintLayout) findViewById(R.id.layout);
        tvName = (TextView) findViewById(R.id.tvName);
        fabBasket = (FloatingActionButton) findViewById(R.id.fabBasket);
        tvAddedProduct = (TextView) findViewById(R.id.tvAddedProduct);
        layoutAddedToBasket = (ConstraintLayout) findViewById(R.id.layoutAddedToBasket);
        rvSections.setLayoutManager(new LinearLayoutManager(this));
        // Posted so it runs after layout, when layoutBuy has a real height. The bottom padding
        // lets the last section scroll clear of the buy bar that overlaps the list.
        layoutBuy.post(() -> {
            rvSections.setPadding(0, 0, 0, layoutBuy.getHeight());
        });

        // -1 means no id was passed; the activity closes before it touches any view data.
        int constructorID = getIntent().getIntExtra(PARAM_ID, -1);
        if (constructorID == -1) {
            finish();
            return;
        }
        try {
            // If clone() throws, the error is logged and the screen closes instead of running with
            // a null constructor.
            constructor = Repository.getConstructorById(constructorID).clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            finish();
            return;
        }

        // Gives this copy a random int id, which may be negative. Each opening of the screen gets
        // a new one.
        constructor.setTempIdProduct(new Random().nextInt());

        setColors();

        setData();
        // Moves the close and basket buttons below the status bar: top inset plus 30 px, so a 72
        // px inset gives a 102 px margin. The bottom inset becomes padding on the root layout. The
        // insets are returned unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(btnClose, (v, insets) -> {
            ((ConstraintLayout.LayoutParams) btnClose.getLayoutParams()).topMargin = insets.getSystemWindowInsetTop() + 30;
            ((ConstraintLayout.LayoutParams) fabBasket.getLayoutParams()).topMargin = insets.getSystemWindowInsetTop() + 30;
            layout.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
            return insets;
        });
        btnClose.setOnClickListener(v -> {
            finish();
        });

        // A quantity change only recomputes the label; the section picks stay as they are.
        numberPicker.setOnValueChangedListener((value, action) -> {
            updatePrice();
        });

        btnBuy.setOnClickListener(v -> {
            // verify returns the names of sections that have no pick. Only the first name is shown
            // in the dialog.
            List<String> notSelectedSection = constructorSectionsAdapter.verify();

            if (notSelectedSection != null && notSelectedSection.size() > 0) {
                MessageManager.showDialog(ConstructorBottomActivity.this, String.format("В группе \"%s\" не выбрано ни одного пункта", notSelectedSection.get(0)));
                return;
            }
            tvAddedProduct.setText(constructor.getName());
            // Slide the "added to basket" banner down from above its own height
            TranslateAnimation animate = new TranslateAnimation(
                    0, 0,
                    layoutAddedToBasket.getMeasuredHeight() * -1, 50);
            // 500 ms. setFillAfter keeps the banner at its end offset of 50 px until the activity
            // finishes.
            animate.setDuration(500);
            animate.setFillAfter(true);
            animate.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    layoutAddedToBasket.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The item goes into the basket only when the animation ends, using the
                    // quantity on the picker at that moment. finish then returns to the caller.
                    App.getBasket().addConstructorItem(constructor, numberPicker.getValue());
                    finish();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            layoutAddedToBasket.startAnimation(animate);
        });

        fabBasket.setOnClickListener(v -> {
            // MainBottomActivity.onActivityResult switches to the basket tab when it sees this
            // code.
            setResult(MainBottomActivity.RESULT_GO_TO_BASKET);
            finish();
        });
    }

    private void setColors() {
        // Switches to dark status-bar icons when the accent colour is light. The flag exists only
        // from API 23.
        if (!Utils.isColorDark(ColorManager.getAccentColor(this)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        layoutTitle.setBackgroundColor(ColorManager.getAccentColor(this));
        // Lets the title area draw behind the status and navigation bars. The inset listener in
        // onCreate then pushes the buttons back into view.
        layoutTitle.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        layout.setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvName.setTextColor(ColorManager.getBackgroundColorText(this));
    }

    private void setData() {
        constructorSectionsAdapter = new ConstructorSectionsAdapter(constructor.getSectionsList(), this);
        rvSections.setAdapter(constructorSectionsAdapter);
        // Until a pick or a quantity change calls updatePrice, the button shows only the formatted
        // zero amount, without the "В корзину за" prefix.
        btnBuy.setText(Utils.formatMoney(0f));
        tvName.setText(constructor.getName());
    }


    /**
     * Puts the edited section in place of the first list entry with the same id; if no id matches,
     * the list is unchanged. It then recomputes the price and enables buying only when verify
     * returns an empty list. Unlike the buy handler, it calls size() without a null check.
     */
    @Override
    public void onItemClick(Section section) {
        for (int i = 0; i < constructor.getSectionsList().size(); i++) {
            if (constructor.getSectionsList().get(i).getId() == section.getId()) {
                constructor.getSectionsList().set(i, section);
                break;
            }
        }
        updatePrice();

        List<String> notSelectedSection = constructorSectionsAdapter.verify();
        if (notSelectedSection.size() == 0) {
            btnBuy.setEnabled(true);
        } else {
            btnBuy.setEnabled(false);
        }
    }

    private void updatePrice() {
        // Total is the sum of the constructor multiplied by the picked quantity, so 250 × 3 gives
        // 750.
        float totalSum = constructor.computeTotalSum() * numberPicker.getValue();
        btnBuy.setText("В корзину за " + Utils.formatMoney(totalSum));
    }
}
