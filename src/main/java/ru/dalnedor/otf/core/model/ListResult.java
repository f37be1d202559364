package ru.dalnedor.otf.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.dalnedor.otf.core.webService.result.CommonResult;

/**
 * Generic list response: the status fields plus the "items" array.
 */
public class ListResult<T> extends CommonResult {

    @Expose
    @SerializedName("items")
    private List<T> items;

    public List<T> getItems() {
        return items;
    }
}
