/*
 * Base for Robolectric app tests. Before each test startBackend installs the host mapping, keeps
 * the returned server, saves the default time zone and switches to America/New_York. After each
 * test restore puts back every data body that serve replaced, along with the saved zone. Tests
 * change responses with serve, switch zone with inIst and drive the main looper with idleUntil.
 */
package com.alvotro.liveastrology;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.HostMapping;

/**
 * The app against the backend stand-in, reached through the host mapping, in a time zone that the
 * test picks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer server;
    /**
     * putIfAbsent keeps only the first original per file, so serving a file twice still restores
     * the body it had before the test. JUnit builds a new instance per test, so this map starts
     * empty each time.
     */
    private final Map<String, String> replacedData = new HashMap<>();
    private TimeZone timeZone;

    @Before
    public void startBackend() throws Exception {
        server = HostMapping.install();
        timeZone = TimeZone.getDefault();
        // Tests start outside IST; one that needs it calls inIst(true).
        inIst(false);
    }

    @After
    public void restore() {
        server.data.putAll(replacedData);
        TimeZone.setDefault(timeZone);
    }

    /** The stand-in answers with this body in place of the data file until the test ends. */
    protected void serve(String dataFile, String body) {
        replacedData.putIfAbsent(dataFile, server.data.get(dataFile));
        server.data.put(dataFile, body);
    }

    protected static void inIst(boolean ist) {
        TimeZone.setDefault(TimeZone.getTimeZone(ist ? "Asia/Kolkata" : "America/New_York"));
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * commit writes synchronously, so DOB and TOB are readable at once and fragmentLoad lets the
     * readings through.
     */
    protected static void saveProfile() {
        context().getSharedPreferences("profile", Context.MODE_PRIVATE).edit()
                .putString("name", "Asha,Verma").putString("phone", "9876543210").putString("email", "asha@mail.example")
                .putString("gender", "Female").putString("DOB", "15/03/1990").putString("TOB", "7:05PM")
                .putString("pob", "Pune").putString("address", "12MainSt").putString("language", "Hindi").commit();
    }

    /** Runs the main looper, with its clock, until done holds or 20 s have passed. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // idleFor advances the looper clock by 50 ms so delayed posts fire, and the short
            // sleep gives background threads time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // A final idle runs anything already due once done holds.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }
}
