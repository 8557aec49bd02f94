/*
 * Location request event; startListener stays false when the no-argument constructor is used.
 */
package de.lorvenix.gba.event;

public class RequestLocationEvent {
    public boolean startListener;

    public RequestLocationEvent() {
    }

    public RequestLocationEvent(boolean startListener) {
        this.startListener = startListener;
    }
}
