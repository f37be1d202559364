/*
 * Chains the platform date and time pickers by mode and builds the text handed to the listener.
 * Mode 1 opens only the time picker; any other mode opens the date picker first, and mode 3 then
 * carries the date with a trailing space into the time picker so the two parts join.
 */
package ru.dalnedor.otf.core.component;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.listener.DateTimePickerListener;

/**
 * Asks for the delivery or pickup time as the settings say: mode 1 a time ("HH:mm"), 2 a date
 * ("5 марта"), 3 a date and then a time ("5 марта 14:30"). The text goes to the listener.
 */
public class DateTimePickerDialog {
    private final Context context;
    private final int mode;
    private final DateTimePickerListener listener;

    public DateTimePickerDialog(Context context, int mode, DateTimePickerListener listener) {
        this.context = context;
        this.mode = mode;
        this.listener = listener;
    }

    public void show() {
        if (mode == 1) {
            showTime("");
            return;
        }
        Calendar now = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, (view, year, month, day) -> {
            // DatePickerDialog gives a zero-based month, which indexes months_genitive directly:
            // day 5, month 2 gives "5 " plus the array's third entry.
            String date = day + " " + context.getResources().getStringArray(R.array.months_genitive)[month];
            if (mode == 3) {
                showTime(date + " ");
            } else {
                listener.onDateTimeSelected(date);
            }
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        // Days before today are disabled in the picker.
        dialog.getDatePicker().setMinDate(now.getTimeInMillis());
        dialog.show();
    }

    private void showTime(String date) {
        // The time picker opens one hour ahead in 24-hour mode; at 23:30 it shows 00:30, and the
        // chosen time is not checked against the chosen date.
        Calendar inAnHour = Calendar.getInstance();
        inAnHour.add(Calendar.HOUR_OF_DAY, 1);
        // Locale.ROOT with %02d pads to two ASCII digits: hour 9, minute 5 becomes "09:05".
        new TimePickerDialog(context, (view, hour, minute) ->
                listener.onDateTimeSelected(date + String.format(Locale.ROOT, "%02d:%02d", hour, minute)),
                inAnHour.get(Calendar.HOUR_OF_DAY), inAnHour.get(Calendar.MINUTE), true).show();
    }
}
