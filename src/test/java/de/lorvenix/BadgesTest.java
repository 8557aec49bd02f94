/*
 * Tests the counts shown as badges on drawer entries, and the menu icons. item reads the drawer
 * entry at a position, and badge reads its badge text, or null when it has none. In these tests,
 * positions 1 and 4 carry the server's counts. MainActivity4.Companion.setBadges replaces the
 * stored counts, and posting UpdateBatchIconsEvent applies them to the drawer.
 */
package de.lorvenix;

import static org.junit.Assert.*;

import android.graphics.drawable.Drawable;

import com.google.gson.Gson;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.portal.dto.DeviceJWTToken;
import de.tellavio.UpdateBadgeCountRequest;
import de.tellavio.UpdateBatchIconsEvent;

import io.paperdb.Paper;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class BadgesTest extends AppRun {
    static PrimaryDrawerItem item(MainActivity4 m, int pos) {
        return (PrimaryDrawerItem) m.drawer.getDrawerItems().get(pos);
    }

    static String badge(MainActivity4 m, int pos) {
        StringHolder b = item(m, pos).getBadge();
        return b == null ? null : b.getText().toString();
    }

    /** The server's badges on the drawer entries; selecting an entry clears its badge. */
    @Test
    public void badgesShownAndCleared() {
        MainActivity4 m = start();
        // The server's counts give "2" at position 1 and "1" at position 4; selecting entry 1
        // clears only its own badge.
        until(() -> "2".equals(badge(m, 1)));
        assertEquals("1", badge(m, 4));
        NavigationTest.click(m, 1);
        assertNull(badge(m, 1));
        assertEquals("1", badge(m, 4));
    }

    /** Badge rules: totalCount 0 clears all badges; a request within 5 s is dropped; a GraphQL error renews the JWT. */
    @Test
    public void badgeRules() {
        MainActivity4 m = start();
        until(() -> "2".equals(badge(m, 1)));
        // totalCount 0 wins over the count of 5 for app-kalender, so the badges at positions 1 and
        // 4 are both cleared.
        MainActivity4.Companion.setBadges(new HashMap<>(Map.of("app-kalender", 5, "totalCount", 0)));
        NavigationTest.go(m, new UpdateBatchIconsEvent());
        assertNull(badge(m, 1));
        assertNull(badge(m, 4));
        // The last update was 4 s ago, inside the 5 s window, so the request is dropped and the
        // timestamp stays unchanged.
        long last = System.currentTimeMillis() - 4000;
        m.setLastBadgeCountUpdate(last);
        m.onEventBackgroundThread(new UpdateBadgeCountRequest());
        assertEquals(last, m.getLastBadgeCountUpdate());
        // With a token the server rejects and a last update 6 s ago, the request runs; the GraphQL
        // error then makes the app fetch a new JWT, which the server issues with the prefix jwt-.
        m.appContext.setJWTToken(new Gson().fromJson("{token:'bad'}", DeviceJWTToken.class));
        m.setLastBadgeCountUpdate(last - 2000);
        m.onEventBackgroundThread(new UpdateBadgeCountRequest());
        until(() -> !"bad".equals(m.appContext.getJwtToken().getToken()));
        assertTrue(m.appContext.getJwtToken().getToken().startsWith("jwt-"));
    }

    /** Menu icons fetched from the CDN into Paper and shown; an icon already stored is not fetched again. */
    @Test
    public void menuIcons() {
        byte[] stored = {1, 2, 3};
        // Storing home.png first shows that an icon already in Paper is kept byte for byte, while
        // calendar.png is fetched.
        Paper.book("iconset-default").write("home.png", stored);
        MainActivity4 m = start();
        Drawable fallback = m.getNavigationItems().get(1).getIcon();
        // Waits until the drawer entry's icon differs from the fallback drawable of the navigation
        // item.
        until(() -> item(m, 1).getIcon().getIcon() != fallback);
        assertTrue(Paper.book("iconset-default").contains("calendar.png"));
        assertArrayEquals(stored, Paper.book("iconset-default").read("home.png"));
    }
}
