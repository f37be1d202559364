/*
 * Request body that Gson serializes under the keys "appID", "user_phone" and "addresses". The app
 * id is read once in the constructor; the phone and the list are stored as given.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.dalnedor.otf.core.App;

/**
 * Uploads the user's saved addresses. The phone is expected without '+'.
 */
public class SetDeliveryAddressRequest {

    @Expose
    @SerializedName("appID")
    private String appID;

    @Expose
    @SerializedName("user_phone")
    private String phone;

    @Expose
    @SerializedName("addresses")
    private List<Address> addresses;

    public SetDeliveryAddressRequest(String phone, List<Address> addresses) {
        this.appID = App.getAppID();
        this.phone = phone;
        this.addresses = addresses;
    }
}
