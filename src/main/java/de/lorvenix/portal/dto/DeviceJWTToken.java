/*
 * Serializable holder of one token string, readable only through its getter.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;

public class DeviceJWTToken implements Serializable {
    private String token;

    public String getToken() {
        return token;
    }
}
