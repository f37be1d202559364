package ru.dalnedor.otf.legacy.listener;

import java.util.List;

import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.SimpleModItem;

/**
 * Интерфейс для будующих реализаций классов корзин покупателей
 * конкретное решение возлагается на сборку приложения
 *
 */
public interface IBasket {

    /**
     * Обновить инфо панель корзины
     */
    void updateInfoBasket();

    /**
     * Обновить виджет с данными о корзине
     */
    void updateInfoWidgetBasket();

    /**
     * Получить общую сумму по корзине
     */
    float getTotalSumBasket();

    //============================= методы для добавления/удаления товаров ==================================================================================

    void addProduct(ProductItem productItem, int val);

    /**
     Удаляет ВСЕ образцы товара из корзины по Id и ВСЕ его модификаторы
     Входной параметр - id продукта для удаления
     */
    void removeProduct(int id);

    /**
     Удаляет из корзины определенное кол-во образцов товара из корзины по Id
     Входной параметр - id продукта для удаления
     Входной параметр - кол-во для удаления
     */
    void removeProduct(int id, int count);

    /**
     Получить кол-во определенного товара в корзине
     Входной параметр - id продукта
     */
    int getCountProductItemsById(int id);

    //============================= методы для работы с набираемыми товарами ==========================================================================

    /**
     Добавляет в корзину набираемый товар
     Входной параметр - добавляемый товар
     */
    void addConstructorProduct(ConstructorItem constructorItem);

    /**
     * Takes a product and a count, unlike the other overload, which takes a ready ConstructorItem.
     */
    void addConstructorProduct(ProductItem productItem, int val);


    /**
     Удаляет ВСЕ образцы набираемого товара из корзины по Id для добавления
     Входной параметр - id продукта для удаления
     */
    void removeConstructorProduct(int id);

    /**
     Удаляет из корзины определенное кол-во образцов набираемого товара из корзины по Id для добавления
     Входной параметр - id продукта для удаления
     Входной параметр - кол-во для удаления
     */
    void removeConstructorProduct(int id, int count);

    /**
     Получить кол-во определенного набираемого товара в корзине по Id для добавления
     Входной параметр - id продукта
     */
    int getCountConstructorProductItemsById(int id);


    //============================= методы для работы с расходниками ==================================================================================

    void addAdditionalProduct(ProductItem productItem, int val);

    /**
     Удаляет ВСЕ образцы расходника из корзины по Id
     Входной параметр - id расходника для удаления
     */
    void removeAdditionalProduct(int id);

    /**
     Удаляет из корзины определенное кол-во образцов расходника из корзины по Id
     Входной параметр - id расходника для удаления
     Входной параметр - кол-во для удаления
     */
    void removeAdditionalProduct(int id, int count);

    /**
     Получить кол-во определенного расходника в корзине
     Входной параметр - id расходника
     */
    int getCountAdditionalProductItemsById(int id);

    //============================= методы для работы с бонусным товаром ===============================================================================

    void addBonusProduct(ProductItem productItem, int val);

    /**
     Удаляет ВЕСЬ бонусный товар по Id из корзины.
     Входной параметр - id бонусного товара для удаления
     */
    void removeBonusProduct(int id);

    /**
     Удаляет из корзины определенное кол-во бонусного товара по Id
     Входной параметр - id бонусного товара для удаления
     Входной параметр - кол-во для удаления
     */
    void removeBonusProduct(int id, int count);

    /**
     Получить кол-во определенного бонусного товара в корзине
     Входной параметр - id бонусного товара

     */
    int getCountBonusProductItemsById(int id);

    //============================= методы для работы с товаром с модификаторами ===================================================================================

    /**
     Удаляет ВСЕ образцы товара из корзины по Id и ВСЕ его модификаторы
     Входной параметр - id продукта для удаления
     */
    void removeProductWithModifiers(int id, List<SimpleModItem> simpleModItemList);

    /**
     Удаляет из корзины определенное кол-во образцов товара из корзины по Id
     Входной параметр - id продукта для удаления
     Входной параметр - коллекция модификаторов для удаления

     */
    void removeProductWithModifiers(int id, List<SimpleModItem> simpleModItemList, int count);
}
