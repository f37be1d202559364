/*
 * Builds a profile request from an existing User and adds the application id. Every field except
 * token and notificationEmail is copied, and the phone loses its plus signs. For example,
 * "+70000000000" becomes "70000000000".
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.App;

public class UserInformationRequest extends User {

    @Expose
    @SerializedName("appID")
    private String appID;

    public UserInformationRequest(User user){
        this.appID = App.getAppID();
        this.name = user.getName();
        // replace removes every '+', not only a leading one. A null phone from the User makes this
        // line throw NullPointerException.
        this.phone = user.getPhone().replace("+", "");
        this.email = user.getEmail();
        this.sex = user.getSex();
        this.birthDay = user.getBirthDay();
    }

    @Override
    public String toString() {
        return "UserInformationRequest{" +
                "appID='" + appID + '\'' +
                ", phone='" + phone + '\'' +
                ", name='" + name + '\'' +
                ", birthDay='" + birthDay + '\'' +
                ", sex='" + sex + '\'' +
                ", email='" + email + '\'' +
                ", token='" + token + '\'' +
                ", notificationEmail=" + notificationEmail +
                '}';
    }

}
