/*
 * Feeds hand-built RemoteMessage bundles straight into the FCM listener service that Robolectric
 * creates for each test instance. It then checks the notifications posted to nm, the values stored
 * in Paper and the token the server holds. The test object also registers on the app's event bus
 * to count token events.
 */
package de.lorvenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.event.PushTokenChangedEvent;
import de.lorvenix.gba.navigation.MainActivity4;
import de.tellavio.fcm.MyFcmListenerService;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends AppRun {
    MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
    ShadowNotificationManager nm = shadowOf(fcm.getSystemService(NotificationManager.class));

    public int tokens;

    /**
     * Called for each PushTokenChangedEvent once the test has registered itself on the app's event
     * bus; tokens counts the calls.
     */
    public void onEvent(PushTokenChangedEvent e) {
        tokens++;
    }

    /**
     * Reads alternating keys and values, so push("a", "1", "b", "2") sends {a=1, b=2}. An odd
     * count reads past the end of the array and throws.
     */
    void push(String... kv) {
        Bundle b = new Bundle();
        for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
        fcm.onMessageReceived(new RemoteMessage(b));
    }

    /** The token reaches Paper and the server; a push opens SplashScreen, which opens its component (not a later push's). */
    @Test
    public void tokenAndNotificationOpeningItsComponent() throws Exception {
        GbaApplication app = (GbaApplication) fcm.getApplication();
        push("appId", "clubdemo", "message", "Neu: Orte", "componentId", "Orte", "chatChannelId", "c7", "badge", "3");
        Notification n = nm.getAllNotifications().get(0);
        Thread.sleep(2);
        push("appId", "clubdemo", "message", "Neu: Profil", "componentId", "Profil");
        assertEquals(2, nm.size());
        assertEquals("Neu: Orte", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(3, n.number);
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("c7", i.getStringExtra("chatChannelId"));
        // The title shows that the first notification's saved intent still leads to Orte even
        // after the Profil push.
        MainActivity4 main = start(i);
        assertEquals("Orte", main.getTitle().toString());
        app.getEventBus().register(this);
        // The same token sent twice posts one event, so an unchanged token is not announced again.
        fcm.onNewToken("tok-1");
        fcm.onNewToken("tok-1");
        assertEquals(1, tokens);
        // The server may receive the token later, so the test polls its record for this device.
        until(() -> "tok-1".equals(server.pushToken("clubdemo", app.getTellavioDeviceId())));
        assertEquals("tok-1", Paper.book("config").read("pushToken"));
    }

    /** A command reaches the main screen; other apps, switched-off pushes and commands show nothing; a bad badge none. */
    @Test
    public void commandsDropsAndBadges() {
        start();
        Paper.book("bonusbooklet").write("Stempel", 2);
        push("appId", "clubdemo", "command", "", "message", "CLEAR-BONUSBOOKLET", "componentId", "Stempel");
        until(() -> !Paper.book("bonusbooklet").contains("Stempel"));
        push("appId", "otherclub", "message", "x");
        Paper.book().write("push_messages_accepted", false);
        push("appId", "clubdemo", "message", "x");
        // The push for another appId and the push sent while push_messages_accepted is false both
        // post nothing. The command push above posted nothing either, so the count is still zero.
        assertEquals(0, nm.size());
        Paper.book().write("push_messages_accepted", true);
        // A badge that is not a number gives notification number 0 instead of failing.
        // loginConfirmationUrl is kept in the pushNotificationInput book.
        push("appId", "clubdemo", "message", "x", "badge", "viele", "loginConfirmationUrl", "http://h/confirm/1");
        assertEquals(0, nm.getAllNotifications().get(0).number);
        assertEquals("http://h/confirm/1", Paper.book("pushNotificationInput").read("loginConfirmationUrl"));
    }

    /** Image pushes go through AsyncPushNotification; the image comes from the server. */
    @Test
    public void imagePushShowsTheFetchedPicture() {
        push("appId", "clubdemo", "message", "Bild", "imageUrl", "http://127.0.0.1:" + stubserver.StubServer.PORT + "/images/fest.png");
        until(() -> nm.size() == 1);
        Bitmap pic = (Bitmap) nm.getAllNotifications().get(0).extras.get(Notification.EXTRA_PICTURE);
        assertEquals(48, pic.getWidth());
    }
}
