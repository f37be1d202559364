/*
 * A switch coloured from ColorManager at construction: accent when checked, background or divider
 * colour when not.
 */
package ru.dalnedor.otf.core.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import ru.dalnedor.otf.core.ColorManager;

public class SwitchOTF extends SwitchCompat {

    public SwitchOTF(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ColorStateList takes the first state set that matches, so the checked entry must come
        // first and the empty set catches every other state.
        int[][] states = {{android.R.attr.state_checked}, {}};
        setThumbTintList(new ColorStateList(states, new int[]{
                ColorManager.getAccentColor(getContext()), ColorManager.getBackgroundColor(getContext())}));
        setTrackTintList(new ColorStateList(states, new int[]{
                ColorManager.getAccentColor(getContext()), ColorManager.getDividerColor()}));
        setTextColor(ColorManager.getBackgroundColorText(getContext()));
    }
}
