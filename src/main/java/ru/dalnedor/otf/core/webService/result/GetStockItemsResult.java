/*
 * Response to the stock items request: the shared success and error fields, plus the list of
 * StockItem that Gson reads from the "items" key.
 */
package ru.dalnedor.otf.core.webService.result;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.dalnedor.otf.core.model.StockItem;

public class GetStockItemsResult extends CommonResult {

    @Expose
    @SerializedName("items")
    private List<StockItem> items;

    public List<StockItem> getItems() {
        return items;
    }

    public void setItems(List<StockItem> items) {
        this.items = items;
    }
}
