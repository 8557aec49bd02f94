package de.lorvenix.gba.component.itemtracker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import de.lorvenix.R;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.event.LocationUpdateEvent;

import java.util.Date;

/**
 * Service to track the locations
 */

public class LocationForegroundService extends Service {
    private FusedLocationProviderClient fusedLocationProviderClient;
    // reference to retrieve the application
    private GbaApplication application;
    /**
     * Guards against a second notification and a second location subscription when onStartCommand
     * runs again.
     */
    private boolean initialized = false;

    // used to update the ongoing notification with a current location
    private NotificationCompat.Builder mBuilder;
    // label to be applied to the notification
    private String label;


    /**
     * Every fix rewrites the ongoing notification with the time and coordinates, then posts it on
     * the event bus.
     */
    private final LocationCallback myLocationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            // A batch without a last location is skipped, leaving the notification unchanged.
            if (location == null) return;
            NotificationManager mNotifyMgr =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Date now = new Date();

            String update = "letzte Position um " + now.toLocaleString() + "\n" + location.getLatitude() + "," + location.getLongitude();
            mBuilder.setContentText(update);
            // Because the ID remains unchanged, the existing notification is updated.
            mNotifyMgr.notify(101, mBuilder.build());

            application.getEventBus().post(new LocationUpdateEvent(locationResult.getLastLocation()));

        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf only requests shutdown, so the rest of this call still runs; on a first start
        // it still posts the notification and starts tracking.
        if (intent != null && "stop".equals(intent.getAction())) {
            stopSelf();
        }
        // label given by the caller; the intent is null on a sticky restart
        this.label = intent != null ? intent.getStringExtra("label") : null;
        // Set before showNotification and the callbacks, which all dereference application.
        application = (GbaApplication) getApplicationContext();
        if (!this.initialized) {
            // setup notification, first time

            showNotification();
            // start the recording
            startTracking();
            this.initialized = true;
        }

        // return to have it restarted when killed by the android system
        return START_STICKY;
    }

    /**
     * Must run before startTracking, because the location callback uses mBuilder.
     */
    private void showNotification() {
        Bitmap appIcon = application.getAppIcon();
        // The channel ID is derived from the package, for example
        // "com.example.app.channel.location".
        String NOTIFICATION_CHANNEL_ID = getPackageName()+".channel.location";
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating an existing channel again has no effect, so calling this on each start is
        // harmless.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                "Standort",
                NotificationManager.IMPORTANCE_DEFAULT);

            if (notificationManager!=null) {
                notificationManager.createNotificationChannel(channel);
            }
            mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        // the main screen needs the extras that SplashScreen hands it, so a tap starts the app from there
        Intent notificationIntent = new Intent(this, SplashScreen.class);

        // FLAG_IMMUTABLE is required on newer Android versions; FLAG_UPDATE_CURRENT reuses the
        // single request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        mBuilder
                .setContentTitle(this.label)  // required
                .setStyle(new NotificationCompat.BigTextStyle())
                .setSmallIcon(R.drawable.my_location_black_24) // required
                .setLargeIcon(Bitmap.createScaledBitmap(appIcon, 128, 128, false))
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .build();

        // Uses the same ID 101 as the location updates so they replace this notification rather
        // than add one.
        startForeground(101, mBuilder.build());

    }

    private void startTracking() {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        fusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    // Got last known location. In some rare situations this can be null; only a
                    // location is posted.
                    if (location != null)
                        application.getEventBus().post(new LocationUpdateEvent(location));
                });

        LocationRequest locationRequest = LocationRequest.create()
                .setInterval(20 * 1000)
                .setFastestInterval(20 * 1000);
        // Callbacks arrive on the main looper, so the notification and event bus run on the UI
        // thread.
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, myLocationCallback, Looper.getMainLooper());
    }

    @Override
    public void onDestroy() {
        // Fails if the service is destroyed before startTracking ran, because the client is still
        // null then.
        fusedLocationProviderClient.removeLocationUpdates(myLocationCallback);
    }


}
