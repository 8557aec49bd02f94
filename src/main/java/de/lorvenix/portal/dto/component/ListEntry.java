/*
 * Serializable list entry with a poiId and a title, read through getters only.
 */
package de.lorvenix.portal.dto.component;

import java.io.Serializable;

public class ListEntry implements Serializable {
    private String poiId;
    private String title;

    public String getPoiId() {
        return poiId;
    }

    public String getTitle() {
        return title;
    }
}
