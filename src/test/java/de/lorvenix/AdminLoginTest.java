/*
 * Checks, under Robolectric against the test server, how scanned login codes set admin mode and
 * switch apps. openSettings starts the app and opens the "Hilfe" component; scan feeds faked
 * scanner results into that component's fragment f through onActivityResult. adminDevice reads the
 * device record the server holds for app clubdemo. Every test that calls scan or adminDevice must
 * first call openSettings, since scan uses f and adminDevice uses main. PreviewApp is chosen per
 * test by @Config, and Switches records the AppSwitchRequest that a scan posts.
 */
package de.lorvenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.zxing.integration.android.IntentIntegrator;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.GbaMainActivity;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.component.bonusbooklet.CaptureActivityPortrait;
import de.lorvenix.gba.navigation.MainActivity4;
import de.tellavio.AppSwitchRequest;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class AdminLoginTest extends AppRun {
    public static class PreviewApp extends GbaApplication {
        @Override
        public boolean isPreviewApp() { return true; }
    }

    /** Takes the AppSwitchRequest before the loader's handler (which would end the JVM). */
    public static class Switches implements GbaMainActivity {
        AppSwitchRequest got;
        boolean killed;
        /**
         * Registered with priority 100, it receives the request before lower-priority subscribers,
         * and cancelEventDelivery keeps those subscribers from receiving it at all.
         */
        public void onEvent(AppSwitchRequest r) { got = r; ((GbaApplication) RuntimeEnvironment.getApplication()).getEventBus().cancelEventDelivery(r); }
        /**
         * Only records the call, so appSwitch can check that the handler asked the activity to
         * end.
         */
        public void resetMenuIndexAndKillYourself() { killed = true; }
    }

    MainActivity4 main;
    Fragment f;

    void openSettings() {
        main = start();
        f = ApplicationFrameTest.open(main, "Hilfe", null);
    }

    void scan(String token, String toast) {
        // The result Intent carries the extras a ZXing scan returns, under the request code
        // IntentIntegrator uses.
        f.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", token).putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        // Waits, within AppRun.until's limit, until the latest toast shows the expected text.
        until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    boolean adminDevice() {
        // Reads the adminDevice flag that the server stores for this device in app clubdemo, so
        // the result reflects what the mutation changed there.
        return server.device("clubdemo", main.appContext.getTellavioDeviceId()).get("adminDevice").getAsBoolean();
    }

    /** The scanner opens; a code of this app assigns this device as admin device; refused and unknown codes fail. */
    @Test
    public void sameApp() {
        openSettings();
        f.getView().findViewById(R.id.helpcomponet_admin_switch).performClick();
        // Clicking the switch starts CaptureActivityPortrait for a result rather than scanning at
        // once.
        assertEquals(CaptureActivityPortrait.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Neither the refused code nor the unknown one changes the flag; only the accepted code at
        // the end makes this an admin device and turns on admin mode.
        scan("act-clubdemo-mitglied", "Anmeldung fehlgeschlagen");
        scan("unbekannt", "Fehler beim Verarbeiten des Login-Codes!");
        assertFalse(adminDevice());
        scan("act-clubdemo-vorstand", "Anmeldung erfolgreich");
        assertTrue(adminDevice());
        assertTrue(main.appContext.isAdminMode());
    }

    /** A preview app turns admin mode on; the settings, shown again, show the admin marker. */
    @Test
    @Config(application = PreviewApp.class)
    public void previewSameApp() {
        openSettings();
        // No toast is awaited here; the test waits on admin mode itself.
        f.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "act-clubdemo-vorstand"));
        until(() -> main.appContext.isAdminMode());
        assertTrue(adminDevice());
        // Opening "Hilfe" again gives a fresh view, and the marker is looked up in it.
        View marker = ApplicationFrameTest.open(main, "Hilfe", null).getView().findViewById(R.id.helpcomponent_admin_mode);
        until(() -> marker.getVisibility() == View.VISIBLE);
    }

    /** A preview app given another app's code gets a temporary user and asks to switch; "PreviewApp" resets. */
    @Test
    @Config(application = PreviewApp.class)
    public void previewOtherApp() {
        openSettings();
        Switches s = new Switches();
        main.appContext.getEventBus().register(s, 100);
        // The request's groupId, portalAppName and iconUrl come from the other app's specification
        // on the server, and its mainActivity is the running MainActivity4.
        scan("act-otherclub-trainer", "Umschalten zur gewünschten App...");
        assertEquals("otherclub", s.got.groupId);
        assertEquals("Otherclub", s.got.portalAppName);
        assertEquals("http://127.0.0.1:8089/cdn/otherclub/metadata/aosSplashScreenIcon.png", s.got.iconUrl);
        assertSame(main, s.got.mainActivity);
        // The temporary user created for the switch is the last entry in the server's users list,
        // and its credentials must equal those stored in Paper.
        JsonArray users = server.state().getAsJsonArray("users");
        JsonElement user = users.get(users.size() - 1);
        assertEquals(user.getAsJsonObject().get("username").getAsString(), Paper.book().read("portalUserName"));
        assertEquals(user.getAsJsonObject().get("password").getAsString(), Paper.book().read("portalPassword"));
        // This code resets the preview: the app starts SplashScreen again and the stored user name
        // is gone.
        scan("act-previewapp", "Preview App wird zurückgesetzt...");
        assertEquals(SplashScreen.class.getName(), shadowOf(main.appContext).getNextStartedActivity().getComponent().getClassName());
        assertNull(Paper.book().read("portalUserName"));
    }

    /** The AppSwitchRequest handler switches the app; the restart shows the other app. */
    @Test
    public void appSwitch() {
        Switches s = new Switches();
        GbaApplication app = (GbaApplication) RuntimeEnvironment.getApplication();
        // s is not registered here, so the app's own handler takes the request and calls
        // resetMenuIndexAndKillYourself on s, which only sets killed.
        app.getEventBus().post(new AppSwitchRequest("otherclub", "Otherclub", "http://x/icon.png", s));
        assertTrue(s.killed);
        assertEquals("Otherclub", app.getAppName());
        assertEquals("http://x/icon.png", app.getAppIconUrl());
        List<String> names = new ArrayList<>();
        // Starting again after the switch builds the drawer of the other app, and its entries are
        // read by name.
        start().drawer.getDrawerItems().forEach(i -> names.add(((PrimaryDrawerItem) i).getName().getText().toString()));
        assertEquals(List.of("Willkommen", "Hilfe"), names);
    }
}
