/*
 * Event-bus payload that pairs a message text with a URL.
 */
package de.lorvenix.gba.event;

public class LoginConfirmationRequest {
    public String message;
    public String url;

    public LoginConfirmationRequest(String message, String url) {
        this.message = message;
        this.url = url;
    }
}
