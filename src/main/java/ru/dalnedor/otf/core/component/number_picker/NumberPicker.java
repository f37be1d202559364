/*
 * A horizontal stepper built in code. The constructor adds three TextViews in order, so child 0 is
 * the minus button, child 1 the value and child 2 the plus button, and both click-listener setters
 * rely on those indexes. The value lives in a field and is clamped to min on every setValue;
 * increment and decrement change it and then report to the value listener, while setValue and
 * setMin stay silent.
 */
package ru.dalnedor.otf.core.component.number_picker;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.ColorManager;

/**
 * "−", the value and "+". By default the buttons step the value within its minimum; a click
 * listener set for a button replaces that step, and the listener may then call increment() or
 * decrement() itself. Each step tells the value listener.
 */
public class NumberPicker extends LinearLayout {

    /**
     * Passed to the value listener so it can tell a step up from a step down.
     */
    public enum ActionEnum { INCREMENT, DECREMENT }

    public interface OnValueChangedListener {
        void onValueChanged(int value, ActionEnum action);
    }

    private final TextView tvValue;
    private int value;
    /**
     * Lower bound only; no upper bound is kept, so increment keeps rising.
     */
    private int min;
    private OnValueChangedListener valueChangedListener;

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // This call order fixes the child indexes used by setOnDecreaseClickListener (0) and
        // setOnIncreaseClickListener (2).
        TextView btnDecrease = button("−");
        tvValue = button("");
        TextView btnIncrease = button("+");
        // Keeps the value column at least 32dp wide so the buttons do not shift when the number
        // gains a digit.
        tvValue.setMinWidth(App.GetPixelsFromDp(32));
        btnDecrease.setTextColor(ColorManager.getAccentColor(context));
        btnIncrease.setTextColor(ColorManager.getAccentColor(context));
        btnDecrease.setOnClickListener(v -> decrement());
        btnIncrease.setOnClickListener(v -> increment());
        // app:min and app:value in the layout; a quantity picker starts at 1, a modifier one at 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
        // min is read before setValue so the starting value is clamped: value 0 with min 1 shows
        // 1.
        min = a.getInt(R.styleable.NumberPicker_min, 0);
        setValue(a.getInt(R.styleable.NumberPicker_value, 0));
        a.recycle();
    }

    private TextView button(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(ColorManager.getBackgroundColorText(getContext()));
        int padding = App.GetPixelsFromDp(8);
        view.setPadding(padding, padding, padding, padding);
        addView(view);
        return view;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // Clamps upward only: with min 1, setValue(0) stores and shows 1. No listener is called
        // here.
        this.value = Math.max(value, min);
        tvValue.setText(String.valueOf(this.value));
    }

    /**
     * Re-applies the current value so a higher min lifts it; lowering min does not bring back an
     * earlier smaller value.
     */
    public void setMin(int min) {
        this.min = min;
        setValue(value);
    }

    public void increment() {
        // The listener is told after the display updates, so it receives the clamped value.
        setValue(value + 1);
        notifyValue(ActionEnum.INCREMENT);
    }

    public void decrement() {
        // At the minimum nothing changes and no notification is sent, so the listener never hears
        // of a decrement that did nothing.
        if (value <= min) return;
        setValue(value - 1);
        notifyValue(ActionEnum.DECREMENT);
    }

    private void notifyValue(ActionEnum action) {
        if (valueChangedListener != null) valueChangedListener.onValueChanged(value, action);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        valueChangedListener = listener;
    }

    public void setOnIncreaseClickListener(OnClickListener listener) {
        // Index 2 is the plus button; once replaced, a tap changes the value only if the new
        // listener calls increment().
        getChildAt(2).setOnClickListener(listener);
    }

    public void setOnDecreaseClickListener(OnClickListener listener) {
        getChildAt(0).setOnClickListener(listener);
    }
}
