package ru.dalnedor.otf.legacy.listener;

/**
 * OrdersListFragment calls this only when its host activity implements it.
 */
public interface IGoToMenu {
    /**
     * метод для осуществления покдлючения слушателя на переход в меню, используется для обработки события нажатия на кнопку "Перейти в меню"
     */
    void goToMenu();
}
