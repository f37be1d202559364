package ru.dalnedor.otf.core.webService.result;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.Category;

//Entity object as result data from GetMenuItems method web service.
public class GetMenuItemsResult extends CommonResult {

    /**
     * Starts empty, so a response without this key gives no categories rather than null.
     */
    public List<Category> menuItemsList = new ArrayList<>();

}
