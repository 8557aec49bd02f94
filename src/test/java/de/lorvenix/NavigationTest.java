/*
 * Starts MainActivity4 and checks navigation: drawer entries and header, component selection by
 * drawer click or SelectComponentEvent, back handling through WebView history and then the back
 * stack, admin mode, and the screen views the tracker records. The static helpers `entries`,
 * `appName`, `go` and `click` are also used by MainHandlersTest.
 */
package de.lorvenix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.component.WebViewContainer;
import de.lorvenix.gba.event.SelectComponentEvent;
import de.lorvenix.gba.navigation.MainActivity4;
import de.tellavio.ActivateAdminModeEvent;

import io.paperdb.Paper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class NavigationTest extends AppRun {
    public static class Preview extends GbaApplication {
        @Override public boolean isPreviewApp() { return true; }
        @Override public boolean isShowAppName() { return false; }
    }

    static List<String> entries(MainActivity4 m) {
        List<String> l = new ArrayList<>();
        // The cast assumes that every drawer item is a PrimaryDrawerItem.
        m.drawer.getDrawerItems().forEach(i -> l.add(((PrimaryDrawerItem) i).getName().getText().toString()));
        return l;
    }

    static TextView appName(MainActivity4 m) {
        return m.drawer.getHeader().findViewById(R.id.appname);
    }

    static void go(MainActivity4 m, Object event) {
        m.appContext.getEventBus().post(event);
        until(() -> true);
    }

    static void click(MainActivity4 m, long id) {
        // With true as the second argument, the selection also fires the drawer's listener, as a
        // user click would.
        m.drawer.setSelection(id, true);
        until(() -> true);
    }

    /** "componentId" preselects its entry; the header shows the label, not the stored app name. */
    @Test
    public void preselectedComponentAndLabel() {
        Paper.book("appSwitch").write("appName", "Vorschau");
        MainActivity4 m = start(new Intent().putExtra("componentId", "Orte"));
        assertEquals("Orte", m.getTitle().toString());
        // The header shows "Clubdemo", not the stored "Vorschau", because this is not a preview
        // app.
        assertEquals("Clubdemo", appName(m).getText().toString());
        assertEquals(View.VISIBLE, appName(m).getVisibility());
    }

    /** A preview app names itself by its app name (hidden here) and sends no screen views. */
    @Test
    @Config(application = Preview.class)
    public void previewApp() {
        Paper.book("appSwitch").write("appName", "Vorschau");
        MainActivity4 m = start();
        assertEquals("Vorschau", appName(m).getText().toString());
        assertEquals(View.GONE, appName(m).getVisibility());
        // A preview app sends no screen views to the tracker.
        assertTrue(m.appContext.getTracker().screenViews.isEmpty());
    }

    /** Drawer click, SelectComponentEvent, a module kept by tag, back through WebView history and back stack, tracker. */
    @Test
    public void navigationAndBack() {
        MainActivity4 m = start();
        // Drawer id 1 selects Kalender, whose fragment is kept to compare identity later.
        click(m, 1);
        Object kalender = m.getFragmentManager().findFragmentById(R.id.content_frame);
        // A mutable HashMap copy is posted instead of the immutable Map.of.
        go(m, new SelectComponentEvent("Orte", new HashMap<>(Map.of("calendarIds", "7"))));
        assertEquals("Orte", m.getTitle().toString());
        assertEquals(Map.of("calendarIds", "7"), Paper.book().read("lastNavArgs"));
        click(m, 1);
        // Selecting Kalender again reuses the same fragment instance and doesn't create a new one.
        assertSame(kalender, m.getFragmentManager().findFragmentById(R.id.content_frame));
        shadowOf(((WebViewContainer) kalender).getWebView()).setCanGoBack(true);
        m.onBackPressed();
        until(() -> true);
        assertEquals("Kalender", m.getTitle().toString());
        // When the WebView can go back, back goes back in its history exactly once and the title
        // stays "Kalender".
        assertEquals(1, shadowOf(((WebViewContainer) kalender).getWebView()).getGoBackInvocations());
        // the shown module takes back, not the hidden Kalender page
        go(m, new SelectComponentEvent("Profil"));
        WebView profil = ((WebViewContainer) m.getFragmentManager().findFragmentById(R.id.content_frame)).getWebView();
        shadowOf(profil).setCanGoBack(true);
        m.onBackPressed();
        assertEquals(1, shadowOf(profil).getGoBackInvocations());
        shadowOf(profil).setCanGoBack(false);
        // The forward order was Welcome, Kalender, Orte, Kalender, Profil, so each back press
        // shows the previous screen in reverse order.
        for (String title : List.of("Kalender", "Orte", "Kalender", "Willkommen")) {
            m.onBackPressed();
            until(() -> true);
            assertEquals(title, m.getTitle().toString());
        }
        assertFalse(m.isFinishing());
        m.onBackPressed();
        // Only the back press on the first screen finishes the activity.
        assertTrue(m.isFinishing());
        List<String> views = new ArrayList<>();
        m.appContext.getTracker().screenViews.forEach(v -> views.add(v[0]));
        // There are five entries, one for each screen shown going forward; the back presses add
        // none.
        assertEquals(List.of("/module/Welcome", "/module/Kalender", "/module/Orte", "/module/Kalender", "/module/Profil"), views);
    }

    /** Admin mode shows the DRAFT entries, opens the first entry and the drawer. */
    @Test
    public void adminMode() {
        MainActivity4 m = start();
        // Without admin mode, the "Schatzsuche" entry is not in the drawer.
        assertFalse(entries(m).contains("Schatzsuche"));
        click(m, 1);
        go(m, new ActivateAdminModeEvent(true));
        assertTrue(m.appContext.isAdminMode());
        assertTrue(entries(m).containsAll(List.of("Entwurf Sommerfest", "Schatzsuche")));
        // Turning on admin mode opens the first entry, "Willkommen", even though Kalender was
        // selected before.
        assertEquals("Willkommen", m.getTitle().toString());
        // One second of main-looper time passes before the drawer state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        m.drawer.getDrawerLayout().computeScroll(); // the drawer slides as it is drawn
        until(() -> true);
        assertTrue(m.drawer.isDrawerOpen());
    }
}
