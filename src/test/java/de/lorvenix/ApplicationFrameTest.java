/*
 * Tests the web-page components shown in MainActivity4's content frame: page URLs, help pages,
 * internal links, back navigation and failed loads. open posts a SelectComponentEvent and waits
 * until the fragment in R.id.content_frame carries that component name in its arguments. url reads
 * the last URL loaded into the WebView found through the fragment view's parent, and it stays null
 * until a page loads. help returns the only options item when it is titled "Hilfe", otherwise
 * null, and helpPage follows that item to the MapLinkActivity it starts.
 */
package de.lorvenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.map.MapLinkActivity;
import de.lorvenix.gba.event.OpenUrlInternalEvent;
import de.lorvenix.gba.event.SelectComponentEvent;
import de.lorvenix.gba.navigation.MainActivity4;

import io.paperdb.Paper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ApplicationFrameTest extends AppRun {
    static Fragment open(MainActivity4 main, String name, Map<String, Object> args) {
        ((GbaApplication) main.getApplication()).getEventBus().post(new SelectComponentEvent(name, args));
        // Matching componentName, not just a non-null fragment, keeps open from returning the
        // fragment of the component shown before.
        until(() -> frag(main) != null && name.equals(frag(main).getArguments().getString("componentName")));
        return frag(main);
    }

    static Fragment frag(MainActivity4 main) {
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String url(Fragment f) {
        return shadowOf((WebView) ((ViewGroup) f.getView().getParent()).getChildAt(0)).getLastLoadedUrl();
    }

    static MenuItem help(MainActivity4 main) {
        Menu menu = shadowOf(main).getOptionsMenu();
        // Returns null when the menu holds anything other than exactly one item titled "Hilfe".
        return menu.size() == 1 && menu.getItem(0).getTitle().toString().equals("Hilfe") ? menu.getItem(0) : null;
    }

    /** Opens the help item's MapLinkActivity and returns the page it shows. */
    static String helpPage(MainActivity4 main) {
        MenuItem item = help(main);
        // performIdentifierAction fires the item as a tap would; the Intent it starts is then used
        // to build MapLinkActivity directly.
        shadowOf(main).getOptionsMenu().performIdentifierAction(item.getItemId(), 0);
        Intent i = shadowOf(main).getNextStartedActivityForResult().intent;
        MapLinkActivity m = Robolectric.buildActivity(MapLinkActivity.class, i).setup().get();
        assertEquals("Hilfe", m.getTitle());
        return shadowOf((WebView) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
    }

    /** The calendar component's page (with calendarIds of the event that named it), help, internal URLs, back; hidden, it takes no events. */
    @Test
    public void applicationComponent() {
        MainActivity4 main = start();
        GbaApplication app = (GbaApplication) main.getApplication();
        Fragment f = open(main, "Kalender", new HashMap<>(Map.of("calendarIds", "4,7")));
        until(() -> url(f) != null);
        // calendarIds from the event's arguments are appended after appId and deviceId, where
        // deviceId is this install's device id.
        assertEquals("http://127.0.0.1:8089/pages/kalender.html?appId=clubdemo&deviceId=" + app.getTellavioDeviceId() + "&calendarIds=4,7", url(f));
        // The event was used by the component it named, so nothing is kept under lastEvent;
        // calendarIdsOnlyForTheirComponent shows the opposite case.
        assertNull(Paper.book().read("lastEvent"));
        // The help item shows only once the component is ready, so the test waits for it.
        until(() -> help(main).isVisible());
        assertEquals("http://127.0.0.1:8089/pages/kalender-hilfe.html", helpPage(main));
        app.getEventBus().post(new OpenUrlInternalEvent("http://127.0.0.1:8089/pages/profil.html"));
        assertEquals("http://127.0.0.1:8089/pages/profil.html", url(f));
        WebView web = (WebView) f.getView();
        // With two history entries the WebView can go back, so the back press goes back once in
        // its history and the fragment stays.
        shadowOf(web).pushEntryToHistory("a");
        shadowOf(web).pushEntryToHistory("b");
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertSame(f, frag(main));
        // Once Upload is shown, the hidden calendar WebView ignores the next internal URL and
        // keeps profil.html as its last page.
        open(main, "Upload", null);
        app.getEventBus().post(new OpenUrlInternalEvent("http://127.0.0.1:8089/pages/upload-hilfe.html"));
        assertEquals("http://127.0.0.1:8089/pages/profil.html", shadowOf(web).getLastLoadedUrl());
        // Reopening the calendar reuses the same fragment, which loads its calendar page again.
        assertSame(f, open(main, "Kalender", null));
        until(() -> url(f) != null);
        assertTrue(url(f).startsWith("http://127.0.0.1:8089/pages/kalender.html"));
    }

    /** calendarIds of an event for another component stay for that one. */
    @Test
    public void calendarIdsOnlyForTheirComponent() {
        MainActivity4 main = start();
        open(main, "Orte", new HashMap<>(Map.of("calendarIds", "4")));
        // Drawer position 1 opens an ApplicationFrameFragment whose URL lacks calendarIds, because
        // they were meant for "Orte"; they stay stored under lastEvent.
        main.navigate(1);
        until(() -> frag(main) instanceof de.lorvenix.gba.component.ApplicationFrameFragment && url(frag(main)) != null);
        assertFalse(url(frag(main)).contains("calendarIds"));
        assertNotNull(Paper.book().read("lastEvent"));
    }

    /** The upload page and its help page. */
    @Test
    public void resourceUploadComponent() {
        MainActivity4 main = start();
        Fragment f = open(main, "Upload", null);
        until(() -> url(f) != null);
        assertEquals("http://127.0.0.1:8089/pages/upload.html", url(f));
        assertEquals("http://127.0.0.1:8089/pages/upload-hilfe.html", helpPage(main));
    }

    /** The profile page; error paths of the three pages: a failed load leaves the page empty (and hides the progress), posting nothing. */
    @Test
    public void profileAndFailedLoads() {
        MainActivity4 main = start();
        View progress = main.findViewById(R.id.progress_spinner);
        Fragment f = open(main, "Profil", null);
        until(() -> url(f) != null && progress.getVisibility() == View.GONE);
        assertEquals("http://127.0.0.1:8089/pages/profil.html", url(f));
        // Emptying clubdemo's component list on the server makes the next component loads fail.
        server.state().getAsJsonObject("apps").getAsJsonObject("clubdemo").getAsJsonArray("components").asList().clear();
        PrintStream err = System.err;
        ByteArrayOutputStream thrown = new ByteArrayOutputStream();
        System.setErr(new PrintStream(thrown, true)); // retrofit prints what a callback throws
        open(main, "Upload", null);
        Fragment k = open(main, "Kalender", null);
        // A failure gives no condition to wait on, so the looper simply runs for one second.
        long end = System.currentTimeMillis() + 1000;
        until(() -> System.currentTimeMillis() > end);
        System.setErr(err);
        // The captured stderr serves as the assertion message, so any printed exception is shown.
        assertFalse(thrown.toString(), thrown.toString().contains("NullPointerException"));
        assertNull(url(k));
        // After the failed load, the help item is hidden.
        assertFalse(help(main).isVisible());
        // Reopening Profil after the failures also ends with the progress hidden and no page
        // loaded.
        Fragment p = open(main, "Profil", null);
        until(() -> progress.getVisibility() == View.GONE);
        assertNull(url(p));
    }
}
