/*
 * An AppCompat text field whose text, hint and underline colours come from ColorManager.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import ru.dalnedor.otf.core.ColorManager;

public class EditTextOTF extends AppCompatEditText {

    /**
     * init runs after super has applied the layout's attributes, so its colours replace any text
     * or hint colour given in XML.
     */
    public EditTextOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Like the other OTF views, the colours come from ColorManager once, at creation.
     */
    void init() {
        setTextColor(ColorManager.getBackgroundColorText(getContext()));
        setHintTextColor(ColorManager.getBackgroundSecondaryColorText(getContext()));
        // The background tint colours the field's underline with the accent.
        setSupportBackgroundTintList(ColorStateList.valueOf(ColorManager.getAccentColor(getContext())));
    }
}
