/*
 * Immutable-by-convention event that carries a list component id and a poiId, both set once in the
 * constructor.
 */
package de.lorvenix.gba.utils;

public class OpenListDetailEvent {
    public String listComponentId;
    public String poiId;

    public OpenListDetailEvent(String listComponentId, String poiId) {
        this.listComponentId = listComponentId;
        this.poiId = poiId;
    }
}
