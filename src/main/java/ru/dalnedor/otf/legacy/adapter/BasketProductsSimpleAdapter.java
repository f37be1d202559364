/*
 * Read-only list adapter that shows ProductItemSimple entries in layout_product_item_success_order
 * rows: image, name, weight looked up in the menu, a count prefixed with x, and a price
 * description. Unlike the basket adapter it sets no listeners, so rows cannot change anything. Its
 * colors come from Repository settings read once per adapter.
 */
package ru.dalnedor.otf.legacy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.ProductItemSimple;
import ru.dalnedor.otf.legacy.listener.IToLog;

public class BasketProductsSimpleAdapter extends BaseAdapter implements IToLog {

    /**
     * Held by reference, so the caller updates this list and then calls notifyDataSetChanged.
     */
    List<ProductItemSimple> sourceList;
    /**
     * Unlike in BasketProductsAdapter, the inflater belongs to this instance and is not shared.
     */
    private LayoutInflater inflater;

    String TAG_TEST = "otf_" + getClass().getSimpleName();
    public boolean isTest = true;

    /**
     * Read once when the adapter is built. The value must be a color string Color.parseColor
     * accepts, or getView throws.
     */
    private final String COLOR_TEXT_FIELD_COUNT    = Repository.getSettingValue("TSNTemplatedCountLabel", "customTextColor");
    private final String COLOR_BACK_FIELD_COUNT    = Repository.getSettingValue("TSNTemplatedCountLabel", "customBackgroundColor");

    private final String COLOR_TEXT_PRICE          = Repository.getSettingValue("TSNTemplatedBasketProductTableViewCell", "customPriceTextColor");

    /**
     * The context is used only to get the inflater and is not kept.
     */
    public BasketProductsSimpleAdapter(Context context, List<ProductItemSimple> list) {
        ToLog("create StocksListAdapter");

        this.sourceList=list;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void ToLog(String message) {
        if (isTest) Log.d(TAG_TEST, message);
    }

    public int getCount() {
        return sourceList.size();
    }

    public Object getItem(int position) {
        return sourceList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ToLog("begin getView: position " + position);

        final View vi;

        ProductItemSimple currentProductItem = (ProductItemSimple) getItem(position);
        // A null entry returns convertView unchanged, which can itself be null.
        if( currentProductItem == null ) return convertView;

        vi = (convertView == null) ? inflater.inflate(R.layout.layout_product_item_success_order, null) : convertView;
        vi.setTag(currentProductItem);

        // Clears the row background on every bind, dropping whatever the layout or a previous use
        // of a recycled view set.
        vi.setBackground(null);

        ImageView ivLogoProduct = vi.findViewById(R.id.iv_logo_product);
        if (ivLogoProduct != null) {
            String srcImageProduct = currentProductItem.getImgUrl();
            // getImgUrl must not be null. An empty URL clears the previous image, and Glide is
            // tied to the ImageView here rather than to a context.
            if( !srcImageProduct.equalsIgnoreCase("") ) {
                Glide.with(ivLogoProduct)
                        .load(srcImageProduct)
                        .placeholder(R.drawable.image_placeholder_2)
                        .override(150,150)
                        .into(ivLogoProduct);
            } else {
                Glide.with(ivLogoProduct).clear(ivLogoProduct);
            }
        }

        TextView textNameProduct = vi.findViewById(R.id.tv_name_product);
        if (textNameProduct != null) {
            textNameProduct.setText( currentProductItem.getName() );
        }

        TextView textWeightProduct = vi.findViewById(R.id.tv_weight_product);
        if (textWeightProduct != null) {
            // Weight comes from the menu product with the same id, not from the simple item. If
            // the menu has no such product, the text is cleared.
            ProductItem product = Repository.getProductFromMenuById( currentProductItem.getId() );
            textWeightProduct.setText( product != null ? product.getWeight() : "" );
        }

        TextView tvCount = vi.findViewById(R.id.tv_count_product); //Найдем TextView
        if (tvCount != null) {
            tvCount.setBackgroundColor(Color.parseColor( COLOR_BACK_FIELD_COUNT));
            tvCount.setTextColor( Color.parseColor( COLOR_TEXT_FIELD_COUNT) );
            // The count is prefixed with x; for example, a count of 3 shows as x3.
            tvCount.setText( "x" + currentProductItem.getCount() );
        }

        TextView tvPrice = vi.findViewById(R.id.tv_price);
        if( tvPrice != null ) {
            tvPrice.setTextColor( Color.parseColor(COLOR_TEXT_PRICE) );
            // getPriceDescription is shown exactly as returned, with no formatting added here.
            tvPrice.setText( currentProductItem.getPriceDescription() );
        }


        return vi;
    }

    /**
     * Overridden only to log before the normal refresh.
     */
    @Override
    public void notifyDataSetChanged() {
        ToLog("begin notifyDataSetChanged");
        super.notifyDataSetChanged();
    }
}
