/*
 * Drives the push service end to end against the shop server stub. deliver builds the message
 * data, runs onMessageReceived and returns the notification posted under id 156. open fires the
 * notification's saved intent through SplashActivity, waits for the main screen intent and builds
 * MainBottomActivity from it. The two tests check what that screen then does: action type 3 with a
 * product id starts ProductActivity, and action type 2 with a promo id shows the promo in a
 * dialog. They also check that the notification carries a picture only when the push names an
 * image.
 */
package ru.dalnedor.otf.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.dalnedor.otf.MainBottomActivity;
import ru.dalnedor.otf.ProductActivity;
import ru.dalnedor.otf.R;
import ru.dalnedor.otf.ShopTestSupport;
import ru.dalnedor.otf.SplashActivity;
import ru.dalnedor.otf.stub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceOTFTest {
    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopTestSupport.startServer(true);
    }

    @AfterClass
    public static void stopServer() {
        ShopTestSupport.stopServer(server);
    }

    /** Delivers the push as Firebase does, on a worker thread, and gives the notification posted. */
    private static Notification deliver(String actionType, String actionId, String bigImage) throws Exception {
        Bundle data = new Bundle();
        data.putString("title", "Новинка");
        data.putString("contentText", "Попробуйте сегодня");
        data.putString("actionType", actionType);
        data.putString("actionID", actionId);
        // The "bigImage" key is added only when given, so the no-image case has no such key at
        // all.
        if (bigImage != null) data.putString("bigImage", bigImage);
        FirebaseMessagingServiceOTF service = Robolectric.setupService(FirebaseMessagingServiceOTF.class);
        // The handler runs off the main thread, as Firebase calls it. waitFor keeps idling the
        // main looper meanwhile, so any work the service posts there can run.
        Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)));
        worker.start();
        ShopTestSupport.waitFor(() -> !worker.isAlive());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(156);
    }

    /** Taps the notification: the launcher it opens loads the shop and opens the main screen. */
    private static Activity open(Notification notification) throws Exception {
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent, which
        // must target the launcher.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class, tap).setup().get());
        ShopTestSupport.waitFor(() -> splash.peekNextStartedActivity() != null);
        Intent main = splash.getNextStartedActivity();
        // The intent the launcher started, with the action extras it forwarded, is used to build
        // the main screen.
        return Robolectric.buildActivity(MainBottomActivity.class, main).setup().get();
    }

    @Test
    public void aPushWithItsImageOpensItsProduct() throws Exception {
        // The image URL points at the stub, so the large picture is actually downloaded.
        Notification notification = deliver("3", "102", server.getBaseUrl() + "img/promo1.png");
        assertEquals("Новинка", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));

        // The main screen acts on the push by starting ProductActivity; its "product" extra is a
        // string that holds the product's name.
        Intent product = shadowOf(open(notification)).getNextStartedActivity();
        assertEquals(ProductActivity.class.getName(), product.getComponent().getClassName());
        assertTrue(product.getStringExtra("product").contains("Пепперони"));
    }

    @Test
    public void aPushWithoutAnImageOpensItsPromo() throws Exception {
        Notification notification = deliver("2", "1", null);
        assertNull(notification.extras.get(Notification.EXTRA_PICTURE));

        open(notification);
        // The promo opens as a dialog, so the latest dialog is expected to show the promo's name
        // in tvName.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Вторая пицца за полцены", ((TextView) sheet.findViewById(R.id.tvName)).getText());
    }
}
