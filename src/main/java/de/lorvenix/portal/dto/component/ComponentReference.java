/*
 * Serializable, read-only description of one component: name, ref, icon set, icon, title,
 * ComponentType and state. Every field has only a getter, so values come from deserialization.
 */
package de.lorvenix.portal.dto.component;

import java.io.Serializable;

public class ComponentReference implements Serializable {
    /**
     * The only two states; state stays null if nothing set it.
     */
    public enum ComponentState { PUBLIC, DRAFT }

    private String name;
    private String ref;
    private String iconSet;
    private String icon;
    private String title;
    private ComponentType type;
    private ComponentState state;

    public String getName() {
        return name;
    }

    public String getRef() {
        return ref;
    }

    public String getIconSet() {
        return iconSet;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public ComponentType getType() {
        return type;
    }

    public ComponentState getState() {
        return state;
    }
}
