/*
 * Shows a profile page inside a WebView. Once the activity exists, it fetches a ProfileComponent
 * for componentRef in the background and posts a successful result on the application event bus.
 * onEventMainThread, when handed a ProfileComponent, loads that component's dynamic page URL into
 * the WebView that onViewCreated looked up. The WebView is also exposed through the
 * WebViewContainer methods, so shared configuration and back navigation can act on it.
 */
package de.tellavio.component.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import de.tellavio.api.ProfileComponent;
import de.tellavio.webview.WebViewCofigurer;
import de.lorvenix.R;
import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.component.WebViewContainer;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserProfileFragment extends GbaFragment implements WebViewContainer  {

    private WebView webView;
    private ProfileComponent profileComponent;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Progress is shown before the request is enqueued. onResponse and onFailure both hide it
        // again, so every outcome clears it.
        application.showGlobalProgress(true);

        Call<ProfileComponent> call = Tellavio.getTellavioAPI().loadProfileComponent(componentRef);
        call.enqueue(new Callback<ProfileComponent>() {
            @Override
            public void onResponse(Call<ProfileComponent> call, Response<ProfileComponent> response) {
                application.showGlobalProgress(false);
                // A non-2xx response hides the progress but posts nothing and leaves
                // profileComponent unchanged, so the WebView keeps whatever it already shows.
                if (!response.isSuccessful()) {
                    return;
                }

                profileComponent = response.body();
                // The component reaches the WebView through the event bus rather than directly;
                // onEventMainThread is the handler that loads it.
                application.getEventBus().post(profileComponent);
            }

            @Override
            public void onFailure(Call<ProfileComponent> call, Throwable t) {
                application.showGlobalProgress(false);
            }
        });

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.profile_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.profile_webview);
        WebViewCofigurer.configureWebViewWithDefaults(getActivity(), this);
    }

    /**
     * The options menu is rebuilt only while the fragment is attached to an activity. webView is
     * dereferenced unconditionally, so the page load relies on onViewCreated having assigned it
     * first.
     */
    public void onEventMainThread(ProfileComponent component) {
        if (this.getActivity() != null)
            getActivity().invalidateOptionsMenu();

        webView.loadUrl(component.getDynamicPageUrl());
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
    }

    @Override
    public GbaFragment getFragment() {
        return this;
    }

    /**
     * The back press is consumed only when the WebView has history to go back to; returning false
     * leaves it to the caller.
     */
    @Override
    public boolean handleBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public List<String> getContextCookies() {
        return null;
    }
}
