/*
 * Extends the shared product fields with a price held as text under the JSON key originalPrice.
 * toString prints this price together with the inherited id, count, name, price, description,
 * image, weight and modifier fields.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdditionalProduct extends ProductItemSimple {
    /**
     * Kept as a String rather than a number, so any formatting the server sends is stored as
     * received.
     */
    @SerializedName ("originalPrice")@Expose
    private String originalPrice;

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    @Override
    public String toString() {
        return "AdditionalProduct{" +
                "originalPrice='" + originalPrice + '\'' +
                ", id=" + id +
                ", count=" + count +
                ", name='" + name + '\'' +
                ", price=" + price +
                ", priceDescription='" + priceDescription + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", weight='" + weight + '\'' +
                ", selectedModifiers=" + selectedModifiers +
                '}';
    }
}
