/*
 * Wraps the navigation drawer items that Gson reads from the "menuItems" key; toString prints them
 * alongside the inherited status fields.
 */
package ru.dalnedor.otf.core.webService.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.dalnedor.otf.core.model.CustomDrawerItem;

public class GetNavigationMenuItemsResult extends CommonResult {

    public GetNavigationMenuItemsResult() {}

    /**
     * No initializer, so the list is null when the reply lacks the key, and getMenuItemsList
     * returns that null unchanged.
     */
    @Expose
    @SerializedName("menuItems")
    private List<CustomDrawerItem> MenuItemsList;


    public List<CustomDrawerItem> getMenuItemsList() {
        return MenuItemsList;
    }

    public void setMenuItemsList(List<CustomDrawerItem> menuItemsList) {
        MenuItemsList = menuItemsList;
    }

    @Override
    public String toString() {
        return "GetNavigationMenuItemsResult{" +
                "MenuItemsList=" + MenuItemsList +
                ", success=" + success +
                ", errDescription='" + errDescription + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
