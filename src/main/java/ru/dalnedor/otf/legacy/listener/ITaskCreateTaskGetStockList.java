package ru.dalnedor.otf.legacy.listener;

/**
 * Lets a host start loading the stocks list without knowing the task type.
 */
public interface ITaskCreateTaskGetStockList {
    /**
     * Метод создания таски для получения списка акций
     */
    void createTaskGetStockList();
}
