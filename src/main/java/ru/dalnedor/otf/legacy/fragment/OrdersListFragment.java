/*
 * Shows the stored orders in a ListView, with a "no purchases" panel visible only when there are
 * none. onCreateView inflates the layout, paints the background from a repository setting, binds
 * the views in initObjects and then fills the list in updateOrdersListAdapter. That order matters
 * because the fill step uses the view fields that initObjects assigns. The "go to menu" button
 * hands navigation to the host activity when that activity implements IGoToMenu.
 */
package ru.dalnedor.otf.legacy.fragment;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.adapter.OrderInfoAdapter;
import ru.dalnedor.otf.legacy.ColorManagerLegacy;
import ru.dalnedor.otf.legacy.listener.IGoToMenu;

/**
 Фрагмент для отображения списка заказов
 **/
public class OrdersListFragment extends Fragment {

    public boolean isTest = false;  // флаг тестовых сообщений в консоль

    // ============================== данные ============================================================================
    private OrderInfoAdapter mOrdersListAdapter;                   // адаптер списка заказов

    private ListView lv_orders;                                     // представление для списка заказов
    private TextView tv_btn_to_menu;                               // кнопка "Перейти в меню"
    private LinearLayout ll_no_purchases;                          // разметка с надписью "нет покупок"

    /**
     * Read once, when the fragment object is built; Color.parseColor in onCreateView throws
     * IllegalArgumentException if this value is not a color string it can parse.
     */
    private final String COLOR_BACKGROUND = Repository.getSettingValue("TSNTemplatedRootCollectionView", "customBackgroundColor");

    // ============================== методы переопределений ============================================================

    // метод инициализации фрагмента
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // метод создания представления фрагмента
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_list, container, false);

        view.setBackgroundColor(Color.parseColor(COLOR_BACKGROUND));

        initObjects(view);

        // заполняем список заказов
        updateOrdersListAdapter();

        return view;
    }

    // ============================== приватные методы ==================================================================

    // метод инициализации используемых UI компонентов
    private void initObjects(View view) {

        lv_orders = (ListView) view.findViewById(R.id.lv_purchases);
        tv_btn_to_menu = (TextView) view.findViewById(R.id.tv_btn_to_menu);
        ll_no_purchases = (LinearLayout) view.findViewById(R.id.ll_no_purchases);

        tv_btn_to_menu.setBackgroundResource(R.drawable.tags_round_corners_24dp);

        // The cast expects the drawable set just above to inflate to a GradientDrawable (a shape
        // resource); any other drawable type throws ClassCastException here.
        final GradientDrawable
                gradientDrawable = (GradientDrawable) tv_btn_to_menu.getBackground();

        if (gradientDrawable != null) {

            gradientDrawable.setColor(ColorManagerLegacy.getColorButton());
            tv_btn_to_menu.setTextColor(ColorManagerLegacy.getButtonTextColor());
        }

        // The host is checked at click time, so a detached fragment (getActivity returns null) or
        // a host without IGoToMenu simply ignores the click.
        tv_btn_to_menu.setOnClickListener(view1 -> {
            if (getActivity() instanceof IGoToMenu) ((IGoToMenu) getActivity()).goToMenu();
        });
    }

    // заполнение списка заказов
    private void updateOrdersListAdapter() {

        // Zero orders gives noOrders = true and shows the panel; one or more orders hides it with
        // GONE, so it takes no layout space.
        boolean noOrders = (Repository.getOrders().size() > 0) ? false : true;

        this.ll_no_purchases.setVisibility(noOrders ?
                View.VISIBLE :
                View.GONE);

        mOrdersListAdapter = new OrderInfoAdapter(this.getActivity(), Repository.getOrders());
        this.lv_orders.setAdapter(mOrdersListAdapter);
    }
}
