/*
 * Shows modal error and message dialogs built with AlertDialog, with every overload funnelling
 * into the four-argument showDialog. The Throwable variants turn connection failures into a fixed
 * lost-connection text and use the exception's localized message otherwise. The "close" variants
 * pass finish=true, so the dialog can't be dismissed by back or an outside touch, and its button
 * ends the hosting Activity.
 */
package ru.dalnedor.otf.core;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import java.net.SocketTimeoutException;

import ru.dalnedor.otf.legacy.model.NoConnectivityException;

public class MessageManager {

    public static void showErrorDialog(Activity activity, Throwable throwable) {
        // Only SocketTimeoutException gets the lost-connection text here; NoConnectivityException
        // is matched only by showCloseErrorDialog.
        if (throwable instanceof SocketTimeoutException) {
            showDialog(activity, "Ошибка", "Потеряно соединение с сервером");
        } else {
            showDialog(activity, "Ошибка", throwable.getLocalizedMessage());
        }
    }

    public static void showErrorDialog(Context context, String message) {
        showDialog(context, "Ошибка", message);
    }

    public static void showCloseErrorDialog(Activity activity, String message) {
        showDialog(activity, "Ошибка", message, true);
    }

    public static void showCloseErrorDialog(Activity activity, Throwable throwable) {
        if (throwable instanceof SocketTimeoutException || throwable instanceof NoConnectivityException) {
            showDialog(activity, "Ошибка", "Потеряно соединение с сервером", true);
        } else {
            showDialog(activity, "Ошибка", throwable.getLocalizedMessage(), true);
        }
    }

    public static void showDialog(Context context, String message) {
        showDialog(context, "", message);
    }

    public static void showDialog(Context context, String title, String message) {
        showDialog(context, title, message, false);
    }

    /**
     * When finish is true the dialog is not cancelable, so the button is the only way out.
     */
    public static void showDialog(Context context, String title, String message, boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(!finish)
                .setNegativeButton("ОК", (dialog1, id) -> {
                    // The Activity check keeps a plain Context from being cast; without an
                    // Activity the close request falls back to just cancelling the dialog.
                    if (finish && context instanceof Activity) {
                        ((Activity) context).finish();
                    } else {
                        dialog1.cancel();
                    }
                });

        AlertDialog dialog = builder.create();

        // show() throws BadTokenException when the Activity's window is gone, for example if a
        // network callback arrives after the screen closed; the dialog is then silently not shown.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            // context not attached to window manager
        }
    }
}
