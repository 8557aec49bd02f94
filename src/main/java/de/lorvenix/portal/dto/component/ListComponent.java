/*
 * List component data: its entries and the poiId of the selected entry. That poiId is the only
 * field with a setter, and id has no accessor.
 */
package de.lorvenix.portal.dto.component;

import java.util.List;

public class ListComponent {
    private String id;
    private String selectedPoiId;
    private List<ListEntry> entries;

    public String getSelectedPoiId() {
        return selectedPoiId;
    }

    public void setSelectedPoiId(String selectedPoiId) {
        this.selectedPoiId = selectedPoiId;
    }

    public List<ListEntry> getEntries() {
        return entries;
    }
}
