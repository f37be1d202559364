/*
 * Sends legacy requests over OkHttp and turns each JSON answer into a typed result. The
 * constructor stores the base address and the client in static fields, so it must run before any
 * static call; until then serviceUrl and client are null. Each public method names its server
 * method, hands the params to post, and passes the parsed object with the result class to
 * BuilderClassService.getClass.
 */
package ru.dalnedor.otf.core.webService;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.webService.result.ApplicationSettingsResult;
import ru.dalnedor.otf.core.webService.result.AvailableTimeResult;
import ru.dalnedor.otf.core.webService.result.BonusesProductListResult;
import ru.dalnedor.otf.core.webService.result.CreateOrderResult;
import ru.dalnedor.otf.core.webService.result.GetStockItemsResult;
import ru.dalnedor.otf.core.webService.result.UpdateBasketResult;

/**
 * The legacy design's server calls. KKTask finds each one by name: public, static, one JSONObject.
 * Each posts the JSON to service/&lt;method&gt; and builds its result with BuilderClassService;
 * a network or parse failure is thrown, and KKTask turns it into an error result.
 */
public class WebServiceApp {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static String serviceUrl;
    private static OkHttpClient client;

    public WebServiceApp(String serverUrl, OkHttpClient httpClient) {
        // serverUrl must end with '/', since "service/" is appended directly; a base of "x/" gives
        // "x/service/updateBasket". Each new instance replaces these values for all callers.
        serviceUrl = serverUrl + "service/";
        client = httpClient;
    }

    public static UpdateBasketResult updateBasket(JSONObject params) throws IOException, ParseException {
        return BuilderClassService.getClass(UpdateBasketResult.class, post("updateBasket", params));
    }

    public static CreateOrderResult createOrder(JSONObject params) throws IOException, ParseException {
        return BuilderClassService.getClass(CreateOrderResult.class, post("createOrder", params));
    }

    public static AvailableTimeResult getAvailableTime(JSONObject params) throws IOException, ParseException {
        return BuilderClassService.getClass(AvailableTimeResult.class, post("getAvailableTime", params));
    }

    public static GetStockItemsResult getStockItems(JSONObject params) throws IOException, ParseException {
        return BuilderClassService.getClass(GetStockItemsResult.class, post("getStockItems", params));
    }

    public static BonusesProductListResult getBonusProducts(JSONObject params) throws IOException, ParseException {
        return BuilderClassService.getClass(BonusesProductListResult.class, post("getBonusProducts", params));
    }

    public static ApplicationSettingsResult getApplicationSettings(JSONObject params) throws IOException, ParseException {
        return BuilderClassService.getClass(ApplicationSettingsResult.class, post("getApplicationSettings", params));
    }

    private static JSONObject post(String method, JSONObject params) throws IOException, ParseException {
        // The caller's params object is changed in place: appID is added when absent and kept when
        // the caller already set one.
        if (!params.containsKey("appID")) params.put("appID", App.getAppID());
        Request request = new Request.Builder()
                .url(serviceUrl + method)
                .post(RequestBody.create(JSON, params.toJSONString()))
                .build();
        // execute() blocks the calling thread until the answer arrives, and try-with-resources
        // closes the response on every path.
        try (Response response = client.newCall(request).execute()) {
            // Any non-2xx status, for example 500, becomes IOException("HTTP 500") before the body
            // is read.
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            // The whole body is read as text. An answer whose top level is not an object fails the
            // cast with ClassCastException rather than one of the declared exceptions.
            return (JSONObject) new JSONParser().parse(response.body().string());
        }
    }
}
