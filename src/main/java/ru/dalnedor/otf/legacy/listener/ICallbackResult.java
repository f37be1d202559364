package ru.dalnedor.otf.legacy.listener;

import ru.dalnedor.otf.core.App;

/**
 * Обработчик который используется для передачи callback - результатов между таской и активностью
 * Используется как альтернатива TaskCustom, работает напрямую
 *
 */
public interface ICallbackResult {
    /**
     * Метод будет срабатывать после окончания работы таски и помещения результатов в определенные поля
     * @param task_code - код таски, позволяет отфильтровать входящие эвенты
     */
    void ShowResult(App.TASK_CODE task_code);
}
