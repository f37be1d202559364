/*
 * Runs the real launcher against the shop server stub, started once for the class in the new
 * design. openedScreen builds SplashActivity from a launch intent, idles the main looper until it
 * starts an activity, and returns that intent. The first test checks that the push extras are
 * passed on and that repositories and settings are filled from the stub's data. The second
 * switches the stub to the legacy design for one launch.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.StorageSettingAppManager;
import ru.dalnedor.otf.stub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private static ShopServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ShopTestSupport.startServer(true);
    }

    @AfterClass
    public static void stopServer() {
        ShopTestSupport.stopServer(server);
    }

    private static Intent openedScreen(Intent launch) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        // peekNextStartedActivity leaves the intent in place; the following getNextStartedActivity
        // removes it.
        ShopTestSupport.waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void loadsTheShopAndOpensTheNewDesignWithThePushAction() throws Exception {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
                .putExtra("opened_from_notification", true)
                .putExtra("action_type", 3)
                .putExtra("action_id", 101);

        Intent main = openedScreen(launch);

        // The launcher forwards the three push extras unchanged into the main screen's intent.
        assertEquals(MainBottomActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(3, main.getIntExtra("action_type", 0));
        assertEquals(101, main.getIntExtra("action_id", 0));
        // The expected counts, names, hours, currency and colour are what the stub serves, so they
        // change if its data changes.
        assertEquals(3, Repository.getMenuCategories().size());
        assertEquals("Маргарита", Repository.getProductFromMenuById(101).getName());
        assertEquals(1, Repository.getConstructorsList().size());
        assertEquals(2, Repository.getStocks().size());
        assertEquals(2, Repository.getCities().size());
        assertEquals("09:00", StorageSettingAppManager.getWorkTimeFrom());
        assertEquals("RUB", StorageSettingAppManager.getCurrencyCode());
        assertEquals(Color.parseColor("#D32F2F"), ColorManager.getPrimaryColor(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void theLegacySettingOpensTheLegacyMainScreen() throws Exception {
        // The server is shared by both tests, so the design is restored in finally and test order
        // does not matter.
        server.setNewDesign(false);
        try {
            Intent main = openedScreen(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
            assertEquals(ru.dalnedor.otf.legacy.MainActivity.class.getName(), main.getComponent().getClassName());
        } finally {
            server.setNewDesign(true);
        }
    }
}
