/*
 * JUnit class rule that starts an ObdServer on ObdServer.PORT with ObdServer.ACCOUNTS before a
 * test class and stops it afterwards. Tests may also stop and restart it in the middle of a test
 * to make requests fail. waitFor pumps the Robolectric main looper until a condition holds, and
 * nextScreen uses it to wait for the next activity the app starts.
 */
package com.welrolia.mycarbysql;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import obdserver.ObdServer;

import org.junit.rules.ExternalResource;

/**
 * Test helper: the server replacement on the address the app's settings name, for a test class as its
 * {@code @ClassRule}, and waiting for its replies.
 */
public final class TestServer extends ExternalResource {

    /**
     * Static so that tests and helpers reach the running server without the rule object; each
     * start() replaces it with a new instance.
     */
    private static ObdServer server;

    @Override
    protected void before() throws IOException {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public static void start() throws IOException {
        server = ObdServer.start(ObdServer.PORT, ObdServer.ACCOUNTS);
    }

    public static ObdServer server() {
        return server;
    }

    /**
     * After stop(), server() still returns the stopped instance until start() runs again.
     */
    public static void stop() {
        server.stop();
    }

    /** Waits for the activity to open the given screen (the permission request it may start first is passed over). */
    public static Intent nextScreen(Activity activity, Class<? extends Activity> screen) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes each intent it returns, so intents without a component
        // are dropped and the first one that names a class is the one checked.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Runs the main looper until the condition holds, as the app's callbacks reach it there. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 20 seconds, so a reply that never comes fails the test instead of hanging
        // it.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no reply in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets network threads move on between idles of the looper.
            Thread.sleep(10);
        }
    }
}
