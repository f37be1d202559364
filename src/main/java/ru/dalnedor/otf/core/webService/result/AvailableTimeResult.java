/*
 * Holds two lists of delivery times that Gson decodes from the "deliveryTimeByUser" and
 * "deliveryTime" keys, plus the inherited status fields, which toString also prints. Both lists
 * start empty, so a reply lacking either key still yields an empty list rather than null.
 */
package ru.dalnedor.otf.core.webService.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.DeliveryTime;

public class AvailableTimeResult extends CommonResult{

    @Expose
    @SerializedName("deliveryTimeByUser")
    public List<DeliveryTime> TimeDeliveryByUser = new ArrayList<>();

    @Expose
    @SerializedName("deliveryTime")
    public List<DeliveryTime> TimeDelivery = new ArrayList<>();

    public List<DeliveryTime> getTimeDeliveryByUser() {
        return TimeDeliveryByUser;
    }

    /**
     * Replaces the list reference outright; passing null makes the getter return null.
     */
    public void setTimeDeliveryByUser(List<DeliveryTime> timeDeliveryByUser) {
        TimeDeliveryByUser = timeDeliveryByUser;
    }

    public List<DeliveryTime> getTimeDelivery() {
        return TimeDelivery;
    }

    public void setTimeDelivery(List<DeliveryTime> timeDelivery) {
        TimeDelivery = timeDelivery;
    }

    @Override
    public String toString() {
        return "AvailableTimeResult{" +
                "TimeDeliveryByUser=" + TimeDeliveryByUser +
                ", TimeDelivery=" + TimeDelivery +
                ", success=" + success +
                ", errDescription='" + errDescription + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
