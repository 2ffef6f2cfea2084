package com.selvabex.myheroes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.HeroesServer;

/**
 * What every test of the app shares: the server stand-in running on the address the app's
 * setting names, a way to wait for answers that arrive on the main looper, and fresh app
 * singletons for each test (Robolectric makes a new Application per test, the singletons that
 * hold the old one stay otherwise).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static HeroesServer server;

    @Before
    public void startServer() throws Exception {
        server = HeroesServer.start(HeroesServer.configuredPort());
    }

    /** Runs the main looper, with short real pauses for network threads, until done says so. */
    protected static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As waitFor, but the app's clock also moves on (100 ms a round), so that delayed posts
     * (polls, retries, the 800 ms double-click guard) run as they would on a device.
     */
    protected static void waitForTime(String what, BooleanSupplier done) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    @After
    public void resetSingletons() throws Exception {
        for (String name : new String[] {
                "com.selvabex.myheroes.base.ApplicationManager",
                "com.selvabex.myheroes.base.HeroesPreferenceHelper",
                "com.selvabex.myheroes.network.CustomVolleyRequestQueue"}) {
            Class<?> cls = Class.forName(name);
            for (Field f : cls.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == cls) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
