package ru.dalnedor.otf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import ru.dalnedor.otf.stub.ShopServer;

/** Starts the shop server stand-in for a test class and waits for the app's server calls. */
public final class ShopTestSupport {
    private ShopTestSupport() {
    }

    /** Call from @BeforeClass: the app built for each test then talks to this server. */
    public static ShopServer startServer(boolean newDesign) throws Exception {
        ShopServer server = new ShopServer(newDesign).start(0);
        System.setProperty("otf.serverUrl", server.getBaseUrl());
        return server;
    }

    public static void stopServer(ShopServer server) {
        System.clearProperty("otf.serverUrl");
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the app's answers arrive on it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The app's own start: runs the launcher until it opens the main screen, then creates and
     * shows that screen (MainBottomActivity, or the legacy MainActivity).
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startApp() throws Exception {
        ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplashActivity.class).setup().get());
        waitFor(() -> splash.peekNextStartedActivity() != null);
        Intent next = splash.getNextStartedActivity();
        Class<T> mainClass = (Class<T>) Class.forName(next.getComponent().getClassName());
        return Robolectric.buildActivity(mainClass, next).setup().get();
    }
}
