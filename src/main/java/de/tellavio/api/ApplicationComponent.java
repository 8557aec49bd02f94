/*
 * Holds a page url and a help page url, each readable through a getter.
 */
package de.tellavio.api;

public class ApplicationComponent {
    private String url;
    private String helpPageUrl;

    public String getUrl() {
        return url;
    }

    public String getHelpPageUrl() {
        return helpPageUrl;
    }
}
