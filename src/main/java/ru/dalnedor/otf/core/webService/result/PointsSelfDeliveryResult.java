/*
 * Holds the self-delivery points read from the "items" key.
 */
package ru.dalnedor.otf.core.webService.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.PointSelfDelivery;

public class PointsSelfDeliveryResult extends CommonResult{

    @Expose
    @SerializedName("items")
    List<PointSelfDelivery> pointsSelfDelivery;

    /**
     * Swaps a missing list for a new empty one on first call and keeps it, so callers never get
     * null; toString reads the field directly and may print null before then.
     */
    public List<PointSelfDelivery> getPointsSelfDelivery() {
        if(pointsSelfDelivery == null) {
            pointsSelfDelivery = new ArrayList<>();
        }
        return pointsSelfDelivery;
    }

    @Override
    public String toString() {
        return "PointsSelfDeliveryResult{" +
                "pointsSelfDelivery=" + pointsSelfDelivery +
                '}';
    }
}
