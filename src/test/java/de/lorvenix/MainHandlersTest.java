/*
 * Starts MainActivity4 and checks how it reacts to events on the app's event bus, to activity
 * results and to values stored in Paper books: beacons, list detail, progress, push messages,
 * login confirmation and the review prompt. The `result` helper and `NavigationTest.go` deliver a
 * result or an event and then let the activity settle before each assertion. Several tests first
 * empty the queue of started activities, so that later peeks see only what the step under test
 * started.
 */
package de.lorvenix;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentResult;

import de.lorvenix.gba.event.LoginConfirmationRequest;
import de.lorvenix.gba.event.ResumeEvent;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.gba.push.PushCommand;
import de.lorvenix.gba.utils.OpenListDetailEvent;
import de.lorvenix.gba.utils.ShowIntermediateProgressEvent;
import de.lorvenix.portal.dto.Beacons;
import de.lorvenix.portal.dto.PushNotification;
import de.lorvenix.portal.dto.component.ListEntry;
import de.tellavio.webview.TellavioWebViewBridge;
import de.tellavio.webview.WebViewJavascriptInterface;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class MainHandlersTest extends AppRun {
    /**
     * When registered on the event bus, this records every event object it receives, in order, so
     * a test can look for an instance of a given class.
     */
    public static class Recorder {
        public final List<Object> seen = new ArrayList<>();
        public void onEvent(Object e) { seen.add(e); }
    }

    /**
     * `receiveResult` matches the pending request by its intent, so each code gets its own action
     * "r"+code. Afterwards the activity is resumed, as it would be after a result in a real
     * lifecycle.
     */
    static void result(MainActivity4 m, int code, int resultCode, Intent data) {
        Intent request = new Intent("r" + code);
        m.startActivityForResult(request, code);
        shadowOf(m).receiveResult(request, resultCode, data);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(m);
        until(() -> true);
    }

    /** The server's beacons stored in book "beacons", keyed "UUID/major/minor". */
    @Test
    public void beaconsStored() {
        MainActivity4 m = start();
        m.coarseLocationGranted();
        // The beacon configuration arrives after the coarse location grant, so the test waits
        // until "beacon-schatz" can be found.
        until(() -> m.appContext.findBeaconById("beacon-schatz") != null);
        Beacons b = Paper.book("beacons").read("config");
        // The key has the form UUID/major/minor, here major 1 and minor 7, and it maps to the
        // external id.
        assertEquals("beacon-schatz", b.getExtId2intIdMap().get("F7826DA6-4FA2-4E98-8024-BC5B71E0893E/1/7"));
        assertEquals(2, b.getMap().size());
    }

    /** A start with a stored beacon (after a screen left by back) activates its component (menu, toast, selection); a failed activation shows the error toast. */
    @Test
    public void beaconActivation() {
        MainActivity4 left = start();
        left.onBackPressed();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(left);
        while (shadowOf(left).getNextStartedActivity() != null);
        // A stored config with two beacons is written directly, so this start doesn't depend on
        // the server.
        Paper.book("beacons").write("config", new Gson().fromJson("{map:{'beacon-schatz':{id:'beacon-schatz'},'beacon-weg':{id:'beacon-weg'}}}", Beacons.class));
        MainActivity4 m = start(new Intent().putExtra("beaconId", "beacon-schatz"));
        until(() -> "Schatzsuche".equals(m.getTitle().toString()));
        assertTrue(NavigationTest.entries(m).contains("Schatzsuche"));
        assertEquals(m.getString(R.string.activation_success), ShadowToast.getTextOfLatestToast());
        // Posting the second beacon on the bus triggers a second activation; the test waits for
        // the second toast and expects the error text.
        m.appContext.getEventBus().post(m.appContext.findBeaconById("beacon-weg"));
        until(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(m.getString(R.string.activation_error_qr), ShadowToast.getTextOfLatestToast());
    }

    /** List detail for the selected entry, whose result selects a component; progress toggle; push toast; CLEAR-BONUSBOOKLET. */
    @Test
    public void handlers() {
        MainActivity4 m = start();
        while (shadowOf(m).getNextStartedActivityForResult() != null);
        NavigationTest.go(m, new OpenListDetailEvent("orte", "poi-sportplatz"));
        until(() -> shadowOf(m).peekNextStartedActivityForResult() != null);
        IntentForResult r = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(99, r.requestCode);
        // The started activity receives the ListEntry for "poi-sportplatz", whose title is
        // "Sportplatz am See".
        assertEquals("Sportplatz am See", ((ListEntry) r.intent.getSerializableExtra("listEntry")).getTitle());
        // An OK result with request code 99 and componentId "Kalender" selects that component.
        shadowOf(m).receiveResult(r.intent, RESULT_OK, new Intent().putExtra("componentId", "Kalender"));
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(m);
        until(() -> true);
        assertEquals("Kalender", m.getTitle().toString());
        NavigationTest.go(m, new ShowIntermediateProgressEvent());
        ProgressDialog d = m.getIntermediateProgress();
        assertTrue(d.isShowing());
        NavigationTest.go(m, new ShowIntermediateProgressEvent());
        // The same event toggles the dialog, so a second post hides the dialog that the first post
        // showed.
        assertFalse(d.isShowing());
        NavigationTest.go(m, new Gson().fromJson("{message:'Training fällt aus'}", PushNotification.class));
        assertEquals("Training fällt aus", ShadowToast.getTextOfLatestToast());
        // A stored entry for "Stempelkarte" is cleared once the CLEAR-BONUSBOOKLET command names
        // that component.
        Paper.book("bonusbooklet").write("Stempelkarte", 3);
        PushCommand c = new PushCommand();
        c.setCommand("CLEAR-BONUSBOOKLET");
        c.setComponentId("Stempelkarte");
        m.appContext.getEventBus().post(c);
        until(() -> !Paper.book("bonusbooklet").contains("Stempelkarte"));
    }

    /** onActivityResult routes request codes and the scan action to their handlers; a result not OK selects nothing. */
    @Test
    public void activityResults() {
        MainActivity4 m = start();
        Recorder rec = new Recorder();
        m.appContext.getEventBus().register(rec);
        // Each row pairs a request code with the event class its result must produce; code 1 is
        // the scan route.
        Object[][] routes = {{2336, TellavioWebViewBridge.ImagePickerResultAvailableEvent.class},
                {WebViewJavascriptInterface.VIDEO_PICKER_RESULT, TellavioWebViewBridge.VideoPickerResultAvailableEvent.class},
                {2448, TellavioWebViewBridge.CameeraResultAvailableEvent.class}, {0x9D, ResumeEvent.class},
                {1812, ResumeEvent.class}, {1, IntentResult.class}};
        for (Object[] route : routes) {
            rec.seen.clear();
            // Only code 1 gets the SCAN action; the other codes use an intent with a null action.
            result(m, (int) route[0], RESULT_OK, new Intent((int) route[0] == 1 ? "com.google.zxing.client.android.SCAN" : null));
            // The recorder is cleared for each route, so a match can only come from this route's
            // result.
            assertTrue(rec.seen.stream().anyMatch(((Class<?>) route[1])::isInstance));
        }
        result(m, 99, RESULT_CANCELED, new Intent().putExtra("componentId", "Kalender"));
        // RESULT_CANCELED with code 99 leaves the start screen in place, even though componentId
        // is present.
        assertEquals("Willkommen", m.getTitle().toString());
    }

    /** A stored login confirmation is asked once at the start; "Ablehnen" fetches nothing, "Erlauben" fetches the URL. */
    @Test
    public void loginConfirmation() {
        String url = "http://127.0.0.1:" + StubServer.PORT + "/confirm/";
        Paper.book("pushNotificationInput").write("loginConfirmationUrl", url + "nein");
        Paper.book("pushNotificationInput").write("loginConfirmationMsg", "Anmeldung im Browser erlauben?");
        MainActivity4 m = start();
        // At start, both stored entries are read and removed, which leaves the book with no keys.
        assertTrue(Paper.book("pushNotificationInput").getAllKeys().isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The negative button is pressed, so the "nein" URL is never requested.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.NEGATIVE).performClick();
        NavigationTest.go(m, new LoginConfirmationRequest("Anmeldung erlauben?", url + "ja"));
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        until(() -> !server.confirmations().isEmpty());
        // The recorded list is exactly ["ja"], which shows that only the allowed request reached
        // the server.
        assertEquals(List.of("ja"), server.confirmations());
    }

    /** The 10th start asks Play's review flow, which fails here without the Play Store and is logged. */
    @Test
    public void reviewOnTenthStart() {
        Paper.book("review").write("startcount", 9);
        start();
        // Starting with a stored count of 9 raises it to 10, which is the start on which review is
        // requested.
        assertEquals(10, (int) Paper.book("review").read("startcount"));
        until(() -> !ShadowLog.getLogsForTag("Review").isEmpty());
    }
}
