/*
 * Retrofit turns this interface into an implementation at runtime. Each method builds a Call that
 * sends nothing until it is executed or enqueued, and a Call runs only once, so a retry needs
 * clone(). The @POST paths have no leading slash, so Retrofit resolves them relative to the base
 * URL. The declared body type chooses how the body is converted, and the declared result type is
 * what the answer JSON is parsed into.
 */
package ru.dalnedor.otf.core.webService;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import ru.dalnedor.otf.core.model.AppColorResponse;
import ru.dalnedor.otf.core.model.BasketObject;
import ru.dalnedor.otf.core.model.BasketResult;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.City;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.OrderInfo;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.core.model.SetDeliveryAddressRequest;
import ru.dalnedor.otf.core.model.UserInformationRequest;
import ru.dalnedor.otf.core.model.UserRequest;
import ru.dalnedor.otf.core.model.UserResponse;
import ru.dalnedor.otf.core.webService.result.ApplicationSettingsResult;
import ru.dalnedor.otf.core.webService.result.CommonResult;
import ru.dalnedor.otf.core.webService.result.CreateOrderResult;
import ru.dalnedor.otf.core.webService.result.GetControlSettingItemsResult;
import ru.dalnedor.otf.core.webService.result.GetNavigationMenuItemsResult;
import ru.dalnedor.otf.core.webService.result.GetStockItemsResult;
import ru.dalnedor.otf.core.webService.result.ModGroupListResult;
import ru.dalnedor.otf.core.webService.result.ModItemListResult;
import ru.dalnedor.otf.core.webService.result.PointsSelfDeliveryResult;
import ru.dalnedor.otf.core.webService.result.RegionsResult;

/**
 * The server's calls for the new design (and the legacy main screen's loads), each a POST to
 * api/&lt;method&gt;. A String body is sent as it is (JSON text from PostParams); an object body
 * is sent as Gson JSON.
 */
public interface Api {

    /**
     * The basket is sent as an object and the answer is parsed into BasketResult, separately from
     * the legacy updateBasket in WebServiceApp.
     */
    @POST("updateBasket")
    Call<BasketResult> updateBasket(@Body BasketObject basket);

    @POST("performOrder")
    Call<CreateOrderResult> performOrder(@Body String params);

    /**
     * Generic ListResult with OrderInfo elements; Retrofit keeps the full type, so Gson builds
     * OrderInfo objects for "items".
     */
    @POST("getOrders")
    Call<ListResult<OrderInfo>> getOrders(@Body String params);

    /**
     * PostParams is a JSONObject, which is a HashMap, so Gson writes it as a JSON object of its
     * entries.
     */
    @POST("getRegionsItems")
    Call<RegionsResult> getRegionsItems(@Body PostParams params);

    @POST("getPointSelfDelivery")
    Call<PointsSelfDeliveryResult> getPointSelfDelivery(@Body String params);

    @POST("setDeliveryAddress")
    Call<CommonResult> setDeliveryAddress(@Body SetDeliveryAddressRequest request);

    /**
     * The user's phone inside PostParams names whose balance is charged. A PostParams built with
     * no stored user carries only appID.
     */
    @POST("chargeOffBalance")
    Call<GetNavigationMenuItemsResult> chargeOffBalance(@Body PostParams params);

    /**
     * Takes and returns typed objects; UserResponse adds the bonus balance to the status fields.
     */
    @POST("getUserInformation")
    Call<UserResponse> getUserInformation(@Body UserRequest request);

    @POST("setUserInformation")
    Call<CommonResult> setUserInformation(@Body UserInformationRequest request);

    @POST("getApplicationSettings")
    Call<ApplicationSettingsResult> getApplicationSettings(@Body PostParams params);

    @POST("getControlSettingItems")
    Call<GetControlSettingItemsResult> getControlSettingItems(@Body PostParams params);

    @POST("getColorScheme")
    Call<AppColorResponse> getColorScheme(@Body PostParams params);

    @POST("getMenuItems")
    Call<ListResult<Category>> getMenuItems(@Body PostParams params);

    @POST("getConstructors")
    Call<ListResult<ConstructorItem>> getConstructors(@Body PostParams params);

    @POST("getModGroups")
    Call<ModGroupListResult> getModGroups(@Body PostParams params);

    @POST("getMods")
    Call<ModItemListResult> getMods(@Body PostParams params);

    @POST("getStockItems")
    Call<GetStockItemsResult> getStockItems(@Body PostParams params);

    @POST("getCities")
    Call<ListResult<City>> getCities(@Body PostParams params);

    @POST("getNavigationMenuItems")
    Call<GetNavigationMenuItemsResult> getNavigationMenuItems(@Body PostParams params);
}
