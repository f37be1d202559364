package ru.dalnedor.otf.fragment;

import android.support.v4.app.Fragment;

// Filled by the issue "Profile tab and its screens, the about tab, the web page screen (new design)".
public class AboutWebViewFragment extends Fragment {
}
