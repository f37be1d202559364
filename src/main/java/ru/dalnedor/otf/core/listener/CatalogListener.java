/*
 * Catalog callbacks for tapping a product, its buy action, or a constructor given by id.
 */
package ru.dalnedor.otf.core.listener;

import ru.dalnedor.otf.core.model.ProductItem;

public interface CatalogListener {

    void onProductClick(ProductItem product);

    void onProductBuyClick(ProductItem product);

    void onConstructorClick(int id);
}
