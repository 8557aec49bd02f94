/*
 * Serializable device record: id, pin, admin flag, connect token, web token and a list of
 * component references. Only the admin flag has a setter; the other fields are read-only here.
 */
package de.lorvenix.portal.dto;

import de.lorvenix.portal.dto.component.ComponentReference;

import java.io.Serializable;
import java.util.List;

public class DeviceInfo implements Serializable {
    private String deviceId;
    private String pin;
    private boolean adminDevice;
    private String connectToken;
    private WebToken webToken;
    private List<ComponentReference> components;

    public List<ComponentReference> getComponents() {
        return components;
    }

    /**
     * Scans the list in order with an exact, case-sensitive equals on each reference's name.
     * Returns the first match, or null when nothing matches; duplicate names resolve to the
     * earliest entry.
     */
    public ComponentReference getComponentRefByName(String name) {
        for (ComponentReference ref : components) {
            if (ref.getName().equals(name))
                return ref;
        }
        return null;
    }

    public boolean isAdminDevice() {
        return adminDevice;
    }

    public void setAdminDevice(boolean adminDevice) {
        this.adminDevice = adminDevice;
    }

    public String getPin() {
        return pin;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getConnectToken() {
        return connectToken;
    }

    public WebToken getWebToken() {
        return webToken;
    }
}
