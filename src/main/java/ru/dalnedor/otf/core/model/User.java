/*
 * Holds the user's profile, token, email preference and bonus balance as Gson maps them. Most
 * fields have accessors, and two methods derive strings: the phone without '+' and the balance
 * formatted for display.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;

/**
 * The app user as stored on the device. The fields stay protected so UserInformationRequest can
 * fill them.
 */
public class User {

    @Expose
    @SerializedName("name")
    protected String name;

    @Expose
    @SerializedName("phone")
    protected String phone;

    @Expose
    @SerializedName("email")
    protected String email;

    @Expose
    @SerializedName("sex")
    protected String sex;

    @Expose
    @SerializedName("birthDay")
    protected String birthDay;

    /**
     * The token has no accessor in this class; protected access lets subclasses and same-package
     * code reach it.
     */
    @Expose
    @SerializedName("token")
    protected String token;

    @Expose
    @SerializedName("notificationEmail")
    protected boolean notificationEmail;

    /**
     * Float balance, 0 when absent; getBonusesString formats this value.
     */
    @Expose
    @SerializedName("bonuses")
    protected float bonuses;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The phone with every '+' removed, as the server expects it; null stays null.
     */
    public String getPhoneWithoutPlus() {
        // For example, "+123" gives "123". A phone with no '+' comes back with the same content.
        return phone == null ? null : phone.replace("+", "");
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public float getBonuses() {
        return bonuses;
    }

    public void setBonuses(float bonuses) {
        this.bonuses = bonuses;
    }

    /**
     * Balance without trailing zeros: 150 gives "150", 12.5 gives "12.5".
     */
    public String getBonusesString() {
        // The pattern keeps at most two decimals with half-even rounding, so 3.14159 gives "3.14"
        // and 0 gives "0". The decimal separator follows the default locale.
        return new DecimalFormat("0.##").format(bonuses);
    }
}
