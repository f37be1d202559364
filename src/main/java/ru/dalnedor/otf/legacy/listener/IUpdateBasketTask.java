package ru.dalnedor.otf.legacy.listener;

/**
 * Lets a caller start a basket update without knowing the task type.
 */
public interface IUpdateBasketTask {
    /**
     * Метод создания таски для обновления корзины
     */
    void createTaskUpdateBasket();
}
