/*
 * Fills a form from an address decoded from the intent, checks street and house, then merges the
 * edited address into the list read from Settings by id and writes the whole list back. An entry
 * with the same id is replaced; otherwise the address is appended. The address field stays null
 * for a new address until save creates it. Both the title chosen in setColors and the form prefill
 * read that field, so it must be decoded before either runs. RESULT_OK is set only after a
 * successful save; the up button closes the screen without saving.
 */
package ru.dalnedor.otf;

import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;

import java.util.List;

import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.component.EditTextOTF;
import ru.dalnedor.otf.core.model.Address;

/**
 * Edits the address passed as Gson JSON in the "address" extra, or creates a new one without it.
 * The list is saved in Settings before the screen closes; the caller reloads it on return.
 */
public class AddressActivity extends AppCompatActivity {
    private EditTextOTF editCity;
    private EditTextOTF editStreet;
    private EditTextOTF editBuilding;
    private EditTextOTF editFlat;
    private EditTextOTF editEntrance;
    private EditTextOTF editFloor;
    private EditTextOTF editIntercom;
    private EditTextOTF editMetro;
    private EditTextOTF editComment;
    private ButtonOTF btnSave;

    /**
     * Null while a new address is being made; save then gives it a fresh instance with the next
     * id, and from then on this is the object written into the list.
     */
    private Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        editCity = (EditTextOTF) findViewById(R.id.editCity);
        editStreet = (EditTextOTF) findViewById(R.id.editStreet);
        editBuilding = (EditTextOTF) findViewById(R.id.editBuilding);
        editFlat = (EditTextOTF) findViewById(R.id.editFlat);
        editEntrance = (EditTextOTF) findViewById(R.id.editEntrance);
        editFloor = (EditTextOTF) findViewById(R.id.editFloor);
        editIntercom = (EditTextOTF) findViewById(R.id.editIntercom);
        editMetro = (EditTextOTF) findViewById(R.id.editMetro);
        editComment = (EditTextOTF) findViewById(R.id.editComment);
        btnSave = (ButtonOTF) findViewById(R.id.btnSave);

        String json = getIntent().getStringExtra("address");
        // Decoded before setColors, which picks the new or edit title from whether this is null.
        address = json == null ? null : new Gson().fromJson(json, Address.class);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setColors();

        // The hidden city and metro fields are still filled below and still read by save. An
        // edited address keeps whatever it had there, and a new one gets an empty string.
        editCity.setVisibility(StorageSettingAppManager.isShowCityBlockInBlankOrder() ? View.VISIBLE : View.GONE);
        editMetro.setVisibility(StorageSettingAppManager.getIsShowMetroInBlankOrder() ? View.VISIBLE : View.GONE);

        if (address != null) {
            editCity.setText(address.getCity());
            editStreet.setText(address.getStreet());
            editBuilding.setText(address.getBuilding());
            editFlat.setText(address.getFlat());
            editEntrance.setText(address.getEntrance());
            editFloor.setText(address.getFloor());
            editIntercom.setText(address.getIntercom());
            editMetro.setText(address.getMetro());
            editComment.setText(address.getComment());
        }

        btnSave.setOnClickListener(v -> save());
    }

    private void setColors() {
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getPrimaryColor(this)));
        SpannableString title = new SpannableString(getString(address == null ? R.string.address_new : R.string.address_edit));
        title.setSpan(new ForegroundColorSpan(ColorManager.getPrimaryTextColor(this)), 0, title.length(), 0);
        getSupportActionBar().setTitle(title);
        Drawable upArrow = getResources().getDrawable(R.drawable.ic_back);
        upArrow.setColorFilter(ColorManager.getPrimaryTextColor(this), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
    }

    /**
     * Street and house are required. A new address takes the next free id, which the address
     * lists use as their stable id.
     */
    private void save() {
        // Only the trimmed text counts, so a field of spaces is treated as empty. On either
        // failure nothing is read from or written to Settings and the screen stays open.
        if (editStreet.getText().toString().trim().isEmpty()) {
            MessageManager.showDialog(this, "Пожалуйста, укажите улицу");
            return;
        }
        if (editBuilding.getText().toString().trim().isEmpty()) {
            MessageManager.showDialog(this, "Пожалуйста, укажите номер дома");
            return;
        }

        List<Address> addresses = Settings.getAddressList(this);
        if (address == null) {
            address = new Address();
            // The next id is one above the largest in the list: ids 1, 4, 2 give 5, and an empty
            // list gives 1.
            int id = 0;
            for (Address a : addresses) id = Math.max(id, a.getId());
            address.setId(id + 1);
        }
        // Every field is stored trimmed, for new and edited addresses alike.
        address.setCity(editCity.getText().toString().trim());
        address.setStreet(editStreet.getText().toString().trim());
        address.setBuilding(editBuilding.getText().toString().trim());
        address.setFlat(editFlat.getText().toString().trim());
        address.setEntrance(editEntrance.getText().toString().trim());
        address.setFloor(editFloor.getText().toString().trim());
        address.setIntercom(editIntercom.getText().toString().trim());
        address.setMetro(editMetro.getText().toString().trim());
        address.setComment(editComment.getText().toString().trim());

        // Matching is by id. An edited address overwrites its old entry in place and keeps its
        // position; a new id finds no match and is appended at the end.
        boolean replaced = false;
        for (int i = 0; i < addresses.size(); i++) {
            if (addresses.get(i).getId() == address.getId()) {
                addresses.set(i, address);
                replaced = true;
                break;
            }
        }
        if (!replaced) addresses.add(address);

        // The list is written before finishing, because the list screen reloads from Settings when
        // this returns.
        Settings.setAddressList(this, addresses);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes without saving and leaves the result at the default cancelled value. Every
        // menu item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            Utils.hideSoftKeyboard(this);
            finish();
        }

        return true;
    }
}
