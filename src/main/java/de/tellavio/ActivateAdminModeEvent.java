/*
 * Event carrying one boolean that switches admin mode on or off.
 */
package de.tellavio;

public class ActivateAdminModeEvent {
    public boolean adminMode;

    public ActivateAdminModeEvent(boolean adminMode) {
        this.adminMode = adminMode;
    }
}
