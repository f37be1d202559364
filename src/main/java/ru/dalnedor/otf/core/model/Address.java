/*
 * Gson model of an address. Every field carries @Expose, so a Gson built with
 * excludeFieldsWithoutExposeAnnotation, such as the one App gives Retrofit, reads and writes them
 * all under the names given. The getters and setters are plain; getFullName builds the display
 * line from city, street, building and flat through appendPart, leaving out entrance, floor,
 * intercom, metro and comment.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Delivery address of the user, stored on the device and sent to the server.
 */
public class Address {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("street")
    private String street;

    @Expose
    @SerializedName("building")
    private String building;

    @Expose
    @SerializedName("flat")
    private String flat;

    @Expose
    @SerializedName("entrance")
    private String entrance;

    @Expose
    @SerializedName("floor")
    private String floor;

    @Expose
    @SerializedName("intercom")
    private String intercom;

    @Expose
    @SerializedName("city")
    private String city;

    @Expose
    @SerializedName("metro")
    private String metro;

    @Expose
    @SerializedName("comment")
    private String comment;

    /**
     * The JSON key is "selected" while the field is isSelected, so the annotation decides the
     * name.
     */
    @Expose
    @SerializedName("selected")
    private boolean isSelected;

    public int getId() {
        return id;
    }

    public String getStreet() {
        return street;
    }

    public String getBuilding() {
        return building;
    }

    public String getFlat() {
        return flat;
    }

    public String getEntrance() {
        return entrance;
    }

    public String getFloor() {
        return floor;
    }

    public String getIntercom() {
        return intercom;
    }

    public String getCity() {
        return city;
    }

    public String getMetro() {
        return metro;
    }

    public String getComment() {
        return comment;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public void setFlat(String flat) {
        this.flat = flat;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setIntercom(String intercom) {
        this.intercom = intercom;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setMetro(String metro) {
        this.metro = metro;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * One line such as "Москва, Ленина, 5, кв. 12". Empty parts are left out.
     */
    public String getFullName() {
        // Example: city " Москва ", street null, building "5", flat "12" gives "Москва, 5, кв.
        // 12".
        StringBuilder sb = new StringBuilder();
        appendPart(sb, "", city);
        appendPart(sb, "", street);
        appendPart(sb, "", building);
        appendPart(sb, "кв. ", flat);
        return sb.toString();
    }

    private static void appendPart(StringBuilder sb, String prefix, String value) {
        // Null and blank values are skipped with no separator, so if all four parts are blank the
        // result is an empty string.
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        // The comma goes in before each part after the first, so the line never starts or ends
        // with one, and the prefix sits right before its value.
        if (sb.length() > 0) {
            sb.append(", ");
        }
        sb.append(prefix).append(value.trim());
    }
}
