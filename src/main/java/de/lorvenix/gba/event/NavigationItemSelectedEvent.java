/*
 * Event-bus payload carrying the NavigationItem that was selected.
 */
package de.lorvenix.gba.event;

import de.lorvenix.gba.navigation.NavigationItem;

public class NavigationItemSelectedEvent {
    public NavigationItem item;

    public NavigationItemSelectedEvent(NavigationItem item) {
        this.item = item;
    }
}
