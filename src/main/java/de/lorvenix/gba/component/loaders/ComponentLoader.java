/*
 * Subscribes to the application's event bus at construction, and EventBus routes each event type
 * to a handler by its onEvent method name. The BackgroundThread handlers run off the main thread
 * so they can call Retrofit synchronously; the app-switch handler runs on the main thread because
 * it drives the activity. Results are posted back on the same bus for whichever screen is
 * registered for that type. Failed device-info or list loads are only logged and post nothing.
 */
package de.lorvenix.gba.component.loaders;

import android.util.Log;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.gba.event.PushTokenChangedEvent;
import de.lorvenix.gba.push.AsyncPushNotification;
import de.lorvenix.gba.push.NotificationUtilImpl26;
import de.lorvenix.gba.utils.OpenListDetailEvent;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.component.ListComponent;
import de.tellavio.AppSwitchRequest;

import io.paperdb.Book;
import io.paperdb.Paper;

/**
 * Answers the LoadComponentEvents the screens post (device info, list component, activation) by
 * asking the server and posting the result; also hands push tokens and image pushes on.
 */
public class ComponentLoader {
    private final GbaApplication app;

    public ComponentLoader(GbaApplication app) {
        this.app = app;
        app.getEventBus().register(this);
    }

    /**
     * Dispatches on the requested class and ignores any other class. The id is the list reference
     * for lists and the trigger id for activation; the reload flag is not read here.
     */
    public void onEventBackgroundThread(LoadComponentEvent event) {
        try {
            if (event.clazz == DeviceInfo.class) {
                DeviceInfo info = Tellavio.getTellavioAPI().loadDeviceInfo(app.getAppId(), app.getTellavioDeviceId()).execute().body();
                // Only a non-null body is stored and posted, so an HTTP error posts nothing.
                if (info != null) {
                    Paper.book().write("deviceInfo", info);
                    app.getEventBus().post(info);
                }
            } else if (event.clazz == ListComponent.class) {
                ListComponent list = Tellavio.getTellavioAPI().loadListComponent(event.id).execute().body();
                if (list != null) {
                    // When args holds several OpenListDetailEvents, the last one wins and
                    // preselects its poi in the list.
                    for (Object arg : event.args) {
                        if (arg instanceof OpenListDetailEvent)
                            list.setSelectedPoiId(((OpenListDetailEvent) arg).poiId);
                    }
                    app.getEventBus().post(list);
                }
            } else if (event.clazz == ComponentActivator.ComponentActivatorResponse.class) {
                // The first arg is the trigger type. With no args the type is null, and Retrofit
                // leaves it out of the request.
                String type = event.args.isEmpty() ? null : (String) event.args.get(0);
                // activate never throws and always returns an object, so the waiting screen always
                // gets an answer.
                app.getEventBus().post(ComponentActivator.activate(app, type, event.id));
            }
        } catch (Exception e) {
            Log.e("ComponentLoader", "loading " + event.clazz + " failed", e);
        }
    }

    public void onEventBackgroundThread(PushTokenChangedEvent event) {
        try {
            // Firebase may hand out the token before SplashScreen registered the device; registering is idempotent
            Tellavio.getTellavioAPI().registerDevice(app.getAppId(), app.getTellavioDeviceId(), app.getSecret()).execute();
            // Runs only if registration did not throw. A failure in either call is logged, and the
            // token is not sent again here.
            Tellavio.getTellavioAPI().updatePushToken(app.getAppId(), app.getTellavioDeviceId(), event.token).execute();
        } catch (Exception e) {
            Log.e("ComponentLoader", "push token not sent", e);
        }
    }

    public void onEventBackgroundThread(AsyncPushNotification n) {
        // Handled on a background thread because showNotification may download the push image
        // synchronously.
        new NotificationUtilImpl26().showNotification(app, n.message, n.playSound, n.soundId, n.pIntent, n.imageURL, n.isChatReelated, n.badge);
    }

    /**
     * Stores the switched app id, name and icon URL in the "appSwitch" book, which
     * GbaApplication's getters read ahead of the resources, and then tells the main activity to
     * reset and close.
     */
    public void onEventMainThread(AppSwitchRequest request) {
        Book book = Paper.book("appSwitch");
        book.write("appId", request.groupId);
        // Paper cannot store null; without a portal name the app name falls back to the settings
        if (request.portalAppName != null)
            book.write("appName", request.portalAppName);
        else
            book.delete("appName");
        book.write("appIconUrl", request.iconUrl);
        // Called only after the writes, so the screens that start next read the new app id.
        request.mainActivity.resetMenuIndexAndKillYourself();
    }
}
