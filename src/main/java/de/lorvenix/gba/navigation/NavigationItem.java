/*
 * One entry of the navigation menu. The reference, name, icon drawable, icon set and icon name,
 * title and position are fixed at construction. The component state and the fragment class are
 * mutable and stay null until their setters are called.
 */
package de.lorvenix.gba.navigation;

import android.graphics.drawable.Drawable;

import de.lorvenix.portal.dto.component.ComponentReference;

public class NavigationItem {
    private final String ref;
    private final String name;
    private final Drawable icon;
    private final String iconSet;
    private final String iconName;
    private final String title;
    private final int position;
    private boolean adminItem;
    /**
     * Null until setState is called.
     */
    private ComponentReference.ComponentState state;
    /**
     * Null until setFragmentClazz is called; this class itself never reads it.
     */
    private Class<?> fragmentClazz;

    public NavigationItem(String ref, String name, Drawable icon, String iconSet, String iconName, String title, int position) {
        this.ref = ref;
        this.name = name;
        this.icon = icon;
        this.iconSet = iconSet;
        this.iconName = iconName;
        this.title = title;
        this.position = position;
    }

    public String getRef() { return ref; }

    public String getName() { return name; }

    public Drawable getIcon() { return icon; }

    public String getIconSet() { return iconSet; }

    public String getIconName() { return iconName; }

    public String getTitle() { return title; }

    public int getPosition() { return position; }

    public boolean getAdminItem() { return adminItem; }

    public ComponentReference.ComponentState getState() { return state; }

    public void setState(ComponentReference.ComponentState state) { this.state = state; }

    public Class<?> getFragmentClazz() { return fragmentClazz; }

    public void setFragmentClazz(Class<?> fragmentClazz) { this.fragmentClazz = fragmentClazz; }
}
