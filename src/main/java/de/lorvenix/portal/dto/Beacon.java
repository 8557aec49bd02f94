/*
 * Serializable beacon record with an id, a uuid string, and major and minor numbers. There are no
 * setters, so fields keep their defaults unless serialization or reflection sets them.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;

public class Beacon implements Serializable {
    private String id;
    private String uuid;
    private int majorVersion;
    private int minorVersion;

    public String getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }
}
