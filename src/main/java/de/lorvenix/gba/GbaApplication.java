/*
 * Application object that owns the process-wide state and wiring. onCreate sets up Paper storage,
 * the event bus, the API client and helpers before any activity runs, and screens reach them
 * through the getters. Most settings come from resources, but app id, name and icon URL can be
 * overridden by the "appSwitch" book. Device identity (device id and secret) is generated once and
 * kept in Paper's default book, along with the token and flags. resetApp wipes the default book
 * and every book listed in BOOKS, then restarts at SplashScreen.
 */
package de.lorvenix.gba;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.component.loaders.ComponentLoader;
import de.lorvenix.portal.dto.AppColor;
import de.lorvenix.portal.dto.Beacon;
import de.lorvenix.portal.dto.Beacons;
import de.lorvenix.portal.dto.DeviceJWTToken;
import de.tellavio.project.tvmeilenhofen.BuildConfig;
import de.tellavio.webview.MediaUploadHandler;

import de.tellavio.webview.TempFileHelper;
import io.paperdb.Paper;

import java.util.UUID;

import org.matomo.sdk.Tracker;

public class GbaApplication extends Application {
    /**
     * These are the named Paper books that resetApp destroys; a book not listed here survives a
     * reset.
     */
    private static final String[] BOOKS = {"global", "beacons", "appSwitch", "pushNotificationInput", "config",
            "refs", "dirtyFlags", "review", "iconSet", "bonusbooklet"};

    private EventBus eventBus;
    private Tracker tracker;
    private MediaUploadHandler mediaUploadHandler;
    private int appColor;
    private AppColor appColorDTO;
    private int screenWidth;
    private int screenHeight;
    /**
     * Set by whichever screen owns the progress view. While it is null, showGlobalProgress does
     * nothing.
     */
    private View globalProgress;
    private boolean restart;
    private boolean activityStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        // Paper is initialised before any step or getter that reads or writes a book.
        Paper.init(this);
        eventBus = new EventBus();
        // The API client has to exist before ComponentLoader or SplashScreen issue calls. The
        // server_url resource must end with "/", or Retrofit rejects it as a base URL.
        Tellavio.init(getServerUrl());
        tracker = new Tracker();
        TempFileHelper.init(this);
        mediaUploadHandler = new MediaUploadHandler(this);
        // The loader registers itself on the event bus in its constructor, so the bus keeps it
        // reachable even though no field holds it. It must be created after the bus.
        new ComponentLoader(this);
    }

    public EventBus getEventBus() { return eventBus; }

    public Tracker getTracker() { return tracker; }

    public MediaUploadHandler getMediaUploadHandler() { return mediaUploadHandler; }

    public void setAppColor(int appColor) { this.appColor = appColor; }

    public void setAppColorDTO(AppColor appColorDTO) { this.appColorDTO = appColorDTO; }

    public int getScreenWidth() { return screenWidth; }

    public void setScreenWidth(int screenWidth) { this.screenWidth = screenWidth; }

    public int getScreenHeight() { return screenHeight; }

    public void setScreenHeight(int screenHeight) { this.screenHeight = screenHeight; }

    public View getGlobalProgress() { return globalProgress; }

    public void setGlobalProgress(View globalProgress) { this.globalProgress = globalProgress; }

    /**
     * Posts to the main looper, so it can be called from any thread. The view is copied into a
     * local first, so a later setGlobalProgress call does not change the view the posted task acts
     * on.
     */
    public void showGlobalProgress(boolean show) {
        View progress = globalProgress;
        if (progress != null)
            new Handler(Looper.getMainLooper()).post(() -> progress.setVisibility(show ? View.VISIBLE : View.GONE));
    }

    public boolean isRestart() { return restart; }

    public void setRestart(boolean restart) { this.restart = restart; }

    public boolean isActivityStarted() { return activityStarted; }

    public void setActivityStarted(boolean activityStarted) { this.activityStarted = activityStarted; }

    public String getServerUrl() { return getString(R.string.server_url); }

    public String getCDNRootUrl() { return getString(R.string.cdn_root_url); }

    public String getTrustedServer() { return getString(R.string.trusted_server); }

    public int getAnalyticsPageId() { return getResources().getInteger(R.integer.analytics_page_id); }

    public boolean isPreviewApp() { return getResources().getBoolean(R.bool.preview_app); }

    public boolean isAppSwitchEnabled() { return getResources().getBoolean(R.bool.app_switch_enabled); }

    public boolean isInvertedIcons() { return getResources().getBoolean(R.bool.inverted_icons); }

    public boolean isShowAppName() { return getResources().getBoolean(R.bool.show_app_name); }

    /** An app switch (book "appSwitch") overrides the built-in app id, name and icon. */
    public String getAppId() { return Paper.book("appSwitch").read("appId", getString(R.string.app_id)); }

    public String getAppName() { return Paper.book("appSwitch").read("appName", getString(R.string.app_name)); }

    /**
     * With no switch, the default is the CDN root + "/" + app id +
     * "/metadata/aosSplashScreenIcon.png". The app id used there is itself the switched one when
     * one is stored.
     */
    public String getAppIconUrl() {
        return Paper.book("appSwitch").read("appIconUrl", getCDNRootUrl() + "/" + getAppId() + "/metadata/aosSplashScreenIcon.png");
    }

    public Bitmap getAppIcon() { return BitmapFactory.decodeResource(getResources(), R.drawable.appicon); }

    public String getAppVersion() { return BuildConfig.VERSION_NAME; }

    /**
     * A random UUID created on first use; it stays the same across launches until resetApp
     * destroys the default book.
     */
    public String getTellavioDeviceId() { return generatedOnce("tellavioDeviceId"); }

    public String getSecret() { return generatedOnce("secret"); }

    /**
     * Reads the key from the default book. If it is absent, writes a new random UUID string and
     * returns it, so every later call returns the same value.
     */
    private String generatedOnce(String key) {
        String value = Paper.book().read(key);
        if (value == null) {
            value = UUID.randomUUID().toString();
            Paper.book().write(key, value);
        }
        return value;
    }

    /**
     * Never returns null. Before any token has been stored, an empty DeviceJWTToken is returned,
     * and it is not saved.
     */
    public DeviceJWTToken getJwtToken() { return Paper.book().read("jwtToken", new DeviceJWTToken()); }

    public void setJWTToken(DeviceJWTToken token) { put("jwtToken", token); }

    /**
     * Returns false when admin mode has never been set.
     */
    public boolean isAdminMode() { return Paper.book().read("adminMode", false); }

    public void setAdminMode(boolean adminMode) { put("adminMode", adminMode); }

    /**
     * Passing null deletes the stored value, through put.
     */
    public void setPortalUserName(String portalUserName) { put("portalUserName", portalUserName); }

    public void setPortalPassword(String portalPassword) { put("portalPassword", portalPassword); }

    /** Paper cannot store null: a null value removes the key. */
    private static void put(String key, Object value) {
        if (value == null)
            Paper.book().delete(key);
        else
            Paper.book().write(key, value);
    }

    /**
     * Looks the id up in the Beacons map stored under "config" in the "beacons" book. Returns null
     * when the id has no entry.
     */
    public Beacon findBeaconById(String id) {
        return Paper.book("beacons").read("config", new Beacons()).getMap().get(id);
    }

    /**
     * Shows a long toast at the given gravity with zero offsets. It has to be called on a thread
     * with a looper, normally the main thread.
     */
    public void showToast(Context context, String text, int gravity) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /**
     * True only when an active network exists and reports that it is connected.
     */
    public boolean weAreOnline() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Forgets everything stored (device id, token, settings, caches) and starts over. */
    public void resetApp() {
        // The default book holds the device id, secret, token and flags, so the next start
        // registers as a new device with a new secret.
        Paper.book().destroy();
        for (String book : BOOKS)
            Paper.book(book).destroy();
        Intent intent = new Intent(this, SplashScreen.class);
        // NEW_TASK is needed to start an activity from the application context. CLEAR_TASK drops
        // the existing activity stack, so the app restarts cleanly at SplashScreen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
