/*
 * Material button styled in code. Every constructor runs init, which turns off all caps and extra
 * letter spacing and tints the background and text with accent colors from ColorManager.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.design.button.MaterialButton;
import android.util.AttributeSet;

import ru.dalnedor.otf.core.ColorManager;

public class ButtonOTF extends MaterialButton {

    public ButtonOTF(Context context) {
        super(context);
        init();
    }

    public ButtonOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonOTF(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setAllCaps(false);
        setLetterSpacing(0);
        // SRC_ATOP keeps the background's shape and alpha and paints the accent color over it. A
        // background must exist here.
        getBackground().setColorFilter(
                ColorManager.getAccentColor(getContext()),
                PorterDuff.Mode.SRC_ATOP);

        setTextColor(ColorManager.getAccentTextColor(getContext()));
    }
}
