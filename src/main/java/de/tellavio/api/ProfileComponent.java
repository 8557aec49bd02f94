/*
 * Holds one dynamic page url, readable only through its getter.
 */
package de.tellavio.api;

public class ProfileComponent {
    private String dynamicPageUrl;

    public String getDynamicPageUrl() {
        return dynamicPageUrl;
    }
}
