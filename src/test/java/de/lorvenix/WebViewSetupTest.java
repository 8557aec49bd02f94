/*
 * Uses PageRun to open the Kalender page and inspects what the app set up on its WebView. It
 * checks the settings and the cookies, and it calls the chrome client and the view client directly
 * with made-up arguments.
 */
package de.lorvenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;

import de.tellavio.webview.WebViewJavascriptInterface;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WebViewSetupTest extends PageRun {
    /** JavaScript, the App bridge, no mixed content, cookies of device, app, jwt and trusted server (no jwt for development hosts); none without a specification. */
    @Test
    public void pageIsConfigured() {
        openKalender();
        assertTrue(web.getSettings().getJavaScriptEnabled() && js != null);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        String jwt = app.getJwtToken().getToken(), id = app.getTellavioDeviceId();
        var cm = CookieManager.getInstance();
        String c = cm.getCookie(app.getServerUrl());
        // Each cookie part is matched with contains, so the order of parts does not matter.
        // connectToken= and webToken= only prove that those names are present.
        for (var s : List.of("appId=clubdemo", "deviceId=" + id, "analyticsPageId=5", "connectToken=", "webToken=", "tellavio_auth=" + jwt, "jwt=" + jwt))
            assertTrue(s, c.contains(s));
        // The cdn host gets exactly device id, app id and page id, in this order, and no tokens.
        assertEquals("deviceId=" + id + "; appId=clubdemo; analyticsPageId=5", cm.getCookie("https://cdn.platform.example"));
        for (var host : List.of("api-develop", "application-develop"))
            assertNull(cm.getCookie("https://" + host + ".platform.example"));
        Paper.book("global").delete("ProjectSpecification");
        // After the specification is deleted and every cookie is removed, opening the page again
        // must not set the server cookies back.
        cm.removeAllCookies(null);
        openKalender();
        assertNull(cm.getCookie(app.getServerUrl()));
    }

    /** Geolocation prompt (after 9865), file chooser (null on cancel), full screen, special URLs, load errors. */
    @Test
    public void clients() {
        openKalender();
        var chrome = shadowOf(web).getWebChromeClient();
        var got = new ArrayList<>();
        // Until request code 9865 is answered, the callback is held and got stays empty. Granting
        // then answers "a", and the later prompt "b" is answered at once.
        chrome.onGeolocationPermissionsShowPrompt("a", (o, allow, keep) -> got.add(o + allow));
        assertTrue(got.isEmpty());
        grant(9865, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt("b", (o, allow, keep) -> got.add(o + allow));
        assertEquals(List.of("atrue", "btrue"), got);

        var params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return 0; }
            public String[] getAcceptTypes() { return null; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        var uri = Uri.parse("content://docs/1");
        assertTrue(chrome.onShowFileChooser(web, got::add, params));
        result(started(WebViewJavascriptInterface.FILE_CHOOSER_RESULT), new Intent().setData(uri));
        chrome.onShowFileChooser(web, got::add, params);
        shadowOf(main).receiveResult(started(WebViewJavascriptInterface.FILE_CHOOSER_RESULT).intent, Activity.RESULT_CANCELED, null);
        // got already holds the two geolocation answers, so the chooser results sit at index 2 and
        // 3: a one-element uri array after a pick, and null after a cancel.
        assertArrayEquals(new Uri[]{uri}, (Uri[]) got.get(2));
        assertNull(got.get(3));

        var video = new View(main);
        chrome.onShowCustomView(video, null);
        // The custom view goes into the activity's full screen container. Hiding it makes that
        // container GONE and shows the action bar again.
        assertSame(video, main.getFullscreenContainer().getChildAt(0));
        chrome.onHideCustomView();
        assertEquals(View.GONE, main.getFullscreenContainer().getVisibility());
        assertTrue(main.getSupportActionBar().isShowing());

        var client = shadowOf(web).getWebViewClient();
        // Ordinary https links stay in the WebView, while imgselect: URLs are handled by the app.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/"));
        assertTrue(client.shouldOverrideUrlLoading(web, "imgselect://x"));
        String page = answer();
        // Neither of these two errors changes the loaded URL, and a toast starting "HTTP
        // Verbindungen" is shown. Error code -2 with ERR_NAME_NOT_RESOLVED switches to the bundled
        // Verbindungsprobleme page.
        client.onReceivedError(web, -1, "net::ERR_TOO_MANY_RETRIES", page);
        client.onReceivedError(web, -1, "net::ERR_CLEARTEXT_NOT_PERMITTED", page);
        assertEquals(page, answer());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("HTTP Verbindungen"));
        client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", page);
        assertEquals("file:///android_asset/Verbindungsprobleme.html", answer());
    }
}
