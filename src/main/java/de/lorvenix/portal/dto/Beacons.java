/*
 * Holds beacons keyed by id and a String-to-String map extId2intIdMap. Both maps start empty, and
 * the getters return the live maps, so callers can change them.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Beacons implements Serializable {
    private Map<String, Beacon> map = new HashMap<>();
    private Map<String, String> extId2intIdMap = new HashMap<>();

    public Map<String, Beacon> getMap() {
        return map;
    }

    public Map<String, String> getExtId2intIdMap() {
        return extId2intIdMap;
    }
}
