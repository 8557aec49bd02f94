/*
 * Starts LocationForegroundService under Robolectric with simulated GPS fixes and collects each
 * LocationUpdateEvent it posts on the app's event bus. It checks the foreground notification (id,
 * channel, title, tap target), that the notification text follows each new fix, and that a "stop"
 * intent stops the service and removes its location listeners. The test has to register with the
 * bus and grant location permissions before the service starts.
 */
package de.lorvenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.component.itemtracker.LocationForegroundService;
import de.lorvenix.gba.event.LocationUpdateEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

public class LocationServiceTest extends AppRun {
    /**
     * This list is filled by `onEvent` once the test has registered with the event bus, and the
     * `until` calls wait on its size.
     */
    public final List<Location> fixes = new ArrayList<>();

    /**
     * Each posted LocationUpdateEvent appends its location, so the list keeps the fixes in the
     * order they were delivered.
     */
    public void onEvent(LocationUpdateEvent e) {
        fixes.add(e.location);
    }

    /**
     * This builds a GPS-provider Location that has only latitude and longitude set.
     */
    static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /** Foreground notification (opening the app), the last known fix at start (none: nothing), each fix rewrites it; "stop" ends it. */
    @Test
    public void tracksUntilStopped() {
        GbaApplication app = (GbaApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        app.getEventBus().register(this);
        // This run starts and ends before any fix exists. If it had posted a location,
        // `fixes.get(0)` would not be 48.1 below, so it shows that a start with no known fix posts
        // nothing.
        Robolectric.buildService(LocationForegroundService.class).create().startCommand(0, 1).destroy();
        // The simulated fix becomes the last known location that the next start reads.
        lm.simulateLocation(fix(48.1, 11.5));
        ServiceController<LocationForegroundService> c = Robolectric.buildService(LocationForegroundService.class,
                new Intent().putExtra("label", "Schatzsuche")).create().startCommand(0, 1);
        // The second service run reports the stored 48.1 fix as soon as it starts.
        until(() -> fixes.size() == 1);
        assertEquals(48.1, fixes.get(0).getLatitude(), 0);
        Notification n = shadowOf(c.get()).getLastForegroundNotification();
        assertEquals(101, shadowOf(c.get()).getLastForegroundNotificationId());
        assertEquals(app.getPackageName() + ".channel.location", n.getChannelId());
        // The notification title comes from the "label" extra of the start intent.
        assertEquals("Schatzsuche", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.getLargeIcon());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        // Opening the notification's target activity leads to the "Willkommen" screen.
        assertEquals("Willkommen", start(tap).getTitle().toString());
        lm.simulateLocation(fix(47.9, 11.2));
        until(() -> fixes.size() == 2);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        String text = shadowOf(nm).getNotification(101).extras.getString(Notification.EXTRA_TEXT);
        // The text is rewritten with each fix and ends with "\n47.9,11.2", the latest coordinates
        // joined by a comma.
        assertTrue(text, text.endsWith("\n47.9,11.2"));
        // The "stop" action, sent with start id 2, makes the service stop itself.
        c.withIntent(new Intent("stop")).startCommand(0, 2);
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
        c.destroy();
        // After destroy, no location listener remains registered.
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }
}
