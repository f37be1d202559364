/*
 * Minimal request that pairs the application id with a phone, sent under the JSON keys appID and
 * user_phone. The phone is stored exactly as passed, plus sign included, unlike
 * UserInformationRequest.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.App;

public class UserRequest {

    @Expose
    @SerializedName("appID")
    private String appID;

    @Expose
    @SerializedName("user_phone")
    private String phone;

    /**
     * The application id is read once here. Later changes must go through setAppID.
     */
    public UserRequest(String phone){
        this.appID = App.getAppID();
        this.phone = phone;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String toString() {
        return "UserRequest{" +
                "appID='" + appID + '\'' +
                ", phone='" + phone + '\'' +
                '}';
    }

}
