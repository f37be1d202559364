/*
 * Checks the launcher when the shop cannot be reached: the class points the app at a local address
 * with no stub server behind it and clears that property afterwards. The test then idles the main
 * looper until a dialog appears and expects it to be showing, with no activity started.
 */
package ru.dalnedor.otf;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** With no server to answer, the launcher shows the app's error dialog and opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityFailureTest {

    @BeforeClass
    public static void pointAtNoServer() {
        System.setProperty("otf.serverUrl", "http://localhost:1/");
    }

    @AfterClass
    public static void forget() {
        System.clearProperty("otf.serverUrl");
    }

    @Test
    public void aFailedLoadShowsTheErrorDialog() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Returns once any dialog has been created, or fails after the 10-second limit in waitFor.
        ShopTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // getNextStartedActivity is null only if the launcher opened no screen at all.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
