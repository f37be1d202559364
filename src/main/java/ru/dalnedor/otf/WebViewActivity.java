package ru.dalnedor.otf;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.WebViewClientOTF;
import ru.dalnedor.otf.legacy.ColorManagerLegacy;
import ru.dalnedor.otf.legacy.listener.IPreloader;

/**
 * A web page: extra "name" is the title and "link" the URL. WebViewClientOTF shows the progress
 * while a page loads and sends tel:, mailto: and social links to their apps.
 */
public class WebViewActivity extends AppCompatActivity implements IPreloader {

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        WebView webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        setTitle(getIntent().getStringExtra("name"));
        setColors();

        WebViewClientOTF<WebViewActivity> webViewClient = new WebViewClientOTF<>();
        webViewClient.setParent(this);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("link"));
    }

    private void setColors() {
        // The legacy screens open this one too, so the bar takes the colour of the design in use.
        int color = StorageSettingAppManager.isNewDesignEnabled() ? ColorManager.getPrimaryColor(this) : ColorManagerLegacy.getColorNavigationBar();
        Utils.setColorStatusBar(this, color);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void setVisiblePreload(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return true;
    }
}
