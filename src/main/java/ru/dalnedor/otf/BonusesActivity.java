/*
 * Reads the stored user and two bonus percentages from the stored settings, shows them, and tints
 * the texts with colours from ColorManager. The screen ends with either the catalog result from
 * the button or the default cancelled result from up.
 */
package ru.dalnedor.otf;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.model.User;

/**
 * The stored user's bonus balance and the bonus rules from the settings. The button back to the
 * menu returns RESULT_GO_TO_CATALOG.
 */
public class BonusesActivity extends AppCompatActivity {

    private TextView tvBalance, tvRules;
    private ButtonOTF btnCatalog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonuses);

        tvBalance = (TextView) findViewById(R.id.tvBalance);
        tvRules = (TextView) findViewById(R.id.tvRules);
        btnCatalog = (ButtonOTF) findViewById(R.id.btnCatalog);

        setTitle(R.string.bonuses);
        // Runs after the views are found, since setColors tints tvBalance and tvRules.
        setColors();

        // Without a stored user there is no balance yet.
        User user = Settings.getUser(this);
        tvBalance.setText(user == null ? "0" : user.getBonusesString());
        // The format string takes the bonus percent first and the maximum bonus percent second.
        tvRules.setText(getString(R.string.bonus_rules,
                StorageSettingAppManager.getBonusPercent(), StorageSettingAppManager.getMaxBonusPercent()));

        btnCatalog.setOnClickListener(v -> {
            // The code is defined on MainBottomActivity; closing by up instead leaves the result
            // cancelled.
            setResult(MainBottomActivity.RESULT_GO_TO_CATALOG);
            finish();
        });
    }

    private void setColors() {
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getPrimaryColor(this)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The background is coloured first, then the three texts: the balance title gets the
        // secondary text colour and the balance itself the accent colour.
        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        ((TextView) findViewById(R.id.tvBalanceTitle)).setTextColor(ColorManager.getBackgroundSecondaryColorText(this));
        tvBalance.setTextColor(ColorManager.getAccentColor(this));
        tvRules.setTextColor(ColorManager.getBackgroundColorText(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }
}
