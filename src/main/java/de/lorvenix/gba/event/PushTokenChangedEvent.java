/*
 * Carries a new push token, which ComponentLoader sends to the server.
 */
package de.lorvenix.gba.event;

public class PushTokenChangedEvent {
    public String token;

    public PushTokenChangedEvent(String token) {
        this.token = token;
    }
}
