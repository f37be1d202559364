package ru.dalnedor.otf.legacy;

import android.support.v7.app.AppCompatActivity;

// Filled by the issue "Legacy design: main screen and catalog".
public class MainActivity extends AppCompatActivity {

    public void updateMenuItems() {
    }
}
