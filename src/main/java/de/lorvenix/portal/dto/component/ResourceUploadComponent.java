/*
 * Holds an upload url and an HTML help url, both getter-only.
 */
package de.lorvenix.portal.dto.component;

public class ResourceUploadComponent {
    private String url;
    private String htmlHelpUrl;

    public String getUrl() {
        return url;
    }

    public String getHtmlHelpUrl() {
        return htmlHelpUrl;
    }
}
