package de.lorvenix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.navigation.MainActivity4;

import io.paperdb.Paper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Base of the tests: the stand-in server, fresh storage, the start from SplashScreen and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected StubServer server;

    @Before
    public void freshState() throws Exception {
        server = StubServer.start();
        server.reset();
        // Paper caches its books statically with the first test's folder: each test starts empty.
        Field books = Paper.class.getDeclaredField("mBookMap");
        books.setAccessible(true);
        ((Map<?, ?>) books.get(null)).clear();
    }

    /** Runs the main looper until the condition holds (background threads and the server answer meanwhile). */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Starts the app as the launcher does: SplashScreen, then the main screen it opens. */
    public static MainActivity4 start(Intent splashIntent) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, splashIntent).setup().get();
        until(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        MainActivity4 activity = Robolectric.buildActivity(MainActivity4.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static MainActivity4 start() {
        return start(new Intent());
    }
}
