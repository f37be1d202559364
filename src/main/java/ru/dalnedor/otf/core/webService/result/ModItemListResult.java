/*
 * Holds the modifier items read from the "mods" key, null when the key is absent, with toString
 * printing only that list and not the inherited status fields.
 */
package ru.dalnedor.otf.core.webService.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.dalnedor.otf.core.model.ModItem;

public class ModItemListResult extends CommonResult {

    @Expose
    @SerializedName("mods")
    private List<ModItem> mods;

    public List<ModItem> getMods() {
        return mods;
    }

    public void setMods(List<ModItem> mods) {
        this.mods = mods;
    }

    @Override
    public String toString() {
        return "ModItemListResult{" +
                "mods=" + mods +
                '}';
    }
}
