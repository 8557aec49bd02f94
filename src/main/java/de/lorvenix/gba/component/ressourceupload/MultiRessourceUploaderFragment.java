/*
 * Fetches the resource upload component for componentRef over the Tellavio API and shows its
 * upload page in a web view, with a help menu item. onViewCreated configures the web view and
 * enqueues the request. A non-null response body is posted on the application's event bus for
 * onEventMainThread(ResourceUploadComponent), which stores the help URL and loads the page. The
 * help item reads helpPageUrl only when tapped, so it uses whatever value the handler last stored.
 * Back presses, cookies and internal links go through the WebViewContainer methods.
 */
package de.lorvenix.gba.component.ressourceupload;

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

import de.tellavio.webview.WebViewCofigurer;
import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.component.WebViewContainer;
import de.lorvenix.gba.component.map.MapLinkActivity;
import de.lorvenix.gba.event.OpenUrlInternalEvent;
import de.lorvenix.portal.dto.component.ResourceUploadComponent;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the resource upload page in a web view.
 */
public class MultiRessourceUploaderFragment extends GbaFragment implements WebViewContainer {

    private WebView webView;
    MenuItem helpMenuItem;
    /**
     * Empty rather than null until the component arrives, so a tap on the always-visible help item
     * before then passes an empty link.
     */
    String helpPageUrl = "";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the help item is added.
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
        // White outline icon by default, tinted white below; inverted icon mode uses the black
        // icon untinted.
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
            // Request code 200; returning false leaves the click unconsumed for the default menu
            // handling.
            startActivityForResult(intent, 200);
            return false;
        });

        if (!application.isInvertedIcons()) {
            String white = "#FFFFFF";
            int tintColor = Color.parseColor(white);
            Drawable icon = DrawableCompat.wrap(helpMenuItem.getIcon());
            DrawableCompat.setTint(icon, tintColor);
            helpMenuItem.setIcon(icon);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        webView = view.findViewById(R.id.webview);
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        WebViewCofigurer.configureWebView(activeNetwork, application, getActivity(), this, true, true);
        // Only componentRef identifies the component here; Retrofit delivers the callback on
        // Android's main thread.
        Call<ResourceUploadComponent> uploadCall = Tellavio.getTellavioAPI().loadResourceUploadComponent(componentRef);
        uploadCall.enqueue(new Callback<ResourceUploadComponent>() {
            @Override
            public void onResponse(Call<ResourceUploadComponent> call, Response<ResourceUploadComponent> response) {
                ResourceUploadComponent uploadComponent = response.body();
                // On an error response the body is null, nothing is posted and the page stays
                // blank.
                if (uploadComponent != null)
                    application.getEventBus().post(uploadComponent);
            }

            @Override
            public void onFailure(Call<ResourceUploadComponent> call, Throwable t) {
                // errors are ignored
            }
        });
    }


    public void onEventMainThread(ResourceUploadComponent uploadComponent) {
        // No menu invalidation is needed, because the help item is already visible and its
        // listener reads this field on each tap.
        helpPageUrl = uploadComponent.getHtmlHelpUrl();
        String url = uploadComponent.getUrl();
        // The URL is loaded as given, with no extra parameters added.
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
        // True only when the web view stepped back in its own history; false lets the caller
        // handle the back press.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public List<String> getContextCookies() {
        // A single jwt=<token> cookie when the application holds a token, otherwise null.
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
