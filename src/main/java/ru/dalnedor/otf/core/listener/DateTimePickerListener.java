/*
 * Receives the formatted date, time or both chosen in DateTimePickerDialog.
 */
package ru.dalnedor.otf.core.listener;

public interface DateTimePickerListener {

    void onDateTimeSelected(String dateTime);
}
