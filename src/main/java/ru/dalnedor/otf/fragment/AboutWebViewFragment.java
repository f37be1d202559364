package ru.dalnedor.otf.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.model.WebViewClientOTF;

/**
 * The "about" tab: the contacts page named by the application settings, shown in a WebView.
 */
public class AboutWebViewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        WebView webView = (WebView) view.findViewById(R.id.webView);

        toolbar.setTitle(R.string.title_about);
        toolbar.setTitleTextColor(ColorManager.getPrimaryTextColor(getContext()));
        toolbar.setBackgroundColor(ColorManager.getPrimaryColor(getContext()));
        webView.setBackgroundColor(ColorManager.getBackgroundColor(getContext()));

        // tel:, mailto: and social links leave the page for their apps; other links open in place.
        // The host shows no preloader, so the client gets no parent.
        webView.setWebViewClient(new WebViewClientOTF<AppCompatActivity>());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(StorageSettingAppManager.getContactsPageUrl());

        return view;
    }
}
