package ru.dalnedor.otf;

import android.support.v7.app.AppCompatActivity;

// Filled by the issue "Product and constructor screens (new design)".
public class SurpriseActivity extends AppCompatActivity {
}
