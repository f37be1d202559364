package ru.dalnedor.otf.legacy.listener;

/**
 Интерфейс для таски получения элементов меню
 **/
public interface ITaskGettingMenuItems {
    /**
     * создает таку для получения категорий меню, сразу запускает таку на выполнение
     */
    void createTaskGetMenuItems();
}
