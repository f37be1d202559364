package ru.dalnedor.otf;

import android.support.v7.app.AppCompatActivity;

// Filled by the issue "Profile tab and its screens, the about tab, the web page screen (new design)".
public class BonusesActivity extends AppCompatActivity {
}
