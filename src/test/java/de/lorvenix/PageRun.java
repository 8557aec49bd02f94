/*
 * Helpers for Robolectric tests that drive the Kalender web page. openKalender starts or reuses
 * the main activity, selects the component through the app's event bus, waits until the fragment's
 * WebView has loaded, and keeps that WebView and its "App" bridge in fields. Every helper except
 * the static jpeg reads those fields, so openKalender has to run first. The helpers take the
 * page's replies from the last loaded URL, answer permission and activity requests, and serve
 * made-up files through FileProvider.
 */
package de.lorvenix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.ApplicationFrameFragment;
import de.lorvenix.gba.event.SelectComponentEvent;
import de.lorvenix.gba.navigation.MainActivity4;
import de.tellavio.webview.WebViewJavascriptInterface;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The Kalender page opened from the main screen; results handed back as the host does. */
public abstract class PageRun extends AppRun {
    MainActivity4 main;
    GbaApplication app;
    WebView web;
    WebViewJavascriptInterface js;

    /**
     * sCache is private and static. Emptying it before each test makes getUriForFile build its
     * paths again for the current test's context.
     */
    @Before
    public void freshFileProvider() throws Exception {
        // FileProvider keeps the first test's folders statically
        var roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    void openKalender() {
        if (main == null) main = start();
        app = (GbaApplication) main.getApplication();
        app.getEventBus().post(new SelectComponentEvent("Kalender"));
        // The condition also assigns web, so when the wait ends, web is the WebView of the
        // fragment now in the content frame.
        until(() -> main.getFragmentManager().findFragmentById(R.id.content_frame) instanceof ApplicationFrameFragment f
                && shadowOf(web = f.getWebView()).getLastLoadedUrl() != null);
        js = (WebViewJavascriptInterface) shadowOf(web).getJavascriptInterface("App");
    }

    String answer() {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * Cuts off the fixed dispatchEvent prefix and the last three characters, then parses the rest
     * as JSON. For event x and URL javascript:window.dispatchEvent(new CustomEvent('x',{detail:
     * {"a":1}})), what remains is {"a":1}.
     */
    JsonElement detail(String event) {
        until(() -> answer().contains(event));
        var a = answer();
        return JsonParser.parseString(a.substring(("javascript:window.dispatchEvent(new CustomEvent('" + event + "',{detail: ").length(), a.length() - 3));
    }

    /**
     * new int[n] is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so the activity is
     * told that every permission was granted.
     */
    void grant(int code, String... perms) {
        shadowOf(app).grantPermissions(perms);
        main.onRequestPermissionsResult(code, perms, new int[perms.length]);
    }

    /**
     * Drops earlier started-for-result intents until the request code matches. Once none are left,
     * Robolectric returns null and reading requestCode throws.
     */
    IntentForResult started(int code) {
        IntentForResult r;
        while ((r = shadowOf(main).getNextStartedActivityForResult()).requestCode != code) ;
        return r;
    }

    void result(IntentForResult r, Intent data) {
        shadowOf(main).receiveResult(r.intent, Activity.RESULT_OK, data);
    }

    void crop() {
        var r = started(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        var c = shadowOf(Robolectric.buildActivity(CropImageActivity.class, r.intent).setup().get());
        shadowOf(main).receiveResult(r.intent, c.getResultCode(), c.getResultIntent());
    }

    static byte[] jpeg(int w, int h) {
        var out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The shadow content resolver serves the given bytes for this uri, so the cache file itself
     * need not exist.
     */
    Uri provided(String name, byte[] bytes) {
        var uri = FileProvider.getUriForFile(main, main.getPackageName() + ".fileprovider", new File(main.getCacheDir(), name));
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        return uri;
    }
}
