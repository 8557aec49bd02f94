/*
 * Calls static helpers of Jdk9PlatformApiModelOutline0 inside a run set up by AppRun; noOp is
 * called only to show that it returns without throwing.
 */
package de.lorvenix;

import static org.junit.Assert.*;

import okhttp3.internal.platform.Jdk9PlatformApiModelOutline0;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PlatformHelperTest extends AppRun {
    /** A ResourcesLoader; one cached value a class, computed once; a null class throws. */
    @Test
    public void outline() {
        assertNotNull(Jdk9PlatformApiModelOutline0.newResourcesLoader());
        List<Class<?>> computed = new ArrayList<>();
        // Records every class it computes a value for, so the list shows how often getCachedValue
        // really computed.
        ClassValue<String> names = new ClassValue<String>() {
            protected String computeValue(Class<?> c) { computed.add(c); return c.getSimpleName(); }
        };
        assertEquals("String", Jdk9PlatformApiModelOutline0.getCachedValue(names, String.class));
        assertEquals("String", Jdk9PlatformApiModelOutline0.getCachedValue(names, String.class));
        assertEquals("Integer", Jdk9PlatformApiModelOutline0.getCachedValue(names, Integer.class));
        // String was asked for twice but appears once, in first-request order, ahead of Integer.
        assertEquals(List.of(String.class, Integer.class), computed);
        assertThrows(NullPointerException.class, () -> Jdk9PlatformApiModelOutline0.getCachedValue(names, null));
        Jdk9PlatformApiModelOutline0.noOp();
    }
}
