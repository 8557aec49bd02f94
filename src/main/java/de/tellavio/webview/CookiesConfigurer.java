/*
 * Writes session cookies into the shared WebView CookieManager. The values come from the stored
 * ProjectSpecification, the device id, the stored DeviceInfo, the application's JWT and any extra
 * cookies the caller passes. Each cookie string carries its own domain, path=/ and an eight-hour
 * Max-Age. They are set for the current server, fixed platform hosts, each configured trusted
 * server and the CDN root. Nothing is written until a ProjectSpecification exists in the "global"
 * book, and the manager is flushed at the end.
 */
package de.tellavio.webview;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.utils.StringUtils;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.ProjectSpecification;
import de.tellavio.project.tvmeilenhofen.BuildConfig;

import io.paperdb.Paper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Configures the Cookies
 */
public class CookiesConfigurer {

    /**
     * 3600 * 8 = 28800 seconds, the Max-Age written into every cookie built here.
     */
    public static final int max_age_seconds = 3600 * 8;

    /**
     * Update all relevant cookies with fresh data
     */
    public static void updateCookies(GbaApplication app, WebView webView, List<String> multiSystemCookies) {
        ProjectSpecification projectSpec = Paper.book("global").read("ProjectSpecification");

        // Without a stored project specification the method returns before any cookie is written,
        // including the token cookies.
        if (projectSpec == null)
            return;

        // getURL turns a malformed server URL into a RuntimeException, so the server URL must
        // parse before anything is set.
        URL url = getURL(app.getServerUrl());
        String deviceId = app.getTellavioDeviceId();

        String cookieAppIdVal = "appId=" + projectSpec.getName() + "; domain=" + url.getHost() + "; path=/; Max-Age = " + max_age_seconds;
        String cookieDeviceId = "deviceId=" + deviceId + "; domain=" + url.getHost() + "; path=/; Max-Age = " + max_age_seconds;
        String cookieDeviceIdCDN = "deviceId=" + deviceId + "; domain=cdn.platform.example" + "; path=/; Max-Age = " + max_age_seconds;
        String cookieDeviceIdAPP = "deviceId=" + deviceId + "; domain=application.platform.example" + "; path=/; Max-Age = " + max_age_seconds;

        String hostname = url.getHost();

        CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Third-party cookies are enabled for this WebView, so pages it loads can carry cookies
        // set for the other hosts below.
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // current server
        String serverUrl = url.toString();
        cookieManager.setCookie(serverUrl, cookieAppIdVal);
        cookieManager.setCookie(serverUrl, cookieDeviceId);

        // platform servers
        cookieManager.setCookie("https://cdn.platform.example", cookieDeviceIdCDN);
        cookieManager.setCookie("https://application.platform.example", cookieDeviceIdAPP);
        cookieManager.setCookie("https://cdn.platform.example", cookieAppIdVal);
        String chat_cdn = "https://chat-develop.platform.example";
        // The chat host gets copies of the two server cookies with only the domain attribute
        // swapped. For example, "appId=X; domain=<server host>; …" becomes "appId=X; domain=<chat
        // host>; …".
        cookieManager.setCookie(chat_cdn, cookieAppIdVal.replace("domain=" + hostname, "domain=chat-develop.platform.example"));
        cookieManager.setCookie(chat_cdn, cookieDeviceId.replace("domain=" + hostname, "domain=chat-develop.platform.example"));

        int analyticsPageId = app.getAnalyticsPageId();
        // In a preview app, any page id above 1 is replaced by 3, so a preview with id 7 sends 3
        // while a regular app sends 7. An id of 1 or less writes no analytics cookie at all.
        if (app.isPreviewApp() && analyticsPageId > 1)
            analyticsPageId = 3;

        if (analyticsPageId > 1) {
            String cookieAnalyticsPageIdAPP = "analyticsPageId=" + analyticsPageId + "; domain=platform.example" + "; path=/; Max-Age = " + max_age_seconds;
            String cookieAnalyticsPageIdCDN = "analyticsPageId=" + analyticsPageId + "; domain=cdn.platform.example" + "; path=/; Max-Age = " + max_age_seconds;
            String cookieAnalyticsPageIdDOM = "analyticsPageId=" + analyticsPageId + "; domain=application.platform.example" + "; path=/; Max-Age = " + max_age_seconds;
            cookieManager.setCookie(serverUrl, cookieAnalyticsPageIdAPP);
            cookieManager.setCookie("https://cdn.platform.example", cookieAnalyticsPageIdCDN);
            cookieManager.setCookie("https://application.platform.example", cookieAnalyticsPageIdDOM);
        }

        // device info
        DeviceInfo deviceInfo = Paper.book().read("deviceInfo");


        // The connect-token cookie is set only when DeviceInfo is stored and actually carries a
        // token.
        if (deviceInfo != null && deviceInfo.getConnectToken() != null) {
            String cookieValue = "connectToken=" + deviceInfo.getConnectToken() + "; domain=" + url.getHost() + "; path=/; Max-Age = " + max_age_seconds;
            cookieManager.setCookie(serverUrl, cookieValue);
        }

        // trusted servers (comma separated)
        if (StringUtils.isNotEmpty(app.getTrustedServer())) {

            String urls = app.getTrustedServer();
            List<String> trustedURLs = new ArrayList();

            // A value like "a, b" splits into two entries, and each is trimmed before use; a value
            // without a comma is used as one URL. Every entry must parse as a URL, or getURL
            // throws.
            if (urls.contains(","))
                trustedURLs.addAll(Arrays.asList(urls.split(",")));
            else
                trustedURLs.add(urls);

            for (String trustedURL : trustedURLs) {
                trustedURL = trustedURL.trim();
                // hostname is reassigned for each entry. The domain attribute uses the trusted
                // server's host, while the cookie is set for its full URL.
                hostname = getURL(trustedURL).getHost();

                String cookieValue = "deviceId=" + deviceId + "; domain=" + hostname + "; path=/; Max-Age = " + max_age_seconds;
                cookieManager.setCookie(trustedURL, cookieValue);
                cookieValue = "appId=" + projectSpec.getName() + "; domain=" + hostname + "; path=/; Max-Age = " + max_age_seconds;
                cookieManager.setCookie(trustedURL, cookieValue);

                if (deviceInfo != null && deviceInfo.getWebToken() != null) {
                    cookieValue = "webToken=" + deviceInfo.getWebToken().getTokenValue() + "; domain=" + hostname + "; path=/; Max-Age = " + max_age_seconds;
                    cookieManager.setCookie(trustedURL, cookieValue);
                }

                // app.getJwtToken() itself must be non-null here. Only its token value may be
                // null, in which case the tellavio_auth cookie is skipped.
                String authToken = app.getJwtToken().getToken();
                if (authToken != null) {
                    cookieValue = "tellavio_auth=" + authToken + "; domain=" + hostname + "; path=/; Max-Age = " + max_age_seconds;
                    cookieManager.setCookie(trustedURL, cookieValue);
                }
            }
        }

        // add jwt
        String jwtToken = app.getJwtToken().getToken();
        URL cdnUrl = getURL(app.getCDNRootUrl());
        if (jwtToken != null) {

            // The jwt cookie names the current server's host as its domain, but it is set for the
            // CDN root URL.
            String cookieValue = "jwt=" + jwtToken + "; domain=" + url.getHost() + "; path=/; Max-Age = " + max_age_seconds;
            cookieManager.setCookie(cdnUrl.toString(), cookieValue);
            // the development servers get the token only from a debug build
            if (BuildConfig.DEBUG) {
                String chat_api_develop = "https://api-develop.platform.example";
                cookieManager.setCookie(chat_api_develop, "jwt=" + jwtToken + "; domain=api-develop.platform.example; path=/; Max-Age = " + max_age_seconds);
                String app_develop = "https://application-develop.platform.example";
                cookieManager.setCookie(app_develop, "jwt=" + jwtToken + "; domain=application-develop.platform.example; path=/; Max-Age = " + max_age_seconds);
            }
            // The live API host receives the jwt in every build type.
            String app_live = "https://api.platform.example";
            cookieManager.setCookie(app_live, "jwt=" + jwtToken + "; domain=api.platform.example; path=/; Max-Age = " + max_age_seconds);
        }

        // Cookies from other system
        if (multiSystemCookies != null) {
            for (String cookie : multiSystemCookies) {
                String cookieValue = cookie + "; domain=" + url.getHost() + "; path=/; Max-Age = " + max_age_seconds;
                cookieManager.setCookie(serverUrl, cookieValue);
                cookieManager.setCookie(cdnUrl.toString(), cookieValue);
            }
        }

        // Flushing writes the cookies set above to persistent storage.
        cookieManager.flush();
    }

    /**
     * MalformedURLException is wrapped in an unchecked exception, so a bad URL aborts the rest of
     * updateCookies, including the final flush.
     */
    private static URL getURL(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }
}
