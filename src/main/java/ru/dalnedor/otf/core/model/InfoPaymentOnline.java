/*
 * Carries online-payment settings that Gson reads: one flag that turns the payment on and three
 * URLs for the success, failure and cancel outcomes. There is no constructor, so anything the JSON
 * leaves out keeps the Java defaults.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InfoPaymentOnline {
    /**
     * If the JSON omits isEnabledPaymentSB, this stays false, so the payment counts as disabled by
     * default.
     */
    @Expose
    @SerializedName("isEnabledPaymentSB")
    private boolean enabledPaymentSB;

    /**
     * This URL and the two below stay null unless Gson or a setter fills them, because no defaults
     * are assigned.
     */
    @Expose
    @SerializedName("urlSuccessPaymentSB")
    private String urlSuccessPaymentSB;

    @Expose
    @SerializedName("urlFailPaymentSB")
    private String urlFailPaymentSB;

    @Expose
    @SerializedName("urlCancelPaymentSB")
    private String urlCancelPaymentSB;

    public boolean isEnabledPaymentSB() {
        return enabledPaymentSB;
    }

    public void setEnabledPaymentSB(boolean enabledPaymentSB) {
        this.enabledPaymentSB = enabledPaymentSB;
    }

    public String getUrlSuccessPaymentSB() {
        return urlSuccessPaymentSB;
    }

    public void setUrlSuccessPaymentSB(String urlSuccessPaymentSB) {
        this.urlSuccessPaymentSB = urlSuccessPaymentSB;
    }

    public String getUrlFailPaymentSB() {
        return urlFailPaymentSB;
    }

    public void setUrlFailPaymentSB(String urlFailPaymentSB) {
        this.urlFailPaymentSB = urlFailPaymentSB;
    }

    public String getUrlCancelPaymentSB() {
        return urlCancelPaymentSB;
    }

    public void setUrlCancelPaymentSB(String urlCancelPaymentSB) {
        this.urlCancelPaymentSB = urlCancelPaymentSB;
    }

    @Override
    public String toString() {
        return "InfoPaymentOnline{" +
                "enabledPaymentSB=" + enabledPaymentSB +
                ", urlSuccessPaymentSB='" + urlSuccessPaymentSB + '\'' +
                ", urlFailPaymentSB='" + urlFailPaymentSB + '\'' +
                ", urlCancelPaymentSB='" + urlCancelPaymentSB + '\'' +
                '}';
    }

}
