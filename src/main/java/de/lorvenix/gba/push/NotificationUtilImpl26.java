/*
 * Builds and posts one notification per call. On Android 8.0 and later it first registers the
 * channel for the chosen sound mode; registering an existing channel id again only updates its
 * name. It then builds the notification on that channel id, with a badge count when one is given
 * and with a big picture downloaded synchronously from the image URL.
 */
package de.lorvenix.gba.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Sound is set per channel from API 26 on, so there is one channel with and one without sound; soundId and isChat are not used. */
public class NotificationUtilImpl26 {

    public void showNotification(GbaApplication app, String message, boolean playSound, String soundId, PendingIntent pIntent, URL imageUrl, boolean isChat, Integer badge) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // For package p, a call with sound uses "p.channel.push" and a silent one uses
        // "p.channel.push.silent".
        String channelId = app.getPackageName() + (playSound ? ".channel.push" : ".channel.push.silent");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, app.getAppName(), NotificationManager.IMPORTANCE_DEFAULT);
            if (!playSound)
                channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, channelId)
                .setSmallIcon(R.drawable.my_location_black_24)
                .setContentTitle(app.getAppName())
                .setContentText(message)
                .setContentIntent(pIntent)
                .setAutoCancel(true);
        // A null badge leaves the notification number unset.
        if (badge != null)
            builder.setNumber(badge);
        if (imageUrl != null) {
            // A blocking network read, so this method must not run on the main thread. If the
            // download fails, the notification is still posted without a picture.
            try (InputStream in = imageUrl.openStream()) {
                builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(BitmapFactory.decodeStream(in)));
            } catch (IOException e) {
                Log.e("NotificationUtil", "image not loaded: " + imageUrl, e);
            }
        }
        // The current time cast to int is used as the id, so each call normally posts a new
        // notification instead of replacing the previous one.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
