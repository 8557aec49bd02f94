/*
 * Handles Firebase Cloud Messaging callbacks. A refreshed token is saved in the Paper "config"
 * book and announced on the event bus, but only when it differs from the stored one. An incoming
 * data message is dropped if its appId belongs to another app or the user has turned push messages
 * off. Otherwise it becomes a PushCommand event, an AsyncPushNotification event when an image URL
 * is present, or a notification shown directly. A login confirmation URL and its message text are
 * stored for later pickup before any of these branches, so command messages leave them behind too.
 */
package de.tellavio.fcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.event.PushTokenChangedEvent;
import de.lorvenix.gba.push.AsyncPushNotification;
import de.lorvenix.gba.push.NotificationUtilImpl26;
import de.lorvenix.gba.push.PushCommand;
import de.lorvenix.gba.utils.StringUtils;

import io.paperdb.Paper;

import java.net.URL;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {

    public MyFcmListenerService() {
    }

    @Override
    public void onNewToken(String token) {

        // A repeated delivery of the same token neither rewrites storage nor posts
        // PushTokenChangedEvent. Nothing stored yet compares unequal, so the first token is always
        // saved.
        if (!token.equals(Paper.book("config").read("pushToken"))) {
            Paper.book("config").write("pushToken", token);

            GbaApplication app = (GbaApplication) getApplication();
            app.getEventBus().post(new PushTokenChangedEvent(token));
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        Map<String, String> data = message.getData();

        Log.d(MyFcmListenerService.class.getSimpleName(), ">> received push notification");

        GbaApplication app = (GbaApplication) getApplicationContext();

        String appId = data.get("appId");
        // A message with a missing or different appId returns here. app.getAppId() must be
        // non-null, since equals is called on it.
        if (!app.getAppId().equals(appId))
            return;

        // With a default of true, pushes are accepted until false is written under this key.
        if (!Paper.book().read("push_messages_accepted", true))
            return;

        String messageText = data.get("message");

        String componentId = data.get("componentId");
        String playSound = data.get("sound");
        String chatChannelId = data.get("chatChannelId");
        String imageUrl = data.get("imageUrl");
        String loginConfirmationUrl = data.get("loginConfirmationUrl");
        if (loginConfirmationUrl != null) {
            // store for later pickup
            Paper.book("pushNotificationInput").write("loginConfirmationUrl", loginConfirmationUrl);
            Paper.book("pushNotificationInput").write("loginConfirmationMsg", messageText);
        }

        String soundId = data.get("soundId");
        Integer badge;

        // The presence of a "command" key, whatever its value, turns the message into a
        // PushCommand whose command text is the "message" field. No notification is shown, and the
        // badge is never parsed.
        if (data.containsKey("command")) {
            PushCommand pushCommand = new PushCommand();
            pushCommand.setCommand(messageText);
            pushCommand.setComponentId(componentId);

            app.getEventBus().post(pushCommand);
            return;
        }

        try {
            // A missing key, a value of 0 and an unparsable value all end up as null. For example,
            // "3" gives 3, while "abc" throws and becomes null.
            badge = data.containsKey("badge") ? Integer.parseInt(data.get("badge")) : null;
            if (badge != null && badge == 0)
                badge = null;
        } catch (Throwable e) {
            badge = null;
        }

        Intent i = new Intent(getApplicationContext(), SplashScreen.class);
        if (componentId != null)
            i.putExtra("componentId", componentId);
        if (chatChannelId != null)
            i.putExtra("chatChannelId", chatChannelId);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // each push's notification keeps its own intent: a request code of its own, like its notification id
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        URL url = null;
        // With a non-blank, well-formed imageUrl, the notification is handed to the event bus and
        // the method returns. If building the URL fails, the error is logged, url stays null, and
        // the direct notification below is shown without an image.
        if (StringUtils.isNotBlank(imageUrl)) {

            try {
                url = new URL(imageUrl);

                AsyncPushNotification notification = new AsyncPushNotification();
                notification.message = messageText;
                notification.playSound = playSound != null;
                notification.imageURL = url;
                notification.pIntent = pIntent;
                notification.soundId = soundId;
                notification.isChatReelated = chatChannelId != null;
                notification.badge = badge;

                app.getEventBus().post(notification);
                return;
            } catch (Exception e) {
                Log.e("MyFcmListenerService", e.getMessage());
            }
        }

        NotificationUtilImpl26 notificationUtil = new NotificationUtilImpl26();
        // Sound is requested for any non-null "sound" value, and a message counts as chat-related
        // whenever chatChannelId is present.
        notificationUtil.showNotification(app, messageText, playSound != null, soundId, pIntent, url, chatChannelId != null, badge);

    }
}
