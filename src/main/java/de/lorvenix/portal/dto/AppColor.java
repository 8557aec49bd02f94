/*
 * Serializable color settings: an r, g, b triple of ints and color strings for the header, the
 * menu and the selected item.
 */
package de.lorvenix.portal.dto;

import java.io.Serializable;

/** Public fields: MainActivity4 reads them as appColor.r, appColor.aos_headerBgColor, ... */
public class AppColor implements Serializable {
    public int r, g, b;
    public String aos_headerBgColor, aos_menuBgColor, aos_menuTextColor, aos_menuIconColor,
            aos_selectedItemBackgroundColor, aos_selectedItemColor, aos_headerTextColor,
            aos_menuHeaderTextColor, aos_menuHeaderBgColor;
}
