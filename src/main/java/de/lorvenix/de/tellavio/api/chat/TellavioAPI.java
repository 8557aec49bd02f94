/*
 * Declares the server's REST endpoints for Retrofit. Each method returns a Call that has not run
 * yet; its {…} path segments are filled from the @Path arguments and its @Query arguments become
 * URL parameters, all resolved against the base URL given to Tellavio.init. Device endpoints are
 * keyed by app id and device id, component endpoints by a reference or id. Gson decodes the JSON
 * answers into the portal DTOs.
 */
package de.lorvenix.de.tellavio.api.chat;

import de.lorvenix.gba.component.loaders.ComponentActivator;
import de.lorvenix.portal.dto.Beacon;
import de.lorvenix.portal.dto.DeviceInfo;
import de.lorvenix.portal.dto.DeviceJWTToken;
import de.lorvenix.portal.dto.ProjectSpecification;
import de.lorvenix.portal.dto.component.ListComponent;
import de.lorvenix.portal.dto.component.ResourceUploadComponent;
import de.tellavio.api.ApplicationComponent;
import de.tellavio.api.ProfileComponent;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TellavioAPI {
    /**
     * Registers the device under the app. The same secret is later exchanged in getToken, and
     * SplashScreen calls the two in that order.
     */
    @POST("api/apps/{appId}/devices/{deviceId}")
    Call<DeviceInfo> registerDevice(@Path("appId") String appId, @Path("deviceId") String deviceId, @Query("secret") String secret);

    /**
     * Only the secret identifies the device in this request; the answer is the device's JWT.
     */
    @GET("api/token")
    Call<DeviceJWTToken> getToken(@Query("secret") String secret);

    @GET("api/apps/{appId}/devices/{deviceId}")
    Call<DeviceInfo> loadDeviceInfo(@Path("appId") String appId, @Path("deviceId") String deviceId);

    @GET("api/apps/{appId}/specification")
    Call<ProjectSpecification> loadProjectSpecification(@Path("appId") String appId);

    @GET("api/apps/{appId}/beacons")
    Call<Beacon[]> loadBeacons(@Path("appId") String appId);

    @GET("api/components/application/{ref}")
    Call<ApplicationComponent> loadApplicationComponent(@Path("ref") String componentRef, @Query("appId") String appId, @Query("deviceId") String deviceId);

    @GET("api/components/resourceupload/{ref}")
    Call<ResourceUploadComponent> loadResourceUploadComponent(@Path("ref") String componentRef);

    @GET("api/components/profile/{ref}")
    Call<ProfileComponent> loadProfileComponent(@Path("ref") String componentRef);

    @GET("api/components/list/{id}")
    Call<ListComponent> loadListComponent(@Path("id") String id);

    @POST("api/apps/{appId}/devices/{deviceId}/activate")
    Call<ComponentActivator.ComponentActivatorResponse> activate(@Path("appId") String appId, @Path("deviceId") String deviceId, @Query("type") String type, @Query("id") String id);

    /**
     * Call<Void> carries only the HTTP status; no body is decoded.
     */
    @PUT("api/apps/{appId}/devices/{deviceId}/pushtoken")
    Call<Void> updatePushToken(@Path("appId") String appId, @Path("deviceId") String deviceId, @Query("token") String token);
}
