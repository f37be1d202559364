/*
 * A text view styled as an accent label that pulses when tapped. It registers itself as the view's
 * real click listener and keeps the listener callers pass in separately. Each tap runs that
 * listener first and then a grow-and-shrink animation. A new tap cancels a running pulse before
 * starting over.
 */
package ru.dalnedor.otf.core.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;

public class BuyButtonOTF extends AppCompatTextView implements View.OnClickListener {

    private ObjectAnimator objectAnimator;

    private View.OnClickListener _wrappedOnClickListener;

    public BuyButtonOTF(Context context) {
        super(context);
        init();
    }

    public BuyButtonOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BuyButtonOTF(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // super is called directly because the overridden setOnClickListener only stores the
        // wrapped listener.
        super.setOnClickListener(this);

        Drawable drawable = getContext().getDrawable(R.drawable.bg_label);
        drawable.setColorFilter(
                ColorManager.getAccentColor(getContext()),
                PorterDuff.Mode.SRC_ATOP);
        setBackground(drawable);

        setTextColor(ColorManager.getAccentTextColor(getContext()));

        setGravity(Gravity.CENTER);

        setMaxLines(1);

        // Converts 35 dp to pixels for the screen density, e.g. 70 px at density 2.0. The 12 dp
        // padding likewise becomes 24 px per side.
        int heightButton = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                35f,
                getContext().getResources().getDisplayMetrics());
        setMinHeight(heightButton);

        int padding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                12f,
                getContext().getResources().getDisplayMetrics());
        // With zero vertical padding, the height comes from the minimum height and the single line
        // of text.
        setPadding(padding, 0, padding, 0);

        setTypeface(null, Typeface.BOLD);
    }

    private void animateBuyLayout() {
        if (objectAnimator != null) {
            // Cancelling runs onAnimationCancel, which resets the scale to 1 so the new pulse
            // starts from normal size.
            objectAnimator.cancel();
        }

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1.2f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1.2f);

        objectAnimator = ObjectAnimator.ofPropertyValuesHolder(BuyButtonOTF.this, pvhX, pvhY);
        objectAnimator.setDuration(310);
        // One reversed repeat makes the scale go from 1 to 1.2 and back, 620 ms in total.
        objectAnimator.setRepeatCount(1);
        objectAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                BuyButtonOTF.this.setScaleX(1);
                BuyButtonOTF.this.setScaleY(1);
            }
        });
        objectAnimator.start();
    }

    @Override
    public void onClick(View v) {
        // The wrapped listener runs before the animation. With none set, a tap still animates.
        if (_wrappedOnClickListener != null) {
            _wrappedOnClickListener.onClick(v);
        }
        animateBuyLayout();
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Passing null drops the wrapped listener, but the view stays clickable and still
        // animates.
        _wrappedOnClickListener = onClickListener;
    }
}
