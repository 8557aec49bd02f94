/*
 * Drives the page's JavaScript bridge (`js`) on the Kalender screen under Robolectric and checks
 * what each call causes: permission requests, GPS requests, started activities, DownloadManager
 * requests and dialogs. Results are fed back with `result`, `grant` and simulated location fixes,
 * and the reply to the page is read through `answer` or `detail`. Each test starts with
 * `openKalender`, so `js`, `main` and the page exist before any bridge call.
 */
package de.lorvenix;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.gson.JsonParser;
import com.google.zxing.integration.android.IntentIntegrator;
import com.theartofdev.edmodo.cropper.CropImage;

import de.lorvenix.gba.navigation.MainActivity4;
import de.tellavio.webview.TempFileHelper;
import de.tellavio.webview.WebViewJavascriptInterface;

import io.paperdb.Paper;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class BridgeTest extends PageRun {
    /** requestLocation asks (9865; no geolocation prompt is waiting), then sends 'locationDetermined' with the fix and stops tracking. */
    @Test
    public void requestLocation() {
        // The field is static, so a value set in one test remains visible in every later test in
        // the same JVM.
        MainActivity4.activeLocationPermissionsCallback = null; // left by another test's prompt
        openKalender();
        js.requestLocation();
        // The first call has no location permission yet, so it only asks for it, and it asks with
        // request code 9865.
        assertEquals(9865, shadowOf(main).getLastRequestedPermission().requestCode);
        grant(9865, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // An empty log under the EasyPermissions tag shows that the grant produced no log entry
        // there.
        assertEquals(List.of(), ShadowLog.getLogsForTag("EasyPermissions"));
        // With the permission now granted, this second call is the one that registers for GPS
        // updates, and the `until` below waits for that registration.
        js.requestLocation();
        var lm = main.getSystemService(LocationManager.class);
        until(() -> !shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        var fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(11.25);
        shadowOf(lm).simulateLocation(fix);
        // Both sides are parsed JSON, so key order and spacing don't matter, and the unquoted keys
        // are accepted by Gson's lenient parser; 48.5/11.25 must come back unchanged as
        // geoLat/geoLng.
        assertEquals(JsonParser.parseString("{geoLat:48.5,geoLng:11.25}"), detail("locationDetermined"));
        // After a single fix, the GPS request list goes back to empty, which shows that tracking
        // ends after one location.
        until(() -> shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    /** takePicture, openImagePicker (cropped) -> onImageResult; attachment picker; scans escaped (also for loadUrl's percent-decoding). */
    @Test
    public void picturesAndScans() throws Exception {
        openKalender();
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        js.takePicture("cb");
        var r = started(WebViewJavascriptInterface.CAMERA_RESULT);
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picture is written under the last path segment of the EXTRA_OUTPUT Uri, because the
        // camera result carries no data and the handler has to find the file by that name.
        FileUtils.writeByteArrayToFile(new File(TempFileHelper.getTempFolder(), out.getLastPathSegment()), jpeg(2000, 1500));
        result(r, null);
        // '/9j/' is how Base64 of JPEG bytes begins, so the assertion checks that the photo's
        // bytes reach the page.
        assertTrue(answer().startsWith("javascript:onImageResult('null', '/9j/"));

        var img = jpeg(30, 20);
        js.openImagePicker("avatar");
        result(started(CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE), new Intent().setData(provided("p.jpg", img)));
        crop();
        // The expected string is the Base64 of the original 30x20 bytes, so after `crop()` the
        // picked image reaches the page byte for byte.
        assertEquals("javascript:onImageResult('avatar', '" + Base64.encodeToString(img, Base64.DEFAULT) + "')", answer());

        js.openAttachmentPicker();
        result(started(WebViewJavascriptInterface.FILE_ATTACHMENT_PICKER_RESULT), new Intent().setData(provided("d.pdf", img)));

        // The scan text contains a quote, a backslash, a newline and a percent sign, which covers
        // each escape case at once.
        var scan = new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_RESULT", "a'b\\c\n100%").putExtra("SCAN_RESULT_FORMAT", "QR");
        js.openCodeScanner();
        result(started(IntentIntegrator.REQUEST_CODE), scan);
        // Traced: ' becomes \', \ becomes \\, the newline becomes \n, and % becomes %25, so that
        // percent-decoding of the javascript: URL gives back a literal %.
        assertEquals("javascript:onScanResult('QR', 'a\\'b\\\\c\\n100%25')", answer());
        js.openCodeScannerV2();
        result(started(IntentIntegrator.REQUEST_CODE), scan);
        // The V2 scanner sends the same escaped text as the detail of a 'qr-code-scanned'
        // CustomEvent, where the first version calls onScanResult.
        assertEquals("javascript:window.dispatchEvent(new CustomEvent('qr-code-scanned',{detail:'a\\'b\\\\c\\n100%25'}))", answer());
    }

    /** openUrl (external, internal, empty), navigate, restartApp, downloadFiles (names outside Downloads refused). */
    @Test
    public void urlsNavigationDownloads() {
        openKalender();
        // Clearing the queue leaves only intents started by the openUrl calls below.
        shadowOf(main).clearNextStartedActivities();
        js.openUrl("", true);
        js.openUrl("http://h/", true);
        assertEquals("http://h/", shadowOf(main).getNextStartedActivity().getDataString());
        // The second read is null, so only the http URL started an activity and the empty URL
        // started none.
        assertNull(shadowOf(main).getNextStartedActivity());
        js.openUrl("http://h/i", false);
        // With false, the URL comes back as the page's answer instead of going to an external
        // activity.
        assertEquals("http://h/i", answer());

        js.navigate("Profil", "{}", "Profile");
        // A title can differ from the name passed in: "Profil" shows as "Mein Profil", so each
        // step waits for its own title.
        until(() -> "Mein Profil".contentEquals(main.getTitle()));
        js.navigate("Orte", "{channelId:'c7'}", "ChatChannel");
        until(() -> "Orte".contentEquals(main.getTitle()));
        js.navigate("Kalender", "{calendarIds:'3'}", "Application");
        until(() -> "Kalender".contentEquals(main.getTitle()));
        // Only the last navigate's arguments remain under "lastNavArgs", read back as a map from
        // the JSON string '{calendarIds:'3'}'.
        assertEquals(Map.of("calendarIds", "3"), Paper.book().read("lastNavArgs"));

        js.restartApp("Kalender");
        assertEquals("Kalender", shadowOf(main).getNextStartedActivity().getStringExtra("componentId"));

        // The first entry's filename begins with "../", and the second is a plain name.
        js.downloadFiles("[{filename:'../x.pdf',url:'http://h/x'},{filename:'p.pdf',url:'http://h/p.pdf'}]");
        var dm = main.getSystemService(DownloadManager.class);
        // Only one of the two entries became a DownloadManager request, and it is the one for
        // p.pdf.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("http://h/p.pdf", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
