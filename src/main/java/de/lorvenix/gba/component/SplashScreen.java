/*
 * Runs the start-up handshake on a worker thread, because the Retrofit calls block. Each step has
 * to succeed before the next one runs. The first failure, whether a network error or an empty
 * body, aborts the whole chain, shows a connection-failure toast and closes the screen. On success
 * the results also travel as intent extras, together with the component and beacon ids taken from
 * the launching intent, and the UI thread starts the next screen.
 */
package de.lorvenix.gba.component;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.de.tellavio.api.chat.TellavioAPI;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.gba.navigation.MainActivity4;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.ProjectSpecification;

import io.paperdb.Paper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Start screen: registers the device, fetches its JWT, device info and the project specification,
 * stores them and opens MainActivity4.
 */
public class SplashScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GbaApplication app = (GbaApplication) getApplicationContext();
        new Thread(() -> {
            try {
                TellavioAPI api = Tellavio.getTellavioAPI();
                String appId = app.getAppId();
                String deviceId = app.getTellavioDeviceId();
                // Registration comes first, so the server knows the secret before it is exchanged
                // for a token. The DeviceInfo it returns is discarded, but an empty body still
                // aborts the chain.
                body(api.registerDevice(appId, deviceId, app.getSecret()));
                app.setJWTToken(body(api.getToken(app.getSecret())));
                DeviceInfo deviceInfo = body(api.loadDeviceInfo(appId, deviceId));
                ProjectSpecification spec = body(api.loadProjectSpecification(appId));
                // Device info and specification are stored only after all four calls have
                // succeeded. The token was already saved one step earlier.
                Paper.book().write("deviceInfo", deviceInfo);
                Paper.book("global").write("ProjectSpecification", spec);

                Intent intent = new Intent(this, MainActivity4.class);
                intent.putExtra("projectSpec", spec);
                intent.putExtra("deviceConfig", deviceInfo);
                // Null when the launching intent had no componentId.
                intent.putExtra("selectedComponentId", getIntent().getStringExtra("componentId"));
                // The beacon id is copied only when the launching intent has one.
                if (getIntent().hasExtra("beaconId"))
                    intent.putExtra("beaconId", getIntent().getStringExtra("beaconId"));
                // Starting the activity and finishing this one happen back on the UI thread.
                runOnUiThread(() -> {
                    startActivity(intent);
                    finish();
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    Toast.makeText(this, "Verbindung zum Server fehlgeschlagen. Bitte später erneut versuchen.", Toast.LENGTH_LONG).show();
                    finish();
                });
            }
        }).start();
    }

    /**
     * Executes the call synchronously and treats a null body as a failure. Retrofit gives a null
     * body for non-2xx responses, so a 404 becomes an IOException with the message "HTTP 404".
     * Network errors come out of execute as IOException directly.
     */
    private static <T> T body(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        if (response.body() == null)
            throw new IOException("HTTP " + response.code());
        return response.body();
    }
}
