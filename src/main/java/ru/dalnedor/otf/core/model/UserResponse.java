/*
 * Adds the bonus balance to the status fields of CommonResult; it is read from "bonuses" and is 0
 * when absent.
 */
package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ru.dalnedor.otf.core.webService.result.CommonResult;

public class UserResponse extends CommonResult {

    @Expose
    @SerializedName("bonuses")
    private float bonuses;

    public float getBonuses() {
        return bonuses;
    }
}
