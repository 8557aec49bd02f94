/*
 * Runs a settings and help screen that shows the app version and device PIN, keeps a stored
 * notification flag, opens mail and system app-details screens, resets the app, and performs an
 * admin login from a scanned QR code. onViewCreated wires the views and posts a request for
 * DeviceInfo, whose reply arrives in onEventMainThread and fills the PIN and admin label. The
 * login is a strict chain: onActivityResult keeps the scanned token, then the whoami query, the
 * project-specification query and a final mutation each start only from the previous step's
 * success callback. All of these steps send that same token, and each failure ends the chain with
 * a toast.
 */
package de.lorvenix.gba.component.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.apollographql.apollo3.api.Error;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.tellavio.ActivateAdminModeEvent;
import de.tellavio.AppSwitchRequest;
import de.tellavio.api.TellavioGraphQLAPI;
import de.tellavio.api.graphql.AssignAdminDeviceMutation;
import de.tellavio.api.graphql.CreateTemporaryUserMutation;
import de.tellavio.api.graphql.GetProjectSpecificationQuery;
import de.tellavio.api.graphql.WhoamiQuery;
import de.lorvenix.R;
import de.lorvenix.gba.Build;
import de.lorvenix.gba.GbaFragment;
import de.lorvenix.gba.component.GbaMainActivity;
import de.lorvenix.gba.component.bonusbooklet.CaptureActivityPortrait;
import de.lorvenix.gba.event.LoadComponentEvent;
import de.lorvenix.portal.dto.DeviceInfo;

import io.paperdb.Paper;

import java.util.List;

public class SinglePageHelpFragment extends GbaFragment {
    /**
     * Paper key of the notification preference; it is read with default true, so the switch shows
     * on until the user first changes it.
     */
    public static final String NOTIFICATIONS_ENABLED = "push_messages_accepted";

    TextView rev;

    TextView pin;

    TextView adminView;

    FloatingActionButton emailButton;

    FloatingActionButton loginButton;

    FloatingActionButton settingsButton;

    /**
     * Stays null until the DeviceInfo event arrives, which is why throwEmailIntent checks it
     * before reading PIN and device id.
     */
    DeviceInfo deviceInfo;

    SwitchCompat toggleNotifications;

    String user;

    String pass;

    private TellavioGraphQLAPI graphql;

    /**
     * Token from the latest scanned QR code; every GraphQL call of the login chain sends it, so a
     * new scan changes the token used by calls still to come.
     */
    private String lastLoginActivationToken;

    FloatingActionButton resetButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.singlepagehelp_layout, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        graphql = new TellavioGraphQLAPI(application);

        // Hides a global progress indicator that may still be showing when this screen opens.
        application.showGlobalProgress(false);

        String format = getString(R.string.helpfragment_app_version);
        rev = view.findViewById(R.id.helpcomponent_revision);
        // The label is the localized prefix, the app version and the build info joined by single
        // spaces.
        rev.setText(format + " " + application.getAppVersion() + " " + Build.getBuildInfo());

        pin = view.findViewById(R.id.helpcomponent_pin);
        adminView = view.findViewById(R.id.helpcomponent_admin_mode);

        emailButton = view.findViewById(R.id.helpcomponet_email_button);
        emailButton.setOnClickListener(v -> throwEmailIntent());

        loginButton = view.findViewById(R.id.helpcomponet_admin_switch);
        loginButton.setOnClickListener(v -> adminLogin());

        toggleNotifications = view.findViewById(R.id.settings_toggle_notifications);
        boolean notifications = Paper.book().read(NOTIFICATIONS_ENABLED, true);
        toggleNotifications.setChecked(notifications);
        // Every flip writes the new state to Paper at once; the switch reads it back only when the
        // view is next created.
        toggleNotifications.setOnCheckedChangeListener((buttonView, isChecked) -> Paper.book().write(NOTIFICATIONS_ENABLED, isChecked));

        settingsButton = view.findViewById(R.id.settings_goto_appinfo);
        settingsButton.setOnClickListener(v -> {
            Intent i = new Intent();
            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.parse("package:" + application.getPackageName()));
            // Set before each startActivity call in this class, here and for the mail intent
            // alike.
            application.setActivityStarted(true);
            startActivity(i);
        });

        resetButton = view.findViewById(R.id.resetApp);
        resetButton.setOnClickListener(v -> application.resetApp());

        // The reply comes back through onEventMainThread, so the PIN and admin label stay unset
        // until then.
        application.getEventBus().post(new LoadComponentEvent(DeviceInfo.class));
    }

    /**
     * Receives the DeviceInfo requested in onViewCreated; the admin label follows
     * application.isAdminMode() at the moment of arrival, not later changes.
     */
    public void onEventMainThread(DeviceInfo d) {
        this.deviceInfo = d;

        if(application.isAdminMode()) {
            adminView.setVisibility(View.VISIBLE);
        } else {
            adminView.setVisibility(View.GONE);
        }

        pin.setText(d.getPin());
    }

    private void throwEmailIntent() {
        // deviceInfo is only set once the DeviceInfo event has arrived; a tap before that leaves
        // PIN and device id out.
        String subject = getString(R.string.helpfragment_app_problem_message) + " * App: " + application.getAppName() + " * PIN: " + (deviceInfo == null ? "" : deviceInfo.getPin()) + " * " + (deviceInfo == null ? "" : deviceInfo.getDeviceId()) + " *";

        // ACTION_SENDTO with a bare mailto: URI targets mail apps; the recipient travels in
        // EXTRA_EMAIL instead of the URI.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/html");
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@helpdesk.example" });

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // The session's JWT is a credential and stays out of the mail; PIN and device id (subject)
        // identify the device for support.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>Ihre Nachricht:<br></br><br></p>"));

        application.setActivityStarted(true);
        startActivity(emailIntent);
    }

    private void adminLogin() {
        // Starts a QR-only scan in the portrait capture activity; forFragment routes the result
        // back to this fragment's onActivityResult.
        IntentIntegrator integrator = IntentIntegrator.forFragment(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.setCaptureActivity(CaptureActivityPortrait.class);
        integrator.setPrompt(getString(R.string.help_center_activation_code));
        integrator.setBeepEnabled(true);
        integrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled scan ends here without any message.
        if(resultCode != Activity.RESULT_OK)
            return;

        // Parses with IntentIntegrator.REQUEST_CODE rather than the received requestCode, so any
        // OK result reaching this fragment is treated as a scan.
        IntentResult result = IntentIntegrator.parseActivityResult(
                IntentIntegrator.REQUEST_CODE,
                resultCode,
                intent);

        String token = result.getContents();
        // Kept for the later steps, which run in callbacks and have no other access to the token.
        lastLoginActivationToken = token;

        graphql.executeQuery(token, new WhoamiQuery(), new TellavioGraphQLAPI.QueryApolloResponseListener<WhoamiQuery.Data>() {
            @Override
            public void onSuccess(@NonNull WhoamiQuery.Data data) {
                handleWhoAmIResult(data.getWhoami());
            }

            @Override
            public void onFailure(List<Error> errors) {
                application.showToast(getActivity(), "Fehler beim Verarbeiten des Login-Codes!", Gravity.BOTTOM);
            }
        });
    }

    /**
     * Second step of the chain; the whoami result w is captured by the callback and joined with
     * the project specification in handleActivation.
     */
    private void handleWhoAmIResult(WhoamiQuery.Whoami w) {
        GetProjectSpecificationQuery query = new GetProjectSpecificationQuery();
        graphql.executeQuery(lastLoginActivationToken, query, new TellavioGraphQLAPI.QueryApolloResponseListener<GetProjectSpecificationQuery.Data>() {
            @Override
            public void onSuccess(@NonNull GetProjectSpecificationQuery.Data data) {
                WhoamiQuery.User user = w.getUser();
                handleActivation(user, data.getGetProjectSpecification());
            }

            @Override
            public void onFailure(List<Error> errors) {
                application.showToast(getActivity(), "Fehler beim Verarbeiten des Login-Codes!", Gravity.BOTTOM);
            }
        });
    }

    /**
     * The branch depends on the scanned user's app ID. If it equals this app's ID (say both are
     * "A"), the device is assigned as admin device. In a preview app with another ID, the ID
     * "PreviewApp" resets the app, and any other ID creates a temporary user and switches apps. A
     * non-preview app with another ID does nothing and shows no message.
     */
    private void handleActivation(WhoamiQuery.User user, GetProjectSpecificationQuery.GetProjectSpecification spec) {
        // Same app as the scanned code: register this device as admin device
        if (application.getAppId().equals(user.getCurrentAppId())) {
            AssignAdminDeviceMutation adm = new AssignAdminDeviceMutation(user.getCurrentAppId(), application.getTellavioDeviceId(), application.getSecret());
            graphql.executeMutation(lastLoginActivationToken, adm, new TellavioGraphQLAPI.MutationApolloResponseListener<AssignAdminDeviceMutation.Data>() {
                @Override
                public void onSuccess(@NonNull AssignAdminDeviceMutation.Data data) {

                    loginSuccess();
                }

                @Override
                public void onFailure(List<Error> errors) {
                    loginError();
                }
            });
        } else if (application.isPreviewApp() && !application.getAppId().equals(user.getCurrentAppId())) {
            if (user.getCurrentAppId().equals("PreviewApp")) {
                application.showToast(getActivity(), "Preview App wird zurückgesetzt...", Gravity.BOTTOM);
                application.resetApp();
            } else {
                CreateTemporaryUserMutation ctm = new CreateTemporaryUserMutation();
                graphql.executeMutation(lastLoginActivationToken, ctm, new TellavioGraphQLAPI.MutationApolloResponseListener<CreateTemporaryUserMutation.Data>() {
                    @Override
                    public void onSuccess(@NonNull CreateTemporaryUserMutation.Data data) {
                        CreateTemporaryUserMutation.Security_create_temporary_technical_user u = data.getSecurity_create_temporary_technical_user();
                        // The temporary credentials are stored on application before the switch
                        // request is posted.
                        application.setPortalUserName(u.getUsername());
                        application.setPortalPassword(u.getPassword());

                        // For a CDN root R and app ID X this gives
                        // R/X/metadata/aosSplashScreenIcon.png.
                        String iconUrl =  application.getCDNRootUrl() + "/" + u.getCurrentAppId() + "/metadata/" + "aosSplashScreenIcon.png";

                        application.showToast(getActivity(), "Umschalten zur gewünschten App...", Gravity.BOTTOM);
                        // The cast requires the hosting activity to be a GbaMainActivity.
                        application.getEventBus().post(new AppSwitchRequest(spec.getGroupId(), spec.getPortalAppName(), iconUrl, ((GbaMainActivity) getActivity())));
                    }

                    @Override
                    public void onFailure(List<Error> errors) {
                        application.showToast(getActivity(), "Fehler beim Verarbeiten des Login-Codes!", Gravity.BOTTOM);
                    }
                });
            }
        }
    }

    private void loginSuccess() {
        // A preview app without app switching posts the admin event with true and reloads
        // DeviceInfo with a third argument of true, with no toast. Every other case posts false
        // and shows the success toast.
        if(application.isPreviewApp() && !application.isAppSwitchEnabled()) {
            application.getEventBus().post(new ActivateAdminModeEvent(true));
            application.getEventBus().post(new LoadComponentEvent(DeviceInfo.class, null, true));
        } else {
            application.getEventBus().post(new ActivateAdminModeEvent(false));
            application.showToast(getActivity(),getString(R.string.helpfragment_login_sucess), Gravity.BOTTOM);
        }
    }

    private void loginError() {
        // Clears the stored credential fields so none survive a failed login.
        user = null;
        pass = null;
        application.showToast(getActivity(), getString(R.string.helpfragment_login_failed), Gravity.BOTTOM);

        // Hides the global progress indicator after the failure toast.
        application.showGlobalProgress(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests portrait on every resume, matching the portrait scanner this screen launches.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
