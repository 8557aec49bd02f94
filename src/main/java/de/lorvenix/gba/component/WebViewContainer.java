/*
 * Contract for screens that host a WebView: they expose the view, their fragment and their
 * cookies, handle back presses, and answer HTTP auth requests for the view.
 */
package de.lorvenix.gba.component;

import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import de.lorvenix.gba.GbaFragment;

import java.util.List;

public interface WebViewContainer {
    WebView getWebView();

    boolean handleBackPressed();

    List<String> getContextCookies();

    GbaFragment getFragment();

    void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm);
}
