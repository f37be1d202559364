package ru.dalnedor.otf.legacy.listener;

/**
 Интерфейс предзагрузчика.
 (анимация "крутилка". Имеет метод management видимости
 **/
public interface IPreloader {
    // задаем видимость лоадера
    void setVisiblePreload(boolean visible);
}
