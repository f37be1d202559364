/*
 * Shows the user's profile header with name, phone, bonus balance and city, and a menu that opens
 * orders, addresses or profile settings. The header is filled from Settings and Repository when
 * the view is created and again in each onResume, so changes made in the opened screens appear on
 * return. Menu keys are the ORDERS, ADDRESSES and PROFILE constants, handed back through
 * onItemClick to pick the activity to start; the result codes those screens return can send the
 * host activity to the catalog or the basket.
 */
package ru.dalnedor.otf.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedHashMap;

import ru.dalnedor.otf.AddressListActivity;
import ru.dalnedor.otf.BonusesActivity;
import ru.dalnedor.otf.CityActivity;
import ru.dalnedor.otf.MainBottomActivity;
import ru.dalnedor.otf.OrdersActivity;
import ru.dalnedor.otf.ProfileEditActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.adapter.MenuAdapter;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.User;

public class ProfileFragment extends Fragment implements ListClickListener<Integer> {

    /**
     * Menu keys: they fill the menu map and come back as the clicked item in onItemClick.
     */
    private static final int ORDERS = 0;
    private static final int ADDRESSES = 1;
    private static final int PROFILE = 2;

    /**
     * Result code a started screen returns to ask the host to open the basket.
     */
    public static final int RESULT_OPEN_BASKET = 3;

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private TextView tvName, tvPhone, tvCity, tvBalance;
    private ImageView ivCity;
    private RecyclerView rvMenu;

    /**
     * Counts taps on the name; the eleventh tap turns on test mode and resets the count.
     */
    private int testCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        appBarLayout = view.findViewById(R.id.appBarLayout);
        tvName = view.findViewById(R.id.tvName);
        tvPhone = view.findViewById(R.id.tvPhone);
        tvCity = view.findViewById(R.id.tvCity);
        ivCity = view.findViewById(R.id.ivCity);
        tvBalance = view.findViewById(R.id.tvBalance);
        rvMenu = view.findViewById(R.id.rvMenu);

        setColors();
        setData();

        // LinkedHashMap keeps insertion order, so the menu rows appear as orders, addresses,
        // profile settings.
        LinkedHashMap<Integer, String> menuItems = new LinkedHashMap<>();
        menuItems.put(ORDERS, getString(R.string.orders));
        menuItems.put(ADDRESSES, "Мои адреса");
        menuItems.put(PROFILE, "Настройки профиля");

        rvMenu.setLayoutManager(new LinearLayoutManager(getContext()));
        rvMenu.setAdapter(new MenuAdapter(menuItems, this));

        View.OnClickListener onCityClickListener =
                v -> startActivity(new Intent(getActivity(), CityActivity.class));

        ivCity.setOnClickListener(onCityClickListener);
        tvCity.setOnClickListener(onCityClickListener);
        // Bonuses use request code 1, so a RESULT_GO_TO_CATALOG returned from it switches the host
        // to the catalog.
        tvBalance.setOnClickListener(v -> startActivityForResult(new Intent(getContext(), BonusesActivity.class), 1));
        tvName.setOnClickListener(v -> {
            testCount++;
            if (testCount > 10) {
                Settings.setTestMode(true, getContext());
                testCount = 0;
            }
        });

        return view;
    }

    private void setColors() {
        toolbar.setBackgroundColor(ColorManager.getPrimaryColor(getContext()));
        appBarLayout.setBackgroundColor(ColorManager.getPrimaryColor(getContext()));
        tvCity.setTextColor(ColorManager.getPrimaryTextColor(getContext()));
        ivCity.setColorFilter(ColorManager.getPrimaryTextColor(getContext()));
        tvBalance.setTextColor(ColorManager.getPrimaryTextColor(getContext()));
        tvName.setTextColor(ColorManager.getPrimaryTextColor(getContext()));
        tvPhone.setTextColor(ColorManager.getPrimaryTextColor(getContext()));
        rvMenu.setBackgroundColor(ColorManager.getBackgroundColor(getContext()));
    }

    private void setData() {
        User user = Settings.getUser(getContext());

        // Without a user only the placeholder name is set; phone and balance keep whatever they
        // already show.
        if (user != null) {
            if (user.getName() != null && !user.getName().isEmpty()) {
                tvName.setText(user.getName());
            } else {
                tvName.setText("Профиль");
            }

            tvPhone.setText(user.getPhone());

            // The balance is filled only while bonuses are enabled for the app.
            if (StorageSettingAppManager.isBonusEnabled()) {
                tvBalance.setText(user.getBonusesString());
            }
        } else {
            tvName.setText("Профиль");
        }

        // The city row is shown only when there is more than one city to choose.
        if (Repository.getCities().size() > 1) {
            ivCity.setVisibility(View.VISIBLE);
            tvCity.setVisibility(View.VISIBLE);
            tvCity.setText(Repository.getCityByID(Settings.getCity(getContext())).getName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads user and city on every return, e.g. after the profile edit or the city screen.
        setData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 (bonuses, addresses, profile edit) handles the go-to-catalog result; any other
        // code, such as 123 from orders, is checked for RESULT_OPEN_BASKET instead.
        if (requestCode == 1) {
            if (resultCode == MainBottomActivity.RESULT_GO_TO_CATALOG) {
                if (getActivity() instanceof MainBottomActivity) {
                    ((MainBottomActivity) getActivity()).goToCatalog();
                }
            }
        } else {
            if (resultCode == RESULT_OPEN_BASKET) {
                ((MainBottomActivity) getActivity()).goToBasket();
            }
        }
    }

    @Override
    public void onItemClick(Integer item) {
        switch (item) {
            case ORDERS:
                // Orders use request code 123, so their results go to the basket branch of
                // onActivityResult.
                startActivityForResult(new Intent(getContext(), OrdersActivity.class), 123);
                break;
            case ADDRESSES:
                startActivityForResult(new Intent(getContext(), AddressListActivity.class), 1);
                break;
            case PROFILE:
                startActivityForResult(new Intent(getContext(), ProfileEditActivity.class), 1);
                break;
        }
    }

}
