/*
 * Response wrapper that adds a color scheme, read from the JSON key color_scheme, to the common
 * result fields of its parent.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.webService.result.CommonResult;

public class AppColorResponse extends CommonResult {
    @Expose @SerializedName ("color_scheme")
    private ColorSchemeBottom colorScheme;

    public ColorSchemeBottom getColorScheme() {
        return colorScheme;
    }

    public void setColorScheme(ColorSchemeBottom colorScheme) {
        this.colorScheme = colorScheme;
    }
}
