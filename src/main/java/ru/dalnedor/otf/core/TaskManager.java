/*
 * Implements ITaskManager as a set of factories for web-service tasks, one per operation. Every
 * method follows the same steps: it calls unLink on the task passed in, if any, creates a new
 * KKTask with a result class, an operation name and an App.TASK_CODE value, links it to the
 * context, and returns it. Callers pass in their previous task and keep the returned one in its
 * place.
 */
package ru.dalnedor.otf.core;

import android.app.Activity;
import android.content.Context;

import ru.dalnedor.otf.core.webService.result.ApplicationSettingsResult;
import ru.dalnedor.otf.core.webService.result.AvailableTimeResult;
import ru.dalnedor.otf.core.webService.result.BonusesProductListResult;
import ru.dalnedor.otf.core.webService.result.CreateOrderResult;
import ru.dalnedor.otf.core.webService.result.GetStockItemsResult;
import ru.dalnedor.otf.core.webService.result.UpdateBasketResult;
import ru.dalnedor.otf.legacy.listener.ITaskManager;
import ru.dalnedor.otf.legacy.task.KKTask;

public class TaskManager implements ITaskManager {

    @Override
    public KKTask getTaskGetStockItems(Context context, KKTask task) {
        // The old task is unlinked before it is replaced. The context must be an Activity, or the
        // cast before link throws ClassCastException.
        if (task != null) task.unLink();
        task = new KKTask<GetStockItemsResult>(GetStockItemsResult.class, "getStockItems", App.TASK_CODE.GET_STOCK_ITEMS);
        task.link((Activity) context);
        return task;
    }

    @Override
    public KKTask getTaskUpdateBasket(Context context, KKTask task) {
        if (task != null) task.unLink();
        task = new KKTask<UpdateBasketResult>(UpdateBasketResult.class, "updateBasket", App.TASK_CODE.UPDATE_BASKET);
        task.link((Activity) context);
        return task;
    }

    @Override
    public KKTask getTaskGetApplicationSetting(Context context, KKTask task) {
        if (task != null) task.unLink();
        // The methods differ only in the result class, the name string and the task code; the
        // generic argument is erased, so the Class argument alone carries the result type at run
        // time.
        task = new KKTask<ApplicationSettingsResult>(ApplicationSettingsResult.class, "getApplicationSettings", App.TASK_CODE.GET_CONFIGURTION_APP);
        task.link((Activity) context);
        return task;
    }

    @Override
    public KKTask getTaskGetBonusProducts(Context context, KKTask task) {
        if (task != null) task.unLink();
        task = new KKTask<BonusesProductListResult>(BonusesProductListResult.class, "getBonusProducts", App.TASK_CODE.GET_BONUS_PRODUCTS);
        task.link((Activity) context);
        return task;
    }

    @Override
    public KKTask getTaskGetAvailableTime(Context context, KKTask task) {
        if (task != null) task.unLink();
        task = new KKTask<AvailableTimeResult>(AvailableTimeResult.class, "getAvailableTime", App.TASK_CODE.GET_AVAIABLE_TIME);
        task.link((Activity) context);
        return task;
    }

    @Override
    public KKTask getTaskCreateOrder(Context context, KKTask task) {
        if (task != null) task.unLink();
        task = new KKTask<CreateOrderResult>(CreateOrderResult.class, "createOrder", App.TASK_CODE.CREATE_ORDER);
        task.link((Activity) context);
        return task;
    }

}
