/*
 * Generic callback for a tap on a list item of type T.
 */
package ru.dalnedor.otf.core.listener;

public interface ListClickListener<T> {

    void onItemClick(T item);
}
