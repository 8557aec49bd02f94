/*
 * Serializable project description: name, groupId, color settings and component references.
 * groupId has no accessor in this class, and no field has a setter.
 */
package de.lorvenix.portal.dto;

import de.lorvenix.portal.dto.component.ComponentReference;

import java.io.Serializable;
import java.util.List;

public class ProjectSpecification implements Serializable {
    private String name;
    private String groupId;
    private AppColor appColor;
    private List<ComponentReference> components;

    public String getName() {
        return name;
    }

    public AppColor getAppColor() {
        return appColor;
    }

    public List<ComponentReference> getComponents() {
        return components;
    }
}
