/*
 * Event-bus payload that carries a single URL string.
 */
package de.lorvenix.gba.event;

public class OpenUrlInternalEvent {
    public String url;

    public OpenUrlInternalEvent(String url) {
        this.url = url;
    }
}
