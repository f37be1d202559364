/*
 * A radio button whose circle is tinted with the accent colour and whose label uses the background
 * text colour, both read from ColorManager once in the constructor.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import ru.dalnedor.otf.core.ColorManager;

public class RadioButtonOTF extends AppCompatRadioButton {

    public RadioButtonOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSupportButtonTintList(ColorStateList.valueOf(ColorManager.getAccentColor(getContext())));
        setTextColor(ColorManager.getBackgroundColorText(getContext()));
    }
}
