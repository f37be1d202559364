/*
 * Lists the cities held in Repository and narrows the list through the adapter's Filter as the
 * search text changes. Choosing a city stores its projectID through Settings and restarts the
 * launcher in a cleared task, so every screen built for the previous city is discarded.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;

import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.CitiesAdapter;
import ru.dalnedor.otf.core.component.EditTextOTF;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.City;

/**
 * The cities with a search box. Each city is a project of its own (its projectID is sent as the
 * appID), so a chosen city restarts the app from the launcher, which loads that city's menu and
 * settings and opens its catalog.
 */
public class CityActivity extends AppCompatActivity implements ListClickListener<City> {

    private EditTextOTF editSearch;
    private RecyclerView rvCities;
    private CitiesAdapter citiesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);

        editSearch = (EditTextOTF) findViewById(R.id.editSearch);
        rvCities = (RecyclerView) findViewById(R.id.rvCities);

        setTitle(R.string.title_city);
        setColors();

        // Repository.getCities is filled by the launcher, so this screen lists only what was
        // loaded at start; no request is made here.
        citiesAdapter = new CitiesAdapter(Repository.getCities(), this);
        rvCities.setLayoutManager(new LinearLayoutManager(this));
        rvCities.setAdapter(citiesAdapter);

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filter.filter does the matching off the main thread and publishes the result on
                // it, so typing is not blocked while the list narrows.
                citiesAdapter.getFilter().filter(s.toString());
            }
        });
    }

    private void setColors() {
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getPrimaryColor(this)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
    }

    @Override
    public void onItemClick(City city) {
        // Stored before the restart, so the launcher starts with this city already chosen.
        Settings.setCity(city.getProjectID(), this);

        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the current task, so going back from
        // the new main screen cannot reach a screen of the old city.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The keyboard opened by the search box is hidden before closing.
            Utils.hideSoftKeyboard(this);
            finish();
        }

        return true;
    }
}
