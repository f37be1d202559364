package ru.dalnedor.otf.legacy.listener;

import android.content.Context;

import ru.dalnedor.otf.legacy.task.KKTask;

/**
 * Each method takes a context and a KKTask and returns a KKTask.
 */
public interface ITaskManager {


    /**
     Возвращает готовую к выполнению KKTask для создания заказа
     @return - подготовленная к выполнению задача
     */
    KKTask getTaskCreateOrder(Context context, KKTask kkTask);

    KKTask getTaskGetAvailableTime(Context context, KKTask kkTask);

    KKTask getTaskGetStockItems(Context context, KKTask kkTask);

    KKTask getTaskGetApplicationSetting(Context context, KKTask kkTask);

    KKTask getTaskUpdateBasket(Context context, KKTask kkTask);

    KKTask getTaskGetBonusProducts(Context context, KKTask kkTask);
}
