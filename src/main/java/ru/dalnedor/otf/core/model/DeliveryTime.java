/*
 * Holds one delivery slot parsed by Gson: an integer id and the slot's display text, which callers
 * read through getTimeText.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Delivery time slot; the server's "name" is the slot text.
 */
public class DeliveryTime {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String timeText;

    public void setId(int id) {
        this.id = id;
    }

    public String getTimeText() {
        return timeText;
    }

    public void setTimeText(String timeText) {
        this.timeText = timeText;
    }
}
