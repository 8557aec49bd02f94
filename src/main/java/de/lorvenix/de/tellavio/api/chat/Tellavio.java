/*
 * Holds one process-wide Retrofit client for the server API: init builds it against the given base
 * URL with a Gson converter, and getTellavioAPI hands it out, returning null until init has run.
 */
package de.lorvenix.de.tellavio.api.chat;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Tellavio {
    private static TellavioAPI api;

    /** Called by GbaApplication.onCreate with its server URL (ending with "/"). */
    public static void init(String serverUrl) {
        api = new Retrofit.Builder()
                .baseUrl(serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(TellavioAPI.class);
    }

    public static TellavioAPI getTellavioAPI() {
        return api;
    }
}
