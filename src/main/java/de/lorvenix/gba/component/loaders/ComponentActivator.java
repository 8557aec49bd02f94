/*
 * Sends one activation request for a trigger type and id and turns every outcome into a response
 * object. When the server returns a body, that body is returned as is. Otherwise, after an error
 * or exception, a new response comes back with all flags false and null fields. A successful
 * answer also replaces the device info stored in the default book.
 */
package de.lorvenix.gba.component.loaders;

import de.lorvenix.de.tellavio.api.chat.Tellavio;
import de.lorvenix.gba.GbaApplication;
import de.lorvenix.portal.dto.DeviceInfo;

import io.paperdb.Paper;

import java.util.List;

import retrofit2.Response;

public class ComponentActivator {
    public static final String TYPE_BEACON = "beacon";

    public static class ComponentActivatorResponse {
        /**
         * Filled from the server's JSON. Only success is read here, and it decides whether the
         * device info is stored.
         */
        public boolean processed, success, quiet;
        public DeviceInfo deviceInfo;
        public List<String> activatedComponents;
    }

    /** Asks the server to activate the components behind (type, id); blocking, so call it off the main thread. */
    public static ComponentActivatorResponse activate(GbaApplication app, String type, String id) {
        try {
            Response<ComponentActivatorResponse> response = Tellavio.getTellavioAPI()
                    .activate(app.getAppId(), app.getTellavioDeviceId(), type, id).execute();
            ComponentActivatorResponse body = response.body();
            if (body != null) {
                if (body.success)
                    Paper.book().write("deviceInfo", body.deviceInfo);
                return body;
            }
        } catch (Exception e) {
            // answered below as not successful
        }
        return new ComponentActivatorResponse();
    }
}
