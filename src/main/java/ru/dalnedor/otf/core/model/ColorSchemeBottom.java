/*
 * Gson model of the colour scheme: ten exposed string fields with matching getters, read by
 * ColorManager. A field absent from the JSON stays null, and ColorManager then falls back to the
 * app's resource colour. ColorManager adds a missing '#' before parsing, so "FF5722" works as
 * well.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Colour scheme of the new design, each colour a hex string such as "#FF5722".
 */
public class ColorSchemeBottom {

    /**
     * The JSON keys are snake_case and the fields camelCase, so the SerializedName values, not the
     * field names, must match the JSON.
     */
    @Expose
    @SerializedName("primary_color")
    private String primaryColor;

    @Expose
    @SerializedName("primary_text_color")
    private String primaryTextColor;

    @Expose
    @SerializedName("accent_color")
    private String accentColor;

    @Expose
    @SerializedName("accent_text_color")
    private String accentTextColor;

    @Expose
    @SerializedName("background_color")
    private String backgroundColor;

    @Expose
    @SerializedName("background_text_color")
    private String backgroundTextColor;

    @Expose
    @SerializedName("background_secondary_text_color")
    private String backgroundSecondaryTextColor;

    @Expose
    @SerializedName("tab_color")
    private String tabColor;

    @Expose
    @SerializedName("tab_bar_color")
    private String tabBarColor;

    /**
     * Read by ColorManager.getDividerColor, which also colours SwitchOTF's track when unchecked.
     */
    @Expose
    @SerializedName("divider_color")
    private String dividerColor;

    public String getPrimaryColor() {
        return primaryColor;
    }

    public String getPrimaryTextColor() {
        return primaryTextColor;
    }

    public String getAccentColor() {
        return accentColor;
    }

    public String getAccentTextColor() {
        return accentTextColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundTextColor() {
        return backgroundTextColor;
    }

    public String getBackgroundSecondaryTextColor() {
        return backgroundSecondaryTextColor;
    }

    public String getTabColor() {
        return tabColor;
    }

    public String getTabBarColor() {
        return tabBarColor;
    }

    public String getDividerColor() {
        return dividerColor;
    }
}
