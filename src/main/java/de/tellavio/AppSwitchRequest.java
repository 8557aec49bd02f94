/*
 * Bundles a group id, a portal app name, an icon URL and a live GbaMainActivity reference. All
 * four fields are public and mutable.
 */
package de.tellavio;

import de.lorvenix.gba.component.GbaMainActivity;

public class AppSwitchRequest {
    public String groupId;
    public String portalAppName;
    public String iconUrl;
    public GbaMainActivity mainActivity;

    public AppSwitchRequest(String groupId, String portalAppName, String iconUrl, GbaMainActivity mainActivity) {
        this.groupId = groupId;
        this.portalAppName = portalAppName;
        this.iconUrl = iconUrl;
        this.mainActivity = mainActivity;
    }
}
