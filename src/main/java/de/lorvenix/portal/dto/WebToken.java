/*
 * Serializable holder of one token value string with a getter only.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;

public class WebToken implements Serializable {
    private String tokenValue;

    public String getTokenValue() {
        return tokenValue;
    }
}
