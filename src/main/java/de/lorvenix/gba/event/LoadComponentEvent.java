/*
 * Request posted on the event bus for ComponentLoader. clazz selects what to load, id names the
 * component or trigger, reload is a flag, and args holds extra values. args starts as an empty
 * list, so handlers can iterate it without a null check.
 */
package de.lorvenix.gba.event;

import java.util.ArrayList;
import java.util.List;

public class LoadComponentEvent {
    public Class<?> clazz;
    public String id;
    public boolean reload;
    public List<Object> args = new ArrayList<>();

    public LoadComponentEvent(Class<?> clazz) {
        this.clazz = clazz;
    }

    public LoadComponentEvent(Class<?> clazz, String id) {
        this(clazz);
        this.id = id;
    }

    public LoadComponentEvent(Class<?> clazz, String id, boolean reload) {
        this(clazz, id);
        this.reload = reload;
    }
}
