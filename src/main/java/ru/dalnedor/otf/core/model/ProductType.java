package ru.dalnedor.otf.core.model;

public enum  ProductType{
    CATALOG_PRODUCT, // обычный продукт каталога
    CONSTRUCTOR, // Конструктор - алгоритм позволяющий создавать свой продукт
    ADDITIONAL_PRODUCT // Продукт, описанный в Конструкторе
}
