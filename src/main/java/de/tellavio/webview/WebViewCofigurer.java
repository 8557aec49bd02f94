/*
 * Sets up a WebView for the app's pages: cookies, settings, and a chrome client for geolocation,
 * file choosing and fullscreen video. It also adds a client for page-load events, URL interception
 * and load errors, and a JavaScript bridge named 'App'. configureWebViewWithDefaults is the short
 * path, with zoom controls and wide viewport off. The cache mode is set twice, first from the
 * application's online flag and then at the end from the active network, and that final rule
 * decides.
 */
package de.tellavio.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.PageLoadFinishedEvent;
import de.lorvenix.gba.activities.ListDetailActivity;
import de.lorvenix.gba.component.WebViewContainer;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.gba.utils.SpecialUrlHandler;
import de.tellavio.project.tvmeilenhofen.BuildConfig;

import pub.devrel.easypermissions.EasyPermissions;

public class WebViewCofigurer {
    /**
     * Reads the active network from ConnectivityManager, which may be null when there is none, and
     * returns the settings so callers can adjust them further.
     */
    public static WebSettings configureWebViewWithDefaults(Activity activity, WebViewContainer webViewClientWrapper) {
        NetworkInfo netInfo = ((ConnectivityManager)activity
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        configureWebView(netInfo,
                (GbaApplication) activity.getApplicationContext(),
                activity,
                webViewClientWrapper, false, false);
        return webViewClientWrapper.getWebView().getSettings();
    }

    public static void configureWebView(NetworkInfo netInfo,
                                        GbaApplication appContext,
                                        Activity activity,
                                        WebViewContainer webViewClientWrapper,
                                        boolean showZoomControls,
                                        boolean useWideViewPort)
    {
        WebView webView = webViewClientWrapper.getWebView();
        // Cookies are applied before any setting is made or page loaded.
        CookiesConfigurer.updateCookies(appContext, webView, webViewClientWrapper.getContextCookies());

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(showZoomControls);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // When the application's flag says offline, pages come only from the cache; the network
        // check at the end may override this.
        if (!appContext.weAreOnline())
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.getSettings().setUseWideViewPort(useWideViewPort);

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Mixed content is never allowed, so http resources on https pages are blocked.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Media may start playing without a user tap.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (EasyPermissions.hasPermissions(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    callback.invoke(origin, true, true);
                } else {
                    // Ask the user for permission
                    MainActivity4.activeLocationPermissionsCallback =callback;
                    MainActivity4.activeLocationOrigin = origin;
                    EasyPermissions.requestPermissions(activity, "Um den aktuellen Standort zu übertragen, wird Zugriff auf den Standort benötigt", 9865, Manifest.permission.ACCESS_COARSE_LOCATION);
                }
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                WebViewJavascriptInterface.instance.showFileChooser(filePathCallback, fileChooserParams);
                appContext.setActivityStarted(true);
                return true;
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                if (activity instanceof AppCompatActivity)
                    ((AppCompatActivity) activity).getSupportActionBar().hide();
                FrameLayout fullScreenContainer = null;
                if (activity instanceof MainActivity4) {
                    fullScreenContainer = ((MainActivity4) activity).getFullscreenContainer();
                }
                if (activity instanceof ListDetailActivity) {
                    fullScreenContainer = ((ListDetailActivity) activity).getFullscreenContainer();
                }
                if (fullScreenContainer != null) {
                    fullScreenContainer.setVisibility(View.VISIBLE);
                    fullScreenContainer.addView(view);
                }
            }

            @Override
            public void onHideCustomView() {
                if (activity instanceof AppCompatActivity)
                    ((AppCompatActivity) activity).getSupportActionBar().show();
                FrameLayout fullScreenContainer = null;
                if (activity instanceof MainActivity4) {
                    fullScreenContainer = ((MainActivity4) activity).getFullscreenContainer();
                }
                if (activity instanceof ListDetailActivity) {
                    fullScreenContainer = ((ListDetailActivity) activity).getFullscreenContainer();
                }
                if (fullScreenContainer != null) {
                    fullScreenContainer.removeAllViews();
                    fullScreenContainer.setVisibility(View.GONE);
                }
            }
        });

        // Remote debugging of page contents is on only in debug builds; this setting applies to
        // every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                appContext.showGlobalProgress(false);
                appContext.getEventBus().post(new PageLoadFinishedEvent(view, url));
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                webViewClientWrapper.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ISpecialUrlHander specialHandler = SpecialUrlHandler.getHandlerFor(
                        activity,
                        view,
                        url);
                if (specialHandler != null) {
                    if (specialHandler.handle(url))
                        view.reload();
                    return true;
                } else {
                    if (SpecialUrlHandler.canHandle(url)) {
                        if (SpecialUrlHandler.handle(url,
                                view.getTitle(),
                                activity,
                                view,
                                webViewClientWrapper))
                            view.reload();
                        return true;
                    } else {
                        return false;
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (description != null && description.startsWith("net::ERR_CLEARTEXT_NOT_PERMITTED")) {
                    Toast.makeText(activity, "HTTP Verbindungen sind in dieser Android Version nicht mehr zulässig!", Toast.LENGTH_LONG).show();
                } else if (description != null && description.startsWith("net::ERR_TOO_MANY_RETRIES")) {
                    // ignored, no error page shown
                } else {
                    view.loadUrl("file:///android_asset/Verbindungsprobleme.html");
                }
            }
        });

        // Any earlier object bound as 'App' is removed before the shared
        // WebViewJavascriptInterface instance for this activity and WebView is bound.
        webView.removeJavascriptInterface("App");
        webView.addJavascriptInterface(WebViewJavascriptInterface.getInstance(
                appContext,
                activity,
                webView),
                "App");

        // Final cache rule: with a connected network, nothing comes from the cache. Without one
        // but with the online flag set, the default mode applies. With neither, the
        // LOAD_CACHE_ONLY set above stays.
        if (netInfo!=null && netInfo.isConnected()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else if (appContext.weAreOnline()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }
}
