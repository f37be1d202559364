/*
 * Turns each push data message into one system notification that opens the splash screen.
 * onMessageReceived records the receipt and reads the title, text, optional image URL and two
 * integer action fields from the data map. It loads the image synchronously when one is given and
 * passes everything to sendNotification, which builds and posts the notification. onNewToken
 * subscribes the device to a topic each time a new token is issued.
 */
package ru.dalnedor.otf.core.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.SplashActivity;
import ru.dalnedor.otf.core.Statistics;

/**
 * Сервис firebase, который реагирует на получение пуш-уведомления
 */

public class FirebaseMessagingServiceOTF extends FirebaseMessagingService {
    // region Поля и константы
    private static final String TAG = "otf_MesService";
    // endregion

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Statistics.logNotificationReceived();
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Map<String, String> data = remoteMessage.getData();
        Log.d(TAG, "Data: " + data.toString());
        String bigImage = data.get("bigImage");
        String title = data.get("title");
        String contentText = data.get("contentText");
        // Both action fields default to 0 when their key is absent. A present value must be
        // decimal integer text, since Integer.parseInt throws on anything else and nothing in this
        // method catches it.
        int actionType = 0;
        if (data.containsKey("actionType")) {
            actionType = Integer.parseInt(data.get("actionType"));
        }
        int actionId = 0;
        if (data.containsKey("actionID")) {
            actionId = Integer.parseInt(data.get("actionID"));
        }
        // Stays null when no URL is sent or the load fails. sendNotification then sets it as the
        // large icon and picks the text style instead of the picture style.
        Bitmap bitmap = null;
        if (bigImage != null && !bigImage.isEmpty()) {
            // The image is fetched only when a non-empty URL is sent. This runs on a worker
            // thread, so the load is waited for before the notification goes out; a failed load
            // posts it without the picture.
            try {
                bitmap = Glide.with(this).asBitmap().load(bigImage).submit().get();
            } catch (InterruptedException | ExecutionException e) {
                Log.e(TAG, "bigImage: " + e.getMessage());
            }
        }

        this.sendNotification(bitmap, title, contentText, actionType, actionId);
    }

    private void sendNotification(Bitmap bitmap, String title, String contentText, int actionType, int actionId) {
        Log.d(TAG, "begin sendNotification method. title: " + title + "; contentText: " + contentText);
        NotificationManager notificationManager  = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 (API 26). The id built here must equal
        // the one passed to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getPackageName() + ".promo", getString(R.string.notifications_chanel_promo), NotificationManager. IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }


        Intent intent = new Intent(this, SplashActivity.class);
        // Starts the splash screen as a fresh task, clearing the activities of the app's existing
        // task. The action fields travel on as extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(SplashActivity.EXTRA_OPENED_FROM_NOTIFICATION, true);
        intent.putExtra(SplashActivity.EXTRA_ACTION_TYPE, actionType);
        intent.putExtra(SplashActivity.EXTRA_ACTION_ID, actionId);
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);
        // A missing text or title is replaced with an empty string before it reaches the builder.
        if (contentText == null) {
            contentText = "";
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getPackageName() + ".promo")
                .setContentTitle(title == null ? "" : title)
                .setContentText(contentText)
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.ic_notify)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        // With a downloaded image, the expanded view shows it as a big picture. Otherwise a
        // big-text style with no text of its own is applied.
        if (bitmap != null) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        } else {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle());
        }
        // A fixed id means each new notification replaces the one still shown from an earlier
        // message rather than stacking beside it.
        notificationManager.notify(156, notificationBuilder.build());
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d(TAG, "Firebase token: " + s);
        // Runs on every token refresh, so the device is subscribed to the "android" topic whenever
        // it receives a new token.
        FirebaseMessaging.getInstance().subscribeToTopic("android");
    }
}
