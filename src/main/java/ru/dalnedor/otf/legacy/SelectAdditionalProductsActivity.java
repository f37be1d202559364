/*
 * Lists the basket's goods for one additional category, taken from the launching intent, and
 * closes itself when that category has none. The list is rebuilt each time the basket widget is
 * refreshed, because updateInfoWidgetBasket is overridden to reload the adapter.
 */
package ru.dalnedor.otf.legacy;

import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.model.BasketItem;
import ru.dalnedor.otf.legacy.adapter.BasketProductsAdapter;

/**
 * Активность выбора дополнительных товаров выбранной категории
 */
public class SelectAdditionalProductsActivity extends BasketWidgetActivity {

	public static final String EXTRA_PARAM_NAME_ID_CATEGORY = "idCategory";

	ListView lv_products;
	BasketProductsAdapter basketProductsAdapter;
	int idSelectedCategory = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_additional_products);

		// Read before initObjects, which already queries goods by this id; with no extra the id
		// stays 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(EXTRA_PARAM_NAME_ID_CATEGORY)) {
			idSelectedCategory = bundle.getInt(EXTRA_PARAM_NAME_ID_CATEGORY, -1);
		}

		initObjects();
		updateUIScheme();
		setTitle("");

		updateInfoWidgetBasket();
	}

	@Override
	public void initObjects() {
		super.initObjects();
		lv_products = (ListView) findViewById(R.id.lv_products);

		if (lv_products == null) {
			throw new NullPointerException("lv_products is null");
		}

		updateProductsAdapter();
	}

	@Override
	public void updateUIScheme() {
		super.updateUIScheme();

	}

	private void updateProductsAdapter() {
		List<BasketItem> listAdditionalGoods = App.getBasket().getListGoodsByIdAdditionalCategory(idSelectedCategory);
		// An empty list ends the activity, and the early return keeps an empty adapter from being
		// installed.
		if (listAdditionalGoods.size() == 0) {
			this.finish();
			return;
		}

		basketProductsAdapter = new BasketProductsAdapter(this, listAdditionalGoods);
		basketProductsAdapter.TypeProduct = 2;
		lv_products.setAdapter(basketProductsAdapter);
	}

	@Override
	public void updateInfoBasket() {
		super.updateInfoBasket();

	}

	/**
	 * обновляет виджет корзины, как родительский, и список товаров
	 */
	@Override
	public void updateInfoWidgetBasket() {
		super.updateInfoWidgetBasket();
		// Because onCreate also calls this, the list is loaded twice there: once from initObjects
		// and again here.
		updateProductsAdapter();
	}
}
