/*
 * Static colour lookup shared by the OTF views and screens. One stored scheme, set through
 * setColorScheme, feeds every getter, and each getter passes its scheme value and a resource id to
 * getColor. Until a scheme is set, or after it is set to null, every getter returns the resource
 * colour. The getters read the scheme on each call, so a view that reads its colours before
 * setColorScheme keeps the ones it got then.
 */
package ru.dalnedor.otf.core;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.model.ColorSchemeBottom;

/**
 * The new design's colours: each comes from the colour scheme the server sent, and a colour the
 * scheme lacks, or that does not parse, falls back to the app's own resource.
 */
public class ColorManager {
    /**
     * Read by every getter; while it is null, each colour comes from the resources.
     */
    private static ColorSchemeBottom colorScheme;

    /**
     * Affects only later lookups; colours already applied to views are not redrawn.
     */
    public static void setColorScheme(ColorSchemeBottom scheme) {
        colorScheme = scheme;
    }

    public static int getPrimaryColor(Context context) {
        return getColor(context, colorScheme == null ? null : colorScheme.getPrimaryColor(), R.color.colorPrimary);
    }

    public static int getPrimaryTextColor(Context context) {
        return getColor(context, colorScheme == null ? null : colorScheme.getPrimaryTextColor(), R.color.colorPrimaryText);
    }

    public static int getAccentColor(Context context) {
        return getColor(context, colorScheme == null ? null : colorScheme.getAccentColor(), R.color.colorAccent);
    }

    public static int getAccentTextColor(Context context) {
        return getColor(context, colorScheme == null ? null : colorScheme.getAccentTextColor(), R.color.colorAccentText);
    }

    public static int getBackgroundColor(Context context) {
        return getColor(context, colorScheme == null ? null : colorScheme.getBackgroundColor(), R.color.colorBackground);
    }

    public static int getBackgroundColorText(Context context) {
        return getColor(context, colorScheme == null ? null : colorScheme.getBackgroundTextColor(), R.color.colorBackgroundText);
    }

    public static int getBackgroundSecondaryColorText(Context context) {
        return getColor(context, colorScheme == null ? null : colorScheme.getBackgroundSecondaryTextColor(), R.color.colorBackgroundSecondaryText);
    }

    public static int getTabColor(Context context) {
        return getColor(context, colorScheme == null ? null : colorScheme.getTabColor(), R.color.colorTab);
    }

    public static int getTabBarColor(Context context) {
        return getColor(context, colorScheme == null ? null : colorScheme.getTabBarColor(), R.color.colorTabBar);
    }

    /**
     * Takes no Context and resolves the fallback through App.getInstance(), so the Application
     * must already have been created.
     */
    public static int getDividerColor() {
        return getColor(App.getInstance(), colorScheme == null ? null : colorScheme.getDividerColor(), R.color.colorDivider);
    }

    private static int getColor(Context context, String value, int defaultColor) {
        if (value != null && !value.isEmpty()) {
            try {
                // A missing '#' is added, so "FF5722" and "#FF5722" give the same colour; a value
                // Color.parseColor rejects throws IllegalArgumentException, which the catch
                // swallows.
                return Color.parseColor(value.startsWith("#") ? value : "#" + value);
            } catch (IllegalArgumentException e) {
                // falls back to the app's colour
            }
        }
        // Reached for null, empty or unparseable values; ContextCompat resolves the resource for
        // the given context.
        return ContextCompat.getColor(context, defaultColor);
    }
}
