/*
 * Holds a list of product items returned for bonuses, starting empty, alongside the inherited
 * result status fields.
 */
package ru.dalnedor.otf.core.webService.result;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.ProductItem;

public class BonusesProductListResult extends CommonResult {

    public List<ProductItem> ProductsList = new ArrayList<>();

}
