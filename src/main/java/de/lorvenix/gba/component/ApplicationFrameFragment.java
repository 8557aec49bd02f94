/*
 * Loads an application component description over the Tellavio API and shows its URL in a web
 * view, with an optional help menu item. onViewCreated configures the web view and enqueues the
 * request. A non-null response body is posted on the application's event bus for
 * onEventMainThread(ApplicationComponent), which stores the help page URL, rebuilds the options
 * menu and loads the page. helpPageUrl is shared between that handler and onCreateOptionsMenu,
 * which may run in either order, so the menu checks it when built. Back presses, cookies and
 * internal links go through the WebViewContainer methods.
 */
package de.lorvenix.gba.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import androidx.core.graphics.drawable.DrawableCompat;

import de.tellavio.api.ApplicationComponent;
import de.tellavio.webview.WebViewCofigurer;
import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.component.map.MapLinkActivity;
import de.lorvenix.gba.event.OpenUrlInternalEvent;
import de.lorvenix.gba.event.SelectComponentEvent;

import io.paperdb.Paper;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows an application component in a web view.
 */
public class ApplicationFrameFragment extends GbaFragment implements WebViewContainer {
    private WebView webView;
    private MenuItem helpMenuItem;
    /**
     * Null until a component arrives, and null keeps the help item hidden, so a component without
     * a help URL never shows it.
     */
    private String helpPageUrl = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment and no help item is
        // added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.resourcemanangement_layout, container, false);
        application.getEventBus().post(this);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // White outline icon by default, tinted white below; inverted icon mode swaps in the black
        // one and skips the tint.
        int defaultIcon = R.drawable.ic_info_outline_white_48dp;
        if (application.isInvertedIcons()) {
            defaultIcon = R.drawable.outline_info_black_48dp;
        }
        helpMenuItem = menu.add(getString(R.string.resourceuploadfragment_menu_info));
        helpMenuItem.setIcon(defaultIcon);
        helpMenuItem.setCheckable(false);
        helpMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        helpMenuItem.setOnMenuItemClickListener(menuItem -> {
            Intent intent = new Intent(getActivity(), MapLinkActivity.class);
            intent.putExtra("title", "Hilfe");
            intent.putExtra("link", helpPageUrl);
            // Opens the help page in MapLinkActivity with request code 200; returning false leaves
            // the click unconsumed for the default menu handling.
            startActivityForResult(intent, 200);
            return false;
        });
        // Hidden until helpPageUrl is known; onEventMainThread invalidates the menu so this method
        // runs again.
        helpMenuItem.setVisible(false);

        if (!application.isInvertedIcons()) {
            String white = "#FFFFFF";
            int tintColor = Color.parseColor(white);
            Drawable icon = DrawableCompat.wrap(helpMenuItem.getIcon());
            DrawableCompat.setTint(icon, tintColor);
            helpMenuItem.setIcon(icon);
        }

        // in case the help page url has been loaded before the menu was created:
        if (helpPageUrl != null) {
            helpMenuItem.setVisible(true);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView = view.findViewById(R.id.webview);
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        WebViewCofigurer.configureWebView(activeNetwork, application, getActivity(), this, true, true);
        Tellavio.getTellavioAPI().loadApplicationComponent(componentRef, application.getAppId(), application.getTellavioDeviceId())
                .enqueue(new Callback<ApplicationComponent>() {
                    @Override
                    public void onResponse(Call<ApplicationComponent> call, Response<ApplicationComponent> response) {
                        ApplicationComponent applicationComponent = response.body();
                        // The body is null on a non-2xx response: nothing is posted, so the page
                        // then stays empty.
                        if (applicationComponent != null)
                            application.getEventBus().post(applicationComponent);
                    }

                    @Override
                    public void onFailure(Call<ApplicationComponent> call, Throwable t) {
                        // errors are ignored
                    }
                });
    }

    public void onEventMainThread(ApplicationComponent component) {
        helpPageUrl = component.getHelpPageUrl();
        // Rebuilds the menu so onCreateOptionsMenu sees the new helpPageUrl and shows the help
        // item when it is non-null.
        getActivity().invalidateOptionsMenu();
        String url = component.getUrl();
        // Extra parameter
        SelectComponentEvent previousEvent = Paper.book().read("lastEvent", null);
        if (null != previousEvent &&
                getArguments().getString("componentName").equals(previousEvent.componentId) &&
                previousEvent.args != null &&
                previousEvent.args.containsKey("calendarIds")) {
            Object calendarIds = previousEvent.args.get("calendarIds");
            url = url + "&calendarIds=" + calendarIds;
            // delete last event
            Paper.book().delete("lastEvent");
        }
        webView.loadUrl(url);
    }

    public void onEventMainThread(OpenUrlInternalEvent event) {
        // Links posted as OpenUrlInternalEvent replace the current page in this web view and join
        // its back history.
        webView.loadUrl(event.url);
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public boolean handleBackPressed() {
        // Returns true only when the web view consumed the back press by stepping back in its
        // history; false leaves it to the caller.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public List<String> getContextCookies() {
        // One cookie, jwt=<token>, when the application holds a token; null otherwise.
        return (application.getJwtToken() == null) ? null : Collections.singletonList("jwt=" + application.getJwtToken().getToken());
    }

    @Override
    public GbaFragment getFragment() {
        return this;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        // HTTP auth requests are ignored
    }
}
