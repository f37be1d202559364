package ru.dalnedor.otf.core;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.google.gson.GsonBuilder;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.webService.Api;
import ru.dalnedor.otf.core.webService.WebServiceApp;
import ru.dalnedor.otf.core.webService.result.CreateOrderResult;
import ru.dalnedor.otf.legacy.model.NoConnectivityException;

/**
 * The application: holds the app-wide basket, the two server transports and the task factory,
 * and opens the settings storage at start.
 * The server's address is the string resource server_url; the system property otf.serverUrl
 * overrides it (tests and the start command point it at the stand-in).
 */
public class App extends Application {

    /** Codes that KKTask hands back to ICallbackResult.ShowResult. */
    public enum TASK_CODE { GET_STOCK_ITEMS, UPDATE_BASKET, GET_CONFIGURTION_APP, GET_AVAIABLE_TIME, CREATE_ORDER, GET_BONUS_PRODUCTS }

    /** The order created last, shown by the order-done screens. */
    public static CreateOrderResult lastOrder;

    private static App instance;
    private static Basket basket;
    private static Api api;
    private static WebServiceApp serviceApp;
    private static TaskManager taskManager;
    private AppEventsLogger facebookLogger;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        StorageSettingAppManager.initInstance(this);
        // Statistics reports every event to AppMetrica and Facebook, and the order screens and the
        // push service use Firebase: each is started with the keys in the app's resources.
        YandexMetrica.activate(this, YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex_metrica_api_key)).build());
        FacebookSdk.setApplicationId(getString(R.string.facebook_app_id));
        FacebookSdk.sdkInitialize(this);
        FirebaseApp.initializeApp(this);
        basket = new Basket();
        taskManager = new TaskManager();

        String serverUrl = System.getProperty("otf.serverUrl", getString(R.string.server_url));
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    if (!isOnline()) throw new NoConnectivityException();
                    return chain.proceed(chain.request());
                })
                .build();
        serviceApp = new WebServiceApp(serverUrl, client);
        api = new Retrofit.Builder()
                .baseUrl(serverUrl + "api/")
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()))
                .build()
                .create(Api.class);
    }

    private boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static App getInstance() {
        return instance;
    }

    public static Basket getBasket() {
        return basket;
    }

    public static Api getApi() {
        return api;
    }

    public static WebServiceApp getServiceApp() {
        return serviceApp;
    }

    public static TaskManager getTaskManager() {
        return taskManager;
    }

    /**
     * The project id of the chosen city, else the app's own.
     */
    public static String getAppID() {
        String cityProjectId = Settings.getCity(instance);
        return cityProjectId.isEmpty() ? instance.getString(R.string.app_id) : cityProjectId;
    }

    public static int GetPixelsFromDp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, instance.getResources().getDisplayMetrics());
    }

    /** Callers check FacebookSdk.isInitialized() first. */
    public AppEventsLogger getFacebookLogger() {
        if (facebookLogger == null) facebookLogger = AppEventsLogger.newLogger(this);
        return facebookLogger;
    }
}
