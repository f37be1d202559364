package ru.dalnedor.otf.legacy.listener;

import java.util.List;

import org.json.simple.JSONObject;

import ru.dalnedor.otf.core.model.AdditionalCategory;
import ru.dalnedor.otf.core.model.BasketItem;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.core.model.Region;
import ru.dalnedor.otf.core.model.SimpleModItem;

/**
 * Интерфейс Модели хранения данных о составе корзины
 *
 */
public interface IBasketEntity {

    /**
     * очистить модель корзины, путем очищения ее внутренних списков
     */
    void clear();

    // ===================================== методы для заказываемых товаров ====================================

    /**
     * Добавить заказываемый товар с указанием количества
     * @param product - заказываемый товар для добавления
     * @param val
     */
    void addProduct(ProductItem product, int val);
    /**
     Удаляет из корзины определенное кол-во образцов товара из корзины по Id
     * @param id продукта для удаления
     */
    void removeProductById(int id);
    /**
     Удаляет из корзины определенное кол-во образцов товара из корзины по Id
     * @param id продукта для удаления
     * @param count - кол-во для удаления
     */
    void removeProductById(int id, int count);

    /**
     * получить кол-во образцов заказываемых товаров по id продукта, суммируется кол-во товара без учета кол- ва модификаторов
     * @param id - id продукта
     * @return кол - во товара в списке заказывемых товаров
     */
    int getCountProductItemsById(int id);

    /**
     * Ordered goods as BasketItem. Constructor, additional and bonus goods come from their own
     * list methods.
     */
    List<BasketItem> getListGoods();

    // ===================================== методы для наборных товаров ========================================

    /**
     * Добавить наборный товар с указанием количества
     * @param product - наборный товар для добавления
     * @param count
     */
    void addConstructorProduct(ProductItem product, int count);
    /**
     * Добавить ConstructorItem (уже сборный товар/товар с модификаторами) в список наборных товаров
     * @param constructorItem - наборный товар с модификаторами для добавления
     */
    void addConstructorItem(ConstructorItem constructorItem);

    /**
     * Удалить наборный товар со всем его кол-вом из списка наборных товаров, основываясь на id ProductItem
     * @param id ProductItem наборного товара
     */
    void removeConstructorProduct(int id);
    /**
     * Удалить count наборного товара со всем его кол-вом из списка наборных товаров, основываясь на id NestedProductItem
     * @param id ProductItem наборного товара
     * @param count - кол - во для удаления
     */
    void removeConstructorProduct(int id, int count);

    /**
     * Получить кол-во образцов наборных товаров по переданному id ProductItem
     * @param id - id продукта, для которого надо определить кол-во в списке наборных товаров
     */
    int getCountConstructorProductItemsById(int id);

    /**
     * Получить список наборных товаров (ConstructorItem)
     */
    List<ConstructorItem> getConstructorsList();

    /**
     * Получить список наборных товаров в виде списка BasketItem
     */
    List<BasketItem> getListConstructorProducts();

    // ===================================== методы для расходных товаров ======================================

    /**
     * Добавить расходный товар в корзину
     * @param product - расходный товар (ProductItem) для добавления
     * @param count - кол - во для добавления
     */
    void addAdditionalProduct(ProductItem product, int count);
    /**
     * Удалить расходный товар по id с кол - вом count
     * @param id - id продукта
     * @param count - кол - во, которое надо удалить учитывая id
     */
    void removeProductByIdFromAdditionalProductsList(int id, int count);
    /**
     * Удалить весь расходный товар по id
     * @param id - id продукта
     */
    void removeAdditionalProductById(int id);

    /**
     * Изменить список расходных товаров
     * @param supplyAdditionalProductsList
     */
    void setSupplyAdditionalProductsList(List<AdditionalCategory> supplyAdditionalProductsList);

    /**
     * получить список расходных товаров в виде списка BasketItem
     */
    List<BasketItem> getListAdditionalGoods();

    // ===================================== методы для бонусных товаров ======================================

    /**
     *
     * Добавить бонусный товар ProductItem
     * @param product - бонусный товар для добавления
     * @param count - кол - во в котором добавляем его в список бонусных товаров
     */
    void addBonusProduct(ProductItem product, int count);
    /**
     * Удалить бонусный товар по id со всем его кол - вом
     * @param id бонусного товара
     */
    void removeBonusProductById(int id);

    /**
     * Удалить бонусный товар по id с кол - вом count
     * @param id - id бонусного товара
     * @param count - кол - во бонусного товара для удаления из и так списка бонусных товаров
     */
    void removeBonusProductById(int id, int count);

    /**
     * Получить кол - во бонусных товаров по id
     * @param id - id бонусного товара
     */
    int getCountBonusProductItemsById(int id);

    /**
     * получить список бонусных товаров в виде списка BasketItem
     */
    List<BasketItem> getBasketBonusProductList();

    /**
     * Returns BasketItem entries for the given additional category id. getListAdditionalGoods
     * takes no id.
     */
    List<BasketItem> getListGoodsByIdAdditionalCategory(int id);


    // ===================================== методы для работы с модификаторами товаров  ======================================

    /**
     * Удалить все ProductItem с переданными модификаторами для которых нет соответствующего кодификатора
     * @param id
     * @param simpleModItemList
     */
    void removeProductByIdWithModifiers(int id, List<SimpleModItem> simpleModItemList);

    /**
     * Удалить определенное кол-во товара с переданным id и списком модификаторов
     * @param id
     * @param simpleModItemList
     * @param count
     */
    void removeProductByIdWithModifiers(int id, List<SimpleModItem> simpleModItemList, int count);

    /**
     * Получить состав корзины в виде JSON для параметров запроса
     */
    JSONObject getBasketJsonForParams();

    // ===================================== методы свойств  ======================================

    /**
     *  Кол - во всех товаров без учета самой категории на данный момент в данной модели
     */
    int getCountProducts();

    /**
     *  Общая стоимость всех товаров включая их кол - во и стоимости модификаторов на данный момент в данной модели
     */
    float getTotalPrice();

    /**
     * Overwrites the value returned by getTotalPrice. Because the type is float, sums carry binary
     * rounding: 0.1f + 0.2f is not exactly 0.3f.
     */
    void setTotalPrice(float totalPrice);

    /**
     *  Сумма доставки
     */
    String getDeliverySum();

    /**
     * The delivery sum is a String, so it must be parsed before it can be combined with the float
     * total.
     */
    void setDeliverySum(String deliverySum);
    /**
     *  Ссылка на регион в котором делается заявка покупателем
     */
    Region getRegion();

    /**
     * Replaces the region returned by getRegion.
     */
    void setRegion(Region region);

    // ===================================== методы, дополнительно сообщаемые сервису ======================================

    /**
     *  Промо код пользователя для применения скидки
     */
    String getPromoCode();

    /**
     * The promo code and the isApplyPromoCode flag are set through separate methods.
     */
    void setPromoCode(String promoCode);

    /**
     * Признак, получаемый по эвенту при изменении intent EditText в текстовой строке промо - кода
     */
    boolean isApplyPromoCode();

    /**
     * The boolean parameter sets the value returned by isApplyPromoCode.
     */
    void setApplyPromoCode(boolean applyPromoCode);

    /**
     *  Текстовое сообщение - подарок, вкладываемое в заказ
     */
    void setGiftMessage(String giftMessage);

    // ===================================== методы интерфейса  ======================================

    /**
     * получить отформатированную строку, содержащую в себе тотальное кол-во товаров в корзине
     * @return строку, для отображения кол-ва товаров в корзине
     */
    String getTextCountProducts();

    /**
     * The bonus count is passed as a String, not as a number.
     */
    void setCountBonuses(String countBonuses);


}
