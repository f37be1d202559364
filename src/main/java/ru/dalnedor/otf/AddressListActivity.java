/*
 * Shows the addresses read from Settings in a RecyclerView and starts the editor, for a tap or for
 * the add row, under one request code. Whatever the editor returns, the list and its adapter are
 * rebuilt from Settings, since the editor has already written its change there. A swipe deletes
 * the address from Settings by id and then removes the row from the adapter.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Settings;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.adapter.AddressesAdapter;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Address;

/**
 * The saved delivery addresses. A row opens AddressActivity to edit it, the add row opens it
 * empty; it saves the list to Settings before it finishes, so the list is reloaded on any return.
 * A swipe to either side deletes an address.
 */
public class AddressListActivity extends AppCompatActivity implements ListClickListener<Address> {

    /**
     * Shared by the add and edit launches, so onActivityResult handles both the same way.
     */
    private static final int REQUEST_EDIT_ADDRESS = 1;

    private RecyclerView rvAddresses;
    private TextView tvAddAddress;
    private List<Address> addresses;
    private AddressesAdapter addressesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);

        rvAddresses = (RecyclerView) findViewById(R.id.rvAddresses);
        tvAddAddress = (TextView) findViewById(R.id.tvAddAddress);

        setTitle(R.string.title_addresses);
        // Runs after tvAddAddress is found, because setColors tints it.
        setColors();

        rvAddresses.setLayoutManager(new LinearLayoutManager(this));
        setAddressList();

        tvAddAddress.setOnClickListener(v ->
                startActivityForResult(new Intent(this, AddressActivity.class), REQUEST_EDIT_ADDRESS));

        // Drag directions are 0 and onMove refuses every move, so rows can only be swiped.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getAdapterPosition();
                // The id is read before removeItem, so it belongs to the swiped row and not to the
                // row that takes its position.
                Settings.deleteAddress(AddressListActivity.this, addresses.get(position).getId());
                addressesAdapter.removeItem(position);
            }
        }).attachToRecyclerView(rvAddresses);
    }

    private void setColors() {
        Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ColorManager.getPrimaryColor(this)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.layout).setBackgroundColor(ColorManager.getBackgroundColor(this));
        tvAddAddress.setTextColor(ColorManager.getAccentColor(this));
    }

    private void setAddressList() {
        // Each call does a fresh read and builds a new adapter rather than updating the old one.
        addresses = Settings.getAddressList(this);
        addressesAdapter = new AddressesAdapter(addresses, this);
        rvAddresses.setAdapter(addressesAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is ignored: the editor's up button returns without RESULT_OK, and the
        // reload then simply shows the unchanged list.
        if (requestCode == REQUEST_EDIT_ADDRESS) {
            setAddressList();
        }
    }

    @Override
    public void onItemClick(Address address) {
        Intent intent = new Intent(this, AddressActivity.class);
        // The address travels as Gson JSON under the key that AddressActivity reads.
        intent.putExtra("address", new Gson().toJson(address));
        startActivityForResult(intent, REQUEST_EDIT_ADDRESS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen; every item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }
}
