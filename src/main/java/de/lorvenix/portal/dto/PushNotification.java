/*
 * Holds a single message string, exposed only by a getter.
 */
package de.lorvenix.portal.dto;

public class PushNotification {
    private String message;

    public String getMessage() {
        return message;
    }
}
