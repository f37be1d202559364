package ru.dalnedor.otf.legacy.listener;

/**
 * A flag pair: a setter and a getter for a selected state.
 */
public interface ISelected {
    /**
     * метод устанавливает флаг выбора
     * @param selected
     */
    void setSelected(boolean selected);

    /**
     * геттер для флага выбора
     * @return текущее значение флага selected
     */
    boolean isSelected();
}
