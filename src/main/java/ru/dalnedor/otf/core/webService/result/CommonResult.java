package ru.dalnedor.otf.core.webService.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Status part shared by every server response. The fields stay public and writable, since the
 * legacy builder and KKTask fill them directly.
 */
public class CommonResult {

    @Expose
    @SerializedName("success")
    public boolean success;

    @Expose
    @SerializedName("err_description")
    public String errDescription;

    @Expose
    @SerializedName("err_code")
    public int errorCode;

    public CommonResult() {
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrDescription() {
        return errDescription;
    }

    @Override
    public String toString() {
        return "CommonResult{" +
                "success=" + success +
                ", errDescription='" + errDescription + '\'' +
                ", errorCode=" + errorCode +
                '}';
    }
}
