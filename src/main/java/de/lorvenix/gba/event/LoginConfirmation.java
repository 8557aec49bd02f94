/*
 * Event-bus payload that holds one URL, set at construction.
 */
package de.lorvenix.gba.event;

public class LoginConfirmation {
    public String url;

    public LoginConfirmation(String url) {
        this.url = url;
    }
}
