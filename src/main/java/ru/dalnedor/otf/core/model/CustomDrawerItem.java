/*
 * Carries one navigation drawer entry built by Gson from server JSON. Most members are plain
 * accessors; the constructor supplies text defaults and setActive turns a boolean into the stored
 * number.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Item of the navigation drawer. drawableResourceId is -1 when the item has no local icon;
 * isChecked and isVisibleOfflineView are kept in memory only.
 */
public class CustomDrawerItem {

    /**
     * 0 when the JSON omits the key.
     */
    @Expose
    @SerializedName("id")
    private int id;

    /**
     * Stored as int to match the JSON (1 or 0); the setter writes 1 or 0.
     */
    @Expose
    @SerializedName("isActive")
    private int isActive;

    @Expose
    @SerializedName("name")
    private String textTitle;

    @Expose
    @SerializedName("badge")
    private String textBadge;

    /**
     * Colour text is kept exactly as received; nothing in this class parses or validates it.
     */
    @Expose
    @SerializedName("circleColor")
    private String hexColorViewPoint;

    @Expose
    @SerializedName("imgUrl")
    private String urlImageIcon;

    /**
     * Mapped from "customID" with a capital D. Gson matches keys exactly, so a JSON key "customId"
     * would leave this at 0.
     */
    @Expose
    @SerializedName("customID")
    private int customId;

    @Expose
    @SerializedName("controllerClassName")
    private String nameController;

    /**
     * An opaque string kept as the server sent it; this class never parses it.
     */
    @Expose
    @SerializedName("params")
    private String params;

    /**
     * Despite its name, this field takes the JSON key "android_controller_class_name"; its getter
     * and setter call it textId.
     */
    @Expose
    @SerializedName("android_controller_class_name")
    private String textId;

    private int drawableResourceId = -1;
    private boolean isVisibleOfflineView;
    private boolean isChecked;

    /**
     * Texts start empty, so keys missing from the JSON read as "".
     */
    public CustomDrawerItem() {
        // Gson uses this no-argument constructor, so these defaults survive a missing key. An
        // explicit JSON null still overwrites a field with null.
        this.textTitle = "";
        this.textBadge = "";
        this.hexColorViewPoint = "";
        this.urlImageIcon = "";
        this.nameController = "";
        this.params = "";
        this.textId = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setActive(boolean active) {
        // true stores 1 and false stores 0. Gson, however, may store any int the server sends.
        isActive = active ? 1 : 0;
    }

    public String getTextTitle() {
        return textTitle;
    }

    public void setTextTitle(String textTitle) {
        this.textTitle = textTitle;
    }

    public String getTextBadge() {
        return textBadge;
    }

    public void setTextBadge(String textBadge) {
        this.textBadge = textBadge;
    }

    public String getHexColorViewPoint() {
        return hexColorViewPoint;
    }

    public void setHexColorViewPoint(String hexColorViewPoint) {
        this.hexColorViewPoint = hexColorViewPoint;
    }

    public String getUrlImageIcon() {
        return urlImageIcon;
    }

    public void setUrlImageIcon(String urlImageIcon) {
        this.urlImageIcon = urlImageIcon;
    }

    public void setCustomId(int customId) {
        this.customId = customId;
    }

    public void setNameController(String nameController) {
        this.nameController = nameController;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getTextId() {
        return textId;
    }

    public void setTextId(String textId) {
        this.textId = textId;
    }

    public int getDrawableResourceId() {
        return drawableResourceId;
    }

    public boolean isVisibleOfflineView() {
        return isVisibleOfflineView;
    }

    public void setVisibleOfflineView(boolean visibleOfflineView) {
        isVisibleOfflineView = visibleOfflineView;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
