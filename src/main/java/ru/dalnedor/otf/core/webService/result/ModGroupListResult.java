/*
 * Holds the modifier groups read from the "modGroups" key; the list is null until decoding or
 * setModGroupItemList supplies one.
 */
package ru.dalnedor.otf.core.webService.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.dalnedor.otf.core.model.ModGroupItem;

public class ModGroupListResult extends CommonResult {

    @Expose
    @SerializedName("modGroups")
    private List<ModGroupItem> modGroupItemList;

    public List<ModGroupItem> getModGroupItemList() {
        return modGroupItemList;
    }

    public void setModGroupItemList(List<ModGroupItem> modGroupItemList) {
        this.modGroupItemList = modGroupItemList;
    }

    /**
     * Prints only the group list; the inherited status fields are left out.
     */
    @Override
    public String toString() {
        return "ModGroupListResult{" +
                "modGroupItemList=" + modGroupItemList +
                '}';
    }
}
