/*
 * A checkbox whose constructors all run init. init tints the box and its highlight with the accent
 * color and sets the text to the background text color from ColorManager, so the styling needs no
 * XML attributes.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import ru.dalnedor.otf.core.ColorManager;

public class CheckBoxOTF extends AppCompatCheckBox {

    public CheckBoxOTF(Context context) {
        super(context);
        init();
    }

    public CheckBoxOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckBoxOTF(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setSupportButtonTintList(ColorStateList.valueOf(ColorManager.getAccentColor(getContext())));
        setHighlightColor(ColorManager.getAccentColor(getContext()));
        setTextColor(ColorManager.getBackgroundColorText(getContext()));
    }
}
