package ru.dalnedor.otf.legacy.listener;

import java.util.List;

import ru.dalnedor.otf.core.model.Category;

/** Интерфейс получения/установки списка категорий */
public interface ICategoryList {
    // задаем список для получения категорий
    void setCategoriesList(List<Category> categories);
    // получить список категорий
    List<Category> getCategoriesList();
}
