/*
 * Holds a delivery region from server JSON and builds its display text. getTextValueWithoutName
 * joins the description and a formatted delivery price, and getTextValue puts that in parentheses
 * after the name.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import ru.dalnedor.otf.core.Utils;

/**
 * Delivery region. isSelected is kept in memory only.
 */
public class Region implements Serializable {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("deliveryPrice")
    private int deliveryPrice;

    /**
     * Not transient, so Java serialization of a Region carries the selection along with the parsed
     * fields.
     */
    private boolean isSelected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Name followed by the details, e.g. "Центр (доставка 150 ₽)".
     */
    public String getTextValue() {
        String details = getTextValueWithoutName();
        // A null name becomes "", so a region with no name and no details yields "".
        String title = name == null ? "" : name;
        if (details.isEmpty()) {
            return title;
        }
        return title + " (" + details + ")";
    }

    /**
     * Description and delivery price, e.g. "до МКАД, доставка 150 ₽". Empty parts are left out.
     */
    public String getTextValueWithoutName() {
        StringBuilder sb = new StringBuilder();
        if (description != null && !description.isEmpty()) {
            sb.append(description);
        }
        // Zero or negative prices add nothing. With a description of "" and a price of 0 the
        // details are empty, so getTextValue returns just the name.
        if (deliveryPrice > 0) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append("доставка ").append(Utils.formatMoney(deliveryPrice));
        }
        return sb.toString();
    }
}
