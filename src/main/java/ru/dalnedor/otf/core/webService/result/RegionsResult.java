/*
 * Holds the regions read from the "regionsList" key; getRegionsList substitutes and stores an
 * empty list when the key was absent, so it never returns null.
 */
package ru.dalnedor.otf.core.webService.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.Region;

public class RegionsResult extends CommonResult {

    @Expose
    @SerializedName("regionsList")
    List<Region> regionsList;

    public List<Region> getRegionsList() {
        if(regionsList == null) {
            regionsList = new ArrayList<>();
        }
        return regionsList;
    }

    /**
     * Appends the superclass toString, so the base fields print in whatever form CommonResult
     * gives them.
     */
    @Override
    public String toString() {
        return "RegionsResult{" +
                "regionsList=" + regionsList +
                ", baseData= " + super.toString() +
                '}';
    }
}
