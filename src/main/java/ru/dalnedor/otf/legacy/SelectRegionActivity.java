/*
 * Shows a list of regions handed in through the launching intent and returns the tapped one to the
 * caller as an OK result, then closes. onCreate first builds a custom action bar with a back arrow
 * and no basket button, then colors it from the navigation-bar settings, sets the title, copies
 * the intent's regions into a local list and finally binds that list to the RecyclerView. The
 * order matters because updateUIScheme and setTitle use views made by settingActionBar, and the
 * adapter is built from the list filled just before it.
 */
package ru.dalnedor.otf.legacy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.RegionsListAdapter;
import ru.dalnedor.otf.core.model.Region;

public class SelectRegionActivity extends LogActivity {

    public static final String EXTRA_REGIONS_LIST = "regions";
    public static final String EXTRA_SELECTED_REGION = "selectedRegion";

    // текущие настройки
    private final String COLOR_TINT_ICONS = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTintColor");
    /**
     * Both settings are read when the instance is constructed, before onCreate runs.
     */
    private final String COLOR_TITLE_NAV_BAR = Repository.getSettingValue("TSNTemplatedNavigationBar", "customTitleColor");

    // layout's
    RecyclerView rv_regions;

    // элементы макета, обязательноя
    private ImageView ivMenu;
    TextView tv_title_activity;

    // данные
    List<Region> regionsList;

    // адаптеры
    RegionsListAdapter regionsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_region);

        settingActionBar();
        updateUIScheme();

        setTitle("Выбор района");

        Bundle bundle = getIntent().getExtras();
        if ((bundle != null) && (bundle.containsKey(EXTRA_REGIONS_LIST))) {

            // Unchecked cast: the extra is expected to be a List of Region; a missing key or null
            // value leaves the region list empty.
            List<Region> listRegions = (List<Region>) bundle.get(EXTRA_REGIONS_LIST);
            if (listRegions != null) {
                setRegions(listRegions);
            }
        }

        initObjects();

    }

    /**
     * Список регионов - локальный массив, чтоб не извращаться при получение и установке
     * @return список регионов
     */
    private List<Region> getRegions() {
        // Created lazily so callers get the same list instance whether or not regions were passed
        // in.
        if (regionsList == null) {
            regionsList = new ArrayList<>();
        }

        return regionsList;
    }

    /**
     * установка списка региона, нам его дают в создание Активити сразу
     *
     * @param list - локальный список
     */
    private void setRegions(List<Region> list) {
        // Clears and refills rather than replacing the list, keeping the one instance that
        // getRegions hands out.
        getRegions().clear();
        getRegions().addAll(list);
    }

    /**
     * Поиск необходимых объектов и настройка списка регионов
     */
    private void initObjects() {

        rv_regions = (RecyclerView) findViewById(R.id.rv_regions);
        if (rv_regions==null) {
            throw new NullPointerException();
        }

        // The adapter is given the list from getRegions, and the click handler reads the tapped
        // item from that same list by position.
        regionsAdapter = new RegionsListAdapter(this, getRegions());
        regionsAdapter.setClickListener(new RegionsListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // выходим с возвразом результата
                Region selectedRegion = getRegions().get(position);
                // The chosen Region goes back under EXTRA_SELECTED_REGION in the result intent the
                // caller receives.
                Intent intent = new Intent();
                intent.putExtra(EXTRA_SELECTED_REGION, selectedRegion);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        rv_regions.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv_regions.setAdapter(regionsAdapter);
    }

    /**
     * Настройка кастомного бара
     */
    private void settingActionBar() {
        ActionBar supportActionBar = getSupportActionBar();
        LayoutInflater mInflater = LayoutInflater.from(this);
        View mCustomView = mInflater.inflate(R.layout.action_bar_for_main, null);

        // растягиваем кастомный вид на весь тулбар
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.MATCH_PARENT,
                Toolbar.LayoutParams.MATCH_PARENT);
        mCustomView.setLayoutParams(layoutParams);

        mCustomView.findViewById(R.id.btn_basket).setVisibility(View.GONE);

        tv_title_activity = (TextView) mCustomView.findViewById(R.id.tvTitle);
        tv_title_activity.setEllipsize(TextUtils.TruncateAt.END);

        ivMenu = (ImageView) mCustomView.findViewById(R.id.ivMenu);
        ivMenu.setImageResource(R.drawable.ic_back);
        // The menu icon is reused as a back arrow that behaves like the system Back key.
        ivMenu.setOnClickListener(v -> { onBackPressed(); });

        supportActionBar.setCustomView(mCustomView);
        supportActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        supportActionBar.setDisplayShowCustomEnabled(true);

        supportActionBar.setDisplayHomeAsUpEnabled(false);
        supportActionBar.setHomeButtonEnabled(false);

        // The view has a Toolbar parent only after setCustomView has attached it; zeroing its
        // content insets removes the gap at the start edge.
        Toolbar parent = (Toolbar) mCustomView.getParent();
        if (parent != null) {
            parent.setContentInsetsAbsolute(0, 0);
        }

    }

    /**
     * Обновление цветовой схемы активити
     */
    public void updateUIScheme(){
        // Requires settingActionBar to have run first, since ivMenu is used without a null check;
        // the navigation-bar getter returns 0 for an empty setting.
        ivMenu.setColorFilter(ColorManagerLegacy.getColorTintIconsActivity());

        findViewById(R.id.layoutToolbar).setBackgroundColor(ColorManagerLegacy.getColorNavigationBar());
        Utils.setColorStatusBar(this, ColorManagerLegacy.getColorNavigationBar());
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManagerLegacy.getColorNavigationBar()));

        // The title color is parsed straight from the stored string, so that setting must hold a
        // valid color string here.
        if (tv_title_activity!=null)
            tv_title_activity.setTextColor(Color.parseColor(COLOR_TITLE_NAV_BAR));

        // Decides from the navigation-bar color, which paints the status bar. The light flag
        // (API 23+) switches status icons to dark and replaces any other system UI flags.
        if (!Utils.isColorDark(ColorManagerLegacy.getColorNavigationBar())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }

    public void setTitle(String title) {
        super.setTitle(title);

        // Before settingActionBar creates the title view, only the activity title is set.
        if (tv_title_activity == null)
            return;
        tv_title_activity.setText(title);

    }


}
