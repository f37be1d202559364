/*
 * Shows an online payment page in a WebView and closes itself when the page flow reaches a
 * configured result address. onCreate reads the page address from an intent extra, styles the
 * toolbar and then loads the page. The inner client keeps every link inside the WebView. At each
 * page start it compares the address with the success, failure and cancel markers read from
 * StorageSettingAppManager. The success and failure cases set the activity result for the caller
 * and finish.
 */
package ru.dalnedor.otf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.legacy.ColorManagerLegacy;

/**
 * Окно оплата товара онлайн.
 */
public class PaymentActivity extends AppCompatActivity {
    /**
     * Intent extra key for the payment page address. When the intent has extras, this key must be
     * present with a non-empty value, or onCreate throws IllegalArgumentException.
     */
    public static final String EXTRA_URL_PAYMENT_PAGE = "urlPaymentPage";

    String TAG_TEST = "otf_" + getClass().getSimpleName();
    private WebView webView;
    private TextView titleActionBarTitle;
    /**
     * Result page markers are filled in onCreate. An empty marker never matches in matchesPage, so
     * that outcome is then not detected.
     */
    private String successPayment = "";
    private String failedPayment = "";
    private String paymentURL="";

    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG_TEST, "Create PaymentActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_window_payment);

        titleActionBarTitle = findViewById(R.id.tvTitle);
        ivBack = findViewById(R.id.ivMenu);
        ivBack.setImageResource(R.drawable.ic_back);
        ivBack.setImageDrawable(getResources().getDrawable(R.drawable.ic_back));
        // The back icon finishes without calling setResult, so the caller gets the default
        // RESULT_CANCELED.
        ivBack.setOnClickListener(v -> finish());
        findViewById(R.id.btn_basket).setVisibility(View.GONE);


        // Must run after the toolbar views are looked up, because setColors tints
        // titleActionBarTitle and ivBack.
        setColors();

        // получаем параметры, переданные с активити
        Bundle arguments = getIntent().getExtras();
        // When the intent carries no extras at all, no check runs and paymentURL stays the empty
        // string that loadUrl later receives.
        if (arguments != null) {
            if (!arguments.containsKey(EXTRA_URL_PAYMENT_PAGE)){
                throw new IllegalArgumentException("Not found parameter EXTRA_URL_PAYMENT_PAGE");
            }

            // Получаем урл, по которому находится страница платежной системы для оплаты
            String url = arguments.getString(EXTRA_URL_PAYMENT_PAGE, "");
            if (url.isEmpty()){
                throw new IllegalArgumentException("Parameter EXTRA_URL_PAYMENT_PAGE is not correct.");
            }
            paymentURL = url;
        }

        titleActionBarTitle.setText("Оплата");

        // Иницализируем компонент для отображения web страницы.
        webView = findViewById(R.id.webView);
        // JavaScript is enabled for the payment page. The client is attached before loadUrl, so
        // the very first navigation already passes through onPageStarted.
        webView.getSettings().setJavaScriptEnabled(true);
        WebViewClientFG webViewClient = new WebViewClientFG();
        webViewClient.setParent(this);
        webView.setWebViewClient(webViewClient);

        Log.d(TAG_TEST, "Смотрим текущую покупку.");
        // The markers are read before the first load, because onPageStarted compares against them
        // from the first page on.
        successPayment = StorageSettingAppManager.getUrlSuccessPayment();
        failedPayment = StorageSettingAppManager.getUrlFailPaymentPage();
        canceledPayment = StorageSettingAppManager.getUrlCancelPaymentSB();

        // отображаем веб страницу
        webView.loadUrl(paymentURL);
    }

    /**
     * Picks the palette by the design setting. The new design uses ColorManager's primary colors.
     * The legacy design uses ColorManagerLegacy's navigation bar color and the title color from
     * the TSNTemplatedNavigationBar setting.
     */
    private void setColors() {
        if (StorageSettingAppManager.isNewDesignEnabled()) {
            Utils.setColorStatusBar(this, ColorManager.getPrimaryColor(this));

            // On a light background, API 23 and up switch the status bar to dark icons. Older
            // versions keep the default icons.
            if (!Utils.isColorDark(ColorManager.getPrimaryColor(this))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }

            findViewById(R.id.root_view).setBackgroundColor(ColorManager.getPrimaryColor(this));

            titleActionBarTitle.setTextColor(ColorManager.getPrimaryTextColor(this));
            ivBack.setColorFilter(ColorManager.getPrimaryTextColor(this));
            findViewById(R.id.layoutToolbar).setBackgroundColor(ColorManager.getPrimaryColor(this));
        } else {
            Utils.setColorStatusBar(this, ColorManagerLegacy.getColorNavigationBar());

            if (!Utils.isColorDark(ColorManagerLegacy.getColorNavigationBar())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }

            findViewById(R.id.root_view).setBackgroundColor(ColorManagerLegacy.getColorNavigationBar());
            findViewById(R.id.main_preloader_container).setBackgroundColor(ColorManagerLegacy.getColorPreloaderLayout());
            // Color.parseColor throws IllegalArgumentException when the stored setting is not a
            // color string it can parse.
            titleActionBarTitle.setTextColor(Color.parseColor(Repository.getSettingValue("TSNTemplatedNavigationBar", "customTitleColor")));
            ivBack.setColorFilter(Color.parseColor(Repository.getSettingValue("TSNTemplatedNavigationBar", "customTitleColor")));
            findViewById(R.id.layoutToolbar).setBackgroundColor(ColorManagerLegacy.getColorNavigationBar());
        }
    }


    /**
     * Marker for the page shown after the user refuses payment. It is tested last in
     * onPageStarted.
     */
    private String canceledPayment = "";

    /**
     * Вспомагательный класс для отображения веб страниц, на которые перемещается пользователь.
     */
    private class WebViewClientFG extends WebViewClient {

        /**
         * Activity used for the toast and for closing. It must be set through setParent before any
         * page loads, because the failure branch calls it directly.
         */
        private Activity parent;

        public void setParent(Activity parent) {
            this.parent = parent;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG_TEST, "Осуществляется переход по ссылке: " + url);
            // Every link is loaded in this same WebView and true is returned. Navigation therefore
            // stays in the app, and each new page goes through onPageStarted.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG_TEST, "Событие начала загрузки страницы " + url);

            // Tested at page start, so the activity closes before the result page renders. Success
            // is tested first, so an address containing both the success and failure markers
            // counts as success.
            if (matchesPage(url, successPayment)) {
                // если успешная оплата
                setResult(Activity.RESULT_OK);
                finish();
                return;
            }
            if (matchesPage(url, failedPayment)) {
                // если оплата не прошла
                Toast.makeText(parent, "При совершении платежа произошла ошибка либо банк отказал в оплате.", Toast.LENGTH_LONG).show();
                Log.d(TAG_TEST, "Банк сообщил об ошибке при оплате.");
                // The caller sees RESULT_CANCELED for a failed payment, the same code as leaving
                // through the back icon.
                setResult(Activity.RESULT_CANCELED);
                Log.d(TAG_TEST, "Закрываем текущую активность.");
                parent.finish();
                return;
            }

            // A cancel page is only logged, and the activity stays open on it.
            if (matchesPage(url, canceledPayment)) {
                Log.d(TAG_TEST, "Пользователь нажал ссылку \"Откзаться от оплаты\"");
                return;
            }


        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        private boolean matchesPage(String url, String pageUrl) {
            // This is a substring test: with pageUrl "paid", the address ".../order?status=paid"
            // matches. A null address, a null marker or an empty marker never matches.
            return url != null && pageUrl != null && !pageUrl.isEmpty() && url.contains(pageUrl);
        }
    }
}
