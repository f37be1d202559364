/*
 * Holds one group of settings parsed by Gson: an id, a name and a list of SettingItem entries.
 * Every field has a setter, so a group can also be built in code.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Named group of UI settings (key and value pairs).
 */
public class ControlItem {

    @Expose
    @SerializedName("id")
    private int id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * Read from the key "settingsItems", which differs from the field name. It is null when the
     * key is absent, and the getter hands out this same list.
     */
    @Expose
    @SerializedName("settingsItems")
    private List<SettingItem> settingItemList;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SettingItem> getSettingItemList() {
        return settingItemList;
    }

    public void setSettingItemList(List<SettingItem> settingItemList) {
        this.settingItemList = settingItemList;
    }
}
