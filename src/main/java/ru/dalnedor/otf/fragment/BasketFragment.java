package ru.dalnedor.otf.fragment;

import android.support.v4.app.Fragment;

// Filled by the issue "Basket tab and checkout (new design)".
public class BasketFragment extends Fragment {
}
