package ru.dalnedor.otf;

import android.support.v7.app.AppCompatActivity;

// Filled by the issue "Basket tab and checkout (new design)".
public class AddressActivity extends AppCompatActivity {
}
