/*
 * Opens the Hilfe component and clicks its controls in a fixed order. Each click consumes the next
 * started activity or changes stored values that later steps read. Reset comes last because it
 * deletes the DeviceInfo and the specification and changes the device id.
 */
package de.lorvenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.SplashScreen;
import de.lorvenix.gba.event.SelectComponentEvent;
import de.lorvenix.gba.navigation.MainActivity4;
import de.tellavio.project.tvmeilenhofen.BuildConfig;

import io.paperdb.Paper;

import org.junit.Test;

public class SettingsTest extends AppRun {
    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Version line, PIN from the loader's DeviceInfo, notification switch, app details, support mail (also before the DeviceInfo), reset. */
    @Test
    public void settingsScreen() {
        MainActivity4 main = start();
        GbaApplication app = (GbaApplication) main.getApplication();
        app.getEventBus().post(new SelectComponentEvent("Hilfe"));
        main.getFragmentManager().executePendingTransactions(); // shown, the DeviceInfo not handed in yet
        Fragment f = ApplicationFrameTest.frag(main);
        f.getView().findViewById(R.id.helpcomponet_email_button).performClick();
        // Before the DeviceInfo arrives, the subject keeps its layout with the PIN and the device
        // id empty, hence the doubled spaces.
        assertEquals("Problem mit der App * App: Clubdemo * PIN:  *  *", shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT));
        // The PIN is taken from the server's record of this device, which is the value the screen
        // must show once the DeviceInfo is handed in.
        String device = app.getTellavioDeviceId(), pin = server.device("clubdemo", device).get("pin").getAsString();
        assertEquals("App-Version " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ", " + BuildConfig.BUILD_TYPE + ")", text(f, R.id.helpcomponent_revision));
        until(() -> text(f, R.id.helpcomponent_pin).equals(pin));
        // The server registers the device with adminDevice false, so the admin mode row stays
        // hidden.
        assertEquals(View.GONE, f.getView().findViewById(R.id.helpcomponent_admin_mode).getVisibility());

        f.getView().findViewById(R.id.settings_toggle_notifications).performClick();
        assertEquals(false, Paper.book().read("push_messages_accepted"));

        f.getView().findViewById(R.id.settings_goto_appinfo).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:" + app.getPackageName(), i.getDataString());

        f.getView().findViewById(R.id.helpcomponet_email_button).performClick();
        i = shadowOf(main).getNextStartedActivity();
        assertEquals("Problem mit der App * App: Clubdemo * PIN: " + pin + " * " + device + " *", i.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail text is checked not to contain the current JWT.
        assertFalse(i.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains(app.getJwtToken().getToken()));

        f.getView().findViewById(R.id.resetApp).performClick();
        // Reset starts SplashScreen from the application rather than the activity, so the intent
        // is read from the app's shadow.
        i = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), i.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
        assertNull(Paper.book().read("deviceInfo"));
        assertNull(Paper.book("global").read("ProjectSpecification"));
        assertNotEquals(device, app.getTellavioDeviceId());
    }
}
